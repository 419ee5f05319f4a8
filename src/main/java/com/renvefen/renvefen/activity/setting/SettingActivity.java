/*
 * Runs the settings screen, where each row is a layout whose "name" TextView shows an icon and
 * label and whose "value" TextView shows status. Row clicks open other screens, check for updates,
 * clear the cache or post a logout event. The do-not-disturb toggle sends its state to the server
 * through IUserDao and flips back when the call fails. The version check goes through the Umeng
 * update agent, whose listener keeps the last result for later clicks. Two AsyncTasks count and
 * delete cache files, sharing mCacheFilesToBeClean and mFilesSize, and they lock on that list so a
 * count and a clear never touch it together.
 */
package com.renvefen.renvefen.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvefen.renvefen.AboutActivity;
import com.renvefen.renvefen.MoreYjfkActivity;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.dao.IUserDao;
import com.renvefen.renvefen.daoimpl.IUserDaoImpl;
import com.renvefen.renvefen.event.OnDisturbChangedEvent;
import com.renvefen.renvefen.event.OnUserLogoutEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CommenWebView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener, TitleBarClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Each row container is looked up by its own id; the leftView fields hold its "name" child and
	 * the rigthView fields its "value" child.
	 */
	LinearLayout  linearLayout_modifyPassword, linearLayout_modifyPhone,
	linearLayout_disturb, 
	linearLayout_comment, linearLayout_advise,
	linearLayout_about, linearLayout_checkUpdate,
	linearLayout_explanation, linearLayout_clearCache,
	linearLayout_exit;
	TextView  leftView_modifyPassword, leftView_modifyPhone,
	leftView_disturb, 
	leftView_comment, leftView_advise, leftView_about,
	leftView_checkUpdate, leftView_explanation,
	leftView_clearCache, leftView_exit;
	TextView  rigthView_modifyPassword, rigthView_modifyPhone,
	rigthView_disturb, rigthView_comment,
	rigthView_advise, rigthView_about, rigthView_checkUpdate,
	rigthView_explanation, rigthView_clearCache,
	rigthView_exit;
	LinearLayout switch_disturb;
	ToggleButton switchView;
	Dialog dialog;
	private CommenTitleBarFragment mTitleBar;

	/**
	 * Set to true only when the update check reports a timeout (status 3).
	 */
	private Boolean m_getupdate_wrong = false;// 获取新版本时出错
	/**
	 * Set together with m_updateinfo by the update listener, so a click on the update row can show
	 * the dialog straight from the kept response instead of checking again.
	 */
	private Boolean m_has_new = false;// 是否有新版本
	private UpdateResponse m_updateinfo = null;

	/**
	 * Passed as the "url" extra when the about screen is opened.
	 */
	private String KWW_URL = "http://www.homepage.example";
	/**
	 * Both tasks are handed to addTask as they start.
	 */
	private AsyncTask<String, ?, ?> task_getcachesize;
	private AsyncTask<String, ?, ?> task_clearcache;
	/**
	 * -1 means the cache has not been counted yet, and a click then only shows a "calculating"
	 * toast; 0 means the count found nothing, and any positive value asks for confirmation before
	 * clearing.
	 */
	private long mFilesSize = -1;
	/**
	 * Paths found by the size count, reused by the clearing task when it is not empty; both tasks
	 * hold its lock for their whole background pass.
	 */
	private ArrayList<String> mCacheFilesToBeClean = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setListener, because the listeners are attached to the views it
		// finds.
		setContentView(R.layout.activity_setting);
		initTitle();
		initView();
		setListener();
	}

	public void initTitle() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		mTitleBar = CommenTitleBarFragment.newInstance("设置", null, -1);
		// The title bar reports its button presses back to this activity through onLeftBtnClick
		// and onrightbtnclick.
		mTitleBar.setCallBack(this);
		transaction.replace(R.id.div_topbar, mTitleBar);
		transaction.commit();
	}

	public void initView() {
		linearLayout_modifyPassword = (LinearLayout) findViewById(R.id.kww_modifyPwd_layout);
		leftView_modifyPassword = (TextView) linearLayout_modifyPassword
				.findViewById(R.id.name);
		rigthView_modifyPassword = (TextView) linearLayout_modifyPassword
				.findViewById(R.id.value);

		linearLayout_modifyPhone = (LinearLayout) findViewById(R.id.kww_modifyPhone_layout);
		leftView_modifyPhone = (TextView) linearLayout_modifyPhone
				.findViewById(R.id.name);
		rigthView_modifyPhone = (TextView) linearLayout_modifyPhone
				.findViewById(R.id.value);

		linearLayout_disturb = (LinearLayout) findViewById(R.id.kww_disturb_layout);
		leftView_disturb = (TextView) linearLayout_disturb
				.findViewById(R.id.name);
		rigthView_disturb = (TextView) linearLayout_disturb
				.findViewById(R.id.value);
		switch_disturb = (LinearLayout) linearLayout_disturb
				.findViewById(R.id.container_tool);
		// The disturb row shows a toggle in its container_tool slot instead of its value text.
		rigthView_disturb.setVisibility(View.GONE);

		switchView = new ToggleButton(this);
		switchView.setBackgroundResource(R.drawable.selector_switch);
		switchView.setTextOff("");
		switchView.setTextOn("");
		switch_disturb.addView(switchView);
		// The cast works because addView has already given the toggle LinearLayout parameters;
		// read before addView, they would be null.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) switchView
				.getLayoutParams();
		params.rightMargin = Utility.getPix(18);
		switchView.setLayoutParams(params);
		// Only the cached value "1" counts as on. The switch is set here, before setListener
		// attaches the change listener, so this first setting sends no request to the server.
		boolean isCheck = Cache.USERINFO.getWhole_disturb().equals("1") ? true
				: false;
		switchView.setChecked(isCheck);

		linearLayout_comment = (LinearLayout) findViewById(R.id.kww_comment_layout);
		leftView_comment = (TextView) linearLayout_comment
				.findViewById(R.id.name);
		rigthView_comment = (TextView) linearLayout_comment
				.findViewById(R.id.value);
		linearLayout_advise = (LinearLayout) findViewById(R.id.kww_advise_layout);
		leftView_advise = (TextView) linearLayout_advise
				.findViewById(R.id.name);
		rigthView_advise = (TextView) linearLayout_advise
				.findViewById(R.id.value);
		linearLayout_about = (LinearLayout) findViewById(R.id.kww_about_layout);
		leftView_about = (TextView) linearLayout_about.findViewById(R.id.name);
		rigthView_about = (TextView) linearLayout_about
				.findViewById(R.id.value);
		linearLayout_checkUpdate = (LinearLayout) findViewById(R.id.kww_checkUpdate_layout);
		leftView_checkUpdate = (TextView) linearLayout_checkUpdate
				.findViewById(R.id.name);
		rigthView_checkUpdate = (TextView) linearLayout_checkUpdate
				.findViewById(R.id.value);
		//使用说明
		linearLayout_explanation = (LinearLayout) findViewById(R.id.kww_explanation_layout);
		leftView_explanation = (TextView) linearLayout_explanation
				.findViewById(R.id.name);
		rigthView_explanation = (TextView) linearLayout_explanation
				.findViewById(R.id.value);
		linearLayout_clearCache = (LinearLayout) findViewById(R.id.kww_clearCache_layout);
		leftView_clearCache = (TextView) linearLayout_clearCache
				.findViewById(R.id.name);
		rigthView_clearCache = (TextView) linearLayout_clearCache
				.findViewById(R.id.value);
		linearLayout_exit = (LinearLayout) findViewById(R.id.kww_exit_layout);
		leftView_exit = (TextView) linearLayout_exit.findViewById(R.id.name);
		rigthView_exit = (TextView) linearLayout_exit.findViewById(R.id.value);

		setDrawable(leftView_modifyPassword, R.drawable.i_set_password, -1);
		setDrawable(leftView_modifyPhone, R.drawable.i_set_phone, -1);
		setDrawable(leftView_disturb, R.drawable.i_set_disturb, -1);
		setDrawable(leftView_comment, R.drawable.i_set_evaluation, -1);
		setDrawable(leftView_advise, R.drawable.i_set_view, -1);
		setDrawable(leftView_about, R.drawable.i_set_wawa, -1);
		setDrawable(leftView_checkUpdate, R.drawable.i_set_update, -1);
		setDrawable(leftView_explanation, R.drawable.i_set_explanation, -1);
		setDrawable(leftView_clearCache, R.drawable.i_set_remove, -1);
		setDrawable(leftView_exit, R.drawable.i_set_exit, -1);

		setItemViewText(leftView_modifyPassword, "修改密码");
		setItemViewText(leftView_modifyPhone, "修改绑定的手机号");
		setItemViewText(leftView_disturb, "勿扰模式");
		setItemViewText(leftView_comment, "评价看娃娃");
		setItemViewText(leftView_advise, "意见反馈");
		setItemViewText(leftView_about, "关于看娃娃");
		setItemViewText(leftView_checkUpdate, "检查更新");
		setItemViewText(leftView_explanation, "使用说明");
		setItemViewText(leftView_clearCache, "清除缓存");
		setItemViewText(leftView_exit, "退出登录");
	}

	public void setItemViewText(TextView view, String content) {
		view.setText(content);
	}

	/**
	 * A resource id of zero or below, such as the -1 used for every row, leaves that side empty.
	 * The top and bottom drawables are always null, so setDrawable(view,
	 * R.drawable.i_set_password, -1) gives an icon on the left only.
	 */
	public void setDrawable(TextView textView, int left, int right) {
		Drawable drawable_left = null, drawable_right = null;
		if (left > 0) {
			drawable_left = getResources().getDrawable(left);
		}
		if (right > 0) {
			drawable_right = getResources().getDrawable(right);
		}

		// 使用代码设置图片
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable_left, null,
				drawable_right, null);
	}

    @Override
    protected Boolean onReActive(String event_name) {
        // Each call recounts the cache size and checks for a new version quietly; false means an
        // update found here shows no dialog.
        super.onReActive(event_name);
        startGetCacheSize();
        checkNewVersion(false);
        return true;
    }

	public void setListener() {
		linearLayout_modifyPassword.setOnClickListener(this);
		linearLayout_modifyPhone.setOnClickListener(this);
		linearLayout_disturb.setOnClickListener(this);
		linearLayout_comment.setOnClickListener(this);
		linearLayout_advise.setOnClickListener(this);
		linearLayout_about.setOnClickListener(this);
		linearLayout_checkUpdate.setOnClickListener(this);
		linearLayout_explanation.setOnClickListener(this);
		linearLayout_clearCache.setOnClickListener(this);
		linearLayout_exit.setOnClickListener(this);
		switchView.setOnCheckedChangeListener(this);
	}

	@Override
	public void onLeftBtnClick() {
		// The title bar's left button closes the settings screen.
		finish();
	}

	@Override
	public void onrightbtnclick() {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every change of the toggle, including the one restoreDisturbSwitch makes after
		// reattaching nothing, maps on to "1" or "0" for the server.
		String status = isChecked ? "1" : "0";
		setDisturbStatus(status, isChecked);
	}

	/**
	 * On success the cached user info and an OnDisturbChangedEvent carry the new state to the rest
	 * of the app; on failure or error the switch is turned back and nothing is cached.
	 */
	public void setDisturbStatus(String status, final boolean isChecked) {
		final IUserDao iUserDao = new IUserDaoImpl();
		iUserDao.setDisturb(this, status, new IOperateCallBack() {

			@Override
			public void onSucc(Object object) {
				String status = isChecked ? "1" : "0";
				Cache.USERINFO.setWhole_disturb(status);
				EventBus.getDefault().post(new OnDisturbChangedEvent(isChecked));
			}

			@Override
			public void onFail(String msg) {
				restoreDisturbSwitch(isChecked);
			}

			@Override
			public void onError(String msg) {
				restoreDisturbSwitch(isChecked);
			}

		});
	}

	private void restoreDisturbSwitch(boolean isChecked) {
		// The listener is detached while the switch is turned back, so the reversal does not call
		// onCheckedChanged and send a second request. For example, turning the switch on and
		// getting onFail leaves it off with just one request made.
		switchView.setOnCheckedChangeListener(null);
		switchView.setChecked(!isChecked);
		switchView.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Most rows open another screen with the right_in/left_out transition; the comment,
		// update, cache and exit rows act in place.
		switch (v.getId()) {
		case R.id.kww_modifyPwd_layout:
			Intent intent_modifyPwd = new Intent(this, ModifyPwdActivity.class);
			startActivity(intent_modifyPwd);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.kww_modifyPhone_layout:
			Intent intent_modifyPhone = new Intent(this, ModifyPhoneActivity.class);
			startActivity(intent_modifyPhone);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.kww_advise_layout:
			startActivity(new Intent(this, MoreYjfkActivity.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.kww_comment_layout:
			(new Thread() {
				@Override
				public void run() {
					getNewRateUrl();
				}
			}).start();
			break;
		case R.id.kww_about_layout:
			Intent intent_about = new Intent(this, AboutActivity.class)
					.putExtra("title", "看娃娃").putExtra("url", KWW_URL);
			startActivity(intent_about);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.kww_checkUpdate_layout:
			// A response kept by an earlier check is shown right away; otherwise the check runs
			// again with showdialog true, so a new version found opens the dialog.
			if (m_has_new && m_updateinfo != null) {
				UmengUpdateAgent.showUpdateDialog(this, m_updateinfo);
			} else {
				checkNewVersion(true);
			}
			break;
		case R.id.kww_explanation_layout:
			Intent intent_explanation = new Intent(this, CommenWebView.class)
					.putExtra("url", Cache.USERINFO.getManuals_url());
			startActivity(intent_explanation);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.kww_clearCache_layout:
			// Positive size asks first, zero clears at once (the clearing task rebuilds the file
			// list if it is empty), and -1 means counting is still under way.
			if (mFilesSize > 0) {
				confirmClearImageCache();
			} else if (mFilesSize == 0) {
				startClearCache();
			} else {
				CustomToast.showToast(this,
						R.string.clearimagecache_caculating, 1000);
			}
			break;
		case R.id.kww_exit_layout:
			// Logging out is left to whatever subscribes to OnUserLogoutEvent; this screen only
			// posts it.
			EventBus.getDefault().post(new OnUserLogoutEvent());
			break;
		default:
			break;
		}
	}

	private void getNewRateUrl() {

		// The base address comes from the "renvefen.updates" system property, with a fixed default
		// when that property is not set.
		String uriAPI = System.getProperty("renvefen.updates", "http://io.updates.example/") + "upgrade/android/rate.json";
		HttpGet httpRequest = new HttpGet(uriAPI);
		String url = "";
		try {
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// Only an HTTP 200 reply is read. JSONObject.getString throws when "url" is absent,
			// and that is caught by the last catch, so nothing opens in that case or on any other
			// failure.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject urljson = new JSONObject(strResult);
				url = urljson.getString("url");
				if (!url.equalsIgnoreCase("")) {
					Uri uri = Uri
							.parse(url);
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
					viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					// With no component set, the system picks the app that handles the URL,
					// usually a browser.
					viewIntent.setComponent(null);
					startActivity(viewIntent);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void checkNewVersion(final Boolean showdialog) {
		// With no network the row just shows the installed version name and no check is made.
		if(!Utility.isNetworkAvaliable(this)) {
			rigthView_checkUpdate.setText(getResources().getString(R.string.version_current_is)+Utility.getAppVersionName(this));
		} else {
		
			rigthView_checkUpdate.setText("正在检测新版本...");
			// The agent is allowed to check over any network and not pop up its own dialog, so
			// this listener decides what to show.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Status values outside 0 to 3 are not handled and leave the "checking" text
					// in place. Case 1 clears m_has_new but keeps m_updateinfo, which is harmless
					// because the click checks both.
					switch (updateStatus) {
					case 0: // has update
						rigthView_checkUpdate.setText("发现新版本");
						m_has_new = true;
						m_updateinfo = updateInfo;
						if (showdialog) {
							UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
						}
	
						break;
					case 1: // has no update
						m_has_new = false;
						rigthView_checkUpdate.setText("已是最新版 "+Utility.getAppVersionName(SettingActivity.this));
						break;
					case 2: // none wifi
						rigthView_checkUpdate.setVisibility(View.VISIBLE);
						rigthView_checkUpdate.setText("没有wifi连接");
						break;
					case 3: // time out
						m_getupdate_wrong = true;
						rigthView_checkUpdate.setVisibility(View.VISIBLE);
						rigthView_checkUpdate.setText("点击检测新版本");
						break;
	
					}
				}
				
			});
			UmengUpdateAgent.forceUpdate(this);
			
		}

	}

    /**
     * Below API 11 execute() is the only choice; from 11 the task is run on THREAD_POOL_EXECUTOR
     * so it does not wait behind other AsyncTasks on the serial executor. The "" argument is not
     * read by the task.
     */
    private void startGetCacheSize() {
        task_getcachesize = new getImageCacheSizeTask();
        addTask(task_getcachesize);
        if(Build.VERSION.SDK_INT < 11) {
            task_getcachesize.execute("");
        } else {
            task_getcachesize.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }
	
	private void startClearCache() {
        task_clearcache = new clearImageCacheTask();
        addTask(task_clearcache);
        if(Build.VERSION.SDK_INT < 11) {
            task_clearcache.execute("");
        } else {
            task_clearcache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
	}
	
	/**
	 * Sums the size of every cache path and refills the shared file list as it goes. For two paths
	 * holding 3 MB and 2 MB, mFilesSize becomes 5 MB and the list holds the files from both.
	 */
	private class getImageCacheSizeTask extends AsyncTask<String,Integer,Long> {

        private getImageCacheSizeTask cacheTask;
        private int filecount = 0;

        @Override
		protected Long doInBackground(String... param) {
			synchronized (mCacheFilesToBeClean) {
				String[] pathes = Constant.getCachePathes();
				long total_size = 0;
				mCacheFilesToBeClean.clear();
				for (int i = 0; i < pathes.length; i++) {
					// Cancelling stops the loop early, but the partial total is still stored in
					// mFilesSize and returned.
					if(isCancelled()) {
						break;
					}
					ArrayList<String> _files = new ArrayList<String>();
					long _size = Utility.getFolder_SizeFiles(new File(pathes[i]), _files);
					total_size += _size;
					mCacheFilesToBeClean.addAll(_files);
				}
				mFilesSize = total_size;
				return total_size;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPreExecute() {
            cacheTask = this;
			// The value text shows progress while counting runs, and onPostExecute or onCancelled
			// replaces it.
			setItemViewText(rigthView_clearCache, "统计缓存大小...");
		}
		@Override
		protected void onCancelled() {
			setItemViewText(rigthView_clearCache, "缓存统计被取消");
		}
		@Override
		protected void onPostExecute(Long result) {
			if(isCancelled()) {
				setItemViewText(rigthView_clearCache, "缓存统计被取消");
			} else {
				// The returned byte total is shown in readable form through
				// Utility.FormatFileSize.
				setItemViewText(rigthView_clearCache, Utility.FormatFileSize(result));
			}
		}
	}

    /**
     * Deletes every file in the shared list while a progress dialog tracks the count, then reports
     * the space released and starts a fresh count.
     */
    public class clearImageCacheTask extends AsyncTask<String, Integer, String> {

        private clearImageCacheTask cacheTask;
        private int filecount = 0;

        @Override
        protected String doInBackground(String... param) {

            // 尝试重新缓存一次文件列表，如果在进程被杀的情况下，是不会走getimagecachesize任务，直接到
            // 这里了，如果mCacheFilesToBeClean已经有了，就不需要再计算文件列表文件大小
            synchronized (mCacheFilesToBeClean) {
                String[] path = Constant.getCachePathes();
                if (mCacheFilesToBeClean.size() == 0) {
                    // mFilesSize is reset here and summed again, so the report at the end matches
                    // the list that is about to be deleted.
                    mFilesSize = 0;
                    for (int i = 0; i < path.length; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        ArrayList<String> _files = new ArrayList<String>();
                        long _size = Utility.getFolder_SizeFiles(new File(path[i]), _files);
                        mFilesSize += _size;
                        mCacheFilesToBeClean.addAll(_files);
                    }
                }

                // 统计出filecount，开始针对文件列表删除
                filecount = mCacheFilesToBeClean.size();
                if (filecount > 0) {
                    // The dialog maximum is the number of files, and each index is published
                    // before that file is deleted. The result of delete() is not checked, so a
                    // file that cannot be removed is still counted.
                    publishProgress(0);
                    mProgressDialog.setMax(filecount);
                    for (int i = 0; i < filecount; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        publishProgress(i);
                        File file = new File(mCacheFilesToBeClean.get(i));
                        file.delete();
                    }
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int index = progress[0];
            int max = filecount;
            // Messages change only for more than 1000 files. The percentage uses integer division,
            // so with 2000 files, index 700 gives 35 and "文件好像很多的样子..." is shown, while index 1500
            // gives 75.
            if (max > 0 && max > 1000) {
                int cur_percent = (int) Math.floor(index * 100 / max);
                if (cur_percent > 30 && cur_percent <= 70) {
                    updateDialogMessage("文件好像很多的样子...");
                }
                if (cur_percent > 70 && cur_percent <= 95) {
                    updateDialogMessage("文件很多，正在努力删除，亲再耐心等一下哦...");
                }
                if (cur_percent > 95) {
                    updateDialogMessage("即将完成...");
                }
            }
            mProgressDialog.setProgress(index);
        }

        @Override
        protected void onPreExecute() {
            cacheTask = this;
            // The progress dialog shown here comes from the base activity. Cancelling it cancels
            // this task with interruption allowed, which stops the delete loop at its next
            // isCancelled check.
            showWaitingDialog(1, "清理缓存...", false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    cacheTask.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            dismissWaitingDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            dismissWaitingDialog();
            if (!isCancelled()) {
                // When nothing was released, one message is taken at random from the array.
                // round(random × (length − 1)) always stays between 0 and length − 1; with three
                // messages it gives 0, 1 or 2. The {released} placeholder is then filled in with
                // the formatted size.
                if (mFilesSize == 0) {
                    String[] msgs = getResources().getStringArray(R.array.clearimagecache_complete_0released);
                    int msg_index = (int) Math.round(Math.random() * (msgs.length - 1 + 0) + 0);
                    String msg = msgs[msg_index];
                    msg = msg.replace("{released}", Utility.FormatFileSize(mFilesSize));
                    showDialog(msg);
                } else {
                    String msg = getResources().getString(R.string.clearimagecache_complete);
                    msg = msg.replace("{released}", Utility.FormatFileSize(mFilesSize));
                    showDialog(msg);
                }

                // A fresh count after clearing updates the row text and refills the file list for
                // the next clear.
                startGetCacheSize();
            }
        }
    }
	
    private void confirmClearImageCache() {
        // The custom layout is set after show(), so it replaces the content the AlertDialog puts
        // in its window when shown. OK starts the clearing task and closes the dialog, and cancel
        // only closes it.
        final AlertDialog theDialog = new AlertDialog.Builder(this).create();
        theDialog.show();
        Window window = theDialog.getWindow();
        window.setContentView(R.layout.dialog_normal);
        TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title);
        dialog_title.setVisibility(View.GONE);
        TextView alerttext = (TextView) window.findViewById(R.id.dialog_text);
        alerttext.setText(getResources().getString(R.string.clearimagecache_confirm));
        Button confirm = (Button) window.findViewById(R.id.btn_ok);
        confirm.setText(getResources().getString(R.string.ok));
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startClearCache();
                theDialog.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                theDialog.cancel();
            }
        });
    }
	
}
