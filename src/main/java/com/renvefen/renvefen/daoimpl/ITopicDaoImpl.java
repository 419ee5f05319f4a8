/*
 * Sends topic actions to the server through the app's Request helper. Each method packs the access
 * token from Constant.getAuth() and its own arguments into name/value pairs, then builds an
 * anonymous Request whose three callbacks cover success, a failure reported by the server, and a
 * request error. It shows a waiting dialog and posts to a fixed endpoint path. Only success
 * reaches the caller's IOperateCallBack, always with null; failures and errors are shown to the
 * user in a one-button alert, and the callback is not called.
 */
package com.renvefen.renvefen.daoimpl;

import android.content.Context;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.ITopicDao;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ITopicDaoImpl implements ITopicDao {

    @Override
    public void collectTopic(final Context context, String topic_id, String txt, String pic, String pic_big, String pic_ori, String is_video, final IOperateCallBack operateCallBack) {

        // Every argument is sent unchanged, one pair per field, so the server receives the
        // caller's text and all three picture fields as given.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("topic_id", topic_id));
        params.add(new BasicNameValuePair("txt", txt));
        params.add(new BasicNameValuePair("pic", pic));
        params.add(new BasicNameValuePair("pic_big", pic_big));
        params.add(new BasicNameValuePair("pic_ori", pic_ori));
        params.add(new BasicNameValuePair("is_video", is_video));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    // The message comes from the response's "desc" key; if that key is missing,
                    // the JSONException is only printed and no alert appears.
                    KwwDialog.Alert1Button.newInstance(mContext, jsonObject.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                // The msg_request_error template gets its {ERROR_CODE} placeholder replaced, so
                // error code 404 shows the template with "404" in that spot.
                String error_msg = context.getResources().getString(R.string.msg_request_error);
                error_msg = error_msg.replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, error_msg).show();
            }
        };
        request.showWaitingDialog("收藏中...", false);
        request.request(params, "topic/collection_topic");
    }

    @Override
    public void toMainTopic(final Context context, String topic_id, String quan_ids, String pic, String pic_big, String pic_ori, String is_video, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("topic_id", topic_id));
        // quan_ids goes out unchanged, without splitting, under the singular key quan_id.
        params.add(new BasicNameValuePair("quan_id", quan_ids));
        // pic and pic_big are joined by one comma, so "a.jpg" and "b.jpg" become "a.jpg,b.jpg"; a
        // null pic turns into the text "null".
        params.add(new BasicNameValuePair("content_urls", pic + "," + pic_big));
        // url_type is 2 only when is_video equals "1", and 1 for anything else, such as "0" or "";
        // is_video must not be null, since equals is called on it.
        params.add(new BasicNameValuePair("url_type", String.valueOf(is_video.equals("1") ? 2 : 1)));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, jsonObject.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                String error_msg = context.getResources().getString(R.string.msg_request_error);
                error_msg = error_msg.replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, error_msg).show();
            }
        };
        request.showWaitingDialog("发布中...", false);
        request.request(params, "favoritequan/collection");
    }

}
