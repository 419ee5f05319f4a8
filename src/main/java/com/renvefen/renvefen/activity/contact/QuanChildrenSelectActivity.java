/*
 * Lets the user pick one or more child circles of a given circle and returns their ids to the
 * caller. onCreate reads page_title and an optional quan_id from the intent extras. It builds a
 * title bar with a visible confirm button and a QuanListFragment, whose arguments are the same
 * extras bundle plus a pid filter and an item layout. Tapping a row toggles its check inside the
 * list fragment. Confirm calls withDataBack, which reads the checked ids from the fragment's
 * adapter and returns them under "ids" with RESULT_OK; the system back key ends with
 * RESULT_CANCELED instead.
 */
package com.renvefen.renvefen.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.contact.QuanlistAdapter;
import com.renvefen.renvefen.fragment.contact.QuanListFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.CustomToast;

import java.util.ArrayList;

public class QuanChildrenSelectActivity extends BaseActivity {

	private Context mContext;
	private TitleBarFragmentBC mTitleBarFragment;
	private QuanListFragment mQuanListFragment;
	private String btn_ok_text = "";

	private FrameLayout mBody;// list容器
	/**
	 * Stays empty unless the intent carries quan_id; a key that is present with a null value makes
	 * it null, and the pid filter below handles that case.
	 */
	private String mQuanId = "";

	private ArrayList<String> mPreSelIds = new ArrayList<String>();// 事先选择的id
	private Boolean mPreSelClickable = false;// 是否接受点击事件，默认false,不能点击

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal2_activity);

		mContext = this;

		// This same bundle object is extended below and set as the list fragment's arguments, so
		// every launch extra also reaches QuanListFragment.
		Bundle bundle = getIntent().getExtras();
		String page_title = bundle.getString("page_title");
		if (bundle.containsKey("quan_id")) {
			mQuanId = bundle.getString("quan_id");
		}

		btn_ok_text = getResources().getString(R.string.ok);

		mBody = (FrameLayout) findViewById(R.id.body);
		mTitleBarFragment = new TitleBarFragmentBC(page_title, btn_ok_text, 0);
		mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {
			@Override
			public void onViewCreated(View v) {
				// Done in onViewCreated, once the title bar's view exists, so the confirm button
				// can be shown.
				mTitleBarFragment.getBtn_ok().setVisibility(View.VISIBLE);
			}

			@Override
			public void onCompleteClick(View v) {
				withDataBack();
			}

			@Override
			public void onBackCLick(View v) {
				// No result is set on this path, so the caller gets Android's default
				// RESULT_CANCELED.
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});

		mQuanListFragment = new QuanListFragment();
		mQuanListFragment.setCallBack(new QuanListFragment.CallBack() {

			@Override
			public void onViewCreated(View container) {
				mQuanListFragment.setIndexBarVisible(View.VISIBLE);
			}

			@Override
			public void onListItemClick(View v, int index, QuanInfo quan, QuanlistAdapter adapter) {
				// The check state lives in the list fragment and is keyed by circle id;
				// withDataBack reads it back through the fragment's adapter.
				mQuanListFragment.toggleChecked(quan.getId());
			}
		});
		// Builds the row filter with the id quoted and escaped by sqlEscapeString. For example, id
		// ab'c gives pid = ('ab''c'), and a null id gives pid = (null).
		bundle.putString("sql_cdn", "pid = (" + (mQuanId == null ? "null" : DatabaseUtils.sqlEscapeString(mQuanId)) + ")");
		bundle.putInt(QuanListFragment.PARAM_RES_ITEMLAYOUT, R.layout.quan_listview_item_mastertrans_banselect);
		mQuanListFragment.setArguments(bundle);

		FragmentManager fgmgr = getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();
		// Both fragments are added in one transaction, so they are committed together.
		transaction.add(R.id.div_topbar, mTitleBarFragment);
		transaction.add(mBody.getId(), mQuanListFragment);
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
		// The back key goes through onlyBack, which sets RESULT_CANCELED explicitly before
		// finishing.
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
		// At least one id must be checked; otherwise a toast shows for 2000 ms and the screen
		// stays open.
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
		// Uses the right_in/left_out pair, while the cancel paths slide with left_in/right_out.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

}
