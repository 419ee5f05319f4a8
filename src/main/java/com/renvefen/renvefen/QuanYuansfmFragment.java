/*
 * Shows the settings page for one group: its website row, with a red dot for new content, its QR
 * code row and, for groups of type 2, a share-link row. The host must call setData with "quaninfo"
 * and "context" before the view is created, because onCreateView dereferences mQuanInfo and uses
 * mContext for the local store. From onCreateView until onDestroy the fragment listens for
 * QuanUpdateEvent and records the shown group's id in Cache.FORUPDATE_CURRENT_QUANID. Taps go
 * through one listener, which opens the QR code or share-link screen or opens the website and
 * clears its new-content time.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.WebPortal;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanYuansfmFragment extends Fragment {
	private QuanInfo mQuanInfo = null;
	private String mPrivileges = "";
	private Context mContext = null;
	
	private ImageView iv_logo;
	private TextView tv_kwwquanid_value, tv_signature_value, tv_qrcode_value;
	private LinearLayout box_kwwquanid, box_signature, box_qrcode, box_urltoweixin;
	
	private TextView tv_kwwquanid, tv_urltoweixin, tv_website;
	private ImageView iv_website_hongdian;
	/**
	 * Request code passed to startActivityForResult when the name screen is opened.
	 */
	private static final int m_code_quan_addmodify = 102;
	
	private LinearLayout box_website;
	
	private View mView;
	
	/**
	 * Copies only the keys that are present, so an absent key keeps the earlier value; mPrivileges
	 * stays "" unless "privileges" is given. A value of the wrong type throws ClassCastException
	 * at the cast.
	 */
	public void setData(HashMap<String, Object> hm) {
    	if( hm.containsKey("quaninfo") ) {
    		mQuanInfo = (QuanInfo)hm.get("quaninfo");
    	}
    	if( hm.containsKey("privileges") ) {
    		mPrivileges = (String)hm.get("privileges");
    	}
    	if( hm.containsKey("context") ) {
    		mContext = (Context)hm.get("context");
    	}
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quan_yuansfm_fragment, container,
				false);
		mView = view;
        
        iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        iv_logo.setOnClickListener(listener);
        
		box_kwwquanid = (LinearLayout) view.findViewById(R.id.box_kwwquanid);
		tv_kwwquanid_value = (TextView) view.findViewById(R.id.tv_kwwquanid_value);		
		box_kwwquanid.setVisibility(View.GONE);
		// The id is filled in even though the row is hidden, so showing the row needs only a
		// visibility change.
		tv_kwwquanid_value.setText(mQuanInfo.getId());
		
		box_signature = (LinearLayout) view.findViewById(R.id.box_signature);
		tv_signature_value = (TextView) view.findViewById(R.id.tv_signature_value);
		box_signature.setVisibility(View.GONE);
		
		box_qrcode = (LinearLayout) view.findViewById(R.id.box_qrcode);
		tv_qrcode_value = (TextView) view.findViewById(R.id.tv_qrcode_value);
        tv_qrcode_value.setVisibility(View.GONE);
        box_qrcode.setOnClickListener(listener);			
        
        box_website = (LinearLayout) view.findViewById(R.id.box_website);
		tv_website = (TextView) view.findViewById(R.id.tv_website);
		iv_website_hongdian = (ImageView) view.findViewById(R.id.iv_website_hongdian);
		box_website.setVisibility(View.VISIBLE);
		box_website.setOnClickListener(listener);
		
		// red dot when there is new kindergarten content
		Boolean kgt_hongdian = false;
		
		// For type 2 the dot needs both the new-content flag and no locally stored child groups.
		// For example, flag 1 with two stored children gives no dot. Every other type shows the
		// dot whenever the flag is 1.
		if (mQuanInfo.getTheType() == 2) {
			if (mQuanInfo.getExtraNewKgtContent() == 1) {
				LocalQuan lq = new LocalQuan(mContext);
				// Looks up the locally stored groups whose pid equals this group's id; only the
				// count is used.
				ArrayList<QuanInfo> children = lq.getList(0, 0, "*", "", "pid='"+mQuanInfo.getId()+"'" );
				if (children.size() == 0) {
					kgt_hongdian = true;
				}
			}
		} else {
			kgt_hongdian = (mQuanInfo.getExtraNewKgtContent()==1);
		}
		
		iv_website_hongdian.setVisibility(kgt_hongdian?View.VISIBLE:View.GONE);
		
		box_urltoweixin = (LinearLayout) view.findViewById(R.id.box_urltoweixin);
		tv_urltoweixin = (TextView) view.findViewById(R.id.tv_urltoweixin);
		// The share-link row appears only for groups of type 2.
		box_urltoweixin.setVisibility(mQuanInfo.getTheType()==2 ? View.VISIBLE : View.GONE);
		box_urltoweixin.setOnClickListener(listener);
		
		showValue(mQuanInfo);	
		
		// A shared static marks which group is on screen; onDestroy resets it to "".
		Cache.FORUPDATE_CURRENT_QUANID = mQuanInfo.getId();
		
		EventBus.getDefault().register(this);
		
		return view;
	}
	
	@Override
    public void onDestroy(){ 
        super.onDestroy();    	
        EventBus.getDefault().unregister(this);        
        
        Cache.FORUPDATE_CURRENT_QUANID = "";
    }
	
	/**
	 * Only stores the group; no view is refreshed from it.
	 */
	private void showValue(QuanInfo quaninfo) {
		mQuanInfo = quaninfo;
	}
	
	/**
	 * The argument is not read; only group visibility is recomputed from the views' current state.
	 */
	public void iniViewByPrivilege(String privileges) {
		dealwithSeparator();		
	}
	
	// hide each setting group whose items are all hidden
	private void dealwithSeparator() {
		// Groups and items are found by view tag under mView, so this works only after
		// onCreateView. A group with no tagged items is hidden, since anyone_visible stays false.
		ArrayList<View> groups = Utility.getViewsByTag((ViewGroup) mView, "settinggroup");
		for (View group:groups) {
			Boolean anyone_visible = false;
			ArrayList<View> items = Utility.getViewsByTag((ViewGroup)group, "settingitem");
			for (View item: items) {
				if( item.getVisibility() == View.VISIBLE ) {
					anyone_visible = true;
					break;
				}
			}
			if (anyone_visible == true) {
				group.setVisibility(View.VISIBLE);
			}
			else {
				group.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Events for other group ids are ignored, and getAction must be non-null or equals throws.
	 */
	public void onEventMainThread(QuanUpdateEvent event) {
		QuanInfo quaninfo = event.getQuanInfo();	
		
		if (quaninfo.getId().equals(mQuanInfo.getId())) {
			
	        // The new info is stored even for "quan_member_quit"; that action only skips the
	        // red-dot and display step.
	        mQuanInfo = quaninfo;
	        String actiondo = event.getAction();
	        if (!actiondo.equals("quan_member_quit")) {
	        	// This is the only place that hides the red dot after it has been shown.
	        	if (actiondo.equals("newkgtcontent_time_clear")) {
	        		iv_website_hongdian.setVisibility(View.GONE);
	        	}
	        	
	        	showValue(quaninfo);
	        }
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_logo:
					onLogoClick();
					break;
				case R.id.box_kwwquanid:
					onKwwquanidClick();
					break;
				case R.id.box_signature:
					onSignatureClick();
					break;					
				case R.id.box_qrcode:
					onQrCodeClick();
					break;
				// The dot is not hidden here; it goes away when an update with action
				// "newkgtcontent_time_clear" arrives.
				case R.id.box_website:
					QuanUtility qu = new QuanUtility(mContext);
					qu.showWebSite(mQuanInfo);
					qu.clearKgtContentTime(mQuanInfo.getId());
					break;
				case R.id.box_urltoweixin:
					showUrlToWeixin();
					break;
				default:
                    // No view registered with this listener reaches the default case, so the
                    // not-yet-available toast appears only if another view is given the listener.
                    CustomToast.showToast(getActivity().getBaseContext(), "功能暂未上线，敬请期待...", 1000);
                    break;
			}
		}
	};
	
	/**
	 * Passes the current group to the name screen and waits for a result under
	 * m_code_quan_addmodify.
	 */
	private void onKwwquanidClick() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("quaninfo", mQuanInfo);		
		Intent intent = new Intent(getActivity(), QuanNameActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, m_code_quan_addmodify);
	}
	
	private void afterKwwquanidModify(Intent intent){
	}
		
	/**
	 * Picks the group id to open: type 2 uses its own id, and type 1 uses its parent id and shows
	 * an alert when there is none. Any other type leaves the id empty and falls through to the
	 * toast. Cache.USERINFO must already be set.
	 */
	private void showWebSite(){
		String quan_id = "";
		if (mQuanInfo.getTheType() == 2) {
			quan_id = mQuanInfo.getId();		
		} else if (mQuanInfo.getTheType() == 1){
			quan_id = mQuanInfo.getPid();
			if (TextUtils.isEmpty(quan_id)) {
				KwwDialog.FragmentAlert1Button.newInstance( getResources().getString(R.string.class_no_kg_2) ).show(getFragmentManager(), "dialog");			
				return;
			}
		}
		
		if (!TextUtils.isEmpty(quan_id)) {
			int opr = 302;
			JSONObject dat = new JSONObject();
			try{				
				dat.put("opr", 		opr);
				dat.put("user",	  	Cache.USERINFO.getId());			
				dat.put("quan_id", quan_id);		
			} catch (JSONException e) {
				// put on JSONObject throws only for non-finite numbers, so for these values the
				// catch only logs.
				e.printStackTrace();
			}
			
			WebPortal wp = new WebPortal(mContext);
			wp.openActivity(dat, getResources().getString(R.string.AQE_kindergarten_website), true);
		} else {
			CustomToast.showToast(getActivity(), "exception, quan_id empty", 2500);			
		}
	}
	
	private void onLogoClick() {
	}
	
	private void onSignatureClick() {
	}
	
	private void onQrCodeClick() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("quaninfo", mQuanInfo);
        
		Intent intent = new Intent(getActivity(), QuanQRCodeActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}
	
	private void showUrlToWeixin() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("quaninfo", mQuanInfo);
        
		Intent intent = new Intent(getActivity(), QuanUrlToWeixinActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}
		
}
