/*
 * Fetches paged lists of DynamicBean items from two server endpoints, one for dynamics and one for
 * notices, and returns them through a callback. The four public loaders differ only in the
 * endpoint path and in the get_type value, "new" or "history", and each passes straight into
 * loadData. loadData builds form parameters that include the access token from Constant, sends
 * them through an anonymous Request subclass, and parses the svbody.list array of the reply. The
 * caller's RefreshModelResponseHandler is told of success with a list, or of failure with no
 * detail.
 */
package com.renvefen.renvefen.engine;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.NetWork;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataEngine {

    private static final String TAG = "DataEngine";

    /**
     * Relative endpoint paths, passed unchanged as the url argument of Request.request.
     */
    public static final String DYNAMIC_DATA_RUL = "message/get_dynamic_list";
    public static final String NOTIFICATION_DATA_RUL = "message/get_notice_list";

    /**
     * onSuccess can receive an empty list when the reply's svbody or list key is missing or
     * malformed, so an empty list does not prove an empty page.
     */
    public interface RefreshModelResponseHandler {

        void onSuccess(List<DynamicBean> dynamicBeen);

        void onFailure();

    }

    /**
     * Sends get_type "new"; loadMoreDynamicData below differs only in sending "history".
     */
    public static void loadNewDynamicData(Context mContext, int size, String topic_id, DataEngine.RefreshModelResponseHandler responseHandler) {
        loadData(mContext, DYNAMIC_DATA_RUL, size, topic_id, "new", responseHandler);
    }

    public static void loadMoreDynamicData(Context mContext, int size, String topic_id, DataEngine.RefreshModelResponseHandler responseHandler) {
        loadData(mContext, DYNAMIC_DATA_RUL, size, topic_id, "history", responseHandler);
    }

    /**
     * Same pair of calls as the dynamic loaders, aimed at the notice-list endpoint instead.
     */
    public static void loadNewNotificationData(Context mContext, int size, String topic_id, DataEngine.RefreshModelResponseHandler responseHandler) {
        loadData(mContext, NOTIFICATION_DATA_RUL, size, topic_id, "new", responseHandler);
    }

    public static void loadMoreNotificationData(Context mContext, int size, String topic_id, DataEngine.RefreshModelResponseHandler responseHandler) {
        loadData(mContext, NOTIFICATION_DATA_RUL, size, topic_id, "history", responseHandler);
    }

    // Requests one page of the list; reports failure when offline
    private static void loadData(Context mContext, final String url, int size, String topic_id, String getType, final DataEngine.RefreshModelResponseHandler responseHandler) {
        // When offline nothing is sent and onFailure is called, so callers waiting on the
        // handler still get a reply.
        if (NetWork.isNetworkConnected(mContext)) {
            // Form parameters are the token from Constant.getAuth, topic_id as given, get_type,
            // and size as text, so a size of 20 is sent as "20".
            List<NameValuePair> lnvps = new ArrayList<NameValuePair>();
            lnvps.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            lnvps.add(new BasicNameValuePair("topic_id", topic_id));
            lnvps.add(new BasicNameValuePair("get_type", getType));
            lnvps.add(new BasicNameValuePair("size", String.valueOf(size)));

            // The anonymous callbacks capture url and responseHandler, which is why both
            // parameters are declared final.
            Request request = new Request(mContext) {

                @Override
                public void onRequestSuccess(JSONObject response) {
                    // Starts as an empty list so that a parse failure below still hands the
                    // handler a non-null list.
                    List<DynamicBean> mDatas = new ArrayList<>();
                    try {
                        // Expects a body shaped like {"svbody":{"list":[...]}}; a missing key
                        // throws JSONException, which skips the parse and the log.
                        JSONArray jsonArray = response.getJSONObject("svbody").getJSONArray("list");
                        // Re-serialises the org.json array so fastjson can map each element onto a
                        // DynamicBean.
                        mDatas = JSON.parseArray(jsonArray.toString(), DynamicBean.class);
                        DebugLog.d(TAG, "mDatas------------> " + url + ":" + response.toString());
                        System.out.print(response.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even after a JSONException, so a malformed reply is reported as success
                    // with no items.
                    responseHandler.onSuccess(mDatas);
                }

                @Override
                public void onRequestFailure(JSONObject response) {
                    // Runs the base class's failure handling first, then logs and notifies the
                    // handler.
                    super.onRequestFailure(response);
                    DebugLog.d(TAG, "Text failure result: " + response.toString());
                    responseHandler.onFailure();
                }
            };
            // Results come back through the two overrides above rather than as a return value.
            request.request(lnvps, url);
        } else {
            responseHandler.onFailure();
        }
    }

}
