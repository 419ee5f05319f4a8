/*
 * Uploads one or more local files as a multipart POST on a background thread while a horizontal
 * dialog shows the percent sent. onPreExecute builds the dialog from the message and cancel flag
 * set beforehand. doInBackground sends each path as a file part and publishes percentages of the
 * total body length. onPostExecute or onCancelled then closes the connection and dismisses the
 * dialog. Cancelling the dialog calls cancelTask, which aborts the request and cancels the task.
 */
package com.renvefen.renvefen.util.qiniu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.uploadwithprogress.CustomMultipartEntity;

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

public class HttpPost2Qiniu extends AsyncTask<String, Integer, String> {

    private Context context = null;
    private ProgressDialog pd = null;
    private HttpPost httpPost;
    private HttpContext httpContext;
    private HttpClient httpClient;
    /**
     * May contain {percent}, which is replaced as progress arrives, e.g. "Uploading {percent}"
     * becomes "Uploading 25%"; onPreExecute blanks it to start.
     */
    private String mWaitMsg = "上传文件...";
    private String mServerUri;
    private Boolean mCancelable = false;
    /**
     * Byte length of the whole multipart body; the progress listener divides by it.
     */
    private long totalSize;

    public HttpPost2Qiniu(Context context, String serverUri) {
        this.context = context;
        mServerUri = serverUri;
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
     * Relies on pd having been created in onPreExecute; cancel(true) interrupts the worker, and
     * AsyncTask then calls onCancelled instead of onPostExecute.
     */
    public void cancelTask() {
        pd.setMessage("正在取消...");
        if (httpPost != null) httpPost.abort();
        if (this.httpClient != null) this.httpClient.getConnectionManager().shutdown();
        this.cancel(true);
    }

    @Override
    protected void onPreExecute() {
        //show waiting dialog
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
        // From API 11 the dialog shows its own count and percent under the bar; nulling both
        // formats leaves the message as the only percentage text.
        if (Build.VERSION.SDK_INT >= 11) {
            pd.setProgressNumberFormat(null);
            pd.setProgressPercentFormat(null);
        }
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {

        String serverResponse = null;
        httpClient = new DefaultHttpClient();
        httpContext = new BasicHttpContext();
        httpPost = new HttpPost(getServerUri());
        httpPost.addHeader("AUTH", Constant.getAuth());
        try {
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {

                @Override
                public void transferred(long num) {
                    // Float division then scaling, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25;
                    // totalSize is set before execute, so it is ready before any bytes are
                    // counted.
                    publishProgress((int) (((float) num / totalSize) * 100));
                }
            });
            multipartContent.addPart("version", new StringBody("2"));
            for (int i = 0; i < params.length; i++) {
                // Parts are named img0, img1 and so on, in the order the paths were passed to
                // execute().
                multipartContent.addPart("img" + String.valueOf(i), new FileBody(new File(params[i])));
            }
            totalSize = multipartContent.getContentLength();
            // Send it
            httpPost.setEntity(multipartContent);
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            serverResponse = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            // Any failure, including an abort from cancelTask, is only logged, and the task
            // returns null.
            e.printStackTrace();
        }
        return serverResponse;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        pd.setProgress(progress[0]);
        pd.setMessage(mWaitMsg.replace("{percent}", String.valueOf(progress[0]) + "%"));
    }

    @Override
    protected void onPostExecute(String response) {
        System.out.println("result: " + response);
        // After every run the request is aborted and the connection manager shut down, so the
        // client made for this run releases its connection.
        if (this.httpPost != null) {
            this.httpPost.abort();
        }
        if (this.httpClient != null) {
            this.httpClient.getConnectionManager().shutdown();
        }
        if (this.pd != null) {
            pd.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        System.out.println("cancle");
        if (this.pd != null) {
            pd.dismiss();
        }
    }
}
