/*
 * Runs a bound Android service that works through a local queue of topics saved for later sending.
 * It picks a topic from LocalWifiTopic, fetches upload tokens, uploads the topic's pending files
 * with QiniuUpload, records per-file progress in LocalUploadList, and then posts the topic to the
 * server. The topic's isReadyToSend value picks the step: 2 publishes through topic/publish, 1
 * posts through topic/topic_preprocess, and any other value starts the token-and-upload step. A
 * successful preprocess or publish calls getTokensAndStartUpload(null) again, so the queue keeps
 * draining until getATopicInfoFromDB finds nothing to do. Clients bind through MyBinder, set a
 * CallBack to follow each phase, and drive the queue with start() and pause(); m_topicinfo,
 * m_file_start_index and m_is_uploading are shared by these entry points and the anonymous request
 * and upload callbacks.
 */
package com.renvefen.renvefen.localservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.WiFiActivity2;
import com.renvefen.renvefen.event.OnUploadQueueNumsChanged;
import com.renvefen.renvefen.ldb.LocalUploadList;
import com.renvefen.renvefen.ldb.LocalWifiTopic;
import com.renvefen.renvefen.manager.UploadQueenManager;
import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.receiver.NetConnectionChangeReceiver;
import com.renvefen.renvefen.topicuploadqueue.StatusUtil;
import com.renvefen.renvefen.topicuploadqueue.WifiTopicInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.ImageCompressUtil;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.SharePreferenceUtils;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.util.qiniu.HttpQiniuGet;
import com.renvefen.renvefen.util.qiniu.QiniuUpload;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service registers three receivers in doOnCreate and unregisters the same three in onDestroy,
 * so adding a receiver to one side needs the matching call on the other, or onDestroy will
 * unregister something that was never registered.
 */
public class UploadToQiniuService extends Service {

    private final static String TAG = "UploadToQiniuService";
    /**
     * Holds the topic rows: the queue is read through getList and getCount, updated after
     * preprocess and deleted after publish.
     */
    private LocalWifiTopic mLocalWifiTopic;
    /**
     * Holds one row per file, looked up by topic id; the upload callbacks write status, progress
     * and resume data here so an interrupted upload can pick up again.
     */
    private LocalUploadList mLocalUploadList;
    private myNetChangeReceiver mNetChangeReceiver;

    /**
     * The uploader for the current topic; a new one is built on each successful token response,
     * and pauseUpload pauses whichever one is current.
     */
    private QiniuUpload m_qiniuupload;
    private HttpQiniuGet mTaskGetTcStatus;
    /**
     * The token request currently in flight, replaced on every fresh-upload pass; pauseUpload
     * calls destroy on it.
     */
    private Request m_request;
    /**
     * Last progress figures reported by progressUpdated; blockSuccess receives no progress of its
     * own and copies these three values into the file row it saves.
     */
    private int m_percent = 0;
    private long m_current = 0;
    private long m_total = 0;
    private Boolean m_notifyuser_uploadstart = false;


    /**
     * Both callbacks may be null, and every call through them is guarded; CallBack2 only ever
     * receives afterAllTopicsSended, while CallBack receives every phase event.
     */
    private CallBack mCallBack = null;
    private CallBack2 mCallBack2 = null;

    public void setCallBack(CallBack callback) {
        mCallBack = callback;
    }


    public void setCallBack2(CallBack2 callback) {
        mCallBack2 = callback;
    }

    /**
     * The same binder object is returned to every client that binds, and all of them reach this
     * one service instance through it.
     */
    private final IBinder m_binder = new MyBinder(); // 将这个对象返回给客户端；

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    /**
     * Gives in-process clients a direct reference to the running service so they can call start,
     * pause and the setCallBack methods.
     */
    public class MyBinder extends Binder {

        public UploadToQiniuService getService() { // 获取Service的方法
            return UploadToQiniuService.this;
        }

    }

    private Context mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        doOnCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.i("uploadservice", "[Service] onUnbind");
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three unregister calls mirror the three registerReceiver calls in doOnCreate;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the two lists must match.
        unregisterReceiver(br_wifitopicupdate);
        unregisterReceiver(br_qiniu_persistenttask_complete);
        unregisterReceiver(mNetChangeReceiver);

