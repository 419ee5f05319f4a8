/*
 * A bound Android service that measures and deletes the files under the folders from
 * Constant.getCachePathes, running each job as an AsyncTask and reporting back through a
 * client-set CallBack. A client binds, gets the service from MyBinder, calls setCallBack, then
 * startGetCacheSize or startClearCache. The size task stores the files it finds in
 * mCacheFilesToBeClean and their byte total in mFilesSize; the clear task reuses that list when it
 * is non-empty, otherwise scans by itself, then deletes the files and empties the list. Both tasks
 * lock the list, so a scan and a clear do not interleave.
 */
package com.renvefen.renvefen.localservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class CacheManagerService extends Service {

	/**
	 * Both methods are called from onPostExecute on the main thread, with a size in bytes.
	 */
	public interface CallBack{
		public void cleared(long cache_size);
		public void sizeGeted(long cache_szie);
	}
	private CallBack mCallBack = null;
	
	private final IBinder m_binder = new MyBinder();
	private Context mContext = null;

	/**
	 * -1 until the first scan, then the byte total of the latest scan.
	 */
	private long mFilesSize = -1;
	private ArrayList<String> mCacheFilesToBeClean = new ArrayList<String>();
	
	private CacheManagerService mInstance = this;
	
	/**
	 * With no callback set, results are dropped without notice.
	 */
	public void setCallBack(CallBack callback){
		mCallBack = callback;
	}
	
	public class MyBinder extends Binder
	{
		public CacheManagerService getService()
		{
			return CacheManagerService.this;
		}
	}	

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return m_binder;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		doOnCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		DebugLog.i("cachemanagerservice", "[Service] onUnbind");
		return super.onUnbind(intent);
	}	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		DebugLog.i("cachemanagerservice", "[Service] onDestroy");				
	}	
	
	private void doOnCreate()
	{
		mContext = getBaseContext();					
	}		
	
	private AsyncTask<String, ?, ?> task_getcachesize;
	
	/**
	 * Each call creates a new task and replaces the stored reference without cancelling an earlier
	 * one; on newer APIs the thread pool keeps it from queuing behind other AsyncTasks.
	 */
	public void startGetCacheSize()
	{
		task_getcachesize = new getImageCacheSizeTask();
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)	//executeOnExecutor 在 API 11 之前不可用
			task_getcachesize.execute("");
		else
			task_getcachesize.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}
	
	private AsyncTask<String, ?, ?> task_clearcache;
	
	public void startClearCache()
	{
		task_clearcache = new clearImageCacheTask();
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)	//executeOnExecutor 在 API 11 之前不可用
			task_clearcache.execute("");
		else
			task_clearcache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");		
	}	
	
    public class clearImageCacheTask extends AsyncTask<String, Integer, String>{
		private clearImageCacheTask _this;
		private int filecount = 0;

		@Override
		protected String doInBackground(String... param) {
			final String[] path = Constant.getCachePathes();
			
			// The lock is held through both scan and delete, so a size scan cannot refill the list
			// midway.
			synchronized (mCacheFilesToBeClean) {
			// A non-empty list means a size scan has already run, and its mFilesSize is reported
			// as released even if the files changed since then.
			if (mCacheFilesToBeClean.size() == 0)
			{
				mFilesSize = 0;
				
				for(int i=0; i<path.length; i++)
				{
					// Cancelling stops the scan between folders, leaving a partial size and list.
					if (isCancelled()) break;
					
					ArrayList<String> _files = new ArrayList<String>();
					
					long _size = Utility.getFolder_SizeFiles(new File(path[i]), _files);
					//计算大小
					mFilesSize += _size;
					//加入待删除文件列表
					mCacheFilesToBeClean.addAll(_files);
				}
			}
			
			filecount = mCacheFilesToBeClean.size();
			
			if (filecount>0)
			{
				// mFilesSize counts the scanned bytes, not the bytes whose delete succeeded.
				for(int i=0;i<filecount;i++){
					if (isCancelled()) break;														
					File file = new File(mCacheFilesToBeClean.get(i));
					file.delete();
				}
			};
			// Cleared even after a cancel, so the next clear scans again.
			mCacheFilesToBeClean.clear();
			}
			return "";
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
			final int percent = progress[0];
		}
		
		@Override
		protected void onPreExecute()
		{
			_this = this;
		}
		
		@Override
	    protected void onCancelled(){
	    }
		
		@Override 
		protected void onPostExecute(String result){		
			if (!isCancelled()){
				String msg;
				if (mFilesSize==0)
				{
					String[] msgs = getResources().getStringArray(R.array.clearimagecache_complete_0released);
					// Picks an index from 0 to length-1; with three messages, Math.random()*2
					// rounds to 0, 1 or 2, and the end indices come up half as often as the middle
					// one.
					int msg_index = (int)Math.round(Math.random() * (msgs.length-1-0) + 0);
					msg = msgs[msg_index];
					msg.replace("{released}", Utility.FormatFileSize(mFilesSize));
				}
				else
				{
					msg = getResources().getString(R.string.clearimagecache_complete);
					msg.replace("{released}", Utility.FormatFileSize(mFilesSize));
				}
				if(mCallBack!=null)
					mCallBack.cleared(mFilesSize);
			}
		}		
	}	
	
	public class getImageCacheSizeTask extends AsyncTask<String, Integer, Long>{
		private getImageCacheSizeTask _this;
		private int filecount = 0;

		@Override
		protected Long doInBackground(String... param) {
			final String[] pathes = Constant.getCachePathes();
									
			long total_size = 0;
			
			synchronized (mCacheFilesToBeClean) {
			// Emptied first, so the list reflects only the files found by this scan.
			mCacheFilesToBeClean.clear();
			
			for(int i=0; i<pathes.length; i++){
				if (isCancelled())
					break;
				
				ArrayList<String> _files = new ArrayList<String>();
				long _size = Utility.getFolder_SizeFiles(new File(pathes[i]), _files);
				//计算缓存文件夹占用字节总数
				total_size += _size;
				//加入待删除文件列表
				mCacheFilesToBeClean.addAll(_files);
			}
			// Set inside the lock even if the scan was cancelled partway.
			mFilesSize = total_size;
			}
			return total_size;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPreExecute()
		{
			_this = this;
		}
		
		@Override
	    protected void onCancelled(){
	    }
		
		@Override 
		protected void onPostExecute(Long result){		
			if (!isCancelled()){
				if(mCallBack!=null)
					mCallBack.sizeGeted(result);
			}
		}		
	}		
}
