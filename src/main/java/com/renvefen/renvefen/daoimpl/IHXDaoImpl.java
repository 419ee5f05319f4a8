/*
 * Sends the server calls behind the chat features of the com.easemob SDK. Each method builds an
 * access_token parameter list, posts it through an anonymous Request subclass to a "huanxin/..."
 * or "user/..." endpoint, and reports back through IOperateCallBack. loginHx works in two steps:
 * it first gets chat credentials from the server, then logs in through HxUtil.DoHXLogin and starts
 * ChatReceiver listening once that login succeeds. Its failures post OnHxInitError on the default
 * EventBus unless isFromLogin is true. Most other methods pass the raw response to onSucc and show
 * either the server's "desc" or a formatted error code in a dialog, while getHxDisturb stores the
 * returned status in Cache.USERINFO instead.
 */
package com.renvefen.renvefen.daoimpl;

import android.app.Activity;
import android.content.Context;

import com.easemob.EMCallBack;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IHXDao;
import com.renvefen.renvefen.event.OnHxInitError;
import com.renvefen.renvefen.huanxin.utils.HxUtil;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.receiver.ChatReceiver;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IHXDaoImpl implements IHXDao{

    @Override
    public void loginHx(final Activity context, final boolean isFromLogin, final IOperateCallBack operateCallBack) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                // Both start as null and stay null if svbody or either key is missing from the
                // response.
                String hx_uid = null;
                String hx_pwd = null;

                try {
                    JSONObject svbody = resp.getJSONObject("svbody");

                    hx_uid = svbody.getString("uid");
                    hx_pwd = svbody.getString("password");
                } catch (Exception e) {
                    e.printStackTrace();

                    // Errors are announced through EventBus only when the call does not come from
                    // the login flow; in either case the caller's onSucc is not called from this
                    // catch.
                    if(!isFromLogin) {
                        EventBus.getDefault().post(new OnHxInitError());
                    }
                }

                // The SDK login starts from inside the success handler, so it runs only after the
                // server has answered.
                HxUtil.DoHXLogin(context,hx_uid, hx_pwd, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // The chat listener is registered before onSucc, so it is already active
                        // when the caller carries on.
                        ChatReceiver.listenToChat(context);
                        operateCallBack.onSucc(null);
                    }

                    @Override
                    public void onError(int i, String s) {
                        // The SDK's error code and message are not passed on; the only signal is
                        // the event, and only when isFromLogin is false.
                        if(!isFromLogin) {
                            EventBus.getDefault().post(new OnHxInitError());
                        }
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }
                });
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                if(!isFromLogin) {
                    EventBus.getDefault().post(new OnHxInitError());
                }
            }

            @Override
            public void onRequestError(int error_code) {
                if(!isFromLogin) {
                    EventBus.getDefault().post(new OnHxInitError());
                }
            }
        };

        // During the login flow no waiting dialog is shown, but the request is still sent.
        if(!isFromLogin) {
            request.showWaitingDialog("聊天服务处理中...", false);
        }
        request.request(pairs, "huanxin/get_huanxin_uinfo");

    }

    @Override
    public void groupSwitch(final Context context, String quanId, String type, final IOperateCallBack operateCallBack) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // Concatenating with "" means a null quanId is sent as the text "null".
        pairs.add(new BasicNameValuePair("quan_id", "" + quanId));
        pairs.add(new BasicNameValuePair("type", type));

        Request request = new Request(context){
            @Override
            public void onRequestSuccess (JSONObject resp){
                operateCallBack.onSucc(resp);
            }

            @Override
            public void onRequestFailure (JSONObject resp){
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code){
                // The resource lookup and the dialog display are both inside the try block, so any
                // exception they throw is printed rather than thrown on.
                try {
                    String msg = context.getResources().getString(R.string.msg_request_error);
                    msg = msg.replace("{ERROR_CODE}", String.valueOf(error_code));
                    KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(pairs, "huanxin/qun_on_off");
    }

    @Override
    public void getGroupInfoByQuanId(final Context context, String quanId, final IOperateCallBack operateCallBack) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // Looks the group up by circle id, where getGroupInfoByHXId sends the SDK's group id under
        // the key "groupid".
        pairs.add(new BasicNameValuePair("quan_id", "" + quanId));

        Request request = new Request(context){
            @Override
            public void onRequestSuccess (JSONObject resp){
                operateCallBack.onSucc(resp);
            }

            @Override
            public void onRequestFailure (JSONObject resp){
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code){
                try {
                    String msg = context.getResources().getString(R.string.msg_request_error);
                    msg = msg.replace("{ERROR_CODE}", String.valueOf(error_code));
                    KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(pairs, "huanxin/get_qun_info");
    }

    @Override
    public void getGroupInfoByHXId(final Context context, String hxGroupId, final IOperateCallBack operateCallBack) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // Sends the chat SDK group id under the key "groupid", instead of a circle id.
        pairs.add(new BasicNameValuePair("groupid", "" + hxGroupId));

        Request request = new Request(context){
            @Override
            public void onRequestSuccess (JSONObject resp){
                operateCallBack.onSucc(resp);
            }

            @Override
            public void onRequestFailure (JSONObject resp){
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code){
                try {
                    String msg = context.getResources().getString(R.string.msg_request_error);
                    msg = msg.replace("{ERROR_CODE}", String.valueOf(error_code));
                    KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(pairs, "huanxin/get_qun_bygroupid");
    }

    @Override
    public void getHxGroupRelations(final Context context, final IOperateCallBack operateCallBack) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));

        Request request = new Request(context){
            @Override
            public void onRequestSuccess (JSONObject resp){
                operateCallBack.onSucc(resp);
            }

            @Override
            public void onRequestFailure (JSONObject resp){
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code){
                try {
                    String msg = context.getResources().getString(R.string.msg_request_error);
                    msg = msg.replace("{ERROR_CODE}", String.valueOf(error_code));
                    KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(pairs, "huanxin/get_quan_qun_relations_byuid");
    }

    @Override
    public void setHxDisturb(final Context context, String disturb, final IOperateCallBack operateCallBack) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // The disturb value is sent exactly as given; no check is made on it here.
        pairs.add(new BasicNameValuePair("disturb", disturb));

        Request request = new Request(context){
            @Override
            public void onRequestSuccess (JSONObject resp){
                operateCallBack.onSucc(resp);
            }

            @Override
            public void onRequestFailure (JSONObject resp){
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code){
                try {
                    String msg = context.getResources().getString(R.string.msg_request_error);
                    msg = msg.replace("{ERROR_CODE}", String.valueOf(error_code));
                    KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        request.showWaitingDialog("设置中...", false);
        request.request(pairs, "huanxin/set_all_disturb");
    }

    @Override
    public void getHxDisturb(final Context context, final IOperateCallBack operateCallBack) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));

        Request request = new Request(context){
            @Override
            public void onRequestSuccess (JSONObject resp){
                String status = null;
                try {
                    // A missing svbody or status is caught and printed, which leaves status null.
                    status = resp.getJSONObject("svbody").getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The value is written into the shared cache even when it is null, and then onSucc
                // gets null rather than the value.
                Cache.USERINFO.setWhole_disturb(status);

                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure (JSONObject resp){
                try {
                    KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code){
            }
        };
        // Unlike the other calls here, no waiting dialog is shown before this request.
        request.request(pairs, "user/get_disturb");
    }
}
