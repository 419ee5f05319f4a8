/*
 * Sends account requests for the signed-in user: changing the password, do-not-disturb status,
 * profile fields, role and phone number, reading the current profile, and logging out. Every
 * method starts its pairs with the access token from Constant.getAuth(), subclasses Request inline
 * and calls request() with a fixed endpoint path. Most methods show a waiting dialog and, on a
 * failure or error, both alert the user and call onFail. getCurrentUserInfo also stores the
 * profile in Cache.USERINFO and may post an EventBus event, and userExit ignores every outcome.
 */
package com.renvefen.renvefen.daoimpl;

import android.content.Context;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IUserDao;
import com.renvefen.renvefen.event.OnBabyChaged;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.obj.KwwDialog;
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

public class IUserDaoImpl implements IUserDao {

    private static final String TAG = IUserDaoImpl.class.getSimpleName();

    @Override
    public void modifyPassword(final Context context, String oldpwd, String newpwd, final IOperateCallBack operateCallBack) {

        // Pairs are added in a fixed order with the token first; context is final because the
        // anonymous Request below reads its resources in onRequestError.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // The current password goes as password and the new one as new_password; on success the
        // whole response object reaches onSucc, not just svbody.
        params.add(new BasicNameValuePair("password", oldpwd));
        params.add(new BasicNameValuePair("new_password", newpwd));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                operateCallBack.onSucc(jsonObject);
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    // onFail is called before the alert; if "desc" is absent, getString throws
                    // first, so the caller hears nothing and no alert appears.
                    operateCallBack.onFail(jsonObject.getString("desc"));
                    KwwDialog.Alert1Button.newInstance(mContext, jsonObject.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                // The msg_request_error template has {ERROR_CODE} replaced by the code (503 puts
                // "503" in its place), and the same text is both shown and passed to onFail.
                String error_msg = context.getResources().getString(R.string.msg_request_error);
                error_msg = error_msg.replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, error_msg).show();
                operateCallBack.onFail(error_msg);
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(params, "user/modify_pwd");
    }

