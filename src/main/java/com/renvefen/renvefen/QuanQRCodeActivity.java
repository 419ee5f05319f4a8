/*
 * Shows the circle from the "quaninfo" extra through a QuanQRCodeFragment placed in the body
 * container. The screen has a back button and an OK button labelled save. While alive, it
 * subscribes on the default EventBus to QuanUpdateEvent. When an event concerns the same circle
 * id, it sets the page title to that circle's name.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.obj.contact.QuanInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 圈子二维码
 * 
 */
public class QuanQRCodeActivity extends BaseFragmentActivity{
	
	private FrameLayout mBody;
	private Button btn_ok;
	private Context mContext;
	private QuanQRCodeFragment mFragment;
	private TextView tv_page_title;
	private QuanInfo mQuanInfo;
	private String mPrivileges;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_entrance_activity);

		mContext = this;

		// The launching intent must carry extras with a "quaninfo" entry, since getExtras is used
		// directly.
		mQuanInfo = (QuanInfo)(getIntent().getExtras().getParcelable("quaninfo"));

		//body
		mBody = (FrameLayout) findViewById(R.id.body);		
		
		//page setting
		tv_page_title = (TextView) findViewById(R.id.page_title);
		// The title starts empty and is filled only by a matching update event.
		tv_page_title.setText("");

		((Button) findViewById(R.id.btn_back)).setOnClickListener(listener);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setOnClickListener(listener);
		btn_ok.setText(getResources().getString(R.string.button_save));
		
		HashMap<String,Object> hm = new HashMap<String, Object>();
		hm.put("quaninfo", mQuanInfo);
	
		FragmentManager fgmgr = getSupportFragmentManager();
		mFragment = new QuanQRCodeFragment();
		// The map is handed over before the commit, so the fragment has its circle when its view
		// is built.
		mFragment.setData(hm);
		FragmentTransaction transaction = fgmgr.beginTransaction();
		transaction.replace(mBody.getId(), mFragment);
		transaction.commit();
		
		// Paired with unregister in onDestroy, so events stop reaching this activity once it is
		// destroyed.
		EventBus.getDefault().register(this);
		
		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers this on the main thread, which lets the title TextView be set directly.
	 */
	public void onEventMainThread(QuanUpdateEvent event) {
		QuanInfo quaninfo =  event.getQuanInfo();
		//判断是圈子
		if(quaninfo.getId().equals(mQuanInfo.getId())){
			tv_page_title.setText(quaninfo.getName());
			
		}
	
	}


	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				back();
				break;
			}
			
		}
	};
	public void back() {
		
		finish();
		// Called after finish so that the closing uses the left_in/right_out slide.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		
	}
	
}
