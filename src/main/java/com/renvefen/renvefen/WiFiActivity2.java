/*
 * Shows the local queue of topics waiting to upload and mirrors the progress of a bound upload
 * service onto that list. Topics are loaded from LocalWifiTopic into a WifiTopicAdapter, new ones
 * arrive through a WIFITOPIC_UPDATE broadcast, and deletions go to both the local store and the
 * adapter. Once UploadToQiniuService connects, the activity installs a callback. Each callback
 * event stores the topic in the adapter, and many also reach into the visible rows, found by view
 * tags such as "grid_<topic id>", "tv_topicprogress_<topic id>" and the file id, to set progress
 * text, bars and status labels directly. The single action button starts or pauses the service,
 * and onCreate binds and registers what onDestroy must later clear, unbind and unregister.
 */
package com.renvefen.renvefen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.WifiTopicAdapter;
import com.renvefen.renvefen.event.OnUploadQueueNumsChanged;
import com.renvefen.renvefen.ldb.LocalUploadList;
import com.renvefen.renvefen.ldb.LocalWifiTopic;
import com.renvefen.renvefen.localservice.UploadToQiniuService;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.topicuploadqueue.WifiTopicInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.util.qiniu.QiniuUpload;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service reference is null from creation until onServiceConnected and again after a
 * disconnect, so every use of it here is guarded or runs inside the service's own callback. The
 * adapter's data list is the shared state that the delete dialog, the broadcast receiver and the
 * service callback all change.
 */
