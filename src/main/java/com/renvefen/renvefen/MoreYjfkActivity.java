/*
 * Feedback screen: a title bar fragment whose left button closes the screen, plus a feedback
 * button. The button opens SendPicActivity addressed to one fixed recipient.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;

public class MoreYjfkActivity extends BaseActivity implements
		TitleBarClickListener {
	private static final String imageViewTag = null;
	MoreYjfkActivity self = this;
	private Context mContext;
	private Button btnFK;
	/**
	 * Holds the most recently created instance; it is set in onCreate.
	 */
	public static MoreYjfkActivity instance = null;
	private CommenTitleBarFragment mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_yjfk);
		mContext = this;
		instance = this;
		initTitle();
		btnFK = (Button) findViewById(R.id.btn_fk); // 意见反馈
		btnFK.setOnClickListener(listener);
	}

	public void onReShow() {
	}

	public void initTitle() {
		String mtitle = "意见反馈";

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The title bar calls back into this activity: onLeftBtnClick finishes it and
		// onrightbtnclick does nothing.
		mTitleBar = CommenTitleBarFragment.newInstance(mtitle, null, -1);
		mTitleBar.setCallBack(this);
		transaction.replace(R.id.div_topbar, mTitleBar);
		transaction.commit();
	}

	@Override
	protected Boolean onReActive(String event_name) {
		super.onReActive(event_name);
		return true;
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onrightbtnclick() {
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_fk:
				goFk();
				break;
			}
		}
	};

	public void goFk() {

		// "m" and "n" are parallel one-element arrays holding the recipient id and display name.
		// is_all false goes with them to SendPicActivity.
		String[] m = new String[1];
		String[] n = new String[1];

		m[0] = String.valueOf(10000);
		n[0] = "看娃娃客服";

		Bundle bundle = new Bundle();
		bundle.putStringArray("m", m);
		bundle.putStringArray("n", n);
		bundle.putBoolean("is_all", false);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);

		mIntent.setClass(mContext, SendPicActivity.class);
		startActivity(mIntent);
		// Slide transition, with the new screen entering from the right.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);

	}

}
