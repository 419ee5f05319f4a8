/*
 * Shows a circle's member counts above its list of sub-units. onCreate reads page_title, quan_id
 * and quan_type from the extras and picks a count-bar layout for type 1, 2 or 4. The count
 * fragment goes into box_count for every type. Types 2 and 4 also get a QuanChildFragment without
 * add or manage buttons plus a count request, type 1 gets a ClassChildFragment, and any other type
 * shows a toast. Counts reach the count fragment as JSON, either from QuanUtility's callback or
 * through setMemberCount.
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
import com.renvefen.renvefen.fragment.contact.ClassChildFragment;
import com.renvefen.renvefen.fragment.contact.QuanChildFragment;
import com.renvefen.renvefen.fragment.contact.QuanCyxxTypeMbrCountFragment;
import com.renvefen.renvefen.fragment.contact.QuanListFragment;
import com.renvefen.renvefen.fragment.contact.QuanMembersListFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.QuanUtility;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 圈子成员数量及下级列表页面
 */
public class QuanCyxxActivity extends BaseActivity {

	private Context mContext;

	private TitleBarFragmentBC mTitleBarFragment;// 标题栏
	private QuanListFragment mQuanListFragment;
	private QuanMembersListFragment mMemberListFragment;
	private QuanCyxxTypeMbrCountFragment mCountFragment;
	private String mQuanId = "";
	private int mQuanType = -1;
	private FrameLayout mBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_cyxx_activity);

		mContext = this;

		Bundle bundle = getIntent().getExtras();
		String page_title = bundle.getString("page_title");
		mQuanId = bundle.getString("quan_id");
		// getInt returns 0 when quan_type is absent, which falls into the unsupported-type branch
		// below.
		mQuanType = bundle.getInt("quan_type");


		mBody = (FrameLayout) findViewById(R.id.body);
		FragmentManager fgmgr = getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();
		mTitleBarFragment = new TitleBarFragmentBC(page_title, "", 0);
		mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {
			@Override
			public void onViewCreated(View v) {
				// The confirm button is made invisible as soon as the title bar view exists,
				// leaving back as the only usable title button.
				mTitleBarFragment.getBtn_ok().setVisibility(View.INVISIBLE);
			}

			@Override
			public void onCompleteClick(View v) {
				withDataBack();
			}

			@Override
			public void onBackCLick(View v) {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});

		mCountFragment = new QuanCyxxTypeMbrCountFragment();
		Bundle args = new Bundle();
		// 按圈子类型选择数量栏布局
		switch (mQuanType){
			case 1:
				args.putInt(QuanCyxxTypeMbrCountFragment.PARAM_RES_LAYOUT, R.layout.quan_cyxx_typembrcount_ban_fragment);
				break;
			case 2:
				args.putInt(QuanCyxxTypeMbrCountFragment.PARAM_RES_LAYOUT, R.layout.quan_cyxx_typembrcount_yuan_fragment);
				break;
			case 4:
				args.putInt(QuanCyxxTypeMbrCountFragment.PARAM_RES_LAYOUT, R.layout.quan_cyxx_typembrcount_jituan_fragment);
				break;
			default:
				CustomToast.showToast(mContext,"不支持的圈子类型",2000);
				break;
		};

		mCountFragment.setArguments(args);
			// The count request starts before the commit; its callback writes into mCountFragment,
			// which as an object already exists.
			if(mQuanType == 2 || mQuanType == 4){
				transaction.add(mBody.getId(), QuanChildFragment.newInstance(mQuanId,mQuanType,false,false));//没有添加和下级管理按钮

				//获取数量，显示没有成员的情况
				getData();

			}
		// Type 1 makes no count request here, so its counts can only arrive through
		// setMemberCount.
		if(mQuanType == 1){
			//班
			transaction.add(mBody.getId(), ClassChildFragment.newInstance(mQuanId));
		}
		transaction.add(R.id.div_topbar, mTitleBarFragment);
		transaction.add(R.id.box_count, mCountFragment);

		transaction.commit();

	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}
	};

	// back不带数据返回
	private void back() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onBackPressed() {
		// The back key sets RESULT_CANCELED before finishing.
		onlyBack();
	}

	// back不带数据返回
	private void onlyBack() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	// 带数据返回-for 用户选择班（id）
	private void withDataBack() {
		ArrayList<String> ids = mQuanListFragment.getAdapter().getCheckedIds();
		if (ids.size() == 0) {
			CustomToast.showToast(mContext, R.string.cnt_banselect_oneplease, 2000);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("ids", ids);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	private void getData() {
		QuanUtility qu = new QuanUtility(mContext);
		// On success the JSON goes straight to the count fragment. A failure is ignored, so the
		// bar keeps whatever it showed before.
		qu.setQuanTypeUserCountCallBack(new QuanUtility.QuanTypeUserCountCallBack() {
			@Override
			public void onSuccess(JSONObject count_items) {
				mCountFragment.setData(count_items);
			}

			@Override
			public void onFailure(int result, String desc) {
			}
		});
		qu.startQuanTypeUserCount(true, mQuanId);
	}

	public void setMemberCount(JSONObject jsonObject){
		// A null JSON object is ignored, so the last counts stay on screen.
		if(jsonObject != null){
			mCountFragment.setData(jsonObject);
		}
	}

}