public class WiFiActivity2 extends BaseActivity {
    /**
     * Set to this activity in onCreate and used as the context for toasts, dialogs, local stores
     * and resource lookups inside the anonymous listeners.
     */
    private Context mContext;
    private ListView mListView;
    private View emptyView;
    /**
     * Holds the visible topics. Its data list is changed directly by updateTopicsByIntent and
     * through setItem/removeItem by the service callback and deletions, and each change is
     * followed by a refresh call.
     */
    private WifiTopicAdapter mWifiTopicAdapter;
    /**
     * Per-file upload records. They are read by persistenttaskStatus to map a persistent id to a
     * file position, and by isVideoInQueue to check for queued video files.
     */
    private LocalUploadList mLocalUploadList;
    /**
     * The single start/pause button. It stays invisible until the service binds, its label follows
     * the service's uploading state, and updateUIAfterTopicsChange enables it only while the queue
     * has rows.
     */
    private Button mUploadButton;
    /**
     * Local topic store. It supplies the initial list and persistenttaskStatus lookups, and it is
     * the place deletes are written to before the adapter row is removed.
     */
    private LocalWifiTopic mLocalWifiTopic;
    private TextView mTitleTextView;
    private ImageButton mBackButton;
    /**
     * Receives row button presses from the adapter as an action string plus the row position.
     * "delete" and "showrelatedusers" are handled, and any other action only shows a toast naming
     * this callback.
     */
    private WifiTopicAdapter.ButtonCallBack mTopicAdapterButtonCallback = new WifiTopicAdapter.ButtonCallBack() {
        @Override
        public void onButtonClick(String action, int topic_index) {
            if (action.equals("delete")) {
                // The id is read at click time. The confirm dialog then deletes that id from the
                // local store and removes the row that currently holds that id.
                final long topic_id = mWifiTopicAdapter.getData().get(topic_index).get_Id();
                // A delete is refused only when the service is bound and uploading and the topic
                // it is currently working on has the same id. In every other case, including an
                // unbound service, the confirmation dialog is shown.
                Boolean can_del = true;
                if (mUploadService != null && mUploadService.isUploading()) {
                    WifiTopicInfo stp = mUploadService.getCurrentTopicInfo();
                    if (stp != null && stp.get_Id() == topic_id) {
                        can_del = false;
                        CustomToast.showToast(mContext, R.string.wifitopic_delete_refusedforuploading, 2500);
                    }
                }
                if (can_del) {
                    // Alert2Button reads its message and button labels from these bundle keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("text", getResources().getString(R.string.wifitopic_delete_confirm));
                    bundle.putString("positive_text", getResources().getString(R.string.wifitopic_delete_confirm_ok));
                    bundle.putString("negative_text", getResources().getString(R.string.wifitopic_delete_confirm_cancel));
                    KwwDialog.Alert2Button dialog = KwwDialog.Alert2Button.newInstance(mContext, bundle, new KwwDialog.Alert2Button.Callback() {
                        @Override
                        public void oncreate(KwwDialog.Alert2Button instance) {
                        }

                        @Override
                        public void positive(KwwDialog.Alert2Button instance) {
                            instance.dismiss();
                            mLocalWifiTopic.delete(topic_id);
                            // If the row is already gone, for example removed by sendtopicSuccess
                            // or topicDeleted while the dialog was open, the position is -1. Only
                            // the store delete happens then, and the adapter is left untouched.
                            int current_index = mWifiTopicAdapter.getPositionByTopicId(topic_id);
                            if (current_index > -1) {
                                deleteFromAdapter(current_index);
                            }
                            // The service may not have bound yet, in which case the store and the
                            // adapter change but no update broadcast is sent.
                            if (mUploadService != null) {
                                //修改上传队列数量显示
                                mUploadService.broadcastUploadUpdate();
                            }
                        }

                        @Override
                        public void negative(KwwDialog.Alert2Button instance) {
                            instance.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else if (action.equals("showrelatedusers")) {
                // The row position from the adapter is passed through unchanged and used as the
                // adapter item index.
                showWifiSendRange(topic_index);
            } else {
                CustomToast.showToast(mContext, "Unhandled action in mTopicAdapterButtonCallback", 3000);
            }
        }
    };
    /**
     * Handles the back button and the start/pause button. Both are registered on this one listener
     * in onCreate and told apart by view id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // The callback is cleared before finishing so that service events stop
                    // touching this activity's views and adapter after it closes.
                    Constant.setNeedRefresh(false);
                    if (mUploadService != null) {
                        mUploadService.setCallBack(null);
                    }
                    finish();
                    break;
                case R.id.btn_setting:
                    // The button is normally invisible until binding, so this toast covers a press
                    // that happens while mUploadService is still null or after a disconnect.
                    if (mUploadService == null) {
                        CustomToast.showToast(mContext, R.string.exception_serviceunbind, 2000);
                    } else {
                        // Acts as a toggle. While uploading it shows the one-time prompt and
                        // pauses. Otherwise it checks the network: Wi-Fi starts the upload at
                        // once, any other connected network first asks for confirmation, and no
                        // network shows a random string from the net_missing_joke array.
                        if (mUploadService.isUploading()) {
                            // The prompt is requested before pause() and shows only when its
                            // shared-preference flag is unset and a video is queued, as checked in
                            // showFirstPausePrompt.
                            showFirstPausePrompt();
                            mUploadService.pause();
                        } else {
                            if (Utility.isNetworkAvaliable(mContext)) {
                                if (Utility.isNetWifi(mContext)) {
                                    mUploadService.start();
                                } else {
                                    // The confirmation uses the Alert2Button overload that takes
                                    // the message and button labels directly. Upload starts only
                                    // from the positive button, and the negative button just
                                    // closes the dialog.
                                    KwwDialog.Alert2Button dialog = KwwDialog.Alert2Button.newInstance(
                                            mContext, getResources().getString(R.string.fileupload_confirm_when_netmobile),
                                            getResources().getString(R.string.goahead), getResources().getString(R.string.cancel), 0, 0,
                                            new KwwDialog.Alert2Button.Callback() {

                                                @Override
                                                public void positive(KwwDialog.Alert2Button instance) {
                                                    instance.dismiss();
                                                    mUploadService.start();
                                                }

                                                @Override
                                                public void oncreate(KwwDialog.Alert2Button instance) {

                                                }

                                                @Override
                                                public void negative(KwwDialog.Alert2Button instance) {
                                                    instance.dismiss();
                                                }
                                            });
                                    dialog.show();
                                }
                            } else {
                                // No connection at all, so nothing is started.
                                CustomToast.showToast(mContext, AppFunc.getRandomRsText(R.array.net_missing_joke), 2500);
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Delivers the update broadcast to updateTopicsByIntent on the main thread. It is registered
     * in onCreate with Constant.BROADCAST_PERMISSION, so only senders holding that permission
     * reach it, and it is unregistered in onDestroy.
     */
    private BroadcastReceiver mWifiTopicUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTopicsByIntent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters in setup. The views and stores must exist before the adapter is built, the
        // adapter and button must exist before updateUIAfterTopicsChange reads them, and the
        // receiver and service binding come last.
        setContentView(R.layout.wifi_layout);
        mContext = this;
        AppFunc.createAppFolder(mContext);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText("发送队列");
        mBackButton = (ImageButton) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(mListener);

        mUploadButton = (Button) findViewById(R.id.btn_setting);
        mUploadButton.setOnClickListener(mListener);
        mListView = (ListView) findViewById(R.id.rl_listview);
        mLocalWifiTopic = new LocalWifiTopic(mContext);
        mLocalUploadList = new LocalUploadList(mContext);

        LayoutInflater inflater = getLayoutInflater();
        emptyView = findViewById(R.id.rl_empty);
        // The adapter starts from whatever the local store returns for these query arguments.
        // Later rows arrive only through the broadcast, and later removals only through
        // deleteFromAdapter.
        ArrayList<WifiTopicInfo> topics = mLocalWifiTopic.getList(0, 0, "*", null, null);
        mWifiTopicAdapter = new WifiTopicAdapter(topics, inflater, mContext);
        mWifiTopicAdapter.setButtonCallBack(mTopicAdapterButtonCallback);
        mListView.setAdapter(mWifiTopicAdapter);

        //更新上传队列数量显示(包含null,0的情况)
        updateUIAfterTopicsChange();

        //注册onTopicUpdate广播消息
        IntentFilter intentFilter1 = new IntentFilter("com.renvefen.renvefen.WIFITOPIC_UPDATE");
        // The registration with permission pairs with unregisterReceiver in onDestroy. Skipping
        // either side would leak the receiver or throw on unregister.
        registerReceiver(mWifiTopicUpdate, intentFilter1, Constant.BROADCAST_PERMISSION, null);

        // Binding is asynchronous. mUploadService stays null here and is filled in later by
        // mServiceConnection.onServiceConnected.
        bindUploadService();

        //set color Selector for textview
        ColorStateList csl = this.getResources().getColorStateList(R.color.sendpic);
        // The colour selector is applied only when the resource lookup returns one, and the button
        // keeps its default colour otherwise.
        if (csl != null) {
            mUploadButton.setTextColor(csl);
        }
        // Hidden until the service connects. onServiceConnected makes it visible and sets its
        // pause or resume label.
        mUploadButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes transcode progress each time the screen returns to the foreground. On the
        // first resume the service is usually not bound yet, and onServiceConnected makes the same
        // call once it binds.
        if (mUploadService != null) {
            mUploadService.refreshTranscodeStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the callback before unbinding so the service holds no reference to this activity.
        // It then undoes the bind and registration made in onCreate, and both must succeed once
        // for each onCreate.
        super.onDestroy();
        if (mUploadService != null) {
            mUploadService.setCallBack(null);
        }
        unbindUploadService();
        unregisterReceiver(mWifiTopicUpdate);
    }

    /**
     * Reads the "action" string and the parcelable "topic" from the broadcast extras. Only "add"
     * is handled: the topic is appended to the adapter's list, the list is redrawn and the queue
     * count is recomputed. Any other action is ignored.
     */
    private void updateTopicsByIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = bundle.getString("action");
        WifiTopicInfo wti = bundle.getParcelable("topic");
        if (action.equals("add")) {
            //更新adapter数据,然后通知刷新视图
            mWifiTopicAdapter.getData().add(wti);
            mWifiTopicAdapter.notifyDataSetChanged();
            //修改上传队列数量显示
            updateUIAfterTopicsChange();
        }
    }

    /**
     * Publishes the current row count as OnUploadQueueNumsChanged on the default EventBus. It then
     * switches the screen between its two states: with zero rows the button is disabled and the
     * empty view shown, and with any rows, for example 3, the button is enabled and the empty view
     * removed from layout.
     */
    private void updateUIAfterTopicsChange() {
        //修改上传队列数量显示
        int size = mWifiTopicAdapter.getData().size();
        EventBus.getDefault().post(new OnUploadQueueNumsChanged(size));

        if (mWifiTopicAdapter.getData() == null || size == 0) {
            mUploadButton.setEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mUploadButton.setEnabled(true);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens SendRangeActivity for one row. The adapter item at that position is passed as a
     * parcelable under "wifi_topic_info".
     */
    public void showWifiSendRange(int position) {
        WifiTopicInfo topicInfo = (WifiTopicInfo) mWifiTopicAdapter.getItem(position);
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("wifi_topic_info", topicInfo);
        mIntent.putExtras(bundle);
        mIntent.setClass(this, SendRangeActivity.class);
        startActivity(mIntent);
    }

    //<editor-fold desc="Upload Service">
    private UploadToQiniuService mUploadService = null;

    /**
     * The intent names the service by action and is limited to this app's own package by
     * setPackage. BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private void bindUploadService() {
        Intent intent = new Intent("com.renvefen.renvefen.uploadservice.toqiniu").setPackage(getPackageName());
        this.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindUploadService() {
        // Must be paired with a successful bindService from onCreate, because unbinding a
        // connection that was never bound throws.
        this.unbindService(mServiceConnection);
    }

    /**
     * Turns the binder into the service instance and wires up the UI, and it clears the reference
     * again on disconnect.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to UploadToQiniuService.MyBinder, so the binding must reach that
            // service in this process for the cast to succeed.
            mUploadService = ((UploadToQiniuService.MyBinder) service).getService();
            if (mUploadService != null) {
                //重新刷新文件转码进度
                mUploadService.refreshTranscodeStatus();
                // The button becomes usable only now. Its label reflects whether the service is
                // already uploading when this screen attaches.
                mUploadButton.setVisibility(View.VISIBLE);
                mUploadButton.setText(getResources().getString((mUploadService.isUploading()) ?
                        R.string.fileupload_pause : R.string.fileupload_resume));
                // Most events first replace the topic in the adapter with setItem and call
                // notifyDataSetChanged. Those that need immediate feedback then also edit the
                // on-screen row views found by tag, and they skip that step when the list has no
                // children or the tagged view is not on screen.
                mUploadService.setCallBack(new UploadToQiniuService.CallBack() {
                    @Override
                    public void start(WifiTopicInfo topicInfo) {
                        mWifiTopicAdapter.setItem(topicInfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();
                        if (mListView.getChildCount() > 0) {
                            TextView tvtpgs = (TextView) mListView.findViewWithTag("tv_topicprogress_" + topicInfo.get_Id());
                            if (tvtpgs != null) {
                                tvtpgs.setText(getResources().getString(R.string.topicstatus_preparing_for_upload));
                                tvtpgs.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void gettokenStart(WifiTopicInfo topicinfo, int start_index) {

                    }

                    @Override
                    public void gettokenSuccess(WifiTopicInfo topicinfo, int start_index, JSONObject resp, String tokens) {
                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();
                        if (mListView.getChildCount() > 0) {
                            TextView tvtpgs = (TextView) mListView.findViewWithTag("tv_topicprogress_" + topicinfo.get_Id());
                            if (tvtpgs != null) {
                                tvtpgs.setText("");
                                tvtpgs.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void gettokenFailure(WifiTopicInfo topicinfo, int start_index, JSONObject resp) {
                        try {
                            // Shows the server's "desc" text as a toast. A response without "desc"
                            // only prints the JSONException, and the adapter update below still
                            // runs.
                            String desc = resp.getString("desc");
                            CustomToast.showToast(mContext, desc, 2500);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();
                        if (mListView.getChildCount() > 0) {
                            TextView tvtpgs = (TextView) mListView.findViewWithTag("tv_topicprogress_" + topicinfo.get_Id());
                            if (tvtpgs != null) {
                                tvtpgs.setText("GetTokenFailed");
                                tvtpgs.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void gettokenError(WifiTopicInfo topicinfo, int start_index, int error_code) {
                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();
                        if (mListView.getChildCount() > 0) {
                            TextView tvtpgs = (TextView) mListView.findViewWithTag("tv_topicprogress_" + topicinfo.get_Id());
                            if (tvtpgs != null) {
                                tvtpgs.setText("GetTokenError");
                                tvtpgs.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void gettokenComplete(WifiTopicInfo topicinfo, int start_index, String result) {
                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void afterAllFilesOfTopicUploaded(WifiTopicInfo topicinfo, QiniuUpload instance, ArrayList<HashMap<String, Object>> dt) {
                        //当话题中所有文件上传完毕后,更新adapter数据,然后通知刷新视图
                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void progressUpdate(WifiTopicInfo topicinfo, UploadFileInfo fileinfo, long current, long total,
                                               int percent, int start_index, int file_index, String file_path, Boolean is_video) {
                        //更新适配器中对应条目数据,然后通知视图刷新
                        mWifiTopicAdapter.setItem(topicinfo);
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() != 0) {
                            GridView gridview = (GridView) mListView.findViewWithTag("grid_" + topicinfo.get_Id());
                            if (gridview != null) {
                                RelativeLayout relativelayout = (RelativeLayout) gridview.findViewWithTag(fileinfo.get_Id());
                                TextView tv = (TextView) relativelayout.findViewById(R.id.thumbimage_progress);
                                TextView tv_byte = (TextView) relativelayout.findViewById(R.id.thumbimage_byte);
                                ProgressBar pb = (ProgressBar) relativelayout.findViewById(R.id.thumbimage_progressbar);
                                TextView tv_status = (TextView) relativelayout.findViewById(R.id.thumbimage_status);

                                tv_status.setVisibility(View.INVISIBLE);

                                // The file count comes from splitting the comma-separated files
                                // string. For example, "a.jpg,b.mp4" gives 2, so the smaller 20f
                                // text size is used, while a single file gets 40f.
                                int files_count = topicinfo.getFiles().split(",").length;

                                tv.setTextSize((files_count > 1) ? 20f : 40.0f);
                                tv.setText(percent + "%");
                                // At 100 percent the number is replaced by the filestatus_soon
                                // string at 16f for several files or 32f for a single file.
                                if (percent == 100) {
                                    tv.setTextSize((files_count > 1) ? 16f : 32f);
                                    tv.setText(mContext.getResources().getString(R.string.filestatus_soon));
                                }
                                tv.setVisibility(View.VISIBLE);

                                pb.setProgress(percent);
                                pb.setVisibility(View.VISIBLE);

                                tv_byte.setVisibility((is_video) ? View.VISIBLE : View.INVISIBLE);
                                tv_byte.setText(Utility.FormatFileSize(current, false) + "/" + Utility.FormatFileSize(total, false));
                            }
                        }
                    }

                    @Override
                    public void beforeCompress(WifiTopicInfo topicinfo, int start_index, int file_index, String file_path) {
                        //更新适配器中对应条目数据,然后通知视图刷新
                        mWifiTopicAdapter.setItem(topicinfo);
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() > 0) {
                            GridView gridview = (GridView) mListView.findViewWithTag("grid_" + topicinfo.get_Id());
                            if (gridview != null) {
                                int display_index = start_index + file_index;
                                RelativeLayout relativelayout = (RelativeLayout) gridview.getChildAt(display_index);
                                TextView tv = (TextView) relativelayout.findViewById(R.id.thumbimage_progress);
                                TextView tv_byte = (TextView) relativelayout.findViewById(R.id.thumbimage_byte);
                                ProgressBar pb = (ProgressBar) relativelayout.findViewById(R.id.thumbimage_progressbar);
                                TextView tv_status = (TextView) relativelayout.findViewById(R.id.thumbimage_status);

                                tv.setText(getResources().getString(R.string.fileupload_compressing));
                                tv.setVisibility(View.VISIBLE);

                                pb.setProgress(0);
                                pb.setVisibility(View.VISIBLE);

                                tv_byte.setText("");
                                tv_byte.setVisibility(View.INVISIBLE);

                                tv_status.setText("");
                                tv_status.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void afterCompress(WifiTopicInfo topicinfo, int start_index, int file_index, String file_path, String new_filepath) {
                        //更新适配器中对应条目数据,然后通知视图刷新
                        mWifiTopicAdapter.setItem(topicinfo);
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() > 0) {
                            GridView gridview = (GridView) mListView.findViewWithTag("grid_" + topicinfo.get_Id());
                            if (gridview != null) {
                                int display_index = start_index + file_index;
                                RelativeLayout relativelayout = (RelativeLayout) gridview.getChildAt(display_index);
                                TextView tv = (TextView) relativelayout.findViewById(R.id.thumbimage_progress);
                                TextView tv_byte = (TextView) relativelayout.findViewById(R.id.thumbimage_byte);
                                ProgressBar pb = (ProgressBar) relativelayout.findViewById(R.id.thumbimage_progressbar);
                                TextView tv_status = (TextView) relativelayout.findViewById(R.id.thumbimage_status);

                                tv.setText(getResources().getString(R.string.fileupload_compress_complete));
                                tv.setVisibility(View.VISIBLE);

                                pb.setProgress(0);
                                pb.setVisibility(View.VISIBLE);

                                tv_byte.setText("");
                                tv_byte.setVisibility(View.INVISIBLE);

                                tv_status.setText("");
                                tv_status.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void uploadStart(WifiTopicInfo topicinfo, int start_index, int file_index, String file_path) {
                        //更新适配器中对应条目数据,然后通知视图刷新
                        mWifiTopicAdapter.setItem(topicinfo);
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() > 0) {
                            GridView gridview = (GridView) mListView.findViewWithTag("grid_" + topicinfo.get_Id());
                            if (gridview != null) {
                                int display_index = start_index + file_index;
                                RelativeLayout relativelayout = (RelativeLayout) gridview.getChildAt(display_index);
                                TextView tv = (TextView) relativelayout.findViewById(R.id.thumbimage_progress);
                                TextView tv_byte = (TextView) relativelayout.findViewById(R.id.thumbimage_byte);
                                ProgressBar pb = (ProgressBar) relativelayout.findViewById(R.id.thumbimage_progressbar);
                                TextView tv_status = (TextView) relativelayout.findViewById(R.id.thumbimage_status);

                                tv.setText(getResources().getString(R.string.fileupload_starting));
                                tv.setVisibility(View.VISIBLE);

                                pb.setProgress(0);
                                pb.setVisibility(View.VISIBLE);

                                tv_byte.setText("");
                                tv_byte.setVisibility(View.INVISIBLE);

                                tv_status.setText("");
                                tv_status.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void uploadSuccess(WifiTopicInfo topicinfo, final int start_index, final int file_index, String file_path,
                                              final Boolean is_video, JSONObject resp) {
                        //更新适配器中对应条目数据,然后通知视图刷新
                        mWifiTopicAdapter.setItem(topicinfo);
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() > 0) {
                            GridView gridview = (GridView) mListView.findViewWithTag("grid_" + topicinfo.get_Id());
                            if (gridview != null) {
                                int display_index = start_index + file_index;
                                RelativeLayout relativelayout = (RelativeLayout) gridview.getChildAt(display_index);
                                TextView tv = (TextView) relativelayout.findViewById(R.id.thumbimage_progress);
                                TextView tv_byte = (TextView) relativelayout.findViewById(R.id.thumbimage_byte);
                                ProgressBar pb = (ProgressBar) relativelayout.findViewById(R.id.thumbimage_progressbar);
                                TextView tv_bg = (TextView) relativelayout.findViewById(R.id.thumbimage_bgcolor);
                                TextView tv_status = (TextView) relativelayout.findViewById(R.id.thumbimage_status);

                                tv_status.setVisibility(View.INVISIBLE);

                                if (is_video) {
                                    tv.setText(getResources().getString(R.string.filestatus_transcoding));
                                    tv.setVisibility(View.VISIBLE);
                                } else {
                                    tv.setText("");
                                    tv.setVisibility(View.INVISIBLE);
                                }

                                pb.setVisibility(View.INVISIBLE);

                                tv_byte.setText("");
                                tv_byte.setVisibility(View.INVISIBLE);

                                tv_bg.setVisibility((is_video) ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void uploadPause(WifiTopicInfo topicinfo, int start_index, int file_index, String file_path) {
                        //更新适配器中对应条目数据,然后通知视图刷新
                        mWifiTopicAdapter.setItem(topicinfo);
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() > 0) {
                            int display_index = start_index + file_index;

                            if (display_index > -1 && display_index < topicinfo.getUploadFilesInfo().size()) {
                                GridView gridview = (GridView) mListView.findViewWithTag("grid_" + topicinfo.get_Id());
                                if (gridview != null) {
                                    UploadFileInfo fileInfo = topicinfo.getUploadFilesInfo().get(display_index);
                                    RelativeLayout relativelayout = (RelativeLayout) gridview.findViewWithTag(fileInfo.get_Id());
                                    TextView tv_status = (TextView) relativelayout.findViewById(R.id.thumbimage_status);

                                    tv_status.setText(getResources().getString(R.string.filestatus_paused));
                                    tv_status.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void uploadFailure(WifiTopicInfo topicinfo, int start_index, int file_index, String file_path, String error_msg) {
                        //更新适配器中对应条目数据,然后通知视图刷新
                        mWifiTopicAdapter.setItem(topicinfo);
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() > 0) {
                            GridView gridview = (GridView) mListView.findViewWithTag("grid_" + topicinfo.get_Id());
                            if (gridview != null) {
                                int display_index = start_index + file_index;
                                RelativeLayout relativelayout = (RelativeLayout) gridview.getChildAt(display_index);
                                TextView tv = (TextView) relativelayout.findViewById(R.id.thumbimage_progress);
                                TextView tv_byte = (TextView) relativelayout.findViewById(R.id.thumbimage_byte);
                                ProgressBar pb = (ProgressBar) relativelayout.findViewById(R.id.thumbimage_progressbar);
                                TextView tv_status = (TextView) relativelayout.findViewById(R.id.thumbimage_status);

                                tv.setText("");
                                tv.setVisibility(View.INVISIBLE);

                                pb.setProgress(0);
                                pb.setVisibility(View.INVISIBLE);

                                tv_byte.setText("");
                                tv_byte.setVisibility(View.INVISIBLE);

                                tv_status.setText(mContext.getResources().getString(R.string.filestatus_failed));
                                tv_status.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void uploadProgressSaved(WifiTopicInfo topicinfo, int start_index, int file_index, String blocks_string, long current, long total, int percent) {
                        //更新适配器中对应条目数据,然后通知视图刷新
                        mWifiTopicAdapter.setItem(topicinfo);
                        mWifiTopicAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void sendtopicStart(int SendType, WifiTopicInfo topicinfo) {
                        //更新适配器中对应条目数据,然后通知视图刷新
                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() > 0) {
                            long topipc_id = topicinfo.get_Id();
                            TextView tvtpgs = (TextView) mListView.findViewWithTag("tv_topicprogress_" + topipc_id);
                            if (tvtpgs != null) {
                                tvtpgs.setText(getResources().getString(R.string.topicstatus_sending));
                                tvtpgs.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void sendtopicSuccess(int SendType, WifiTopicInfo topicinfo, JSONObject resp) {
                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();
                        if (mListView.getChildCount() > 0) {
                            TextView tvtpgs = (TextView) mListView.findViewWithTag("tv_topicprogress_" + topicinfo.get_Id());
                            if (tvtpgs != null) {
                                tvtpgs.setText("");
                                tvtpgs.setVisibility(View.GONE);
                            }
                        }

                        if (SendType == 2) {
                            int topic_index = mWifiTopicAdapter.getPositionByTopicId(topicinfo.get_Id());
                            if (topic_index > -1) {
                                deleteFromAdapter(topic_index);
                            }
                        }
                    }

                    @Override
                    public void sendtopicFailure(int SendType, WifiTopicInfo topicinfo, JSONObject resp) {
                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() > 0) {
                            TextView tvtpgs = (TextView) mListView.findViewWithTag("tv_topicprogress_" + topicinfo.get_Id());
                            if (tvtpgs != null) {
                                tvtpgs.setText("SendTopicFailed");
                                tvtpgs.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void sendtopicError(int SendType, WifiTopicInfo topicinfo, int error_code) {
                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();

                        if (mListView.getChildCount() > 0) {
                            TextView tvtpgs = (TextView) mListView.findViewWithTag("tv_topicprogress_" + topicinfo.get_Id());
                            if (tvtpgs != null) {
                                tvtpgs.setText("SendTopicError");
                                tvtpgs.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void sendtopicComplete(int SendType, WifiTopicInfo topicinfo, String result) {
                        mWifiTopicAdapter.setItem(topicinfo);
                        //强制刷新首屏
                        mWifiTopicAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void persistenttaskStatus(String persistent_id, long file_id, long topic_id, int result_code) {
                        WifiTopicInfo topicinfo = mLocalWifiTopic.getById(topic_id);
                        if (topicinfo != null) {
                            mWifiTopicAdapter.setItem(topicinfo);
                            //强制刷新首屏
                            mWifiTopicAdapter.notifyDataSetChanged();

                            SimpleDateFormat df_dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date d_current = new Date(System.currentTimeMillis());
                            switch (result_code) {
                                case 0:
                                case 4:
                                    if (mListView.getChildCount() > 0) {
                                        GridView gridview = (GridView) mListView.findViewWithTag("grid_" + topic_id);
                                        if (gridview != null) {
                                            RelativeLayout relativelayout = (RelativeLayout) gridview.findViewWithTag(file_id);

                                            if (relativelayout != null) {
                                                TextView tv = (TextView) relativelayout.findViewById(R.id.thumbimage_progress);
                                                TextView tv_byte = (TextView) relativelayout.findViewById(R.id.thumbimage_byte);
                                                ProgressBar pb = (ProgressBar) relativelayout.findViewById(R.id.thumbimage_progressbar);
                                                TextView tv_bg = (TextView) relativelayout.findViewById(R.id.thumbimage_bgcolor);
                                                TextView tv_status = (TextView) relativelayout.findViewById(R.id.thumbimage_status);

                                                tv.setText(getResources().getString(R.string.filestatus_transcode_success));
                                                tv.setVisibility(View.INVISIBLE);

                                                pb.setVisibility(View.INVISIBLE);

                                                tv_byte.setText("");
                                                tv_byte.setVisibility(View.VISIBLE);

                                                tv_bg.setVisibility(View.INVISIBLE);

                                                tv_status.setText(getResources().getString(R.string.filestatus_transcode_success));
                                                tv_status.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                    break;
                                case 1:
                                case 2:
                                    if (mListView.getChildCount() > 0) {
                                        //检查文件属于列表中那个条目
                                        ArrayList<UploadFileInfo> filesinfo = mLocalUploadList.getByTopicId(topic_id);
                                        int display_index = -1;
                                        for (int i = 0; i < filesinfo.size(); i++) {
                                            if (filesinfo.get(i).getPersistentId().equals(persistent_id)) {
                                                display_index = i;
                                                break;
                                            }
                                        }
                                        if (display_index > -1) {
                                            GridView gridview = (GridView) mListView.findViewWithTag("grid_" + topic_id);
                                            if (gridview != null) {
                                                RelativeLayout relativelayout = (RelativeLayout) gridview.findViewWithTag(file_id);

                                                if (relativelayout != null) {
                                                    TextView tv = (TextView) relativelayout.findViewById(R.id.thumbimage_progress);
                                                    TextView tv_byte = (TextView) relativelayout.findViewById(R.id.thumbimage_byte);
                                                    ProgressBar pb = (ProgressBar) relativelayout.findViewById(R.id.thumbimage_progressbar);
                                                    TextView tv_bg = (TextView) relativelayout.findViewById(R.id.thumbimage_bgcolor);
                                                    TextView tv_status = (TextView) relativelayout.findViewById(R.id.thumbimage_status);

                                                    tv.setVisibility(View.INVISIBLE);
                                                    pb.setVisibility(View.INVISIBLE);
                                                    tv_byte.setText("");
                                                    tv_byte.setVisibility(View.INVISIBLE);
                                                    tv_bg.setVisibility(View.INVISIBLE);
                                                    tv_status.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void topicDeleted(long topic_id) {
                        int topic_index = mWifiTopicAdapter.getIndexById(topic_id);
                        //删除Adapter记录可视的ITEM,然后通知视图刷新
                        mLocalWifiTopic.delete(topic_id);
                        deleteFromAdapter(topic_index);
                    }

                    @Override
                    public void afterIsUploadingChange(Boolean isuploading) {
                        //更改按钮文字
                        String s = isuploading ? getResources().getString(R.string.fileupload_pause) :
                                getResources().getString(R.string.fileupload_resume);
                        mUploadButton.setText(s);
                    }

                    @Override
                    public void afterAllTopicsSended(Boolean isSomeTopicStillTranscoding) {
                        //没有话题仍在转码时禁用按钮
                        if (!isSomeTopicStillTranscoding) {
                            mUploadButton.setEnabled(false);
                        }
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mUploadService = null;
        }
    };
    //</editor-fold>

    private void deleteFromAdapter(int topic_index) {
        mWifiTopicAdapter.removeItem(topic_index);
        mListView.invalidateViews();
        if (mWifiTopicAdapter.getCount() == 0) {
            mWifiTopicAdapter.notifyDataSetChanged();
        }
        //修改上传队列数量显示
        updateUIAfterTopicsChange();
    }

    /**
     * Queries the upload records with the SQL condition length(file_video)>0 and returns true when
     * at least one record has a non-empty file_video value.
     */
    private Boolean isVideoInQueue() {
        String where = "length(file_video)>0";
        ArrayList<UploadFileInfo> files = mLocalUploadList.getList(0, 0, null, null, where);
        Boolean r = files.size() > 0;
        return r;
    }

    /**
     * The prompt appears on a pause while the "prompt_upload_pause_firsttime" flag, which defaults
     * to "0", is not "1" and a video is queued. The flag is set only when the user presses the
     * dialog's button, so a pause with no video queued leaves it unset and the prompt can still
     * appear on a later pause.
     */
    private void showFirstPausePrompt() {
        //首次暂停且队列中有视频时弹出提示
        if (!AppFunc.getSPFlag("prompt_upload_pause_firsttime", "0").equals("1")) {
            Boolean has_video = isVideoInQueue();
            if (has_video) {
                String btntext = getResources().getString(R.string.dialog_i_known);
                String msgtext = getResources().getString(R.string.prompt_upload_pause_firsttime);
                KwwDialog.Alert1Button.newInstance(mContext, null, msgtext, btntext, new KwwDialog.Alert1Button.Callback() {
                    @Override
                    public void oncreate(KwwDialog.Alert1Button instance) {

                    }

                    @Override
                    public void positive(KwwDialog.Alert1Button instance) {
                        instance.dismiss();
                        AppFunc.setSPFlag("prompt_upload_pause_firsttime", "1");
                    }
                }).show();
            }
        }
    }
}
