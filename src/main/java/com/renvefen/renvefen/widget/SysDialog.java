package com.renvefen.renvefen.widget;

import android.app.Activity;

import com.renvefen.renvefen.R;

public class SysDialog {
	public static SysDialog sysDialog;
	public CommenDialog requestErrorDialog;

	/**
	 * Lazily created shared instance, not synchronized, so call it from the main thread.
	 */
	public static SysDialog getInstance() {
		if (sysDialog == null) {
			sysDialog = new SysDialog();
		}
		return sysDialog;
	}

	/**
	 * 显示错误弹框
	 */
	public void showRequestErrorDialog(Activity mContext) {
		// The dialog is built for the Activity passed. Later calls from the same Activity reshow
		// that dialog; a call from another Activity builds a new one for it.
		if (requestErrorDialog == null || requestErrorDialog.context != mContext) {
			String requestErrorStr = mContext.getResources().getString(
					R.string.msg_request_error);
			requestErrorDialog = new CommenDialog(mContext);
			requestErrorDialog.builder().setMessage(requestErrorStr)
					.setCanceledOnTouchOutside(true).setCancelable(true).show();
		} else {
			requestErrorDialog.show();
		}
	}

}