    @Override
    public void setDisturb(final Context context, String status, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // status is sent as given, and on success the full response goes to onSucc.
        params.add(new BasicNameValuePair("status", status));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                operateCallBack.onSucc(jsonObject);
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    // Failures are handled as in modifyPassword: onFail receives "desc", then the
                    // same text appears in an alert.
                    operateCallBack.onFail(jsonObject.getString("desc"));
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
                operateCallBack.onFail(error_msg);
            }
        };
        request.showWaitingDialog("设置中...", false);
        request.request(params, "user/set_disturb");
    }

    @Override
    public void modifyUserInfo(final Context context, String name, String sex, String birthday, String province, String city, String district, String area_code, final String icon, String kindergarten, String baby_class, String job_title, final String baby_name, String baby_relation, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // Only non-null arguments become pairs, so a caller can send just the fields it changes;
        // an empty string is not null and is still sent.
        if (name != null)
            params.add(new BasicNameValuePair("name", name));
        if (sex != null)
            params.add(new BasicNameValuePair("gender", sex));
        if (birthday != null)
            params.add(new BasicNameValuePair("birthday", birthday));
        if (province != null)
            params.add(new BasicNameValuePair("province", province));
        if (city != null)
            params.add(new BasicNameValuePair("city", city));
        if (district != null)
            params.add(new BasicNameValuePair("district", district));
        if (area_code != null)
            params.add(new BasicNameValuePair("area_code", area_code));
        if (icon != null)
            params.add(new BasicNameValuePair("icon", icon));
        if (kindergarten != null)
            params.add(new BasicNameValuePair("kindergarten", kindergarten));
        // baby_class is sent under the key class.
        if (baby_class != null)
            params.add(new BasicNameValuePair("class", baby_class));
        if (job_title != null)
            params.add(new BasicNameValuePair("job_title", job_title));
        if (baby_name != null)
            params.add(new BasicNameValuePair("baby_name", baby_name));
        if (baby_relation != null)
            params.add(new BasicNameValuePair("baby_relation", baby_relation));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    // Only the svbody object is passed on; if it is missing or not an object,
                    // getJSONObject throws and the caller gets onFail with a fixed parse-error
                    // message.
                    JSONObject _svbody = jsonObject.getJSONObject("svbody");
                    operateCallBack.onSucc(_svbody);
                } catch (Exception e) {
                    e.printStackTrace();
                    // onSucc sits inside the try, so an exception thrown by the caller's own
                    // onSucc also lands here and is followed by onFail.
                    operateCallBack.onFail("数据解析异常");
                }
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    operateCallBack.onFail(jsonObject.getString("desc"));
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
                operateCallBack.onFail(error_msg);
            }
        };
        request.showWaitingDialog("修改中...", false);
        request.request(params, "user/modify");
    }

    @Override
    public void modifyRole(final Context context, String role, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("role", role));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                // A role change reports success with null, so callers get no data back.
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    operateCallBack.onFail(jsonObject.getString("desc"));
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
                operateCallBack.onFail(error_msg);
            }
        };
        request.showWaitingDialog("修改中...", false);
        request.request(params, "user/modify_role");
    }

    @Override
    public void getCurrentUserInfo(final Context context, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the token is sent, and no waiting dialog is shown for this read.
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    JSONObject _svbody = jsonObject.getJSONObject("svbody");
                    // The cache is filled before the check and before onSucc, so both run against
                    // this response.
                    Cache.USERINFO.setData(_svbody);

                    // user has neither a baby nor a role yet
                    if(Cache.USERINFO.getHasBaby()==0 && Cache.USERINFO.getRole()==0)
                        EventBus.getDefault().post(new OnBabyChaged(0));

                    // If the event was posted, the post happens before the caller's onSucc is
                    // called.
                    operateCallBack.onSucc(_svbody);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from parsing, the cache, EventBus or the caller's own onSucc
                    // ends here in onFail.
                    operateCallBack.onFail("数据解析异常");
                }
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    // Server failures still alert and call onFail as elsewhere, but the
                    // request-error handler below takes a different path.
                    operateCallBack.onFail(jsonObject.getString("desc"));
                    KwwDialog.Alert1Button.newInstance(mContext, jsonObject.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                // A request error shows no alert and goes to onError instead of onFail, with the
                // code turned into text, so 500 becomes "500".
                operateCallBack.onError(error_code+"");
            }
        };
        request.request(params, "user/myinfo");
    }

    @Override
    public void getModifyPhoneVerifyCode(final Context context, String mobile, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // The number is sent as phone_number, the same key modifyPhone uses together with the
        // checkcode and password.
        params.add(new BasicNameValuePair("phone_number", mobile));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                // Success carries no data: onSucc gets null once the server accepts the request.
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    operateCallBack.onFail(jsonObject.getString("desc"));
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
                operateCallBack.onFail(error_msg);
            }
        };
        request.showWaitingDialog("加载中...", false);
        request.request(params, "user/modify_mobile_checkcode_sms");
    }

    @Override
    public void modifyPhone(final Context context, String mobile, String verify_code, String pwd, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("phone_number", mobile));
        // The verification code goes as checkcode and the account password as password; success
        // reports null.
        params.add(new BasicNameValuePair("checkcode", verify_code));
        params.add(new BasicNameValuePair("password", pwd));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                operateCallBack.onSucc(null);
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    operateCallBack.onFail(jsonObject.getString("desc"));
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
                operateCallBack.onFail(error_msg);
            }
        };
        request.showWaitingDialog("修改中...", false);
        request.request(params, "user/modify_mobile");
    }

    @Override
    public void userExit(Context context, IOperateCallBack operateCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // Besides the token, the client id from Constant.getClientID() is sent.
        params.add(new BasicNameValuePair("clientid", Constant.getClientID()));

        // All three callbacks are empty and operateCallBack is never called, so the caller gets no
        // notice of the outcome; no waiting dialog is shown either.
        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
            }
            @Override
            public void onRequestFailure(JSONObject jsonObject) {
            }
            @Override
            public void onRequestError(int error_code) {
            }
        };
        request.request(params, "user/logout");
    }
}
