/*
 * Lists, collects and deletes collection entries through the collection endpoints. Each method
 * builds a parameter list starting with access_token, wraps it in an anonymous Request that shows
 * a waiting dialog, and posts it to its path. Only success reaches the callback: getCollectionList
 * passes the list text, and the other two pass null. In all three, server failures and HTTP errors
 * end at a dialog, unlike IBabyDaoImpl.getBabyList, which also calls onFail.
 */
package com.renvefen.renvefen.daoimpl;

import android.content.Context;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.ICollectionDao;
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

public class ICollectionDaoImpl implements ICollectionDao {

    @Override
    public void getCollectionList(Context context, int qId, String fetch_flag, int size, final IOperateCallBack operateCallBack) {
        List<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // The ints are sent as decimal strings through concatenation, so a qId of 42 and a size of
        // 20 go out as "42" and "20". fetch_flag is sent unchanged as get_type.
        ps.add(new BasicNameValuePair("id",""+qId));
        ps.add(new BasicNameValuePair("get_type",fetch_flag));
        ps.add(new BasicNameValuePair("size",""+size));
        Request request = new Request(context) {

            @Override
            public void onRequestSuccess(final JSONObject resp) {
                try {
                    JSONObject body = resp.getJSONObject("svbody");
                    // list may hold an array or another value; getString returns its JSON text, so
                    // the caller parses it. A missing svbody or list lands in the catch and gives
                    // onFail the fixed parse message.
                    String collection = body.getString("list");
                    operateCallBack.onSucc(collection);
                } catch (Exception e) {
                    e.printStackTrace();
                    operateCallBack.onFail("数据解析异常");
                }
            }

            // If desc is missing, getString throws and not even the dialog appears; the callback
            // is not called in either case.
            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc"));
                    d.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode) {
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(statusCode));
                KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, msg);
                d.show();
            }

        };
        request.showWaitingDialog("加载中...", false);
        request.request(ps, "collection/get_list");
    }

    /**
     * Sends the int as the decimal string id and txt unchanged to collection/modify_collection.
     * onSucc gets null and the reply body is ignored.
     */
    @Override
    public void collectTopic(Context context, int quanId, String txt, final IOperateCallBack operateCallBack) {
        List<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        ps.add(new BasicNameValuePair("id",""+quanId));
        ps.add(new BasicNameValuePair("txt",txt));

        Request request = new Request(context) {

            @Override
            public void onRequestSuccess(final JSONObject resp) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc"));
                    d.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode) {
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(statusCode));
                KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, msg);
                d.show();
            }

        };
        request.showWaitingDialog("收藏中...", false);
        request.request(ps, "collection/modify_collection");
    }

    /**
     * Removes the entry whose id is rId, sent as a decimal string. As in collectTopic, success
     * gives onSucc(null) and failures only show a dialog.
     */
    @Override
    public void delCollection(Context context, int rId, final IOperateCallBack operateCallBack) {
        List<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        ps.add(new BasicNameValuePair("id",""+rId));
        Request request = new Request(context) {

            @Override
            public void onRequestSuccess(final JSONObject resp) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc"));
                    d.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int statusCode) {
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(statusCode));
                KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, msg);
                d.show();
            }

        };
        request.showWaitingDialog("删除中...", false);
        request.request(ps, "collection/del_collection");
    }
}
