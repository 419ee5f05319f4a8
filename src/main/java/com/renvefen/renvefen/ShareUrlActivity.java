/*
 * Lets the user enter a web address, fetches that page's head text as a title on a background
 * thread, then opens SendPicActivity to share the link in the current group. The click listener
 * checks the address and stores it in webURL. ParseTitleTask shows a waiting dialog and calls
 * parseTitle off the main thread. In onPostExecute it builds the share bundle from the returned
 * title and webURL, then closes this screen.
 */
package com.renvefen.renvefen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShareUrlActivity extends BaseActivity {
	Button shareButton;
	Button backButton;
	EditText urlET;
	/**
	 * Set by the share click and read later in onPostExecute, so it holds the address the running
	 * task was started with.
	 */
	String webURL;
	Context mContext;

    private AsyncTask<String, ?, ?> task_parsetitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_url);

		shareButton = (Button) findViewById(R.id.btn_finish);
		backButton = (Button) findViewById(R.id.btn_back);

		shareButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);

		urlET = (EditText) findViewById(R.id.url_et);

		mContext = this;
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

				case R.id.btn_back:
					// Clears the shared refresh flag before leaving without sharing.
					Constant.setNeedRefresh(false);
					finish();
					ShareUrlActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
					break;

				case R.id.btn_finish:
					// 获取用户输入的网页地址
					String url = urlET.getText().toString().trim();
					webURL = url;
					if(url.indexOf("http:")!=0 && url.indexOf("https:")!=0){
						
						Toast toast = Toast.makeText(getApplicationContext(), "网页地址应该以http开头", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{

                        task_parsetitle = new ParseTitleTask();
                        addTask(task_parsetitle);
                        // From Honeycomb on, plain execute() runs tasks one at a time, so the
                        // thread pool executor is used to let this fetch run alongside other
                        // tasks.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                        	task_parsetitle.execute(url);
                        }
                        else{
                        	task_parsetitle.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                        }
                    }
					
				default:
					break;
			}
		}
	};
	

	
	// 多线程获取网页标题
    public class ParseTitleTask extends AsyncTask<String, Integer, String> {

         @Override
         protected String doInBackground(String... param) {
                 if(Constant.DEBUG_STATUS)
                         Log.i("asynctask_debug", "[ShareUrlActivity.ParseTitleTask]");
                 
                 //获取网页地址
                 String url = param[0];
                 
                 return parseTitle(url);
         }

         @Override
         protected void onProgressUpdate(Integer... progress) {

         }

         @Override
         protected void onPreExecute() {
                 // 请求接口前调方法
                 showWaitingDialog();
         }

         /**
          * Cancellation skips onPostExecute, so the waiting dialog opened in onPreExecute is
          * closed here instead.
          */
         @Override
         /* 执行中途被取消 */
         protected void onCancelled() {
                 // 关闭等待对话框
                 dismissWaitingDialog();
         }
         
         /**
          * Runs on the main thread after parseTitle returns. title is null when the page could not
          * be fetched, and it is passed on as it is.
          */
         @Override
         protected void onPostExecute(String title) {
                 if (Constant.DEBUG_STATUS)
                         Log.i("asynctask_debug",
                                         "[ShareUrlActivity.ParseTitleTask] success!");
                 
                 // 关闭等待对话框
                 dismissWaitingDialog();
                 

				QuanInfo current_quan = AppFunc.getCurrentQuan(mContext);

            	// The bundle carries the current group's id and name, the fetched title, the
            	// entered address and the "webpage_share" send type for SendPicActivity.
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("is_all",false);
            	bundle.putString("quan_id",  current_quan.getId());
            	bundle.putString("quan_name", current_quan.getName());
            	bundle.putString("title", title);
            	bundle.putString("url", webURL);
            	bundle.putString("sendtype", "webpage_share");
            	Intent backintent = new Intent();
                backintent.putExtras(bundle);
                backintent.setClass(ShareUrlActivity.this, SendPicActivity.class);
                ShareUrlActivity.this.startActivity(backintent);
				finish();
         }


    }
	
	
	// 获取网页标题函数
	public String parseTitle(String url) {
		// jsoup fetches and parses the page, and text() on the head element returns its combined
		// text, normally the title. An IOException leaves the result null.
		Document doc;
		String title = null;
		try {
			
			Connection conn = Jsoup.connect(url);
			doc = conn.get();
			Elements newsHeadlines = doc.select("head");
				title = newsHeadlines.text();
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		
		return title;
	}

	// post方式获取网页HTML内容
	public String posturl(String url) {
		// Returns the body of a POST to url, read as UTF-8, with each line followed by a newline.
		// If the request fails it returns "Fail to establish http connection!" followed by the
		// exception text; if reading fails it returns "Fail to convert net stream!".
		String result = "";
		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			result = "Fail to convert net stream!";
		} catch (Exception e) {
			return "Fail to establish http connection!" + e.toString();
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
		}
		return result;
	}
	
}