        DebugLog.i("uploadservice", "[Service] onDestroy");
    }

    /**
     * Written only through setIsUploadingFlag so the callback sees every change; it is also sent
     * in each UPLOADLIST_UPDATE broadcast and checked by the network receiver before it pauses or
     * reminds.
     */
    private Boolean m_is_uploading = false;

    /**
     * Sets up the database helpers from the base context before any receiver can fire, because the
     * receivers and broadcastUploadUpdate read through them; the two app-specific actions require
     * senders to hold Constant.BROADCAST_PERMISSION, while the connectivity receiver is registered
     * without one.
     */
    private void doOnCreate() {
        mContext = getBaseContext();
        mLocalWifiTopic = new LocalWifiTopic(mContext);
        mLocalUploadList = new LocalUploadList(mContext);
        //监听wifitopic 发生变化的广播
        IntentFilter intentFilter1 = new IntentFilter("com.renvefen.renvefen.WIFITOPIC_UPDATE");
        registerReceiver(br_wifitopicupdate, intentFilter1, Constant.BROADCAST_PERMISSION, null);

        //转码完成的广播
        IntentFilter intentFilter2 = new IntentFilter("com.renvefen.renvefen.QINIU_PERSISTENTTASK_COMPLETE");
        registerReceiver(br_qiniu_persistenttask_complete, intentFilter2, Constant.BROADCAST_PERMISSION, null);


        IntentFilter intent3 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetChangeReceiver = new myNetChangeReceiver();
        registerReceiver(mNetChangeReceiver, intent3);


        // Sends the queue counts right away so listeners have a value as soon as the service is
        // created, before any topic changes.
        broadcastUploadUpdate();

    }

    //----------------------top info----------------
    private WifiTopicInfo m_topicinfo = null;

    /**
     * The topic being processed, or null when the last pick found nothing; every upload callback
     * below reads and writes the file list of this object.
     */
    public WifiTopicInfo getCurrentTopicInfo() {
        return m_topicinfo;
    }

    /**
     * Position, in the topic's full file list, of the first file that still needs uploading, or -1
     * when none does; uploader callbacks report file_index relative to that point, so each one
     * adds the two. Example: with file statuses 200, 200, 0, 0 the start index is 2, and uploader
     * file 1 maps to list entry 3.
     */
    private int m_file_start_index = -1;

    //开始获取上传token并且开始上传
    private synchronized void getTokensAndStartUpload(WifiTopicInfo _topicinfo) {

        // Any wifi-ready reminder is cleared first, because an upload pass is starting whatever
        // the outcome; removeNotification ignores the call when the stored id is 0.
        removeNotification(m_wifiready_notify_id);

        // A null argument means the next topic comes from the database, and that lookup skips
        // topics that are only waiting for transcoding.
        m_topicinfo = (_topicinfo == null ? getATopicInfoFromDB() : _topicinfo);

        DebugLog.i(TAG, "m_topicinfo == null is " + (m_topicinfo == null));

        // With no topic to work on there are two outcomes: the queue is truly empty, or only
        // topics waiting for transcoding remain, which the callbacks report through the
        // isSomeTopicStillTranscoding flag.
        if (m_topicinfo == null) {
            //when there is no some files to be upload

            //检查本地数据库里面是否还有topic 数据（比如尚在转码中）
            if (isLocalDbTopicsEmpty()) {
                // The sticky event with 0 lets EventBus subscribers that register later still see
                // that the queue is empty.
                setIsUploadingFlag(false);

                KwwLog.i("uploadservice_class", "it seems no files to be upload");
                EventBus.getDefault().postSticky(new OnUploadQueueNumsChanged(0));
                innerAllTopicsSended(false);
            } else {
                // Topics still in the database are waiting on transcoding, so instead of
                // uploading, the status is refreshed from the server and the user is shown a short
                // toast.
                setIsUploadingFlag(false);

                //本地数据库里面尚有一些topic, （比如尚在转码中）
                innerAllTopicsSended(true);

                //fire transcode 状态检查
                refreshTranscodeStatus();

                CustomToast.showToast(mContext, R.string.mtopicsend_transcoding, 1500);
            }
        } else {
            if (mCallBack != null)
                mCallBack.start(m_topicinfo);


            DebugLog.i(TAG, "Start get tokens and upload _topicinfo: " + m_topicinfo.toString());

            // Both publish and preprocess return at once, because their request callbacks carry
            // the chain on; only the fresh case below builds a token request.
            int topic_status = m_topicinfo.isReadyToSend();
            if (topic_status == 2) {
                //phase 2 send topic
                KwwLog.i(TAG, "sendTopic fired at position A");
                sendTopic(m_topicinfo);
                return;
            } else if (topic_status == 1) {
                //phase 1 pre-process topic
                KwwLog.i(TAG, "sendTopicPreProcess fired at position A");
                sendPreprocessTopic(m_topicinfo);
                return;
            } else {
                //phrase fresh new, no upload tokens
                //从数据库取得需要上传的文件路径
                ArrayList<UploadFileInfo> fileinfos = mLocalUploadList.getByTopicId(m_topicinfo.get_Id());

                //初始化为没有文件，begin是第几个文件开始需要上传
                int _file_start_index = -1;

                // The four collections are filled in the same order, one entry per pending file,
                // so index k in each refers to the same file; imgdats goes to the token request,
                // and the three string lists go to the uploader.
                ArrayList<HashMap<String, Object>> imgdats = new ArrayList<HashMap<String, Object>>();
                ArrayList<String> al_filespath = new ArrayList<String>();
                ArrayList<String> al_filestype = new ArrayList<String>();
                ArrayList<String> al_filesextra = new ArrayList<String>();

                // Status 0, 100 and -1 all count as pending, so a file that started or failed
                // earlier is sent again, while files marked 101 or 200 by the success callback are
                // skipped.
                for (int i = 0; i < fileinfos.size(); i++) {
                    UploadFileInfo fileinfo = fileinfos.get(i);

                    //没有传输过的，需要从数据库继续往下传的，则需要继续处理.
                    //等待上传的，
                    if (fileinfo.getStatus() == 0 || fileinfo.getStatus() == 100 || fileinfo.getStatus() == -1) {

                        //如果索引为负数，用现在的i值(就是从消息从第几个开始需要传文件）
                        if (_file_start_index == -1)
                            _file_start_index = i;

                        //文件路径添加
                        String filepath = fileinfo.getUploadFile();
                        al_filespath.add(filepath);
                        // A file counts as video whenever getFileVideo is non-empty; the same test
                        // picks the file_type placed in imgdat below.
                        al_filestype.add(TextUtils.isEmpty(fileinfo.getFileVideo()) ? "image" : "video");
                        al_filesextra.add(fileinfo.getExtra());

                        HashMap<String, Object> imgdat = new HashMap<>();
                        String extname = Utility.getExtensionName(filepath);
                        imgdat.put("extname", extname);

                        //文件类型判断
                        if (!TextUtils.isEmpty(fileinfo.getFileVideo())) {
                            //如果是视频
                            imgdat.put("file_type", "video");

                            boolean isInitSuccess = SharePreferenceUtils.getBooleanPref(mContext, "pref_is_init_success", false);

                            if(Build.VERSION.SDK_INT >= 14 && isInitSuccess){
                            }
                            //视频处理，取得长度和宽度
                            long[] wh = Utility.getVideoWHD(mContext, filepath, false);
                            // getVideoWHD returns longs, and only the first two are used, as width
                            // and height, narrowed to int for the token request.
                            imgdat.put("width", (int) wh[0]);
                            imgdat.put("height", (int) wh[1]);

                        } else {

                            imgdat.put("file_type", "image");

                            //图片处理，取得长度和宽度
                            int[] wh = Utility.getBitmapWH(filepath);

                            //当旋转角度不是0的时候需要对调
                            int angle = PicUtil.getPicAngle(filepath);
                            // Any angle other than 0 or 180 swaps the sides so the reported size
                            // matches the displayed orientation. Example: a 4000x3000 photo at
                            // angle 90 is reported as 3000x4000.
                            if (angle != 0 && angle != 180) {
                                int tmp = wh[0];
                                wh[0] = wh[1];
                                wh[1] = tmp;
                            }

                            //获取当前想要的缩放，方便后面做真实缩放
                            int[] wantedWH = PicUtil.zoomImage(852, 852, wh[0], wh[1], false);

                            //根据想要的缩放和原始长度宽度，用bitmapfactory算出靠近想要的长度和宽度（“靠近”，即相似比例即可）
                            int[] realoutWH = PicUtil.getBitmapFactoryRealOutWH(wh[0], wh[1], wantedWH[0], wantedWH[1], Constant.IMAGE_COMPRESS_NOBIGERTHAN);
                            // The reported size is the one compression is expected to produce:
                            // zoomImage fits the image in 852x852, then getBitmapFactoryRealOutWH
                            // adjusts it under Constant.IMAGE_COMPRESS_NOBIGERTHAN; the
                            // QiniuUpload constructor below is given the same 852x852 bounds.
                            imgdat.put("width", realoutWH[0]);
                            imgdat.put("height", realoutWH[1]);
                        }

                        imgdats.add(imgdat);
                    }
                }

                // The flag is raised and broadcast before the token request goes out, so listeners
                // see the queue as uploading while tokens are being fetched.
                setIsUploadingFlag(true);

                if (m_notifyuser_uploadstart) {
                }
                broadcastUploadUpdate();


                //start upload (phase3)
                String[] filespath = al_filespath.toArray(new String[al_filespath.size()]);
                String[] filestype = al_filestype.toArray(new String[al_filestype.size()]);
                String[] filesextra = al_filesextra.toArray(new String[al_filesextra.size()]);
                // The local index is copied to the field because the anonymous callbacks below
                // read m_file_start_index at the time they run.
                m_file_start_index = _file_start_index;

                if (mCallBack != null)
                    mCallBack.gettokenStart(m_topicinfo, m_file_start_index);

                if (m_request != null) {
                    //do not clean up again.
                }
                // Each fresh pass replaces m_request; the four overrides decide what happens next,
                // and only onRequestSuccess leads on to the upload.
                m_request = new Request(mContext) {
                    @Override
                    public void onRequestSuccess(JSONObject resp) {
                        DebugLog.i(TAG, "get token success resp: " + resp.toString());

                        try {
                            // Tokens arrive as one comma-separated string under svbody; a missing
                            // field ends in the catch below, which only prints the stack trace.
                            String tokens = resp.getJSONObject("svbody").getString("tokens");

                            if (mCallBack != null)
                                mCallBack.gettokenSuccess(m_topicinfo, m_file_start_index, resp, tokens);

                            // An empty token string stops the pass: the user is shown an error,
                            // the uploading flag is cleared and no uploader is created.
                            if (TextUtils.isEmpty(tokens)) {
                                CustomToast.showToast(mContext, R.string.error_getuploadtoken_empty, 2000);
                                KwwLog.d("uploadservice", getResources().getString(R.string.error_getuploadtoken_empty));
                                setIsUploadingFlag(false);

                            } else {
                                // The uploader compresses images within 852x852 as JPEG into the
                                // temp subfolder; when all files are done, its uploadComplete
                                // passes the result data to afterAllFilesOfTopicUploaded.
                                m_qiniuupload = new QiniuUpload(mContext, 852, 852, Constant.getKwwSubFolder(mContext, "temp"), Bitmap.CompressFormat.JPEG) {
                                    @Override
                                    public void uploadComplete(QiniuUpload instance) {
                                        ArrayList<HashMap<String, Object>> dt = instance.getResultData();
                                        if (mCallBack != null)
                                            mCallBack.afterAllFilesOfTopicUploaded(m_topicinfo, instance, dt);
                                    }
                                };

                                m_qiniuupload.setProgressDialogShow(false);
                                m_qiniuupload.setCancelable(true);
                                // Tokens are split on commas and handed over as an array beside
                                // the path, extra and type arrays, all in the order the token
                                // request listed the files.
                                m_qiniuupload.startUploadFiles(filespath, tokens.split(","), filesextra, filestype, new QiniuUpload.QiniuUploadCallback() {

                                    @Override
                                    //上传过程中
                                    public void blockSuccess(int file_index, String blocks_string) {

                                        // The resume string for finished blocks is stored as the
                                        // file's extra, which is what the pending loop passes back
                                        // through filesextra when the file is uploaded again.
                                        int display_index = m_file_start_index + file_index;

                                        //更新值MAP
                                        ArrayList<UploadFileInfo> filesinfo = m_topicinfo.getUploadFilesInfo();
                                        filesinfo.get(display_index).setExtra(blocks_string);
                                        filesinfo.get(display_index).setProgress(m_percent);
                                        filesinfo.get(display_index).setCurrent(m_current);
                                        filesinfo.get(display_index).setTotal(m_total);
                                        // The row is written to the database only once m_current
                                        // is positive; start sets current to -1, so a block
                                        // reported before any progress update changes memory only.
                                        m_topicinfo.setUploadFilesInfo(filesinfo);

                                        //注：如果当前字节是负数 （断点信息无所谓）
                                        if (m_current > 0) {
                                            //更新数据库
                                            mLocalUploadList.update(filesinfo.get(display_index).get_Id(), filesinfo.get(display_index));
                                        }

                                        //更新视图
                                        if (mCallBack != null)
                                            mCallBack.uploadProgressSaved(m_topicinfo, m_file_start_index, file_index, blocks_string, m_current, m_total, m_percent);

                                    }


                                    @Override
                                    //上传过程中
                                    public void progressUpdated(long current, long total, int percent, int file_index, String file_path) {

                                        // Progress updates change the in-memory list and the
                                        // cached fields but not the database, which is written by
                                        // blockSuccess, start, success and failure.
                                        int display_index = m_file_start_index + file_index;

                                        //更新值MAP
                                        ArrayList<UploadFileInfo> filesinfo = m_topicinfo.getUploadFilesInfo();
                                        Boolean is_video = !TextUtils.isEmpty(filesinfo.get(display_index).getFileVideo());
                                        filesinfo.get(display_index).setProgress(percent);
                                        filesinfo.get(display_index).setCurrent(current);
                                        filesinfo.get(display_index).setTotal(total);
                                        // Status 100 marks the file as in progress, and the
                                        // pending loop treats 100 as still to upload.
                                        filesinfo.get(display_index).setStatus(100);
                                        m_topicinfo.setUploadFilesInfo(filesinfo);

                                        m_percent = percent;
                                        m_current = current;
                                        m_total = total;

                                        //更新视图
                                        if (mCallBack != null)
                                            mCallBack.progressUpdate(m_topicinfo, filesinfo.get(display_index), current, total, percent, m_file_start_index, file_index, file_path, is_video);

                                    }

                                    @Override
                                    //上传开始
                                    public void start(int file_index, String file_path) {

                                        KwwLog.i(TAG, "start " + (m_file_start_index + file_index));

                                        // A starting file gets status 100, with progress and
                                        // current set to -1 as "no progress yet" markers, and
                                        // total set to its size on disk; File.length() returns 0
                                        // for a missing file.
                                        int display_index = m_file_start_index + file_index;

                                        //更新值MAP
                                        ArrayList<UploadFileInfo> filesinfo = m_topicinfo.getUploadFilesInfo();
                                        filesinfo.get(display_index).setStatus(100);
                                        filesinfo.get(display_index).setProgress(-1);
                                        filesinfo.get(display_index).setCurrent(-1L);
                                        filesinfo.get(display_index).setTotal(new File(file_path).length());
                                        m_topicinfo.setUploadFilesInfo(filesinfo);

                                        //更新数据库
                                        mLocalUploadList.update(filesinfo.get(display_index).get_Id(), filesinfo.get(display_index));

                                        //更新视图
                                        if (mCallBack != null) {
                                            mCallBack.uploadStart(m_topicinfo, m_file_start_index, file_index, file_path);
                                        }
                                    }

                                    @Override
                                    public void pause(int file_index, String file_path) {
                                        // Pause only clears the flag; the uploader itself is
                                        // paused by pauseUpload, and nothing restarts the upload
                                        // here.
                                        setIsUploadingFlag(false);
                                        if (mCallBack != null) {
                                            mCallBack.uploadPause(m_topicinfo, m_file_start_index, file_index, file_path);
                                        }
                                    }


                                    @Override
                                    //上传完成
                                    public void success(int file_index, String file_path, JSONObject resp) {

                                        KwwLog.i(TAG, "success");
                                        //remove "wifi ready"
                                        removeNotification(m_wifiready_notify_id);

                                        // get file url from server
                                        String file_url = resp.optString("fileurl", "");
                                        // optString returns an empty string for any key the
                                        // response lacks, so a reply without a thumbnail or
                                        // persistentId stores empty values rather than failing.
                                        String fileurl_videothumb = resp.optString("thumburl", "");
                                        String persistent_id = resp.optString("persistentId", "");
                                        JSONObject avinfo = resp.optJSONObject("avinfo");

                                        //更新值MAP
                                        int display_index = m_file_start_index + file_index;
                                        ArrayList<UploadFileInfo> filesinfo = m_topicinfo.getUploadFilesInfo();
                                        filesinfo.get(display_index).setProgress(100);

                                        // Videos are marked 101 and images 200; neither status is
                                        // in the pending set, so a finished file is not uploaded
                                        // again on a later pass.
                                        Boolean is_video = AppFunc.isUploadFileVideo(filesinfo.get(display_index));
                                        if (is_video) {
                                            //如果是视频，状态更新为另外一个
                                            filesinfo.get(display_index).setStatus(101);
                                        } else {
                                            //如果是图片
                                            filesinfo.get(display_index).setStatus(200);
                                        }
                                        // The server URL, thumbnail URL and persistentId saved
                                        // here are what sendTopic and sendPreprocessTopic later
                                        // join into their files parameter.
                                        filesinfo.get(display_index).setUrl(file_url);
                                        filesinfo.get(display_index).setUrlVideoThumb(fileurl_videothumb);
                                        filesinfo.get(display_index).setPersistentId(persistent_id);
                                        m_topicinfo.setUploadFilesInfo(filesinfo);

                                        //更新数据库
                                        mLocalUploadList.update(filesinfo.get(display_index).get_Id(), filesinfo.get(display_index));

                                        //更新视图
                                        if (mCallBack != null) {
                                            mCallBack.uploadSuccess(m_topicinfo, m_file_start_index, file_index, file_path, is_video, resp);
                                        }

                                        // Counts are broadcast after every file so progress
                                        // listeners see the queue shrink as each file completes.
                                        broadcastUploadUpdate();

                                        KwwLog.i(TAG, "a file upload success");

                                        // Runs after every file that succeeds; it starts
                                        // preprocess or publish only once the topic's readiness
                                        // becomes 1 or 2, and otherwise does nothing.
                                        afterUploadToQiniu(null);
                                    }

                                    @Override
                                    public void failure(int file_index, String file_path, String error_msg) {
                                        KwwLog.i(TAG, "failure");

                                        //更新值MAP
                                        int display_index = m_file_start_index + file_index;
                                        ArrayList<UploadFileInfo> filesinfo = m_topicinfo.getUploadFilesInfo();
                                        // Status -1 keeps the file in the pending set, so the
                                        // retry below uploads it again, using the resume string
                                        // saved in its extra.
                                        filesinfo.get(display_index).setStatus(-1);
                                        m_topicinfo.setUploadFilesInfo(filesinfo);

                                        //更新数据库
                                        mLocalUploadList.update(filesinfo.get(display_index).get_Id(), filesinfo.get(display_index));

                                        setIsUploadingFlag(false);

                                        if (mCallBack != null) {
                                            mCallBack.uploadFailure(m_topicinfo, m_file_start_index, file_index, file_path, error_msg);
                                        }

                                        //暂停 6 秒后，如在wifi下则重新上传
                                        retryWhenUploadFailed();
                                    }

                                    @Override
                                    public void compressStart(int file_index, String file_path) {
                                        // The compress callbacks only log and forward to CallBack;
                                        // file state and the database are not touched during
                                        // compression.
                                        KwwLog.i(TAG, "start " + (m_file_start_index + file_index));
                                        int display_index = m_file_start_index + file_index;

                                        if (mCallBack != null) {
                                            mCallBack.beforeCompress(m_topicinfo, m_file_start_index, file_index, file_path);
                                        }
                                    }

                                    @Override
                                    public void compressComplete(int file_index, String file_path, String new_filepath) {
                                        KwwLog.i(TAG, "start " + (m_file_start_index + file_index));
                                        int display_index = m_file_start_index + file_index;

                                        if (mCallBack != null) {
                                            mCallBack.afterCompress(m_topicinfo, m_file_start_index, file_index, file_path, new_filepath);
                                        }
                                    }

                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestComplete(String result) {
                        if (mCallBack != null)
                            mCallBack.gettokenComplete(m_topicinfo, m_file_start_index, result);
                    }

                    @Override
                    public void onRequestError(int error_code) {
                        KwwLog.d(TAG, "getuploadtoken onRequestError");
                        // A token error or failure clears the flag and reports to the callback; no
                        // retry is scheduled for either.
                        setIsUploadingFlag(false);
                        if (mCallBack != null) {
                            mCallBack.gettokenError(m_topicinfo, m_file_start_index, error_code);
                        }
                    }

                    @Override
                    public void onRequestFailure(JSONObject resp) {
                        setIsUploadingFlag(false);
                        KwwLog.d(TAG, "getuploadtoken onRequestFailure");
                        if (mCallBack != null) {
                            mCallBack.gettokenFailure(m_topicinfo, m_file_start_index, resp);
                        }
                    }
                };
                m_request.setWaitingShow(false);
                // Sends the per-file size and type maps; the overrides above handle the reply, and
                // the method returns without waiting for it.
                m_request.get_qiniu_uploadtokens(imgdats);
            }
        }
    }

    /**
     * After an upload failure this destroys the request, pauses the uploader and broadcasts, then
     * after 6000 ms starts a new pass only if the device is on wifi. new Handler() binds to the
     * calling thread's Looper, so this must be called on a thread that has one.
     */
    private void retryWhenUploadFailed() {
        pauseUpload();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utility.isNetWifi(mContext))
                    getTokensAndStartUpload(null);
            }
        }, 6 * 1000);
    }


    /**
     * The argument is ignored; the decision uses m_topicinfo and its readiness, so it must still
     * point to the topic whose file just finished.
     */
    private void afterUploadToQiniu(ArrayList<HashMap<String, Object>> dat) {

        WifiTopicInfo topicinfo = m_topicinfo;
        int topic_status = topicinfo.isReadyToSend();
        if (topic_status == 2) {
            //phase 2 send topic
            KwwLog.i(TAG, " afterUploadToQiniu sendTopic fired at position A");
            sendTopic(topicinfo);
        } else if (topic_status == 1) {
            //phase 1 pre-process topic
            KwwLog.i(TAG, "sendTopicPreProcess fired at position A");
            sendPreprocessTopic(topicinfo); //send local files info to server
        }


    }


    /**
     * Called after a successful publish: it caches local copies of the topic's images under the
     * URLs the server returned, deletes the local topic, broadcasts, and moves on to the next
     * topic.
     */
    private void afterSendTopic(JSONObject resp, final WifiTopicInfo topicinfo) {

        String images = null;
        String images_big = null;
        try {
            JSONObject sb = resp.getJSONObject("svbody");

            String pic = null;
            String pic_big = null;
            String pics = null;
            String pics_big = null;

            if (sb.has("pic")) {
                pic = sb.getString("pic");
                pic_big = sb.getString("pic_big");
            }

            if (sb.has("pics")) {
                pics = sb.getString("pics");
                pics_big = sb.getString("pics_big");
            }

            // pics is used only when it holds something other than pic; otherwise the single pic
            // values are used. Example: pic "a", pics "a,b" gives "a,b"; pics "a" or "null" gives
            // "a", with the big URLs chosen the same way. If svbody holds neither key, images
            // stays null and no caching happens.
            images = (pics == null || pics.equals("") || pics.equals("null") || pics.equals(pic)) ? pic : pics;
            images_big = (pics == null || pics.equals("") || pics.equals("null") || pics.equals(pic)) ? pic_big : pics_big;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The topic is still deleted and the queue still advances even when no image URLs came
        // back or caching fails.
        if (images != null) {
            try {
                //复制一份缓存
                final ArrayList<UploadFileInfo> fileinfos = mLocalUploadList.getByTopicId(topicinfo.get_Id());
                // The i-th returned URL is paired with the i-th local file row; the small and big
                // URL lists are split the same way so their indexes line up.
                final String[] urls = images.split(",");
                final String[] urls_big = images_big.split(",");
                final String cachefolder = Constant.getKwwSubFolder(mContext, "topicimage");
                final String cachefolderbig = Constant.getKwwSubFolder(mContext, "topicimage_big");

                KwwLog.i("uploadservice_class", "start do something after sendtopic, use a new thread");
                if (urls.length != 0 && fileinfos.size() != 0) {
                // Caching runs on its own thread so the compress and copy work happens off the
                // thread that delivered the server reply; fileinfos was read before the topic is
                // deleted below.
                new Thread(new Runnable() {
                    public void run() {
                        for (int i = 0; i < urls.length; i++) {
                            UploadFileInfo fileinfo = fileinfos.get(i);
                            Boolean is_video = !TextUtils.isEmpty(fileinfo.getFileVideo());
                            if (!is_video) {
                                File oriFile = new File(fileinfo.getFile());
                                String newname = AppFunc.url2filename(urls[i], "image");
                                String newname_big = AppFunc.url2filename(urls_big[i], "image");
                                File newFile = new File(cachefolder + File.separator + newname);
                                File newFile_big = new File(cachefolderbig + File.separator + newname_big);

                                int angle = PicUtil.getPicAngle(fileinfo.getFile());
                                try {
                                    // The small cached copy is the local image scaled down through
                                    // compressBySize(300, 300), rotated by its saved angle and
                                    // written as JPEG at quality 100 under a name derived from its
                                    // URL.
                                    Bitmap bitmap = ImageCompressUtil.compressBySize(fileinfo.getFile(), 300, 300);
                                    if (angle != 0) {
                                        bitmap = PicUtil.rotateImage(angle, bitmap);
                                    }
                                    PicUtil.saveBitmapToFile(Bitmap.CompressFormat.JPEG, newFile.getAbsolutePath(), bitmap, 100);
                                } catch (Exception e) {
                                    System.gc();
                                    KwwLog.i("OOM", "WiFiActivity, cache image small");
                                    e.printStackTrace();
                                    //压缩失败时直接复制原图
                                    Utility.copyFile(oriFile, newFile);
                                }

                                // The big cached copy is always a plain copy of the original file.
                                Utility.copyFile(oriFile, newFile_big);
                            }
                        }
                    }
                }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //delete the topic
        mLocalWifiTopic.delete(topicinfo.get_Id());
        // The broadcasts follow the delete, so listeners counting the queue see the topic gone.
        KwwLog.i("uploadservice_class", "delete local topic done");

        broadcastTopicSended();
        broadcastUploadUpdate();

        KwwLog.i("uploadservice_class", "broadcast after topic send");

        // Continues with the next topic; this recursion through the request callbacks is what
        // drains the queue.
        getTokensAndStartUpload(null);
    }

    //广播：话题发送成功后；
    private void broadcastTopicSended() {
        // Sent without a permission, so any registered receiver can get it.
        Intent intent = new Intent();
        intent.setAction("com.renvefen.renvefen.TOPIC_SENDED");
        mContext.sendBroadcast(intent);

        KwwLog.i("broadcast", "BROADCAST_TOPIC_SENDED sended in UploadService");
    }


    //广播 更新上传队列状态
    public void broadcastUploadUpdate() {
        // Sends the file and topic counts from AppFunc plus the is_uploading flag, packed as one
        // Serializable HashMap under the key "hashmap".
        HashMap<String, Object> dat = AppFunc.getWifiTopicsFilesCount(mContext);
        dat.put("is_uploading", isUploading()); //多加一个状态
        Bundle bundle = new Bundle();
        bundle.putSerializable("hashmap", dat);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.renvefen.renvefen.UPLOADLIST_UPDATE");
        mContext.sendBroadcast(intent);
    }

    //更新上传状态
    private void setIsUploadingFlag(Boolean is) {
        // Every change of the flag is passed to CallBack before it is logged; the flag is not
        // broadcast from here.
        m_is_uploading = is;

        if (mCallBack != null)
            mCallBack.afterIsUploadingChange(m_is_uploading);

        KwwLog.i("uploadservice_class", "is uploading change to " + m_is_uploading);
    }

    //当前是否有上传任务在运行
    public Boolean isUploading() {
        return m_is_uploading;
    }


    //-------------------广播系列------------
    // 广播：检测wifi topic 发生变化
    private BroadcastReceiver br_wifitopicupdate = new BroadcastReceiver() {
        // Any change to the stored topics only triggers a fresh count broadcast; it does not start
        // or stop an upload.
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastUploadUpdate();
        }
    };


    // 广播：转码完成
    private BroadcastReceiver br_qiniu_persistenttask_complete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders must attach a persistent_id extra; getExtras() returns null for an intent
            // with no extras, and this line would then throw.
            String persistent_id = intent.getExtras().getString("persistent_id");

            // A new StatusUtil is built for each event with the current callback and this service,
            // so it sees whatever callback is set when the broadcast arrives.
            StatusUtil tcsu = new StatusUtil(UploadToQiniuService.this.mContext, UploadToQiniuService.this.mCallBack, UploadToQiniuService.this.mInstance);
            tcsu.FileTaskSuccess(persistent_id);
        }
    };

    //刷新转码状态
    public void refreshTranscodeStatus() {
        // Also called from start and when only transcoding topics remain; the callback is passed
        // both to the constructor and to the refresh call.
        StatusUtil tcsu = new StatusUtil(mContext, mCallBack, mInstance);
        tcsu.refreshStatusFromServer(mCallBack);
    }


    /**
     * Reference to this service that the receivers and refreshTranscodeStatus pass into
     * StatusUtil.
     */
    private UploadToQiniuService mInstance = this;
    private ArrayList<UploadFileInfo> mTcFilesInfo = null;
    private int mTcFileIndex = -1;
    private ArrayList<Long> mATcTaskCompleteInTopicIds = new ArrayList<>();

    /**
     * The transcode refresh is started before the upload pass, and both run asynchronously through
     * their own request callbacks.
     */
    public void start() {
        m_notifyuser_uploadstart = true;

        refreshTranscodeStatus();

        getTokensAndStartUpload(null);
    }

    public void pause() {
        pauseUpload();
    }

    /**
     * Stops the token request and pauses the uploader, if either exists, and then broadcasts the
     * counts; it does not change m_is_uploading itself.
     */
    private void pauseUpload() {

        KwwLog.i("uploadservice_class", "Service.pauseUpload");

        if (m_request != null)
            m_request.destroy();
        if (m_qiniuupload != null)
            m_qiniuupload.pause();
        broadcastUploadUpdate();
    }

    /**
     * 0 means no reminder is showing; addNotification posts under id 1 and removeNotification
     * resets it to 0. The field is package-private so RemoveNotificationRunnable can read it.
     */
    int m_wifiready_notify_id = 0;

    /**
     * Clears any earlier reminder, then posts one under id 1 with vibration and sound; tapping it
     * opens WiFiActivity2 through a one-shot PendingIntent, and the auto-cancel flag removes it on
     * tap.
     */
    private void addNotification(String title, String msg) {

        removeNotification(m_wifiready_notify_id);

        m_wifiready_notify_id = 1;
        NotificationManager manager;
        Notification myNoti;

        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        myNoti = new Notification();
        myNoti.icon = R.drawable.kww_icon;
        myNoti.tickerText = msg;
        myNoti.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;

        Intent intent = new Intent(mContext, WiFiActivity2.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        myNoti.setLatestEventInfo(mContext, title, msg, pendingIntent);

        //点击后自动取消通知
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;

        // The id field is set to 1 before notify, so a later removeNotification with the stored id
        // cancels this notification.
        manager.notify(m_wifiready_notify_id, myNoti);
    }

    /**
     * Non-positive ids are ignored, so calling this while no reminder is shown does nothing;
     * otherwise the notification is cancelled and the stored id goes back to 0.
     */
    public void removeNotification(int strID) {
        if (strID > 0) {
            Context ctx = getBaseContext();
            NotificationManager notic = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            notic.cancel(strID);

            this.m_wifiready_notify_id = 0;
        }
    }

    //这是一个关于网络状态改变的广播接收器。
    public class myNetChangeReceiver extends NetConnectionChangeReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Counts are turned into text and parsed as integers, so a missing key, read as
            // "null", would make parseInt throw; nothing happens at all when topic_count is 0.
            HashMap<String, Object> dat = AppFunc.getWifiTopicsFilesCount(mContext);
            int topic_count = Integer.parseInt(String.valueOf(dat.get("topic_count")));
            int file_count = Integer.parseInt(String.valueOf(dat.get("file_count")));

            if (topic_count != 0) {

                // On wifi the user is only reminded, and uploading is left to the user; on mobile
                // data a running upload is paused and the user is told; with no network any
                // reminder is cleared.
                if (Utility.isNetworkAvaliable(mContext)) {
                    if (Utility.isNetWifi(mContext)) {
                        //有wifi,提醒用户上传。
                        removeNotification(m_wifiready_notify_id);

                        //如果当前不在上传，才去提醒
                        if (!isUploading()) {

                            //有wifi又有topic的时候才去处理
                            String msg = getResources().getString(R.string.uploadqueue_remind);
                            // The reminder text carries a {X} placeholder that is replaced with
                            // the topic count. Example: 3 queued topics turns {X} into "3".
                            msg = msg.replace("{X}", String.valueOf(topic_count));
                            addNotification(getResources().getString(R.string.uploadqueue_remind_title), msg);

                            //do not upload, let the user choose
                        }
                    } else {
                        //无wifi，终止正在进行的上传，告知用户。
                        removeNotification(m_wifiready_notify_id);

                        // The pause and its notice happen only when an upload is running, so
                        // switching to mobile data while idle leaves no message.
                        if (isUploading()) {
                            pauseUpload();
                            String msg = getResources().getString(R.string.mtopicsend_mobilenet_pausedfor3g);
                            addNotification(getResources().getString(R.string.uploadqueue_remind_title), msg);
                        }
                    }
                } else {
                    //无网络。
                    removeNotification(m_wifiready_notify_id);
                }
            }
        }
    }

    //话题被删除后通知
    public void notifyTopicDeleted() {
        // Posts the new count as a non-sticky event, then checks whether any uploadable topic
        // remains; if none does, it reports all topics sent, flagged by whether transcoding-only
        // topics are left.
        int c = mLocalWifiTopic.getCount(null);
        EventBus.getDefault().post(new OnUploadQueueNumsChanged(c));

        WifiTopicInfo tpinfo = getATopicInfoFromDB();
        if (tpinfo == null) {
            if (isLocalDbTopicsEmpty()) {
                //用户删除了全部的信息，没有可以上传的了。
                innerAllTopicsSended(false);
            } else {
                //用户删除了部分信息，可能有其他项目
                innerAllTopicsSended(true);
            }
        }
    }


    //获取数据库中一条topic信息
    private WifiTopicInfo getATopicInfoFromDB() {
        // Topics are read ordered by disporder descending and then _id ascending; the first one
        // that is not only waiting for transcoding is returned, or null if there is none.
        WifiTopicInfo topicinfo = null;
        //取得all topics 信息，按照 发送非 发送 顺序
        ArrayList<WifiTopicInfo> datas = mLocalWifiTopic.getList(0, 0, null, "order by disporder desc, _id asc");
        if (datas.size() != 0) {
            for (WifiTopicInfo tic : datas) {

                if (tic.isOnlyWaitingForTranscode())
                    continue; //忽略，因为topic只在转码，不需要传文件也不需要发送
                topicinfo = tic;
                break;
            }
        }
        return topicinfo;
    }

    //返回数据库中topic 是否为空
    private Boolean isLocalDbTopicsEmpty() {
        // Counts every stored topic, including those only waiting for transcoding, which is how
        // the callers tell an empty queue from one still transcoding.
        int c = mLocalWifiTopic.getCount(null);
        return c == 0;
    }

    //二阶段真正发送topic
    private void sendTopic(final WifiTopicInfo topicinfo) {

        // Builds the files value from the database rows: each URL, followed by "|thumb" when there
        // is a thumbnail, joined with commas. Example: u1 without a thumbnail and u2 with t2 give
        // "u1,u2|t2".
        String pics = "";
        final ArrayList<UploadFileInfo> dbfilesinfo = mLocalUploadList.getByTopicId(topicinfo.get_Id());

        for (int i = 0; i < dbfilesinfo.size(); i++) {
            String thumb_url = dbfilesinfo.get(i).getUrlVideoThumb();
            String url = dbfilesinfo.get(i).getUrl();
            url = url + (TextUtils.isEmpty(thumb_url) ? "" : ("|" + thumb_url));
            pics = pics + (pics.length() == 0 ? "" : ",") + url;
        }
        DebugLog.d(TAG, "pics: " + pics.toString());

        //建立参数
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // The auth token, text, circles, type, all-flag, files and recipients are always sent; the
        // position fields are added only when there is an address.
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));

        //文字消息(内容)
        pairs.add(new BasicNameValuePair("text", topicinfo.getMessage()));

        //发送到的圈子
        pairs.add(new BasicNameValuePair("quan_ids", topicinfo.getToQuanId()));

        //TopicType
        pairs.add(new BasicNameValuePair("type", String.valueOf(topicinfo.getTopicType())));

        //is_video
        pairs.add(new BasicNameValuePair("is_video", String.valueOf(0)));

        //to all
        pairs.add(new BasicNameValuePair("is_all", String.valueOf(topicinfo.getToAll())));

        //文件列表信息
        pairs.add(new BasicNameValuePair("files", pics));

        //发送给的人（手机号或用户id）
        pairs.add(new BasicNameValuePair("to_mobiles", topicinfo.getToMobiles()));

        //地址信息
        if (!TextUtils.isEmpty(topicinfo.getTopicAdrr())) {
            pairs.add(new BasicNameValuePair("position", topicinfo.getTopicAdrr()));
            pairs.add(new BasicNameValuePair("longitude", String.valueOf(topicinfo.getmLongitude())));
            pairs.add(new BasicNameValuePair("latitude", String.valueOf(topicinfo.getmLatitude())));
        }

        // Marks the queue busy during publish; failure or error clears the flag, while success
        // leads through afterSendTopic to the next topic, which sets it again.
        setIsUploadingFlag(true);
        // A successful publish first runs afterSendTopic, which deletes the topic and starts the
        // next pass, then notifies UploadQueenManager with 0 for topic type "0" and 1 otherwise,
        // and finally reports phase 2 to the callback.
        Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject resp) {

                DebugLog.d(TAG, "success result: " + resp.toString());

                afterSendTopic(resp, topicinfo);

                if (TextUtils.equals(topicinfo.getTopicType(), "0")) {
                    UploadQueenManager.getInstance().onTrigger(0, 0);
                } else {
                    UploadQueenManager.getInstance().onTrigger(0, 1);
                }
                if (mCallBack != null)
                    mCallBack.sendtopicSuccess(2, topicinfo, resp);
            }

            public void onRequestComplete(String result) {
                if (mCallBack != null)
                    mCallBack.sendtopicComplete(2, topicinfo, result);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                DebugLog.d(TAG, "onRequestFailure JSONObject : " + resp.toString());

                // A publish failure or error leaves the topic in the database with no retry
                // scheduled here; a later start or retry picks it up again.
                setIsUploadingFlag(false);

                if (mCallBack != null)
                    mCallBack.sendtopicFailure(2, topicinfo, resp);
            }

            @Override
            public void onRequestError(int code) {
                DebugLog.d(TAG, " onRequestError : " + code);
                setIsUploadingFlag(false);
                if (mCallBack != null)
                    mCallBack.sendtopicError(2, topicinfo, code);
            }
        };

        // The start callback runs before the request is sent, so listeners see start before any
        // result.
        if (mCallBack != null)
            mCallBack.sendtopicStart(2, topicinfo);

        DebugLog.d(TAG, "pairs: " + pairs.toString());
        // Publish uses the default waiting display, unlike the preprocess and token requests,
        // which call setWaitingShow(false).
        request.request(pairs, "topic/publish");
    }

    //一阶段发送文件共工转码用
    private void sendPreprocessTopic(final WifiTopicInfo topicinfo) {

        String pics = "";
        final ArrayList<UploadFileInfo> dbfilesinfo = mLocalUploadList.getByTopicId(topicinfo.get_Id());

        for (int i = 0; i < dbfilesinfo.size(); i++) {
            String thumb_url = dbfilesinfo.get(i).getUrlVideoThumb();
            String url = dbfilesinfo.get(i).getUrl();
            url = url + (TextUtils.isEmpty(thumb_url) ? "" : ("|" + thumb_url));
            pics = pics + (pics.length() == 0 ? "" : ",") + url;
        }

        //全部地址信息
        StringBuffer files = new StringBuffer();
        // The files value here comes from the in-memory list: url|thumb|persistentId for each
        // file, each followed by a comma, so it ends with one. Example: two files give
        // "u1|t1|p1,u2|t2|p2,". StringBuilder writes a null field as "null".
        ArrayList<UploadFileInfo> alfs = topicinfo.getUploadFilesInfo();
        for (UploadFileInfo _ufo : alfs) {
            StringBuilder file = new StringBuilder();
            file.append(_ufo.getUrl());
            file.append("|");
            file.append(_ufo.getUrlVideoThumb());
            file.append("|");
            file.append(_ufo.getPersistentId());
            files.append(file);
            files.append(",");
        }

        // Recipients are split on commas and joined again, so an empty or missing list is sent as
        // an empty string.
        ArrayList<String> to_mobiles = new ArrayList<String>();
        if (!TextUtils.isEmpty(topicinfo.getToMobiles())) {
            String[] mobiles = topicinfo.getToMobiles().split(",");
            for (int i = 0; i < mobiles.length; i++)
                to_mobiles.add(mobiles[i]);
        }

        //建立参数
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));

        //文字消息(内容)
        pairs.add(new BasicNameValuePair("text", topicinfo.getMessage()));

        //发送到的圈子
        pairs.add(new BasicNameValuePair("quan_ids", topicinfo.getToQuanId()));

        //TopicType
        pairs.add(new BasicNameValuePair("type", topicinfo.getTopicType()));

        //is_video
        pairs.add(new BasicNameValuePair("is_video", String.valueOf(1)));

        //to all
        pairs.add(new BasicNameValuePair("is_all", String.valueOf(topicinfo.getToAll())));

        //文件列表信息
        pairs.add(new BasicNameValuePair("files", files.toString()));

        //发送给的人（手机号或用户id）
        pairs.add(new BasicNameValuePair("to_mobiles", TextUtils.join(",", to_mobiles)));


        //地址信息
        if (!TextUtils.isEmpty(topicinfo.getTopicAdrr())) {
            pairs.add(new BasicNameValuePair("position", topicinfo.getTopicAdrr()));
            pairs.add(new BasicNameValuePair("longitude", String.valueOf(topicinfo.getmLongitude())));
            pairs.add(new BasicNameValuePair("latitude", String.valueOf(topicinfo.getmLatitude())));
        }
        // The flag stays true on success, because the next pass is started straight from the
        // success callback.
        setIsUploadingFlag(true);

        Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject resp) {

                DebugLog.d("qifa", "======" + resp.toString());

                try {
                    // The topic_id from the reply becomes the topic's server id, and disporder 101
                    // makes getATopicInfoFromDB order it ahead of topics with a lower disporder; a
                    // reply without topic_id ends in the catch, and phase 2 is then not started.
                    String server_id = resp.getJSONObject("svbody").getString("topic_id");
                    topicinfo.setServerId(server_id);
                    topicinfo.setDispOrder(101);

                    if (TextUtils.equals(topicinfo.getTopicType(), "0")) {
                        UploadQueenManager.getInstance().onTrigger(0, 0);
                    } else {
                        UploadQueenManager.getInstance().onTrigger(0, 1);
                    }

                    // The topic is saved before the next pass, because
                    // getTokensAndStartUpload(null) re-reads topics from the database rather than
                    // using this object.
                    mLocalWifiTopic.update(topicinfo);
                    if (mCallBack != null)
                        mCallBack.sendtopicSuccess(1, topicinfo, resp);

                    //start phase 2
                    getTokensAndStartUpload(null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                // These handlers call the Request defaults before their own work, which the
                // publish request does not do.
                super.onRequestFailure(resp);
                setIsUploadingFlag(false);
                if (mCallBack != null)
                    mCallBack.sendtopicFailure(1, topicinfo, resp);
            }

            @Override
            public void onRequestComplete(String result) {
                super.onRequestComplete(result);
                if (mCallBack != null)
                    mCallBack.sendtopicComplete(1, topicinfo, result);
            }

            @Override
            public void onRequestError(int error_code) {
                super.onRequestError(error_code);
                setIsUploadingFlag(false);
                if (mCallBack != null)
                    mCallBack.sendtopicError(1, topicinfo, error_code);
            }
        };

        if (mCallBack != null)
            mCallBack.sendtopicStart(1, topicinfo);
        request.setWaitingShow(false);
        // Preprocess sends is_video as 1 and the type value as it is, where publish sends is_video
        // 0.
        request.request(pairs, "topic/topic_preprocess");

    }


    /**
     * Both callbacks are told when no uploadable topic remains; the flag is true when topics still
     * in the database are only waiting on transcoding.
     */
    private void innerAllTopicsSended(Boolean isSomeTopicStillTranscoding) {
        if (mCallBack != null) {
            mCallBack.afterAllTopicsSended(isSomeTopicStillTranscoding);
        }
        if (mCallBack2 != null) {
            mCallBack2.afterAllTopicsSended(isSomeTopicStillTranscoding);
        }
    }


    /**
     * In the sendtopic methods, type is 1 for preprocess and 2 for publish; fileStartIndex is
     * m_file_start_index and fileIndex is counted from it. This class never calls topicDeleted or
     * persistenttaskStatus, but the callback is also passed to StatusUtil.
     */
    public interface CallBack {

        public void topicDeleted(long topic_id);

        public void start(WifiTopicInfo _topicinfo);

        public void beforeCompress(WifiTopicInfo _topicinfo, int fileStartIndex, int fileIndex, String file_path);

        public void afterCompress(WifiTopicInfo _topicinfo, int fileStartIndex, int fileIndex, String file_path, String new_file_path);

        public void gettokenStart(WifiTopicInfo _topicinfo, int fileStartIndex);

        public void gettokenSuccess(WifiTopicInfo _topicinfo, int fileStartIndex, JSONObject resp, String tokens);

        public void gettokenComplete(WifiTopicInfo _topicinfo, int fileStartIndex, String result);

        public void gettokenFailure(WifiTopicInfo _topicinfo, int fileStartIndex, JSONObject resp);

        public void gettokenError(WifiTopicInfo _topicinfo, int fileStartIndex, int code);

        /**
         * extra is the resume string for finished blocks, saved into the file row; the progress
         * values are the ones from the last progressUpdated call.
         */
        public void uploadProgressSaved(WifiTopicInfo _topicinfo, int fileStartIndex, int fileIndex, String extra, long current, long total, int percent);

        public void progressUpdate(WifiTopicInfo _topicinfo, UploadFileInfo fileinfo, long current, long total, int percent, int fileStartIndex, int fileIndex, String file_path, Boolean is_video);

        public void uploadStart(WifiTopicInfo _topicinfo, int fileStartIndex, int fileIndex, String file_path);

        public void uploadPause(WifiTopicInfo _topicinfo, int fileStartIndex, int fileIndex, String file_path);

        public void uploadFailure(WifiTopicInfo _topicinfo, int fileStartIndex, int fileIndex, String file_path, String result);

        public void uploadSuccess(WifiTopicInfo _topicinfo, int fileStartIndex, int fileIndex, String file_path, Boolean is_video, JSONObject result);

        public void sendtopicStart(int type, WifiTopicInfo _topicinfo);

        public void sendtopicSuccess(int type, WifiTopicInfo _topicinfo, JSONObject resp);

        public void sendtopicFailure(int type, WifiTopicInfo _topicinfo, JSONObject resp);

        public void sendtopicComplete(int type, WifiTopicInfo _topicinfo, String result);

        public void sendtopicError(int type, WifiTopicInfo _topicinfo, int code);

        /**
         * Called from the uploader's uploadComplete with the uploader itself and its result data.
         */
        public void afterAllFilesOfTopicUploaded(WifiTopicInfo _topicinfo, QiniuUpload qu, ArrayList<HashMap<String, Object>> filesInfo);

        public void afterAllTopicsSended(Boolean isSomeTopicStillTranscoding);

        /**
         * Called on every change of the uploading flag, including a set to the value it already
         * had.
         */
        public void afterIsUploadingChange(Boolean isUploading);

        public void persistenttaskStatus(String persistent_id, long filesize, long current_filesize, int percent);
    }

    /**
     * A smaller listener for clients that only need to know when the queue has been worked
     * through.
     */
    public interface CallBack2 {
        public void afterAllTopicsSended(Boolean isSomeTopicStillTranscoding);
    }

}
