/*
 * Shows a list in an embedded NormalWebviewFragment and lets the user pick a contact to send a
 * request for. Tapping the action box first shows a one-time prompt, remembered with a stored
 * flag, and then opens the system contact picker. onActivityResult reads the contact's name and
 * phones, asking the user to choose when there are several. The chosen number is brought to 11
 * characters and sent with the name as a "recommendcode_get" request. On success the returned SMS
 * text is filled in, the web view reloads and an SMS composer opens, and back first walks the web
 * view history.
 */
package com.renvefen.renvefen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.WebPortal;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.SysContacts;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TyzActivity extends BaseFragmentActivity
{
	private String m_url=null;
	private TextView tv_page_title;
	private FrameLayout mBody;
	private Context mContext;
	private NormalWebviewFragment mNwvFragment;
	/**
	 * Shared by the title buttons, both boxes and the cancel button of the phone dialog; btn_ok
	 * reloads the current web page, and the cancel case relies on dialog_pn having been built by
	 * showPhoneNumberDialog.
	 */
	private View.OnClickListener listener=new View.OnClickListener()
	{
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.btn_back:
            	back();
            	break;
            case R.id.btn_ok:
            	mNwvFragment.getWebView().reload();
            	break;
            case R.id.box_whatistyz:
            		showWhatistyz();
            	break;
            case R.id.box_dotyz:
            	onDoTyzClick();
            	break;
            case R.id.btn_phonenumber_cancel:
            	dialog_pn.dismiss();
            	break;
            default:
            	break;
            }
        }
    };
    private ImageButton btn_ok;
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.tyz_activity);

        mContext=this;
        
		getIntent().getExtras();
        String page_title = "";

        mBody=(FrameLayout)findViewById(R.id.body);

        tv_page_title=(TextView)findViewById(R.id.page_title);
        tv_page_title.setText(page_title);
        Button btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(listener);
        
        btn_ok = (ImageButton)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(listener);
        btn_ok.setVisibility(View.VISIBLE);

        LinearLayout box_whatistyz=(LinearLayout)findViewById(R.id.box_whatistyz);
        box_whatistyz.setOnClickListener(listener);
        LinearLayout box_dotyz=(LinearLayout)findViewById(R.id.box_dotyz);
        box_dotyz.setOnClickListener(listener);

        HashMap<String, Object> hm=new HashMap<String, Object>();
        hm.put("context", mContext);
        FragmentManager fgmgr=getSupportFragmentManager();
        // Looking up the body container first reuses a fragment restored after recreation, so only
        // a newly built one is added by the transaction below, while data and callback are applied
        // on both paths.
        mNwvFragment = (NormalWebviewFragment) fgmgr.findFragmentById(mBody.getId());
        boolean isNewFragment = mNwvFragment == null;
        if (isNewFragment) {
            mNwvFragment = new NormalWebviewFragment();
        }
        mNwvFragment.setData(hm);
        // The list is loaded only once the fragment's view exists, because showTjList hands
        // mNwvFragment to WebPortal.openInFragment.
        NormalWebviewFragment.CallBack nwvcallback=new NormalWebviewFragment.CallBack(){
	    		@Override
	    		public void onViewCreated(View container) {
	    			showTjList();
	    		}

				@Override
				public void onPageLoadSucc(String title) {
				}
	    };
	    mNwvFragment.setCallBack(nwvcallback);
	    if (isNewFragment) {
		FragmentTransaction transaction = fgmgr.beginTransaction();
		transaction.add(mBody.getId(), mNwvFragment);
		transaction.commit();
	    }

    }
    
	protected void back()
	{
        finish();
        // Runs after finish so the closing transition uses the left_in/right_out animation pair.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret=false;
		// Any other key, or back on the first web page, is passed to the superclass unchanged.
		if (keyCode==KeyEvent.KEYCODE_BACK && mNwvFragment.getWebView().canGoBack())
		{//当webview不是处于第一页面时，返回上一个页面
			mNwvFragment.getWebView().goBack();
			ret=true;
		}else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void showWhatistyz(){
	  	// This and showTjList send the same fields and differ only in the opr code and where the
	  	// page opens: a new activity titled title_whatistyz here, the embedded fragment there. A
	  	// JSONException only prints a trace and the call still proceeds.
	  	int opr=103;
	  	JSONObject dat = new JSONObject();
  		try {
			dat.put("opr", opr);
	  		dat.put("user", Cache.USERINFO.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  	WebPortal wp=new WebPortal(mContext);
	  	wp.openActivity(dat, getResources().getString(R.string.title_whatistyz), false);
	}
	private void showTjList(){
	  	int opr=104;
	  	JSONObject dat = new JSONObject();
  		try {
			dat.put("opr", opr);
	  		dat.put("user", Cache.USERINFO.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  	WebPortal wp=new WebPortal(mContext);
	  	wp.openInFragment(dat, mNwvFragment);
	}

	private void onDoTyzClick(){
		// The flag defaults to "0", so the prompt appears on the first tap; it becomes "1" only
		// when the dialog button is pressed, and until then every tap shows the prompt again.
		String flag=AppFunc.getSPFlag("prompt_tyz_firstclick", "0");
		if (flag.equals("0")) {
			KwwDialog.Alert1Button.newInstance(mContext, null, getResources().getString(R.string.tyz_firstclick_prompt), getResources().getString(R.string.dialog_i_known), new KwwDialog.Alert1Button.Callback(){
				@Override
				public void oncreate(KwwDialog.Alert1Button instance) {
				}
				@Override
				public void positive(KwwDialog.Alert1Button instance) {
					instance.dismiss();
					AppFunc.setSPFlag("prompt_tyz_firstclick", "1");
					showContacts();
				}
			}).show();
		} else {
			showContacts();
		}
	}
	private void showContacts(){
		// Request code 0 is the one onActivityResult matches to read the picked contact.
		Intent intent = new Intent("android.intent.action.PICK",ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent,0);
	}

	private String m_contact_name="";
	private Dialog dialog_pn=null;
	/**
	 * Each entry of phone_numbers holds two strings; index 0 is shown before the number at index
	 * 1, and only the number goes into the tag that pnSelected receives.
	 */
	private void showPhoneNumberDialog(ArrayList<ArrayList<String>> phone_numbers){
		View layout = getLayoutInflater().inflate(R.layout.dialog_phonenumber, null);
        Button btnExample = (Button)layout.findViewById(R.id.btn_example);
        LinearLayout ll=(LinearLayout)layout.findViewById(R.id.linearbox);
        for (int i=0; i<phone_numbers.size(); i++){
        	ArrayList<String> cntinfo=phone_numbers.get(i);

    		Button btn = new Button(layout.getContext());
    		// btn_example serves only as a template for the layout params of each generated
    		// button.
    		btn.setLayoutParams(btnExample.getLayoutParams());
    		btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style_alert_dialog_button));
    		btn.setTextAppearance(layout.getContext(), R.style.BsudBtnNormal);
    		btn.setVisibility(View.VISIBLE);
    		btn.setTag(cntinfo.get(1));
    		btn.setOnClickListener(listener_phone_number);
    		btn.setText(cntinfo.get(0)+" "+cntinfo.get(1));
    		// Inserting at index 0 puts each button above the earlier ones, so the entries appear
    		// in reverse list order.
    		ll.addView(btn, 0);
        }
        ll.invalidate();

        dialog_pn = new Dialog(this, R.style.dialog_noborder);
        dialog_pn.setContentView(layout);
        Window window = dialog_pn.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog_pn.show();
		// The width is set after show() so the bottom-anchored dialog spans the full display
		// width.
		WindowManager windowManager=getWindowManager(); 
		Display display=windowManager.getDefaultDisplay();
	    WindowManager.LayoutParams lp=dialog_pn.getWindow().getAttributes(); 
	    lp.width= display.getWidth();
	    dialog_pn.getWindow().setAttributes(lp);

	    Button btn_phonenumber_cancel = (Button)layout.findViewById(R.id.btn_phonenumber_cancel);
	    btn_phonenumber_cancel.setOnClickListener(listener);
	}
	View.OnClickListener listener_phone_number=new View.OnClickListener()
	{
        @Override
        public void onClick(View v)
        {
        	// The tag holds the bare number set in showPhoneNumberDialog.
        	pnSelected((String)v.getTag());
        	TyzActivity.this.dialog_pn.dismiss();
        }
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) { 
		case 0: 
			// The cursor is closed in finally even if reading fails; the display name is kept in
			// m_contact_name because pnSelected later passes it to doTyz.
			if(resultCode == RESULT_OK) { 
				Uri contactData = data.getData(); 
				Cursor c = this.getContentResolver().query(contactData, null, null, null, null); 
				ArrayList<ArrayList<String>> phone_numbers;
				try {
				c.moveToFirst(); 
				m_contact_name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
				
				SysContacts sc=new SysContacts(mContext);
				phone_numbers=sc.getAContactPhones(c);
				} finally {
					c.close();
				}
				// One number is used directly, several open the chooser, and none leaves the
				// screen unchanged.
				if (phone_numbers.size()==1){
					pnSelected(phone_numbers.get(0).get(1));
				}
				if (phone_numbers.size()>1){
					showPhoneNumberDialog(phone_numbers);
				}
			} 
		default:
			break;
		}
	}
	private void pnSelected(String pn){
		// Spaces are stripped before measuring, so " 123 4567 8901" becomes "12345678901", has
		// length 11 and goes straight to doTyz. A longer string goes through
		// formatPhoneNumber_cutto11, and a shorter one only shows a toast.
		pn=pn.trim().replaceAll(" ","");
		int len=pn.length();
			if (len==11){
			doTyz(pn,m_contact_name);
		}
		else if (len>11){
			SysContacts sc=new SysContacts(mContext);
			doTyz(sc.formatPhoneNumber_cutto11(pn),m_contact_name);
		}
		else {
			CustomToast.showToast(mContext, R.string.tips_mobile_length_lessthan_11, 2000);
		}
	}
	private void doTyz(final String pn, final String name){
		// On success resp.svbody.sms_content has {FROM} replaced by the user's name and {TO} by
		// the contact name, then the list reloads and the SMS composer opens for pn. On failure
		// resp.desc is shown in an alert, and a missing field in either case falls back to a
		// toast.
		Request request = new Request(mContext) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				try {
					JSONObject svbody=resp.getJSONObject("svbody");
					String sms_content=svbody.getString("sms_content");
					sms_content=sms_content.replace("{FROM}", Cache.USERINFO.getName());
					sms_content=sms_content.replace("{TO}", name);
					mNwvFragment.getWebView().reload();
					Utility.showSmsSend(mContext,pn, sms_content);
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.showToast(mContext, TyzActivity.this.getResources().getString(R.string.exception_analyze)+" "+this, 2500);
				}
			}
			@Override
			public void onRequestFailure(JSONObject resp) {
				try {
					String msg=resp.getString("desc");
					KwwDialog.Alert1Button.newInstance(mContext, msg).show();
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.showToast(mContext, TyzActivity.this.getResources().getString(R.string.exception_analyze)+" "+this, 2500);
				}
			}
			
		};
		try {
			JSONObject svbody = new JSONObject();
			svbody.put("mobile", pn);
			svbody.put("name", name);
		  	// The waiting dialog is shown just before sending; a JSON error while building svbody
		  	// skips both the dialog and the request.
		  	request.showWaitingDialog(R.string.progress_waiting, false);
		  	request.request("recommendcode_get", svbody);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
