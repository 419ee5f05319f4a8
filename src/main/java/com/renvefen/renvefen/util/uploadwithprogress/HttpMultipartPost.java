/*
 * Uploads files as a multipart POST in the background while a progress dialog shows the
 * percentage. Callers set the message and the cancelable flag before execute, because onPreExecute
 * reads them to build the dialog. doInBackground adds fixed form fields and one file part per
 * path, records the total size, and sends the request. The entity's listener turns bytes sent into
 * a percent, which onProgressUpdate writes into the dialog. Cancelling through cancelTask or the
 * dialog aborts the request and shuts down the client.
 */
package com.renvefen.renvefen.util.uploadwithprogress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.renvefen.renvefen.util.Constant;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Takes file paths as input, reports an integer percent as progress, and returns the response
 * body, which is null on any failure.
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	private ProgressDialog pd;
	private String mServerUri;

	private HttpClient httpClient;
	private HttpContext httpContext;
	private HttpPost httpPost;

	/**
	 * Set before execute runs, so the progress listener can divide by it while bytes are being
	 * sent.
	 */
	private long totalSize;
	private Context context;
	
	/** 默认对话框的提示语 **/
    private String mWaitMsg = "上传文件...";
    /** 是否可以取消， 默认不可取消 */
    private Boolean mCancelable = false;
    
	public HttpMultipartPost(Context ctx, String serverUri) {
			context = ctx;
			this.mServerUri = serverUri;
	}

	public void setServerUri(String uri) {
		this.mServerUri = uri;
	}
	
	private String getServerUri(){
		return this.mServerUri;
	}
	
	/** 设置对话框的提示语 **/
	public void setMessage(String message) {
        // The message may contain "{percent}", which is replaced with the current value; for
        // example "Upload {percent}" becomes "Upload 42%".
        this.mWaitMsg = message;
    }
    
    /** 设置是否可以取消对话框**/
    public void setCancelable(Boolean cancelable) {
        this.mCancelable = cancelable;
    }
	
	/**
	 * 取消该任务
	 */
	public void cancelTask() {
	    /* 通知用户正在取消操作 */
        pd.setMessage("正在取消...");
        
		// Aborting makes the pending execute in doInBackground throw, and the catch there absorbs
		// it.
		if (httpPost != null) {
            httpPost.abort();
        }

        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }

        // 通知任务停止
        cancel(true);

	}

	@Override
	protected void onPreExecute() {
	    // 显示一个进度对话框
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Strips the placeholder so no raw "{percent}" text shows before the first update.
        pd.setMessage(mWaitMsg.replace("{percent}", ""));
        pd.setCanceledOnTouchOutside(false); // 设为False点击外边就不会消失
        // When true, a back press cancels the dialog, and the listener below then aborts the
        // upload.
        pd.setCancelable(mCancelable);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                cancelTask();
            }
        });
        // These setters exist from API 11 onward; clearing them hides the built-in number and
        // percent labels, because the message carries the percent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pd.setProgressNumberFormat(null);
            pd.setProgressPercentFormat(null);
        }
        pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;

		this.httpClient = new DefaultHttpClient();
		this.httpContext = new BasicHttpContext();
		this.httpPost = new HttpPost(getServerUri());
		this.httpPost.addHeader("AUTH", Constant.getAuth());
		
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// For example, 512000 of 2048000 bytes gives 0.25 * 100 = 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});

			multipartContent.addPart("user", new StringBody("admin"));
			multipartContent.addPart("version", new StringBody("2"));
			
			// Each parameter is a file path, and the parts are named img0, img1 and so on, in
			// order.
			for(int i=0;i<params.length;i++){
				String key = "img"+ i;
				FileBody value = new FileBody(new File(params[i]));
				multipartContent.addPart(key, value);
			}

			// Computed after every part has been added, so the percentages can reach 100.
			totalSize = multipartContent.getContentLength();

			// Send it
			this.httpPost.setEntity(multipartContent);
			HttpResponse response = this.httpClient.execute(this.httpPost,this.httpContext);
			serverResponse = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress((int) (progress[0]));
		pd.setMessage(mWaitMsg.replace("{percent}", progress[0] + "%"));
	}

	@Override
	protected void onPostExecute(String resultJson) {
		System.out.println("result: " + resultJson);
		// 结束后reset
		if(this.httpPost != null){
		    this.httpPost.abort();
		}
		
		if(this.httpClient != null){
		    this.httpClient.getConnectionManager().shutdown();
		}
		
		if (null != pd) {
			pd.dismiss();
		}
	}

	@Override
	protected void onCancelled() {
		System.out.println("cancle");
		if (null != pd) {
			pd.dismiss();
		}
	}

}
