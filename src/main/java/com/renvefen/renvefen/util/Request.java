/*
 * Runs server requests for Android screens and turns each response into callbacks, which a
 * subclass supplies by implementing onRequestSuccess. A caller builds a body as JSON or as
 * name-value pairs and sends it either through requestTask (an AsyncTask) or through a plain
 * Thread that posts its result to m_handler. Both paths hand results back the same way:
 * onRequestComplete first, then JSON parsing. A "result" of 200 goes to onRequestSuccess and any
 * other number to onRequestFailure; unparseable JSON gives onRequestError(501) and an empty reply
 * gives onRequestError(502). m_task and m_taskname belong to the instance and each new request
 * overwrites them, so cancelling reaches only the latest AsyncTask.
 */
package com.renvefen.renvefen.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.ldb.LocalSystemInfo;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.FriendInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public abstract class Request {
	
	/**
	 * Codes passed to onRequestError: 1 when getNew finds no network, 501 when the reply is not
	 * JSON with a "result" field, 502 when the reply is empty.
	 */
	public static int CODE_NETWORK_UNAVALIABLE = 1;
	public static int CODE_REQUEST_ERROR1 = 501;
	public static int CODE_REQUEST_ERROR2 = 502;
	public static int CODE_REQUEST_ERROR3 = 503;
	public AlertDialog aDialog;
	public Context mContext;
	public ProgressDialog mProgressDialog ;
	/**
	 * When true, requestTask.onPreExecute shows the progress dialog; the thread path never shows
	 * it.
	 */
	private Boolean mWaitingShow = false;
	/**
	 * Latest AsyncTask started by this instance; taskBeCancelled and destroy cancel only this one,
	 * and thread-path requests never set it.
	 */
	private AsyncTask<String, ?, ?> m_task = null;
	/**
	 * Label used in debug logs and in the onRequestError toast; each request method sets it and
	 * cancellation clears it.
	 */
	private String m_taskname = "WAITING...";
	private Boolean mWaitingCanCanceledTouchOutSide = true;
	/**
	 * Shared by both thread-path methods, which set its context on the worker thread before
	 * posting; its message is logged when a reply is empty.
	 */
	CS cs = new CS();
	private Boolean m_thread_autoretry_forchallenge = true;
	
	/**
	 * A missing network only shows a toast here; construction still finishes and the dialog is
	 * still created, so later calls run normally.
	 */
	public Request(Context context){
		mContext = context;
		if (!Utility.isNetworkAvaliable(context)) {
			showNetwrokUnAvaliable();
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.waiting));
	}
	
	/**
	 * Static, so it is shared by every Request in the process; keys are added from doInBackground
	 * on a worker thread and removed on the UI thread.
	 */
	public static ArrayList<String> mTaskKeys = new ArrayList<String>();
	
	public static Boolean isTaskExists(String taskkey){
		Boolean exists = mTaskKeys.contains(taskkey);
		KwwLog.i("taskduplicatedebug", "Task key exists? [" + taskkey + "] " + (exists ? "yes":"no"));
		return exists;
	}
	
	/**
	 * Adds only when the key is absent, so each key appears at most once and a single remove
	 * clears it.
	 */
	public static void addTaskKey(String taskkey){
		if (!isTaskExists(taskkey)){
			mTaskKeys.add(taskkey);
			KwwLog.i("taskduplicatedebug", "Task key added [" + taskkey + "]");
		}
	}
	
	public static void removeTaskKey(String taskkey){
		if (isTaskExists(taskkey)){
			mTaskKeys.remove(taskkey);
			KwwLog.i("taskduplicatedebug", "Task key removed [" + taskkey + "]");
		}
	}
	
	private void requestTaskThread(final String request_string){
		requestTaskThread(request_string, null);
	}
	
	/**
	 * Runs the post on a new thread, then puts the reply and the request in a map and posts it to
	 * m_handler, so the callbacks run on the handler's thread and not on the worker.
	 */
	private void requestTaskThread(final String request_string, final String urlsuffix){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				KwwLog.i("taskdebug", "[Request.requestTaskThread] " + m_taskname );
				cs.mContext = mContext;
				String result = cs.post(request_string, urlsuffix);
				HashMap<String, Object> dat = new HashMap<String, Object>();  
				dat.put("result", result);
				dat.put("request_string", request_string);
		       
		        Message msg = m_handler.obtainMessage();
				msg.obj = dat;
				msg.sendToTarget();
			}
		});
		thread.start();
	}
	
	/**
	 * Same flow as the string version, but the map's "request_string" holds the pair list itself;
	 * the handler reads only "result".
	 */
	private void requestTaskThread(final List<NameValuePair> item, final String urlsuffix){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				KwwLog.i("taskdebug", "[Request.requestTaskThread] " + m_taskname );
				cs.mContext = mContext;
				String result = cs.post(item, urlsuffix);
				HashMap<String, Object> dat = new HashMap<String, Object>();  
				dat.put("result", result);
				dat.put("request_string", item);
		       
		        Message msg = m_handler.obtainMessage();
				msg.obj = dat;
				msg.sendToTarget();
			}
		});
		thread.start();
	}
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * Request, which is why dialogs and toasts can be touched here; unlike onPostExecute it never
	 * touches task keys.
	 */
	private Handler m_handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message handle_message) {
			
			KwwLog.i("taskdebug", "[Request.requestTaskThread] " + m_taskname + " success!");
			
			HashMap<String, Object> dat  = (HashMap<String, Object>) handle_message.obj;
			String result = (String) dat.get("result");

			// Runs before any outcome callback, so the default version dismisses the dialog
			// whether the reply succeeds, fails or is empty.
			onRequestComplete(result);
			
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					// A missing "result" key throws JSONException and gives error 501. For example
					// {"result":"200"} calls onRequestSuccess, while {"result":"403","desc":"x"}
					// calls onRequestFailure, which shows "x".
					String status = jsonObject.getString("result");
					switch (Integer.parseInt(status)) {
					case 200:
						onRequestSuccess(jsonObject);
						
						break;
					
					default:
						onRequestFailure(jsonObject);
						break;
					
					}

				} catch (JSONException e) {
					onRequestError(CODE_REQUEST_ERROR1);
					e.printStackTrace();
				}

			} else { // 请求出错,返回为空
				onRequestError(CODE_REQUEST_ERROR2);				
				DebugLog.e("C-S", "* Server return '' "+ cs.message);
			}
        }
	};
	
	public void setWaitingShow(Boolean show){
		mWaitingShow = show;
	}
	
	public void setWaitingCanCanceledTouchOutSide(Boolean can_canceled){
		mWaitingCanCanceledTouchOutSide = can_canceled;
	}
	
	void showNetwrokUnAvaliable(){
		Toast.makeText(mContext, mContext.getResources().getString(R.string.net_missing), Toast.LENGTH_SHORT).show();		
	}
	
	public void showWaitingDialog(){
		showWaitingDialog(R.string.waiting, mWaitingCanCanceledTouchOutSide);
	}
	
	public void showWaitingDialog(int msg, Boolean canCanceledTouchOutSide){
		showWaitingDialog(mContext.getResources().getString(msg), canCanceledTouchOutSide);
	}
	
	/**
	 * The cancel listener fires on a back press, or on an outside touch when that is allowed, and
	 * cancels m_task; dismissWaitingDialog only dismisses and does not trigger it.
	 */
	public void showWaitingDialog(String msg, Boolean canCanceledTouchOutSide){
		mProgressDialog.setMessage(msg);
		/* 点击屏幕外面,对话框是否消失 */
		mProgressDialog.setCanceledOnTouchOutside(canCanceledTouchOutSide);		
		
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
				taskBeCancelled();
			}
		});
		
		mProgressDialog.show();
	}
	
	KwwDialog.FragmentProgress mFragmentProgressDialog;
	public void showFragmentWaitingDialog(FragmentManager fmg, int msg, Boolean canCanceledTouchOutSide){
		showFragmentWaitingDialog(fmg, mContext.getResources().getString(msg), canCanceledTouchOutSide);
	}
	/**
	 * Fragment-based version of the waiting dialog; cancelling it cancels the same m_task, and the
	 * kept reference lets dismissWaitingDialog close it and clear it.
	 */
	public void showFragmentWaitingDialog(FragmentManager fmg, String msg, Boolean canCancelledTouchOutSide){	 
		Bundle bundle = new Bundle();
		bundle.putString("title", null);
		bundle.putString("text", msg);
		bundle.putInt("style", 0);
		bundle.putInt("max", 100);
		bundle.putBoolean("cancel_touchoutside", canCancelledTouchOutSide);
		
		mFragmentProgressDialog = KwwDialog.FragmentProgress.newInstance(bundle, new KwwDialog.FragmentProgress.Callback(){

			@Override
			public void oncreate(KwwDialog.FragmentProgress instance) {
			}

			@Override
			public void oncancel(KwwDialog.FragmentProgress instance) {
				taskBeCancelled();
			}
		});
		
		mFragmentProgressDialog.show(fmg, "request_progress");
	}
	
	/**
	 * cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead of
	 * onPostExecute. Clearing the name makes a later error toast begin with "[]".
	 */
	public void taskBeCancelled(){
		// 取消当前的AsyncTask
		if (m_task != null){
			m_task.cancel(true);
			m_taskname = "";
			if (Constant.DEBUG_STATUS) Log.i("taskdebug", "[Request] Task cancelled by waiting dialog canceled");
		}
	}
	
	/**
	 * Exceptions are caught and printed so a failed dismiss never escapes into the result
	 * callbacks; the ProgressDialog is kept for reuse, while the fragment reference is cleared.
	 */
	protected void dismissWaitingDialog() {
		try {
			if (mProgressDialog != null) mProgressDialog.dismiss();
			if (mFragmentProgressDialog != null) {
				mFragmentProgressDialog.dismiss();
				mFragmentProgressDialog = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
    }
	
	/**
	 * Cancels only the current AsyncTask; thread-path requests keep running and still post to
	 * m_handler. cancel returns false when the task has already finished, and both log lines are
	 * written only when DEBUG_STATUS is set.
	 */
	public void destroy(){
		try {
			String taskname = " [" + m_taskname + "] ";
			if (Constant.DEBUG_STATUS) Log.i("taskdebug", "[Request.destroy] Try to clear request" + taskname);
			if (m_task != null){
				if (Constant.DEBUG_STATUS) Log.i("taskdebug", "[Request.destroy] Status of" + taskname + "is " + m_task.getStatus());
				Boolean be_canceled = m_task.cancel(true);
				if (Constant.DEBUG_STATUS) if (!be_canceled) Log.i("taskdebug", "[Request.destroy] Task" + taskname + "canceled failed, typically because it has already completed normally");
				else Log.i("taskdebug", "[Request.destroy] Task" + taskname + "has been canceled!");
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves server update times under the current user's mobile, each only when its key is present
	 * and not null; getNew(String) reads "friend_update" and "quan_update" back.
	 */
	private void innerOnRequestSuccessInner(JSONObject resp){
		try {
			if (!resp.isNull("svbody")){ // 保存服务器返回的更新时间
				JSONObject svbody = resp.getJSONObject("svbody");
				LocalSystemInfo lsi = new LocalSystemInfo(mContext);
				if (svbody.has("baby_update_time") && !svbody.isNull("baby_update_time")) lsi.save("baby_update", svbody.getString("baby_update_time"), Cache.USERINFO.getMobile());
				if (svbody.has("friend_update_time") && !svbody.isNull("friend_update_time")) lsi.save("friend_update", svbody.getString("friend_update_time"), Cache.USERINFO.getMobile());
				if (svbody.has("quan_update_time") && !svbody.isNull("quan_update_time")) lsi.save("quan_update", svbody.getString("quan_update_time"), Cache.USERINFO.getMobile());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the server's "desc" for 2 seconds. If that key is missing, it shows a generic message
	 * followed by the whole reply JSON for 5 seconds.
	 */
	public void onRequestFailure(JSONObject resp) {
		try {
			CustomToast.showToast(mContext, resp.getString("desc"), 2000);
		} catch (JSONException e) {
			e.printStackTrace();
			CustomToast.showToast(mContext, mContext.getResources().getString(R.string.exception_requestfailure) + " "
					+ resp.toString(), 5000);
		}

	}
	
	/**
	 * An override that skips this call leaves the waiting dialog up on success and failure,
	 * because only onRequestError and onRequestCancelled also dismiss it.
	 */
	public void onRequestComplete(String result){
		dismissWaitingDialog();
	}
	
	public abstract void onRequestSuccess(JSONObject resp);

	/**
	 * Example: with m_taskname "add_friends" and code 502, the toast reads "[add_friends] "
	 * followed by the error text and " 502".
	 */
	public void onRequestError (int error_code){
		dismissWaitingDialog();
		CustomToast.showToast(
				mContext, 
				"[" + (TextUtils.isEmpty(m_taskname) ? "" : m_taskname) + "] " +
						mContext.getResources().getString(R.string.exception_erroroccured) + " "
						+ String.valueOf(error_code), 
				2000
		);
	}
	
	public void onRequestCancelled (){
		dismissWaitingDialog();
	}
	
	/*
	 * 获取New部分信息的参数
	 */
	public void getNew(String debugtag){
		if (!Utility.isNetworkAvaliable(mContext)) {
			onRequestError(CODE_NETWORK_UNAVALIABLE); 
		}else{					
			LocalSystemInfo lsi = new LocalSystemInfo(mContext);
			String mobile = Cache.USERINFO.getMobile();
			
			String topic_after = String.valueOf(Constant.max_topicid); // 本地最新的topicid
			String reply_new = "1";
			String reply_new_if_after = lsi.getValue("reply_new_if_after", mobile); if (TextUtils.isEmpty(reply_new_if_after)) reply_new_if_after = "0";
			String reply_new_about_topic = lsi.getValue("reply_new_about_topic", mobile); if (TextUtils.isEmpty(reply_new_about_topic)) reply_new_about_topic = "0";
			String friend_update = lsi.getValue("friend_update", mobile); if (TextUtils.isEmpty(friend_update)) friend_update = "0";
			String quan_update = lsi.getValue("quan_update", mobile); if (TextUtils.isEmpty(quan_update)) quan_update = "0";
			
			String favorite = lsi.getValue("favorite_updatetime");
			if (TextUtils.isEmpty(favorite)) favorite = "1";
			if (favorite.equals("0")) favorite = "1";
			
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("topic_after", topic_after);
			hm.put("reply_new", reply_new);
			hm.put("reply_new_if_after", reply_new_if_after);
			hm.put("reply_new_about_topic", reply_new_about_topic);
			hm.put("friend_update", friend_update);
			hm.put("quan_update", quan_update);
			hm.put("quan_content_update", "1");
			hm.put("msgbox", "1");
			hm.put("favorite", favorite);
		} 
	}
	/**
	 * Sends only the access token as form pairs to "getnew/index". m_taskname is not set here, so
	 * it keeps the previous label. On API 11 and above, plain execute runs tasks one at a time, so
	 * the thread pool executor lets this run alongside other tasks.
	 */
	public void getNew(){
		List<NameValuePair>item = new ArrayList<NameValuePair>();
		item.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		m_task = new requestTask("getnew/index", item);
		if (Build.VERSION.SDK_INT < 11) {
			m_task.execute(new String[]{});
		} else {
			m_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
		}
	}
	
	/**
	 * API：记录push的ClientId
	 * 
	 * @param clientid
	 */
	public void clientIdReport(String clientid){
		// An empty user name resets the report status instead of sending anything.
		if (Cache.USERINFO.getName().equals("")){
			Constant.resetClientReportStatus();
		}else{
			List<NameValuePair>item = new ArrayList<NameValuePair>();
			item.add(new BasicNameValuePair("access_token", Constant.getAuth()));
			item.add(new BasicNameValuePair("clientid", clientid));
			item.add(new BasicNameValuePair("clienttype", "android"));
			item.add(new BasicNameValuePair("ua", "client_android"));
			m_taskname = "clientid_report";
			m_task = new requestTask("push/clientid_report", item);
			if (Build.VERSION.SDK_INT < 11) {
				m_task.execute(new String[]{});
			} else {
				m_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
			}
		}
	}
	
	/**
	 * Copies the four required fields of each image map and adds the optional ones only when their
	 * key exists; an empty list sends "[]". The request uses the thread path, so its reply comes
	 * through m_handler and the dialog cannot cancel it.
	 */
	public void get_qiniu_uploadtokens(ArrayList<HashMap<String, Object>> imgdats){
		try {
			JSONObject svbody = new JSONObject();
			JSONArray items = new JSONArray();
			for (int i = 0; i < imgdats.size(); i++){
				HashMap<String, Object> imgdat = imgdats.get(i);
				JSONObject item = new JSONObject();
				item.put("file_type", imgdat.get("file_type"));
				item.put("width", imgdat.get("width"));
				item.put("height", imgdat.get("height"));
				item.put("extname", imgdat.get("extname"));
				if (imgdat.containsKey("prefixname")){item.put("prefixname", imgdat.get("prefixname"));}
				if (imgdat.containsKey("postfixname")){item.put("postfixname", imgdat.get("postfixname"));}
				if (imgdat.containsKey("persistent")){item.put("persistent", imgdat.get("persistent"));}
				items.put(item);
			}
			List<NameValuePair>item = new ArrayList<NameValuePair>();
			item.add(new BasicNameValuePair("items", items.toString()));
			item.add(new BasicNameValuePair("access_token", Constant.getAuth()));
			
			m_taskname = "get_qiniu_uploadtokens";
			m_thread_autoretry_forchallenge = true;
			requestTaskThread(item, "fileupload/get_uploadtokens");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * API: 添加好友
	 * 
	 * @param quan_id
	 */
	public void addFriends(String quan_id, ArrayList<FriendInfo> fds) {
		// A null or empty group id is sent as "".
		quan_id = TextUtils.isEmpty(quan_id) ? "" : quan_id;
		try{
			// Builds the full svrequest envelope with auth by hand and sends it as one JSON string
			// through a requestTask that has no suffix, so it uses the single-argument post.
			JSONObject jsonRequest = CS.genRequestJson("add_friends");  
			JSONObject jsonAuth = CS.genAuthJson(Cache.CHALLENGE, Cache.USERINFO.getMobile(),Cache.getMd5Pwd());
			jsonRequest.getJSONObject("svrequest").put("auth", jsonAuth);
			
			JSONObject svbody = new JSONObject();
			svbody.put("quan_id", quan_id);
			JSONArray items = new JSONArray();
			for (int i = 0; i < fds.size(); i++){
				JSONObject row = new JSONObject();
				FriendInfo fddat = fds.get(i);
				row.put("mobile", fddat.getMobile());
				row.put("nickname", fddat.getNickname());
				row.put("remarks", fddat.getRemarks());
				items.put(row);
			}
			svbody.put("items", items);
			jsonRequest.getJSONObject("svrequest").put("svbody", svbody);
			
			m_taskname = "add_friends";
			m_task = new requestTask();
			if (Build.VERSION.SDK_INT < 11) {
				m_task.execute(new String[]{jsonRequest.toString()});
			} else {
				m_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{jsonRequest.toString()});
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
    }
	
	/**
	 * API：根据id进行删除
	 * 
	 * @param id
	 */
	public void deleteById(String interface_name, String id){
		// Wraps the id in a body and goes through the envelope path of request, because no URL
		// suffix is given.
		try {
			JSONObject svbody = new JSONObject();
			svbody.put("id", id);
			request(interface_name, svbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Default is the AsyncTask path; any value other than RTT_ASYNCTASK selects the thread path in
	 * both request overloads.
	 */
	private int m_request_method = RTT_ASYNCTASK;
	public static int RTT_THREAD = 0x2;
	public static int RTT_ASYNCTASK = 0x1;
	public void setRequestTaskType(int rtt){
		m_request_method = rtt;
	}
	public void request(String interface_name, JSONObject svbody){
		request(interface_name, svbody, null);
	}
	public void request(String interface_name, List<NameValuePair> item, String urlSuffix){
		m_taskname = interface_name;
		if (m_request_method == RTT_ASYNCTASK) {
			// In AsyncTask mode an empty suffix returns without sending and without any callback,
			// even though m_taskname has already changed.
			if (TextUtils.isEmpty(urlSuffix)) return;
			m_task = new requestTask(urlSuffix, item);
			if (Build.VERSION.SDK_INT < 11) {
				m_task.execute(new String[]{});
			} else {
				m_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
			}
		}else{
			m_thread_autoretry_forchallenge = true;
			requestTaskThread(item, urlSuffix);
		}
	}
	public void request(List<NameValuePair> item, String urlSuffix){
		// The MD5 of the suffix serves only as the task label for logs and error toasts.
		request(Utility.MD5(urlSuffix), item, urlSuffix);
	}
	public void request(String interface_name, JSONObject svbody, String urlSuffix){
		m_taskname = interface_name;
		// With no suffix, the body is wrapped in an svrequest envelope with auth, and a null body
		// becomes {}. If building the envelope throws, the body is sent unwrapped; with a suffix
		// it is always sent as given.
		if (TextUtils.isEmpty(urlSuffix)) {
			try {
				JSONObject jsonRequest = CS.genRequestJson(interface_name);
				jsonRequest.getJSONObject("svrequest").put("auth", CS.genAuthJson(Cache.CHALLENGE, Cache.USERINFO.getMobile(), Cache.getMd5Pwd()));
				jsonRequest.getJSONObject("svrequest").put("svbody", svbody == null ? new JSONObject() : svbody);
				svbody = jsonRequest;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (m_request_method == RTT_ASYNCTASK) {
			if (TextUtils.isEmpty(urlSuffix)){
				m_task = new requestTask();
			}else{
				m_task = new requestTask(urlSuffix);
			}
			if (Build.VERSION.SDK_INT < 11) {
				m_task.execute(new String[]{svbody.toString()});
			} else {
				m_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{svbody.toString()});
			}
		}else{
			m_thread_autoretry_forchallenge = true;
			requestTaskThread(svbody.toString(), urlSuffix);
		}
	}
	public void request(JSONObject svbody, String urlSuffix){
		request(Utility.MD5(urlSuffix), svbody, urlSuffix);
	}
	/**
	 * Picks a post overload: with a pair list it posts the list to the suffix and ignores the
	 * string parameters; otherwise it posts param[0], to the suffix when one is set. Without a
	 * list, at least one parameter is required.
	 */
	public class requestTask extends AsyncTask<String, Integer, String> {
		/**
		 * Its own CS instance, separate from the outer one that the thread path uses.
		 */
		CS cs = new CS();
		private String mTaskKey = "";
		private String mSuffixUrl;
		private List<NameValuePair> mParamList;
		public requestTask(){}
		public requestTask(String urlSuffix){
			mSuffixUrl = urlSuffix;
		}
		public requestTask(String urlSuffix, List<NameValuePair> params){
			mSuffixUrl = urlSuffix;
			mParamList = params;
		}
		@Override
		protected String doInBackground(String... param) {
			// A second parameter, when given, is registered as a task key; otherwise mTaskKey
			// stays "".
			if (param.length >= 2){
				mTaskKey = param[1];
				addTaskKey(mTaskKey);
			}
			String result = "";
			cs.mContext = mContext;
			if (mParamList == null){
				if (TextUtils.isEmpty(mSuffixUrl)){
					result = cs.post(param[0]);
				}else{
					result = cs.post(param[0], mSuffixUrl);
				}
			}else{
				result = cs.post(mParamList, mSuffixUrl);
			}
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		// 初始化化预处理
		@Override
		protected void onPreExecute() {
			// Shows the dialog only if setWaitingShow(true) was called before execute.
			if (mWaitingShow)
			    showWaitingDialog();
		}

		@Override
		protected void onCancelled(){
			// Runs on the UI thread in place of onPostExecute, so the key is released here as well
			// and no success or failure callback fires.
			removeTaskKey(mTaskKey);

			dismissWaitingDialog();
			onRequestCancelled();
		}
		
		// 后期处理
		@Override
		protected void onPostExecute(String result) {

			// Called before parsing, so the default dismisses the dialog for every outcome, as in
			// m_handler.
			onRequestComplete(result);
			
			// 分析返回结果
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("result");
					
					switch (Integer.parseInt(status)) {
					case 200: // 成功
						onRequestSuccess(jsonObject);
						
						break;
					
					default: // 其它反馈信息
						onRequestFailure(jsonObject);
						break;
					
					}

				} catch (JSONException e) {
					onRequestError(CODE_REQUEST_ERROR1);
					e.printStackTrace();
				}

			} else { // 请求出错,返回为空
				onRequestError(CODE_REQUEST_ERROR2);				
				DebugLog.e("C-S", "* Server return '' "+ cs.message);
			}
			
			// The key is removed only after the callbacks, so isTaskExists still reports it while
			// they run.
			removeTaskKey(mTaskKey);
		}
		
	}
}
