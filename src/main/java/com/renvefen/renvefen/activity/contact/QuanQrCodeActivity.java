/*
 * Shows a quan's QR code screen. The launching intent's extras are passed unchanged as arguments
 * to QuanQrCodeFragment, which fills the body. The title bar's right button carries the share
 * label and calls showShare with that same bundle. Back from the title bar or the back key
 * finishes with the slide-out animation.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.fragment.contact.QuanQrCodeFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.util.CustomToast;

public class QuanQrCodeActivity extends BaseActivity {

	private Context mContext;

	private String mQuanId = "";
	private String mPreName;

	private FrameLayout mBody;

	private TextView  tvName;

	private TitleBarFragmentBC mTitleBarFragment;


	private QuanQrCodeFragment mQrCodeFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.normal2_activity);

		mContext = this;

		// Declared final so the anonymous title bar callback can hand it to showShare.
		final Bundle bundle = this.getIntent().getExtras();
		String page_title = bundle.getString("page_title");


		FragmentManager fgmgr = this.getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();


		// The right-hand button is labelled with the share string. onViewCreated changes nothing,
		// so the label stays as the fragment sets it.
		mTitleBarFragment = new TitleBarFragmentBC(page_title, this.getResources().getString(R.string.share),  0);
		mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {

			@Override
			public void onViewCreated(View v) {
			}



			@Override
			public void onCompleteClick(View v) {
				showShare(bundle);
			}

			@Override
			public void onBackCLick(View v) {
				back();
			}
		});


		mQrCodeFragment = new QuanQrCodeFragment();

		mQrCodeFragment.setArguments(bundle);

		// Both fragments are added in one commit, so the title bar and the QR code appear
		// together.
		transaction.add(R.id.div_topbar, mTitleBarFragment);
		transaction.add(R.id.body, mQrCodeFragment);

		transaction.commit();

	}



	/**
	 * Used by both the title back button and the back key, so both exits animate the same way.
	 */
	private void back()
	{
		finish();
		this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	@Override
	public void onBackPressed() {
		back();
	}




	private void showShare(Bundle bundle)
	{
		CustomToast.showToast(mContext, "分享在开发中...", 2000);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				default:
					break;
			}
		}
	};
}
