/*
 * Wraps each music-server action in one HTTP request. Every method builds a form parameter list
 * that starts with the access token from Constant.getAuth(), then adds its own fields. It sends
 * that list through an anonymous Request subclass to an endpoint path under "wedfairy/". All eight
 * methods route outcomes the same way: success goes to operateCallBack.onSucc, a server-reported
 * failure shows a one-button alert with the response's "desc", and a transport error shows the
 * msg_request_error template with the code filled in. A blocking waiting dialog is configured
 * before each request is sent.
 */
package com.renvefen.renvefen.daoimpl;

import android.content.Context;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IMusicDao;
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

public class IMusicDaoImpl implements IMusicDao{

    /**
     * Sends only the token to the user login endpoint; onSucc always receives null, so callers
     * learn only that the call succeeded, never any response data.
     */
    @Override
    public void userLoginToMusicServer(final Context context, final IOperateCallBack operateCallBack){
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        // The token pair always comes first; the methods below append their specific fields after
        // it.
        lst.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        Request request = new Request(context){

            @Override
            public void onRequestSuccess(JSONObject resp) {
                // The response body is not read at all on success.
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                // On a server-reported failure only the alert reacts: operateCallBack gets neither
                // onSucc nor onFail, so callers must not assume the callback always fires.
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    // If the failure response lacks a "desc" string, getString throws, the trace
                    // is printed and no alert is shown at all.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                // The template is read from the outer context's resources, while the dialog is
                // built on mContext; with a template of "Request error {ERROR_CODE}" and
                // error_code 500, the alert reads "Request error 500".
                String tmp = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code) );
                KwwDialog.Alert1Button.newInstance(mContext, tmp).show();
            }
        };
        // The waiting dialog is set up before request() is called, so it is in place for the whole
        // call; the text means loading.
        request.showWaitingDialog("加载中...", false);
        request.request(lst,"wedfairy/user_login");
    }

    /**
     * Same flow as the user login, but adds quan_id and targets the quan login endpoint.
     */
    @Override
    public void quanLoginToMusicServer(final Context context,String quanId, final IOperateCallBack operateCallBack){
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        lst.add(new BasicNameValuePair("quan_id", quanId));
        Request request = new Request(context){

            @Override
            public void onRequestSuccess(JSONObject resp) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                String tmp = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code) );
                KwwDialog.Alert1Button.newInstance(mContext, tmp).show();
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(lst,"wedfairy/quan_login");
    }

    /**
     * One of the two methods that return data: onSucc receives the "items" value inside "svbody"
     * as a raw string, which the caller must parse itself.
     */
    @Override
    public void getUserList(final Context context, final IOperateCallBack operateCallBack){
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        Request request = new Request(context){

            @Override
            public void onRequestSuccess(JSONObject resp) {
                String res = null;
                try {
                    // A missing "svbody" or "items" throws a JSONException here, and the flow
                    // jumps to the catch below.
                    JSONObject svbody = resp.getJSONObject("svbody");
                    res = svbody.getString("items");
                    operateCallBack.onSucc(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    operateCallBack.onFail("数据解析异常");
                }
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                String tmp = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code) );
                KwwDialog.Alert1Button.newInstance(mContext, tmp).show();
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(lst,"wedfairy/get_user_list");
    }

    /**
     * Mirrors getUserList, but scopes the list by quan_id and returns that endpoint's "items"
     * string the same way.
     */
    @Override
    public void getQuanList(final Context context,String quanId, final IOperateCallBack operateCallBack){
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        lst.add(new BasicNameValuePair("quan_id", quanId));
        Request request = new Request(context){

            @Override
            public void onRequestSuccess(JSONObject resp) {
                String res = null;
                try {
                    JSONObject svbody = resp.getJSONObject("svbody");
                    res = svbody.getString("items");
                    operateCallBack.onSucc(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    operateCallBack.onFail("数据解析异常");
                }
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                String tmp = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code) );
                KwwDialog.Alert1Button.newInstance(mContext, tmp).show();
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(lst,"wedfairy/get_quan_list");
    }

    /**
     * The content argument travels under the key "prologue", not "content". The images value is
     * sent as the single string given, so any list format is up to the caller.
     */
    @Override
    public void addUserStory(final Context context,String title,String content,String images, final IOperateCallBack operateCallBack){
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        lst.add(new BasicNameValuePair("title", title));
        lst.add(new BasicNameValuePair("prologue", content));
        lst.add(new BasicNameValuePair("images", images));
        Request request = new Request(context){

            @Override
            public void onRequestSuccess(JSONObject resp) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                String tmp = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code) );
                KwwDialog.Alert1Button.newInstance(mContext, tmp).show();
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(lst,"wedfairy/add_user_story");
    }

    /**
     * Same fields as addUserStory, with quan_id inserted right after the token, so the story goes
     * to a quan rather than the user.
     */
    @Override
    public void addQuanStory(final Context context,String quanId, String title,String content,String images, final IOperateCallBack operateCallBack){
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        lst.add(new BasicNameValuePair("quan_id", quanId));
        lst.add(new BasicNameValuePair("title", title));
        lst.add(new BasicNameValuePair("prologue", content));
        lst.add(new BasicNameValuePair("images", images));
        Request request = new Request(context){

            @Override
            public void onRequestSuccess(JSONObject resp) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                String tmp = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code) );
                KwwDialog.Alert1Button.newInstance(mContext, tmp).show();
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(lst,"wedfairy/add_quan_story");
    }

    /**
     * The story id is sent under the key "w_id"; success again yields onSucc(null).
     */
    @Override
    public void deleteUserStory(final Context context,String storyId, final IOperateCallBack operateCallBack){
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        lst.add(new BasicNameValuePair("w_id", storyId));
        Request request = new Request(context){

            @Override
            public void onRequestSuccess(JSONObject resp) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                String tmp = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code) );
                KwwDialog.Alert1Button.newInstance(mContext, tmp).show();
            }
        };
        // Delete calls show a deleting message instead of the loading one used elsewhere.
        request.showWaitingDialog("删除中...", false);
        request.request(lst,"wedfairy/delete_user_story");
    }

    /**
     * Sends quan_id before w_id, so the server can resolve the story within that quan; otherwise
     * it is identical to deleteUserStory.
     */
    @Override
    public void deleteQuanStory(final Context context,String quanId,String storyId, final IOperateCallBack operateCallBack){
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        lst.add(new BasicNameValuePair("quan_id", quanId));
        lst.add(new BasicNameValuePair("w_id", storyId));
        Request request = new Request(context){

            @Override
            public void onRequestSuccess(JSONObject resp) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                String tmp = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code) );
                KwwDialog.Alert1Button.newInstance(mContext, tmp).show();
            }
        };
        request.showWaitingDialog("删除中...", false);
        request.request(lst,"wedfairy/delete_quan_story");
    }
}
