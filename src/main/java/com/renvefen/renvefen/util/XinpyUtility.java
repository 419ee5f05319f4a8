/*
 * Wraps four invite endpoints (list, reinvite, accept and delete) behind start methods. Each one
 * builds an authenticated request and passes the parsed reply to a listener set beforehand. Each
 * start method checks connectivity, then creates a Request whose success hook sends the JSON to a
 * private after-handler. It may show a waiting dialog, then posts access_token and, for the three
 * item actions, an id. The list handler reads svbody.items and the other three read the top-level
 * desc string, then call the matching listener. A parse failure shows a toast naming the handler
 * instead of calling the listener.
 */
package com.renvefen.renvefen.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.contact.XinpyInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XinpyUtility {

    /**
     * Used by every request for network checks, waiting dialogs, toasts and string resources.
     */
    private Context mContext;
    /**
     * Each listener field is read when a reply is handled, not when the request starts, so an
     * instance holds one listener per operation; a null listener means that reply is dropped
     * silently.
     */
    private XinpyListCallBack mXinpyListCallBack;
    private ReinviteCallBack mReinviteCallBack;
    private AcceptCallBack mAcceptCallBack;
    private DeleteCallBack mDeleteCallBack;

    public XinpyUtility(Context context) {
        this.mContext = context;
    }

    //GetRemoteXinpyList
    public void setXinpyListCallBack(XinpyListCallBack callback) {
        mXinpyListCallBack = callback;
    }

    public void startGetRemoteXinpyList(Boolean showdialog) {
        // When offline nothing is sent and no listener is called, so the caller gets no signal
        // either way.
        if (Utility.isNetworkAvaliable(mContext)) {
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject resp) {
                    afterGetXinpyListSuccess(resp);
                }
            };
            // The dialog is requested before request() so it covers the whole call; showdialog is
            // a boxed Boolean, so passing null throws on unboxing.
            if (showdialog) {
                request.showWaitingDialog(R.string.progress_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The token is read at call time, so a token changed later only affects requests
            // started afterwards.
            params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            request.request(params, "invite/get_list");
        }
    }

    private void afterGetXinpyListSuccess(JSONObject jsonObject) {
        try {
            JSONObject svbody = jsonObject.getJSONObject("svbody");
            ArrayList<XinpyInfo> list = new ArrayList<XinpyInfo>();
            // isNull is true both for a missing key and for a JSON null, so either case hands the
            // listener an empty list rather than null.
            if (!svbody.isNull("items")) {
                JSONArray jsonArray = svbody.getJSONArray("items");
                // The array is turned back into a string because the response is an org.json
                // object, while fastjson needs text to map each element onto XinpyInfo.
                list = (ArrayList<XinpyInfo>) JSON.parseArray(jsonArray.toString(), XinpyInfo.class);
            }
            if (mXinpyListCallBack != null) {
                mXinpyListCallBack.onList(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing svbody or malformed items lands here; the handler name in the toast tells
            // which endpoint failed, and the listener is not called.
            CustomToast.showToast(mContext, "afterGetXinpyListSuccess" + mContext.getResources().getString(R.string.exception_jsonobject), 5000);
        }
    }

    public interface XinpyListCallBack {
        public void onList(ArrayList<XinpyInfo> list);
    }


    //Reinvite
    public void setReinviteCallBack(ReinviteCallBack callback) {
        mReinviteCallBack = callback;
    }

    public void startReinvite(String list_id, Boolean showdialog) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject resp) {
                    afterReinviteSuccess(resp);
                }
            };
            if (showdialog) {
                request.showWaitingDialog(R.string.progress_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            // The id selects which invite entry the server acts on; accept and delete send the
            // same two parameters and differ only in the path.
            params.add(new BasicNameValuePair("id", list_id));
            request.request(params, "invite/reinvite");
        }
    }

    private void afterReinviteSuccess(JSONObject jsonObject) {
        try {
            // Only the top-level desc string is read; a reply without it throws JSONException and
            // goes to the toast below, skipping the listener.
            String desc = jsonObject.getString("desc");
            if (mReinviteCallBack != null) {
                mReinviteCallBack.onSuccess(desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterReinviteSuccess" + mContext.getResources().getString(R.string.exception_jsonobject), 5000);
        }
    }

    public interface ReinviteCallBack {
        public void onSuccess(String desc);
    }


    //accept
    public void setAcceptCallBack(AcceptCallBack callback) {
        mAcceptCallBack = callback;
    }

    public void startAccept(String list_id, Boolean showdialog) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject resp) {
                    afterAcceptSuccess(resp);
                }
            };
            if (showdialog) {
                request.showWaitingDialog(R.string.progress_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            params.add(new BasicNameValuePair("id", list_id));
            request.request(params, "invite/accept");
        }
    }

    private void afterAcceptSuccess(JSONObject jsonObject) {
        try {
            String desc = jsonObject.getString("desc");
            if (mAcceptCallBack != null) {
                mAcceptCallBack.onSuccess(desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterAcceptSuccess" + mContext.getResources().getString(R.string.exception_jsonobject), 5000);
        }
    }

    public interface AcceptCallBack {
        public void onSuccess(String desc);
    }


    //Delete
    public void setDeleteCallBack(DeleteCallBack callback) {
        mDeleteCallBack = callback;
    }

    public void startDelete(String list_id, Boolean showdialog) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject resp) {
                    afterDeleteSuccess(resp);
                }
            };
            if (showdialog) {
                request.showWaitingDialog(R.string.progress_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            params.add(new BasicNameValuePair("id", list_id));
            request.request(params, "invite/delete");
        }
    }

    private void afterDeleteSuccess(JSONObject jsonObject) {
        try {
            String desc = jsonObject.getString("desc");
            if (mDeleteCallBack != null) {
                mDeleteCallBack.onSuccess(desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterDeleteSuccess" + mContext.getResources().getString(R.string.exception_jsonobject), 5000);
        }
    }

    public interface DeleteCallBack {
        public void onSuccess(String desc);
    }


}
