/*
 * Hosts QuanYuansfmFragment for one group passed as the "quaninfo" extra, and keeps the page title
 * in step with that group's name. onCreate gives the group and this activity's context to the
 * fragment through setData. It reuses a fragment already attached to the body container, as after
 * recreation, and adds a new one only when none is there. The activity registers on EventBus so
 * that QuanUpdateEvent posts for the same group id can retitle the page, and onDestroy unregisters
 * it.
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

public class QuanYuansfmActivity extends BaseFragmentActivity {
	
	private Context mContext;
	private FrameLayout mBody;
	private QuanInfo mQuanInfo;
	private QuanYuansfmFragment mFragment;	
	private String mPrivileges;
	private TextView tv_page_title;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quan_entrance_activity);
        
        mContext = this;
        
        Bundle bundle = getIntent().getExtras();
        mQuanInfo = bundle.getParcelable("quaninfo");
      
        mBody = (FrameLayout) findViewById(R.id.body);
        
        tv_page_title = (TextView)findViewById(R.id.page_title);		
		tv_page_title.setText(mQuanInfo.getName());
		
        Button btn = (Button)findViewById(R.id.btn_back);
		btn.setOnClickListener(listener);	
		
        btn = (Button) findViewById(R.id.btn_ok);
		btn.setOnClickListener(listener);
        
        HashMap<String, Object> hm = new HashMap<String, Object>();		
		hm.put("quaninfo", mQuanInfo);
        hm.put("context", mContext);
        
        FragmentManager fgmgr = getSupportFragmentManager(); 
		// After recreation the fragment manager has already restored the fragment into the body,
		// so adding one without this lookup would stack two fragments there.
		mFragment = (QuanYuansfmFragment) fgmgr.findFragmentById(mBody.getId());
		boolean isNewFragment = mFragment == null;
		if (isNewFragment) {
			mFragment = new QuanYuansfmFragment();
		}
		// Runs for restored fragments too, because a restored fragment is a new instance whose
		// plain fields, set only through setData, are empty.
		mFragment.setData(hm);
        
		if (isNewFragment) {
    	FragmentTransaction transaction = fgmgr.beginTransaction();               
    	transaction.add(mBody.getId(), mFragment);
    	transaction.commit();
		}
    	

		// With greenrobot EventBus, methods named onEventMainThread are delivered on the UI
		// thread, so the handler can touch views directly.
		EventBus.getDefault().register(this);
    }
	
	@Override
    protected void onDestroy(){    	
    	super.onDestroy();     	    	
    	EventBus.getDefault().unregister(this);    	

    }
	
	/**
	 * Only events whose group id matches are used, and only the title changes; mQuanInfo keeps the
	 * group that was passed in.
	 */
	public void onEventMainThread(QuanUpdateEvent event) {
		QuanInfo quaninfo = event.getQuanInfo();	
		if (quaninfo.getId().equals(mQuanInfo.getId())) {			
			tv_page_title.setText(quaninfo.getName());
		}
	}
		
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:					
					QuanYuansfmActivity.this.back();
					break;
			}
		}
	};
	
	/**
	 * Closes the screen and plays the slide-back animation, the same as the back button.
	 */
	public void back() {
		QuanYuansfmActivity.this.finish();
		QuanYuansfmActivity.this
				.overridePendingTransition(R.anim.left_in,
						R.anim.right_out);
	}

}
