/*
 * Shows the circle from the "quaninfo" extra, with its name as the page title and a
 * QuanShouquanMenuFragment in the body. The circle and this context reach the fragment through a
 * map. On the first visit, tracked by a shared-preference flag, a one-button alert appears, with
 * text chosen by the circle type. Pressing its button sets the flag so the alert is not shown
 * again.
 */
package com.renvefen.renvefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.AppFunc;

import java.util.HashMap;

/**
 * 圈授权
 */
public class QuanShouquanActivity extends BaseFragmentActivity {

	private FrameLayout mBody;
	private Context mContext;
	private QuanShouquanMenuFragment mMenuFragment;
	private TextView tv_page_title;
	private TextView tv_bigtitle;

	private QuanInfo mQuanInfo;

	private String mPrivileges;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_shouquan_activity);

		mContext = this;

		// A "quaninfo" extra is required; both the title and the first-visit text read it.
		mQuanInfo = (QuanInfo) (getIntent().getExtras()
				.getParcelable("quaninfo"));

		// body
		mBody = (FrameLayout) findViewById(R.id.body);

		// page setting
		tv_page_title = (TextView) findViewById(R.id.page_title);
		tv_page_title.setText(mQuanInfo.getName());

		((Button) findViewById(R.id.btn_back)).setOnClickListener(listener);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(listener);
		((Button) findViewById(R.id.btn_ok)).setVisibility(View.INVISIBLE);

		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("quaninfo", mQuanInfo);
		hm.put("context", mContext);

		FragmentManager fgmgr = getSupportFragmentManager();
		// After recreation, the fragment manager may already hold the menu fragment. Reusing it
		// avoids adding a second copy, and both branches call setData so the fragment gets the
		// current circle.
		mMenuFragment = (QuanShouquanMenuFragment) fgmgr.findFragmentById(mBody.getId());
		if (mMenuFragment == null) {
			mMenuFragment = new QuanShouquanMenuFragment();
			mMenuFragment.setData(hm);
			FragmentTransaction transaction = fgmgr.beginTransaction();
			transaction.add(mBody.getId(), mMenuFragment);
			transaction.commit();
		} else {
			mMenuFragment.setData(hm);
		}
		// Runs on every onCreate, including recreation; the flag check inside decides whether the
		// alert appears.
		promptFirstIn();

	}
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_ok:
				break;
			}

		}
	};

	public void back() {
		
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		
	}

	/**
	 * 第一次进入，给予提示用户
	 */
	@SuppressLint("CommitPrefEdits")
	private void promptFirstIn() {
		// The flag defaults to "0", and any stored value other than "1" counts as not yet
		// prompted.
		if (!AppFunc.getSPFlag("prompt_first_shouquanactivity", "0").equals(
				"1")) {
			// The circle type indexes the AQSQ_first_prompt array; for example, type 2 takes the
			// third message.
			String message = this.getResources().getStringArray(
					R.array.AQSQ_first_prompt)[mQuanInfo.getTheType()];
			String positive_text = this.getResources().getString(
					R.string.dialog_i_known);
			KwwDialog.Alert1Button.newInstance(mContext, null, message,
					positive_text, new KwwDialog.Alert1Button.Callback() {

						@Override
						public void positive(KwwDialog.Alert1Button instance) {
							instance.dismiss();

							// The flag is written only here, after the button press, not when the
							// alert is shown.
							AppFunc.setSPFlag("prompt_first_shouquanactivity",
									"1");

						}

						@Override
						public void oncreate(KwwDialog.Alert1Button instance) {

						}

					}).show();

		}
	}
}
