/*
 * Lets the user rename a quan. The current name from the launching intent is shown in tv_name, and
 * the title bar's complete button submits the edited text through QuanUtility. On success the
 * screen closes and a QuanNameModifyEvent is posted on the default EventBus, so other screens
 * subscribed to it can show the new name. The extras page_title, quan_id and name are read once in
 * onCreate and kept for save().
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
import com.renvefen.renvefen.event.QuanNameModifyEvent;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.util.QuanUtility;

import de.greenrobot.event.EventBus;

public class QuanNameModifyActivity extends BaseActivity {

	private Context mContext;

	private String mQuanId = "";
	private String mPreName;

	private FrameLayout mBody;

	private TextView  tvName;

	private TitleBarFragmentBC mTitleBarFragment;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.quan_name_modify_activity);

		mContext = this;

		Bundle bundle = this.getIntent().getExtras();
		String page_title = bundle.getString("page_title");
		mQuanId = bundle.getString("quan_id");
		mPreName =  bundle.getString("name");

		tvName = (TextView)this.findViewById(R.id.tv_name);
		tvName.setText(mPreName);


		FragmentManager fgmgr = this.getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();


		// The OK button's label becomes the complete string only in onViewCreated, after the title
		// bar fragment has built its view.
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
	 * Shared by the title back button, the back key and a successful rename, so every exit uses
	 * the same slide-out animation.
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
	 * Submits only a non-empty name that differs from the one passed in. Unchanged or empty text
	 * leaves the screen open with no request. A null mPreName never equals the text, so any
	 * non-empty name is sent.
	 */
	private void save()
	{
		String name = tvName.getText().toString();
		if(name.equals(mPreName) == false && TextUtils.isEmpty(name) ==false )
		{

			QuanUtility qu = new QuanUtility(mContext);
			qu.setQuanNameModifyCallBack(new QuanUtility.QuanNameModifyCallBack() {

				// Closes first and then posts the event. finish() does not end this method, so the
				// post still runs. The event carries the id and name reported by the callback, not
				// the local copies.
				@Override
				public void onSuccess(String quan_id, String name) {
					QuanNameModifyActivity.this.back();

					EventBus.getDefault().post(new QuanNameModifyEvent(quan_id, name));
				}
			});
			qu.startQuanNameModify(true, mQuanId, name);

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
