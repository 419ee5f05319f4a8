/*
 * Shows a tip screen for multi-select friend adding and reports the user's answer to the launching
 * activity as a result code: OK finishes with RESULT_OK, and back finishes with RESULT_CANCELED.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.util.Constant;

public class FriendAddMultiSelectTip extends BaseActivity {
    Context mContext;
	TextView pageTitle;// 头部标题
	Button preButton;// 后退按钮
	Button okButton;// 确定按钮

	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_add_multiselect_tip);
		mContext = this;
		pageTitle = (TextView) this.findViewById(R.id.ca_info_title);
		preButton = (Button) this.findViewById(R.id.ca_btn_back);
		okButton = (Button) this.findViewById(R.id.ca_btn_ok);
		inflater = this.getLayoutInflater();

		preButton.setOnClickListener(listener);
		okButton.setOnClickListener(listener);
	}

	@Override
	protected void onStart() {
		if (Constant.DEBUG_STATUS) {
			Log.i("mydev", "onStart fired");
		}
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// System back runs super first and then goback, which sets the cancelled result and clears
		// the refresh flag.
		super.onBackPressed();
		goback();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ca_btn_back:
				goback();
				break;
			case R.id.ca_btn_ok:
				okBack();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both exits clear Constant's refresh flag before finishing and differ only in the result
	 * code.
	 */
	private void goback() {
		Constant.setNeedRefresh(false);
		setResult(RESULT_CANCELED); // default to canceled
		finish();
	}

	private void okBack() {
		Constant.setNeedRefresh(false);
		setResult(RESULT_OK); //确定
		finish();
	}
}
