/*
 * Lets the user edit a friend's remark name and save it to the server. onCreate fills the edit box
 * from the launching intent, and the save button builds a "modify_friend" JSON request, signed
 * with auth from Cache, and posts it on saveTask. On a 200 reply afterSaveSuccess writes the name
 * to LocalFriend, broadcasts the updated friend and returns the name as the activity result. On
 * 401 or 406 saveTask rebuilds auth from the returned challenge and posts once more through
 * saveTask2. Back returns RESULT_CANCELED.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.util.CS;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class EditRemarksActivity extends BaseActivity {

	/**
	 * Name passed in as the "user_name" extra; only read in onCreate to prefill the edit box.
	 */
	private String remarks;
	/**
	 * Friend id from the "uid" extra; sent as "id" in svbody and used as the key for the local
	 * update.
	 */
	private String uid;
	
	private EditText etNickName;
	
	Context mContext;
	
	/**
	 * First attempt of the save request; task_save2 holds the single retry. Both are registered
	 * with addTask.
	 */
	private AsyncTask<String,?,?> task_save;
	private AsyncTask<String,?,?> task_save2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.edit_remarks);
    	
    	mContext = this;
    	
    	Intent intent = getIntent();
    	remarks = intent.getStringExtra("user_name");
    	uid = intent.getStringExtra("uid");
    	
    	etNickName = (EditText) this.findViewById(R.id.remarks);
    	etNickName.setText(remarks);
    	
    	Button btnBack = (Button) this.findViewById(R.id.btn_back);
    	btnBack.setOnClickListener(listener);
    	
    	Button btnSave = (Button) this.findViewById(R.id.btn_save);
    	btnSave.setOnClickListener(listener);
    }
    
    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            	case R.id.btn_back:
            		cancelBack();
            		break;
            	case R.id.btn_save:
            		saveRemarks();
            		break;
            }
        }
	};
	
	/**
	 * The result intent carries no extras, so the caller receives no new name on cancel.
	 */
	private void cancelBack(){
		Intent intent = new Intent(this, FriendInfo2Activity.class);
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	private void saveRemarks(){
		// The waiting dialog goes up before the JSON is built; if building fails, the catch only
		// prints the trace and no task starts.
		showWaitingDialog();
		try {
			// Both the auth and the body are placed under the "svrequest" object, so the generated
			// request must contain that key, or getJSONObject throws JSONException.
			JSONObject jsonRequest = CS.genRequestJson("modify_friend");
			JSONObject jsonAuth = CS.genAuthJson(Cache.CHALLENGE, Cache.USERINFO.getMobile(), Cache.getMd5Pwd());
			jsonRequest.getJSONObject("svrequest").put("auth", jsonAuth);
			
			JSONObject svbody = new JSONObject();
			svbody.put("id", uid);
			// The current text is sent as typed; it may be empty.
			svbody.put("nickname", etNickName.getText().toString());
			jsonRequest.getJSONObject("svrequest").put("svbody", svbody);
			
			task_save = new saveTask();
			this.addTask(task_save);
			// Below API 11 the plain execute is used; from 11 on, the task is sent to the shared
			// thread pool instead of the default executor.
			if (Build.VERSION.SDK_INT < 11) {
				task_save.execute(jsonRequest.toString());
			} else {
				task_save.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The sb argument is not read; the saved name is taken again from the edit box. The local row
	 * is updated before getById, so the broadcast carries the new name.
	 */
	private void afterSaveSuccess(JSONObject sb){
		String nickname = etNickName.getText().toString();
		
		LocalFriend localfriend = new LocalFriend(mContext);
		localfriend.updateNickName(uid, nickname);
		
		FriendInfo fdinfo = localfriend.getById(uid);
		
		// 发送Broadcast通知Friend表单更新
		Bundle bundle1 = new Bundle();
		bundle1.putParcelable("friendinfo", fdinfo);
		bundle1.putBoolean("is_save_do", true);
		bundle1.putBoolean("is_delete_do", false);
		bundle1.putString("action", "modify");
		bundle1.putBoolean("is_update_by_friendinfo", true);
		
		Intent intent1 = new Intent();
		intent1.putExtras(bundle1);
    	// Receivers of this action read the friendinfo record and the flags set above to refresh
    	// the friend list.
    	intent1.setAction("com.renvefen.renvefen.BACKFROM_FRIEND_INFO");
    	mContext.sendBroadcast(intent1);
		
		// 返给FriendInfo2Activity
		Bundle bundle = new Bundle();
		bundle.putString("nickname", nickname);
		
		Intent intent3 = new Intent();
		intent3.putExtras(bundle);
		// RESULT_OK with the "nickname" extra tells the caller the new name.
		setResult(RESULT_OK, intent3);
		finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	/**
	 * First attempt. It keeps the request string so that onPostExecute can resend it with new
	 * auth.
	 */
	public class saveTask extends AsyncTask<String, Integer, String>{
		CS cs = new CS();
		
		private String m_request_string;
		
		@Override
		protected String doInBackground(String... param) {
			if (Constant.DEBUG_STATUS) 
				Log.i("asynctask_debug", "[EditRemarksActivity.saveTask]");
			
			// The CS helper gets the activity context before posting.
			cs.mContext = mContext;
			m_request_string = param[0];
			String result = cs.post(param[0]);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(Constant.DEBUG_STATUS) Log.i("asynctask_debug", "[CustomGalleryActivity.saveTask] success!");
			// The dialog is closed before the reply is parsed; the retry path opens it again.
			dismissWaitingDialog();
			
			// A null or empty reply is treated as a failure and only shown as a toast.
			if(result != null && !result.equals("")){
	    		try {
	    			JSONObject jsonObject = new JSONObject(result);
	            	JSONObject sresp = jsonObject.getJSONObject("svresponse");
	            	String status = sresp.getString("result");
	            	String msg = sresp.getString("desc");
	            	JSONObject sb = null;
	            	
	            	switch (Integer.parseInt(status)) {
	        		case 200:
	        			sb = sresp.getJSONObject("svbody");
	        			afterSaveSuccess(sb);
	        			break;
	        		case 406:
	        		case 401:
	        			// The new challenge is stored in Cache.CHALLENGE for later requests. Only
	        			// the auth of a copy of the original request is replaced, so id and
	        			// nickname are resent unchanged.
	        			Cache.CHALLENGE = sresp.getJSONObject("challenge"); //使用新的Challenge，再次post
	        			JSONObject j = new JSONObject(m_request_string);
	        			JSONObject newauth = CS.genAuthJson(sresp.getJSONObject("challenge"), Cache.USERINFO.getMobile(), Cache.getMd5Pwd());
	        			j.getJSONObject("svrequest").put("auth", newauth);
	        			String _param = j.toString();
	        			
	        			showWaitingDialog();
	        			task_save2 = new saveTask2();
	        			EditRemarksActivity.this.addTask(task_save2);
	        			if (Build.VERSION.SDK_INT < 11) {
	        				task_save2.execute(_param);
	        			} else {
	        				task_save2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _param);
	        			}
	        			break;
	        		default:
	        			if (Constant.DEBUG_STATUS) Log.e("C-S", "* Server response " + status + " " + msg);
	        			
	        			// Any other status shows the server's desc text to the user.
	        			showDialog(msg);
	        		}
	    		} catch (JSONException e) {
	    			showErrorByToast();
	    		}
			} else{
				showErrorByToast();
			}
		}
	}
	
	/**
	 * Retry task. It treats every non-200 status as a failure, so a second 401 or 406 does not
	 * start another retry, and the resend happens at most once.
	 */
	private class saveTask2 extends AsyncTask<String, Integer, String>{
		CS cs = new CS();
		
		private String m_request_string;
		
		@Override
		protected String doInBackground(String... param) {
			if (Constant.DEBUG_STATUS) 
				Log.i("asynctask_debug", "[EditRemarksActivity.saveTask2]");
			
			cs.mContext = mContext;
			m_request_string = param[0];
			String result = cs.post(param[0]);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(Constant.DEBUG_STATUS) Log.i("asynctask_debug", "[EditRemarksActivity.saveTask2] success!");
			
			if(result != null && !result.equals("")){
	    		try {
	    			JSONObject jsonObject = new JSONObject(result);
	            	JSONObject sresp = jsonObject.getJSONObject("svresponse");
	            	String status = sresp.getString("result");
	            	String msg = sresp.getString("desc");
	            	JSONObject sb = null;
	            	
	            	switch (Integer.parseInt(status)) {
	        		case 200:
	        			sb = sresp.getJSONObject("svbody");
	        			afterSaveSuccess(sb);
	        			break;
	        		default:
	    				if (Constant.DEBUG_STATUS) Log.e("C-S", "# Server response " + status + " " + msg);
	        			
	    				showDialog(msg);
	        		}
	    		} catch (JSONException e) {
	    			showErrorByToast();
	    		}
			} else{
				showErrorByToast();
			}
			// Here the dialog is closed only after the reply has been handled, the reverse of the
			// order in saveTask.
			dismissWaitingDialog();
		}
	}
}
