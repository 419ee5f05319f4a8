/*
 * Shows the device's contact groups as a single-choice list and reports the chosen group through
 * EventBus. Each onStart launches readgroupTask, which reads the groups from SysContacts off the
 * main thread behind a waiting dialog. onPostExecute stores them in mArrayList, and showList
 * builds the adapter or shows a read-failure alert when there are none. Row taps keep the
 * selection in the adapter, and OK posts a "group_get" event with the selected group's id before
 * finishing; back finishes without posting.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.event.SysContactReadEvent;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.SysContactsGroupAdapter;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.SysContacts;

import de.greenrobot.event.EventBus;

public class SysContactsGroupActivity extends BaseActivity {
	Context mContext;
	LayoutInflater inflater;
	
	Button preButton, okButton;
	
	ListView mListView;
	SysContactsGroupAdapter mAdapter; 
	/**
	 * Groups from the last read, replaced wholesale by the task's result in onPostExecute; that
	 * result may be null.
	 */
	SparseArray<String> mArrayList=new SparseArray<String>(); 
	private AsyncTask<String, ?, ?> task_readgroup;
	
	private TextView tvTipText;
	
	int count;
	/**
	 * Position of the last tapped row; -1 until a row is tapped.
	 */
	int mIndex=-1;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syscontactsgroup);
		mContext = this;
		
		preButton = (Button)findViewById(R.id.aft_btn_back);
		okButton = (Button)findViewById(R.id.aft_btn_ok);		
		mListView = (ListView) findViewById(R.id.contactsgroup_listview);
		tvTipText = (TextView) findViewById(R.id.tiptext);
		
		inflater = this.getLayoutInflater(); 
		
		preButton.setOnClickListener(listener);
		okButton.setOnClickListener(listener);
	}
	
	@Override
	protected void onStart() {
		if(Constant.DEBUG_STATUS){Log.i("mydev", "onStart fired");}		
		super.onStart();
		// Runs on every start, so returning to the screen reloads the groups and builds a new
		// adapter.
		getList();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if(Constant.DEBUG_STATUS){Log.i("mydev", "onNewIntent fired");}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goback();
	}
	
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.aft_btn_back:
				goback();
				break;
			case R.id.aft_btn_ok:
				okBack();
				break;
			}			
		}
	};
	
	private void goback(){
		// Clears the refresh flag on every exit, whether or not a group was posted.
		Constant.setNeedRefresh(false);
		this.finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	private void okBack(){
		//取得组的ID号
		int group_id = getGroupSelected();
		
		// The event is posted before the screen finishes; its id is 0 when no groups were loaded.
		SysContactReadEvent evt = new SysContactReadEvent("group_get");
		evt.setGroupId(group_id);
		
		//发出事件
		EventBus.getDefault().post(evt);
		goback();
	}
	
	private int getGroupSelected(){
		// Stays 0 when the loaded list is empty.
		int group_id = 0;
		if(mArrayList.size()!=0){
			SparseArray<String> sels = mAdapter.getSelected();
			// Only the first entry of the adapter's selection is used. Its key becomes the group
			// id, and its value, the name, is only logged.
			String group_name = sels.valueAt(0);
			group_id = sels.keyAt(0);
			if(Constant.DEBUG_STATUS){Log.i("mydev", Integer.toString(group_id) + " : "+ group_name);}			
		}
		return group_id;
	}

	private void getList(){
		task_readgroup = new readgroupTask();
		addTask(task_readgroup);	
		
    	// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor,
    	// so the thread pool is asked for explicitly to let this read run alongside other tasks.
    	// Before that, execute() already ran tasks in parallel.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		task_readgroup.execute("");
    	} else {
    		task_readgroup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    	}
	}
	
	private void showList(){
		if(Constant.DEBUG_STATUS){Log.i("mydev", "showList fired");}
		// A null result and an empty one both show the failure alert. With an empty list the
		// adapter is still attached, so the list shows no rows behind the dialog.
		if(mArrayList != null ){
			if(mArrayList.size()==0){
				showReadGroupFailed();
			}else{
				tvTipText.setText(getResources().getString(R.string.choose_a_contacts_group));
			}
			mAdapter = new SysContactsGroupAdapter(mArrayList, inflater, mContext, null);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(LvListener);		
		}else{
			showReadGroupFailed();
		}
	}
	
	private void showReadGroupFailed(){
		String title_text = null;
		String msg = getResources().getString(R.string.msg_contact_readfailed);
		String btn1 = getResources().getString(R.string.ok);
		// The alert's only button dismisses it and leaves the screen without posting an event.
		KwwDialog.Alert1Button.newInstance(mContext, title_text, msg, btn1, new KwwDialog.Alert1Button.Callback(){
			@Override
			public void positive(KwwDialog.Alert1Button instance) {
				instance.dismiss();
				goback();
			}

			@Override
			public void oncreate(KwwDialog.Alert1Button instance) {
			}
		}).show();
	}
	
	/**
	 * Reads the groups on a worker thread. The waiting dialog opens in onPreExecute and is
	 * dismissed in both onPostExecute and onCancelled, so it closes whether the task ends or is
	 * cancelled.
	 */
	public class readgroupTask extends AsyncTask<String, Integer, SparseArray<String>> {
		protected SparseArray<String> doInBackground(String... param) {
			if(Constant.DEBUG_STATUS){Log.i("asynctask_debug", "[SysContactsGroupActivity.readgroupTask]");}	
			SysContacts sc = new SysContacts(mContext);
			SparseArray<String> ary = sc.getAllGroupInfo();
			return ary;
		}
		protected void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onPreExecute() {
			showWaitingDialog();			
		}
		@Override
		protected void onCancelled() {
			dismissWaitingDialog();
		}
		
		/**
		 * Runs on the UI thread, so mArrayList and the list view are only changed there.
		 */
		@Override
		protected void onPostExecute(SparseArray<String> groups) {
			dismissWaitingDialog();
			//赋值
			mArrayList = groups;
			//显示
			showList();
		}
	}
	
	/**
	 * Toggles the tapped row. Its previous flag is read before iniSelected and the redraw request
	 * run. The row's check mark and flag are then set to the inverse, and the flag is written last
	 * so it is the final value stored for this row. Example: tapping one row twice shows it
	 * checked, then unchecked.
	 */
	private AdapterView.OnItemClickListener LvListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long arg3) {
			mIndex = position;
			SysContactsGroupAdapter.ViewHolder holder = (SysContactsGroupAdapter.ViewHolder) v.getTag();  
			Boolean old_checked = mAdapter.getSelection().get(mIndex);  
			Boolean new_checked = !old_checked;
            //刷新  
            mAdapter.iniSelected();  
            mAdapter.notifyDataSetChanged(); 
            //改变选中标记
            holder.ivChecked.setVisibility(new_checked?View.VISIBLE : View.INVISIBLE);
            //添加记录
            mAdapter.getSelection().put(mIndex, new_checked); 
		}
	};
	
}
