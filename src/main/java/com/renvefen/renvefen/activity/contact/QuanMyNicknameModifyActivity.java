/*
 * Lets the user change their own nickname within one quan. The nickname from the launching intent
 * is shown in the tv_name view, and the title bar's complete button sends the edited text through
 * QuanMemberUtility. The extras page_title, quan_id and nickname are read once in onCreate and
 * kept in fields, so save() can compare and submit later. A successful update closes the screen
 * with the same animation as the back button.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.util.QuanMemberUtility;

public class QuanMyNicknameModifyActivity extends BaseActivity {

	private Context mContext;

	private String mQuanId = "";
	private String mPreName;

	private FrameLayout mBody;

	private TextView  tvName;

	private TitleBarFragmentBC mTitleBarFragment;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.quan_mynickname_modify_activity);

		mContext = this;

		Bundle bundle = this.getIntent().getExtras();
		String page_title = bundle.getString("page_title");
		mQuanId = bundle.getString("quan_id");
		mPreName =  bundle.getString("nickname");

		tvName = (TextView)this.findViewById(R.id.tv_name);
		tvName.setText(mPreName);


		FragmentManager fgmgr = this.getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();


		// The empty text and 0 are passed unchanged. The OK button's label is set to the complete
		// string in onViewCreated, once the fragment's view has been created.
		mTitleBarFragment = new TitleBarFragmentBC(page_title, "",  0);
		mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {

			@Override
			public void onViewCreated(View v) {
				mTitleBarFragment.getBtn_ok().setText(getResources().getString(R.string.complete));
			}

			@Override
			public void onCompleteClick(View v) {
				save();
			}

			@Override
			public void onBackCLick(View v) {
				back();
			}
		});

		transaction.add(R.id.div_topbar, mTitleBarFragment);

		transaction.commit();
	}



	/**
	 * Finishes with the left-in/right-out animation. The title back button, the back key and a
	 * successful save all use this, so every exit looks the same.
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



	/**
	 * Submits only when the text is non-empty and differs from the nickname passed in. For
	 * example, with mPreName "Tom", leaving "Tom" or clearing the field does nothing and the
	 * screen stays open. If mPreName is null, equals returns false, so any non-empty text is
	 * submitted.
	 */
	private void save()
	{
		String nickname = tvName.getText().toString();
		if(nickname.equals(mPreName) == false && TextUtils.isEmpty(nickname) ==false )
		{
			QuanMemberUtility qmu = new QuanMemberUtility(mContext, mQuanId);
			qmu.setMyNicknameModifyCallBack(new QuanMemberUtility.MyNicknameModifyCallBack() {

				// Only success is handled here: the screen closes. Without a success call it stays
				// open with the edited text.
				@Override
				public void onSuccess(String desc) {
					QuanMyNicknameModifyActivity.this.back();
				}
			});
			qmu.startMyNicknameModify(nickname, true);
		}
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
