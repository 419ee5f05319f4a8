/*
 * Runs one HTTP GET on a background thread against the server URI with a query string appended,
 * and gives the response body to an OnProgress listener on the UI thread. A progress dialog is
 * shown only if setWaitDialogShow(true) was called before execute(). Cancelling that dialog goes
 * through cancelTask, which aborts the request and cancels the task. A new client is made for each
 * run and shut down in onPostExecute.
 */
package com.renvefen.renvefen.util.qiniu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpQiniuGet extends AsyncTask<String, Integer, String> {

    private Context context = null;
    private ProgressDialog pd = null;
    private HttpPost httpPost;
    private HttpGet httpGet;
    private HttpContext httpContext;
    private HttpClient httpClient;
    private String mWaitMsg = "请稍候...";
    private String mServerUri;
    private Boolean mCancelable = false;
    /**
     * Read in onPreExecute, so it must be set before execute(); when false, pd stays null and
     * every dialog call below is guarded for that.
     */
    private Boolean mShowWaitDialog = false;
    private long totalSize;
    private OnProgress mOnProgress = null;

    public HttpQiniuGet(Context context, String serverUri, OnProgress on_progress) {
        this.context = context;
        mServerUri = serverUri;
        mOnProgress = on_progress;
    }

    public void setWaitDialogShow(Boolean value) {
        mShowWaitDialog = value;
    }

    public void setServerUri(String serverUri) {
        mServerUri = serverUri;
    }

    private String getServerUri() {
        return mServerUri;
    }

    public void setMessage(String message) {
        mWaitMsg = message;
    }

    public void setCancelable(Boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * A cancelled task skips onPostExecute, so the listener's complete is never called for it.
     */
    public void cancelTask() {
        if (pd != null) {
            pd.setMessage("正在取消...");
        }
        if (httpPost != null) httpPost.abort();
        if (httpGet != null) httpGet.abort();
        if (this.httpClient != null) this.httpClient.getConnectionManager().shutdown();
        this.cancel(true);
    }

    @Override
    protected void onPreExecute() {
        //show waiting dialog
        if (mShowWaitDialog) {
            pd = new ProgressDialog(this.context);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage(mWaitMsg.replace("{percent}", ""));
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(mCancelable);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelTask();
                }
            });
            if (Build.VERSION.SDK_INT >= 11) {
                pd.setProgressNumberFormat(null);
                pd.setProgressPercentFormat(null);
            }
            pd.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String serverResponse = null;
        // Only the first argument is used, and it is appended to the URI as-is with no separator
        // or encoding added; calling execute() with no arguments throws here.
        String queryString = params[0];
        httpClient = new DefaultHttpClient();
        httpContext = new BasicHttpContext();
        httpGet = new HttpGet(getServerUri() + queryString);
        try {
            HttpResponse response = httpClient.execute(httpGet, httpContext);
            serverResponse = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            // A network or read failure is logged and null is returned, which complete then
            // receives.
            e.printStackTrace();
        }
        return serverResponse;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String response) {
        System.out.println("result: " + response);
        if (this.httpGet != null) {
            this.httpGet.abort();
        }
        if (this.httpClient != null) {
            this.httpClient.getConnectionManager().shutdown();
        }
        if (this.pd != null) {
            pd.dismiss();
        }
        // Receives null when the request failed; the listener must be supplied in the constructor,
        // since it is called without a null check.
        mOnProgress.complete(response);
    }

    @Override
    protected void onCancelled() {
        System.out.println("cancle");
        if (this.pd != null) {
            pd.dismiss();
        }
    }

    public interface OnProgress {
        public void complete(String response);
    }
}
