/*
 * Runs account registration and the follow-up steps that depend on it. startReg posts the
 * registration form. On success, afterRegSuccess stores the returned user info and access token in
 * Cache.USERINFO, in Constant, and in two SharedPreferences files, then looks for a saved head
 * icon file. If that file exists, the chain continues through an upload-token request, the file
 * upload, a user/modify request and a local move of the icon into the headicon cache folder. If it
 * does not exist, the flow ends at once. The icon branches finish with Callback.onLoginSuccess
 * whether or not the icon step works, so a failed upload does not hold back the login.
 */
package com.renvefen.renvefen.obj;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.util.qiniu.QiniuUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class KwwRegister {
    /**
     * Used for the requests, dialogs, toasts and preference files throughout the chain.
     */
    private Context mContext = null;
    /**
     * Set by afterRegSuccess to the local head icon path, and later read by afterUpdateHeadIcon to
     * find the file to rename, so it must be set before the upload chain starts.
     */
    public String mHeadPath = null;
    /**
     * Called when the flow is over, with or without a head icon.
     */
    public Callback mCallback = null;

    /**
     * startReg captures phone and role so afterRegSuccess can write them to the LOCAL_USRPWD
     * preferences once the server accepts the registration.
     */
    private String mUserMobile;
    private int mUserRole;
    private String mUserPassword;

    /**
     * Optional. While it is null, a registration failure is shown in a one-button alert instead.
     */
    private FailureCallback mFailureCallback = null;

    public KwwRegister (Context context,
                        Callback callback) {
        this.mContext = context;
        mCallback = callback;
    }

    /**
     * The field is read when the failure response arrives, so setting it any time before then
     * takes effect.
     */
    public void setFailureCallback(FailureCallback callback) {
        mFailureCallback = callback;
    }

    /**
     * The phone, password and role arguments are not added to params here; they are only kept for
     * local storage after success. The caller must therefore put every field user/reg needs into
     * params itself.
     */
    public void startReg(String phone, String password, int role, List<NameValuePair> params) {
        mUserMobile = phone;
        mUserPassword = password;
        mUserRole = role;

        Request request = new Request(mContext) {
            public void onRequestSuccess(JSONObject resp) {
                afterRegSuccess(resp);
            }
            public void onRequestFailure(JSONObject resp) {
                try {
                    // If the failure body has no desc string, getString throws. The catch then
                    // shows a JSON error toast, and neither the alert nor mFailureCallback is
                    // used.
                    String errdesc = resp.getString("desc");
                    if (mFailureCallback == null)
                        KwwDialog.Alert1Button.newInstance(
                                mContext,
                                errdesc
                        ).show();
                    else {
                        mFailureCallback.onRegFailure(resp, errdesc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, R.string.exception_jsonobject, 2000);
                }
            }
        };
        request.showWaitingDialog(R.string.process_regdo, false);
        request.request("reg_do", params, "user/reg");
    }

    /**
     * Expects svbody to contain token.access_token and userinfo. If either key is missing, a
     * JSONException shows a toast and returns without calling mCallback.
     */
    private void afterRegSuccess(JSONObject resp) {
        try {
            final JSONObject sbody = resp.getJSONObject("svbody");
            final String accessToken = sbody.getJSONObject("token").getString("access_token");

            Cache.USERINFO.setData(sbody.getJSONObject("userinfo"));
            // Flags the session as just registered and installs the token that
            // updateHeadIconToServer later reads back through Constant.getAuth.
            Constant.setIsRegistJust(true);
            Constant.setAuth(accessToken);

            // Mode 0 is Context.MODE_PRIVATE. The role is stored as a string (role 2 becomes "2"),
            // and name and icon default to "" when the server leaves them out.
            SharedPreferences sp = mContext.getSharedPreferences("LOCAL_USRPWD", 0);
            SharedPreferences.Editor spEd = sp.edit();
            spEd.putString("phone", mUserMobile);
            spEd.putString("role", String.valueOf(mUserRole));
            spEd.putString("myName", sbody.getJSONObject("userinfo").optString("name", ""));
            spEd.putString("myIcon", sbody.getJSONObject("userinfo").optString("icon", ""));
            spEd.commit();

            // A second preference file also keeps the token under auth, and logout=false records
            // that a session is active.
            SharedPreferences sharedata = mContext.getSharedPreferences("data", 0);
            SharedPreferences.Editor sharedataEditor = sharedata.edit();
            sharedataEditor.putString("auth", accessToken);
            sharedataEditor.putBoolean("logout", false);
            sharedataEditor.commit();

            // A head icon chosen before registering is expected at this fixed local path. Its
            // presence alone decides whether the upload chain runs.
            mHeadPath = AppFunc.headiconPath("head_jpg");
            File _file = new File(mHeadPath);
            if (_file.exists()) {
                qiniuGetUploadTokens(mHeadPath);
            } else {
                mCallback.onLoginSuccess();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, R.string.exception_analyze, 2000);
        }
    }

    /**
     * Describes the single image to the server (width, height, extension and the headicon prefix)
     * to get upload tokens, then uploads the file with them.
     */
    private void qiniuGetUploadTokens(final String headPath) {
        ArrayList<HashMap<String,Object>> imgdats = new ArrayList<HashMap<String,Object>>();
        // Index 0 is taken as the width and index 1 as the height.
        int[] wh = Utility.getBitmapWH(headPath);
        final String extname = Utility.getExtensionName2(headPath, "_", "jpg");
        HashMap<String, Object> imgdat = new HashMap<String, Object>();
        imgdat.put("file_type","image");
        imgdat.put("width", wh[0]);
        imgdat.put("height", wh[1]);
        imgdat.put("extname", extname);
        imgdat.put("prefixname", "headicon");
        imgdats.add(imgdat);
        Request request =  new Request(mContext) {
            public void onRequestSuccess(JSONObject resp) {
                try {
                    JSONObject jo = resp.getJSONObject("svbody");
                    // tokens is a comma-separated string; split yields one token per file, and
                    // only one file is uploaded here.
                    String tokens = jo.getString("tokens");
                    // With no token, the upload is skipped and registration is still reported as
                    // done.
                    if (TextUtils.isEmpty(tokens)) {
                        CustomToast.showToast(mContext, R.string.exception_getuploadtoken_failed,2000);
                        mCallback.onLoginSuccess();
                        return;
                    }
                    // uploadComplete receives the uploader itself, whose result list holds each
                    // uploaded file's URL under fileurl.
                    QiniuUpload qiniuUpload = new QiniuUpload(mContext) {
                        public void uploadComplete (QiniuUpload instance) {
                            ArrayList<HashMap<String,Object>> dt = instance.getResultData();
                            afterUploadHeadIconOnQiniu(dt);
                        }
                    };
                    qiniuUpload.setMessage("上传头像...");
                    qiniuUpload.setDialogStyle(ProgressDialog.STYLE_SPINNER);
                    qiniuUpload.setCancelable(true);
                    qiniuUpload.startUploadFiles(
                            new String[]{headPath},
                            tokens.split(","),
                            null,
                            new String[]{"image"},
                            null
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, R.string.exception_reg_headicon_upload, 2500);
                    mCallback.onLoginSuccess();
                }
            }

            // The base class handles the failure first; the flow then ends without an icon.
            public void onRequestFailure(JSONObject resp) {
                super.onRequestFailure(resp);
                mCallback.onLoginSuccess();
            }

            public void onRequestError(int error_code) {
                super.onRequestError(error_code);
                mCallback.onLoginSuccess();
            }
        };
        request.showWaitingDialog(mContext.getResources().getString(R.string.process_headicon_getuploadtoken), false);
        request.get_qiniu_uploadtokens(imgdats);
    }

    /**
     * An empty result list means nothing was uploaded, so the flow ends after a toast. Otherwise
     * the first entry's fileurl becomes the new icon.
     */
    private void afterUploadHeadIconOnQiniu(ArrayList<HashMap<String,Object>> dat) {
        DebugLog.d("tangqifa", "------------------------dat.size()-----------" + dat.size());
        if (dat.size()==0) {
            CustomToast.showToast(mContext, R.string.exception_reg_headicon_upload,2500);
            mCallback.onLoginSuccess();
        } else {
            String fileurl = (String)dat.get(0).get("fileurl");
            // Only icon is sent. The null icon_big and icon_ori arguments are not added to the
            // request.
            updateHeadIconToServer(fileurl, null, null);
        }

    }

    /**
     * Posts access_token and icon to user/modify. Success moves on to the local file move; failure
     * or error only shows a toast and ends the flow.
     */
    private void updateHeadIconToServer(final String icon, final String icon_big, final String icon_ori) {
        Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                afterUpdateHeadIcon(resp);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                CustomToast.showToast(mContext, R.string.exception_reg_headicon_upload, 2500);
                mCallback.onLoginSuccess();
            }

            public void onRequestError(int error_code) {
                CustomToast.showToast(mContext, R.string.exception_reg_headicon_upload, 2500);
                mCallback.onLoginSuccess();
            }
        };
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("icon", icon));
        request.showWaitingDialog(R.string.process_waiting, false);
        request.request(params, "user/modify");
    }

    /**
     * Replaces the cached user info with the modify response. It then renames the uploaded local
     * file to the name derived from the returned icon URL, and copies it under the name derived
     * from icon_big, so both URLs have a file in the headicon folder.
     */
    private void afterUpdateHeadIcon(JSONObject resp) {
        try {
            JSONObject svbody = resp.getJSONObject("svbody");
            Cache.USERINFO.setData(svbody);
            String icon = svbody.getString("icon");
            String icon_big = svbody.getString("icon_big");
            String icon_ori = svbody.optString("icon_ori", "");
            String cache_folder = Constant.getKwwSubFolder(mContext,"headicon");
            File oldFile = new File(mHeadPath);
            String newname = AppFunc.url2filename(icon,"image");
            String newname_big = AppFunc.url2filename(icon_big,"image");
            File newFile = new File(cache_folder + File.separator + newname);
            File newFile_big = new File(cache_folder + File.separator + newname_big);
            oldFile.renameTo(newFile);
            Utility.copyFile(newFile,newFile_big);
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, R.string.exception_jsonobject, 2000);
        }
        // Outside the try block, so the flow ends even when the response could not be parsed.
        mCallback.onLoginSuccess();
    }

    public interface Callback {
        public void onLoginSuccess();
    }

    /**
     * Receives the raw failure response together with its desc text.
     */
    public interface FailureCallback {
        public void onRegFailure(JSONObject resp, String message);
    }
}
