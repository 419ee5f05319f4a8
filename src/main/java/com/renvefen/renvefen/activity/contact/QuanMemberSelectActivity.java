/*
 * Picker screen that hosts QuanMemberSelectFragment and returns the chosen member ids to the
 * caller as the activity result. The launch extras become the fragment's arguments, and their
 * "page_title" sets the title. The ok button returns RESULT_OK with the checked ids under "ids".
 * The system back key and the title's back button both go through onlyBack, which returns
 * RESULT_CANCELED.
 */
package com.renvefen.renvefen.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.contact.QuanMembersListAdapter;
import com.renvefen.renvefen.fragment.contact.QuanMemberSelectFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;

import java.util.ArrayList;

/**
 * 群成员选择
 */
public class QuanMemberSelectActivity extends BaseActivity {

	private Context mContext;
	private TitleBarFragmentBC mTitleBarFragment;
	private FrameLayout mBody;
	
	private String btn_ok_text = "";
	
	private String mQuanId = "";
	private ArrayList<String> mPreSelIds = new ArrayList<String>();
	private Boolean mPreSelClickable = false;
	 
	
	private QuanMemberSelectFragment mQuanMemberSelectFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal2_activity);
		
		mContext = this;
		
		// The extras must not be null, because "page_title" is read from them directly and the
		// same bundle becomes the fragment's arguments.
		Bundle bundle = getIntent().getExtras();
		
		String page_title = bundle.getString("page_title");
		
		// Unlike the add screen, the ok label here stays fixed, because onToggle leaves the button
		// unchanged.
		btn_ok_text = getResources().getString(R.string.ok);
		
		mBody = (FrameLayout)findViewById(R.id.body);
				
		// topbar
		mTitleBarFragment = new TitleBarFragmentBC(page_title, btn_ok_text, 0);			
		mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {
			
			@Override
			public void onViewCreated(View v) {
				mTitleBarFragment.getBtn_ok().setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onCompleteClick(View v) {
				withDataBack();
			}
			
			@Override
			public void onBackCLick(View v) {
				onlyBack();
			    overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		
		mQuanMemberSelectFragment = new QuanMemberSelectFragment();	
		mQuanMemberSelectFragment.setArguments(bundle);
		mQuanMemberSelectFragment.setItemToggleCallBack(new QuanMemberSelectFragment.ItemToggleCallBack() {
			
			@Override
			public void onToggle(View v, int index, QuanMemberInfo mcinfo,
					QuanMembersListAdapter adapter) {
	
			}
		});
		
		
		
		FragmentManager fgmgr = getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();		
		transaction.add(R.id.div_topbar, mTitleBarFragment);		
		transaction.add(mBody.getId(), mQuanMemberSelectFragment);
		transaction.commit();
	}
	
	/**
	 * The system back key sets RESULT_CANCELED, so the caller can tell a cancel apart from a
	 * confirmed choice.
	 */
	@Override
	public void onBackPressed() {
		onlyBack();
	}
	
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

	/**
	 * Takes the checked ids from the fragment's inner list, puts them under "ids" and finishes
	 * with the right-in, left-out animation, the opposite of the one used for cancel.
	 */
	private void withDataBack(){
		// 返回选择项的ids
		ArrayList<String> ids = mQuanMemberSelectFragment.getListFragment().getCheckedIdy();
		
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("ids", ids);
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult( Activity.RESULT_OK, intent);
		
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	private void onlyBack(){
		// An empty Intent is still attached, so the caller gets non-null data that contains no
		// "ids".
		Intent intent = new Intent();
		setResult( Activity.RESULT_CANCELED, intent);
		
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
}
