/*
 * Keeps locally stored upload files and topics in step with preprocessing results. FileTaskSuccess
 * marks the file row for one finished job id COMPLETE, reports it and, when the owning topic's
 * isReadyToSend then gives READY_BEDELETE, removes that topic. refreshStatusFromServer posts the
 * server ids of all local topics that have one and, in the response handler, deletes topics or
 * completes files. Deletions all go through deleteTopic, which removes the row, then notifies the
 * service and the callback, each skipped when null.
 */
package com.renvefen.renvefen.topicuploadqueue;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvefen.renvefen.ldb.LocalUploadList;
import com.renvefen.renvefen.ldb.LocalWifiTopic;
import com.renvefen.renvefen.localservice.UploadToQiniuService;
import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusUtil {

    private Context mContext;
    /**
     * Callback set at construction; deleteTopic and FileTaskSuccess report through it, while
     * refreshStatusFromServer's response handler uses the callback passed to that method instead,
     * since its parameter shadows this field.
     */
    private UploadToQiniuService.CallBack mCallBack = null;
    private UploadToQiniuService mService = null;

    public StatusUtil(Context context, UploadToQiniuService.CallBack callBack, UploadToQiniuService service)
    {
        mContext = context;
        mCallBack = callBack;
        mService = service;
    }

    //一个文件的七牛预处理任务完成
    public long FileTaskSuccess(String persistent_id) {

        // Returns 0 for a null or empty id without touching the database; 0 also means no topic
        // was deleted, and only a deletion returns the local topic id.
        if (TextUtils.isEmpty(persistent_id))
            return 0;

        LocalUploadList dbFiles = new LocalUploadList(mContext);
        // Single quotes in the id are doubled so it stays one SQL string literal, e.g. ab'c
        // becomes 'ab''c'; only the first matching row is used below.
        ArrayList<UploadFileInfo> filesinfo = dbFiles.getList(0, 1, null, null, "persistent_id='" + persistent_id.replace("'", "''") + "'");

        if (filesinfo.size() == 0)
            return 0;

        UploadFileInfo fileinfo = filesinfo.get(0);

        // The file row is written before the topic is checked, so a file list the readiness check
        // loads from the database already counts this file as COMPLETE.
        fileinfo.setStatus(C.FILESTATUS.COMPLETE);
        dbFiles.update(fileinfo.get_Id(), fileinfo);
        
        //检查主题的完成情况
        long topic_id = fileinfo.getTopicId();

        LocalWifiTopic dbTopic = new LocalWifiTopic(mContext);
        WifiTopicInfo topicinfo = dbTopic.getById(topic_id);
        // With no topic row the method stops here: the file stays COMPLETE but no callback fires.
        if (topicinfo == null) {
            return 0;
        }

        if (mCallBack != null)
            mCallBack.persistenttaskStatus(persistent_id, fileinfo.get_Id(), topic_id, 0);

        //如果已经完全预处理完成了, 即发送完成，立刻删除本地主题
        if (topicinfo.isReadyToSend() == C.SENDTYPE.READY_BEDELETE) {
            // Deletion goes by server id, so deleteTopic looks the topic up again through
            // getByServerId; READY_BEDELETE is only produced when the server id is non-empty.
            deleteTopic(topicinfo.getServerId());
            return topic_id;
        }
        return 0;
    }

    //删除指定一个服务器主题下的本地主题
    private void deleteTopic(String server_id) {
        if (TextUtils.isEmpty(server_id))
            return;

        LocalWifiTopic dbTopic = new LocalWifiTopic(mContext);
        WifiTopicInfo topicinfo = dbTopic.getByServerId(server_id);
        if (topicinfo == null)
            return;

        long topic_id = topicinfo.get_Id();
        dbTopic.delete(topic_id);

        // Service notifications run only after the row is already deleted, and before the
        // callback.
        if (mService != null)
        {
            mService.notifyTopicDeleted();
            mService.broadcastUploadUpdate();
        }


        if (mCallBack != null)
            mCallBack.topicDeleted(topicinfo.get_Id());

    }

    //刷新本地主题的情况
    //如果服务器上面已经处理完了，本地可以被删除了
    public void refreshStatusFromServer(final UploadToQiniuService.CallBack mCallBack) {

        // The exception is never thrown; it only carries the caller's stack trace into a debug log
        // entry.
        RuntimeException e = new RuntimeException("refreshStatus");
        e.fillInStackTrace();
        Log.d("trace", "Called: refreshStatusFromServer", e);

        LocalWifiTopic dbTopic = new LocalWifiTopic(mContext);
        // Only topics that already have a server id are queried; with none, no request is made.
        final ArrayList<WifiTopicInfo> topics = dbTopic.getList(0, 0, null, null, "length(server_id)>0");
        if (topics.size() == 0)
            return;

        ArrayList<String> stidy = new ArrayList<String>();
        for (WifiTopicInfo topicinfo : topics) {
            stidy.add(topicinfo.getServerId());
        }

        if (stidy.size() == 0)
            return;

        // svbody.status 1 deletes every queried topic. Otherwise each item with status 1 deletes
        // that topic, and each file with status 1 is marked COMPLETE on its stored row and
        // reported.
        Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject content) {

                    DebugLog.d("qifa--------->", content.toString());
                // The label names the try statement, so break in leaves it after a full delete
                // without reading items.
                in:

                try {
                    // Any missing key or wrong type throws JSONException, caught below, which
                    // stops processing; deletions and file updates done before that point remain.
                    JSONObject sb = content.getJSONObject("svbody");

                    int status_a = sb.getInt("status");
                    if (status_a == 1) {

                        // The topic list is the one captured when the request was built, not one
                        // read from the response.
                        for (WifiTopicInfo topicinfo : topics) {
                            deleteTopic(topicinfo.getServerId());
                        }
                        break in;
                    }

                    LocalUploadList dbLocalfile = new LocalUploadList(mContext);

                    JSONArray titems = sb.getJSONArray("items");
                    if (titems != null)
                        for (int i = 0; i < titems.length(); i++) {
                            JSONObject titem = titems.getJSONObject(i);

                            int status_b = titem.getInt("status");
                            if (status_b == 1) {
                                // The item's topic_id is taken as a server id, matching the ids
                                // that were sent.
                                deleteTopic(titem.getString("topic_id"));
                                continue;
                            }

                            //是否已经完成所有的单个任务，即可以发送本地主题了

                            JSONArray fitems = titem.getJSONArray("files");
                            if (fitems != null)
                                for (int j = 0; j < fitems.length(); j++) {

                                    JSONObject fitem = fitems.getJSONObject(j);

                                    String preprocess_id = fitem.getString("preprocess_id");
                                    if (TextUtils.isEmpty(preprocess_id))
                                        continue;

                                    // Files are matched by persistent id; ids with no local row
                                    // are skipped.
                                    UploadFileInfo fileinfo = dbLocalfile.getByPersistentId(fitem.getString("preprocess_id"));
                                    if (fileinfo == null)
                                        continue;

                                    int status_c = fitem.getInt("status");
                                    if (status_c == 1) {
                                        fileinfo.setStatus(C.FILESTATUS.COMPLETE);
                                        dbLocalfile.update(fileinfo.get_Id(), fileinfo);
                                        if (mCallBack != null)
                                            mCallBack.persistenttaskStatus(preprocess_id, fileinfo.get_Id(), fileinfo.getTopicId(), 0);
                                    }
                                }

                        }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("access_token", Constant.getAuth()));

        // Server ids are sent comma separated, e.g. ids a1 and b2 become "a1,b2".
        String topic_ids = TextUtils.join(",", stidy);
        nvps.add(new BasicNameValuePair("topic_ids", topic_ids));

        request.setWaitingShow(false);
        request.request(nvps, "topic/topic_preprocess_status");

    }


}
