// Replacement for the Qiniu 6.x SDK's CallBack: upload progress and outcome, delivered on the main thread.
package com.qiniu.rs;

import com.qiniu.resumableio.SliceUploadTask;

public abstract class CallBack {
	public abstract void onProcess(long current, long total);

	public abstract void onSuccess(UploadCallRet ret);

	public abstract void onFailure(CallRet ret);

	/**
	 * Optional hook for resumable uploads. The replacement server takes whole files, so no block is
	 * ever reported.
	 */
	public void onBlockSuccess(SliceUploadTask.Block blk) {
	}
}
