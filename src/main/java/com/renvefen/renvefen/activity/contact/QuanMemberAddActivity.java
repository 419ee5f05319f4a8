/*
 * Screen for adding friends to a group: it hosts QuanMemberAddFragment under a title bar whose ok
 * button starts the add. The launch extras are passed through unchanged as the fragment's
 * arguments. Each checkbox toggle updates the button label with the number of checked items, and
 * the fragment's success callback closes the screen with the slide-back animation.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.contact.FriendListAdapter;
import com.renvefen.renvefen.fragment.contact.QuanMemberAddFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.obj.contact.FriendInfo;

import java.util.ArrayList;

/**
 * 群成员添加
 */
public class QuanMemberAddActivity extends BaseActivity {

	private Context mContext;
	private TitleBarFragmentBC mTitleBarFragment;
	private FrameLayout mBody;
	
	private String btn_ok_text = "";
	
	private String mQuanId = "";
	private ArrayList<String> mPreSelIds = new ArrayList<String>();
	private Boolean mPreSelClickable = false;
	 
	
	private QuanMemberAddFragment mQuanMemberAddFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal2_activity);
		
		mContext = this;
		
		Bundle bundle = getIntent().getExtras();
		
		// Loaded once and used as the fixed prefix of the counting label built in onToggle.
		btn_ok_text = getResources().getString(R.string.cnt_quanmbradd_btn_add);
		
		mBody = (FrameLayout)findViewById(R.id.body);
				
		// topbar
		mTitleBarFragment = new TitleBarFragmentBC(getResources().getString(R.string.title_quanmemberadd), btn_ok_text, 0);			
		mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {
			
			@Override
			public void onViewCreated(View v) {
				mTitleBarFragment.getBtn_ok().setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onCompleteClick(View v) {
				// The result comes back asynchronously through AddedCallBack, which is registered
				// below.
				mQuanMemberAddFragment.add();
			}
			
			@Override
			public void onBackCLick(View v) {
				QuanMemberAddActivity.this.finish();
			    overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		
		mQuanMemberAddFragment = new QuanMemberAddFragment();
		// The whole extras bundle is handed over, so the fragment reads the same keys the caller
		// set.
		mQuanMemberAddFragment.setArguments(bundle);
		mQuanMemberAddFragment.setAddedCallBack(new QuanMemberAddFragment.AddedCallBack() {
			
			@Override
			public void onSuccess(String desc) {
				back();
			}
		});
		mQuanMemberAddFragment.setItemToggleCallBack(new QuanMemberAddFragment.ItemToggleCallBack() {
			
			@Override
			public void onToggle(View v, int index, FriendInfo mcinfo,
					FriendListAdapter adapter) {
	
				mTitleBarFragment.getBtn_ok().setVisibility(View.VISIBLE);
				// With 3 checked ids, the label reads as the base text followed by "(3)".
				mTitleBarFragment.getBtn_ok().setText(btn_ok_text+"("+adapter.getCheckedIds().size()+")");
			}
		});
		
		
		
		FragmentManager fgmgr = getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();		
		transaction.add(R.id.div_topbar, mTitleBarFragment);		
		// mBody was found by R.id.body, so this places the fragment in that same container.
		transaction.add(mBody.getId(), mQuanMemberAddFragment);
		transaction.commit();
	}
	
	@Override
	public void onBackPressed() {
	    back();
	}
	
	/**
	 * Used both for the system back key and after a successful add, so every exit plays the same
	 * animation.
	 */
	private void back(){
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){ 

			default:
				break;
			}
		}
	};

}
