/*
 * Updates, reloads and queries the current user's profile on the server and keeps local copies in
 * step. startUpdate either sends the profile JSON straight to the modify request, or, when a head
 * icon path is given, first gets upload tokens, uploads the image, writes the resulting URL into
 * that same JSON as icon, and then sends it. A successful modify refreshes Cache.USERINFO, drops
 * the cached icon bitmap, moves the local icon file to names matching the new URLs, updates the
 * user's LocalQuanMember row and posts CurrentUserInfoUpdateEvent. reloadUserInfo and
 * startTypeByUser are separate single requests that refresh cached data and report through the
 * same Callback.
 */
package com.renvefen.renvefen.obj;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.event.CurrentUserInfoUpdateEvent;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.ImageLoader;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;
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

public class KwwUserInfo {
    private Context mContext = null;
    /**
     * The profile JSON handed to startUpdate. The upload path adds icon to this same object before
     * sending, so the caller's object is changed.
     */
    private JSONObject m_userdata = null;
    public Callback mCallback = null;
    /**
     * The local icon file. afterModifySuccess moves it only when this path is non-empty, so a
     * plain profile edit leaves the files alone.
     */
    private String m_head_path = null;

    public KwwUserInfo (Context context, Callback callback) {
        this.mContext = context;
        mCallback = callback;
    }

    /**
     * A null or empty head_path skips the upload and goes straight to the modify request.
     */
    public void startUpdate(String head_path, JSONObject sb) {
        m_head_path = head_path;
        m_userdata = sb;
        if (!TextUtils.isEmpty(head_path)) {
            // upload head icon
            startUploadHeadIcon(head_path);

        } else {
            // modify user info
            startModifyUserInfo(m_userdata);
        }
    }

    private void startModifyUserInfo(JSONObject sb) {
        Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                afterModifySuccess(resp);
            }
            @Override
            public void onRequestFailure(JSONObject resp) {
                // Uses the server's desc when present, otherwise a message naming this request
                // object. onFailure always receives -1 as the result code.
                String err = "";
                try {
                    err = resp.getString("desc");
                } catch (JSONException e) {
                    err = "Failed in " + this;
                    e.printStackTrace();
                }
                if (mCallback != null) {
                    mCallback.onFailure(-1, err);
                }
            }
        };
        request.showWaitingDialog(R.string.process_waiting, false);
        request.request("modify_userinfo", sb);
    }

    /**
     * Expects svbody.userinfo, with icon and icon_big in it.
     */
    private void afterModifySuccess (JSONObject resp) {
        try {
            JSONObject jo = resp.getJSONObject("svbody");
            JSONObject data = jo.getJSONObject("userinfo");
            Cache.USERINFO.setData(data);
            // Drops the 100x100 cached bitmap for the icon URL the cache now holds, so the next
            // display loads it again.
            ImageLoader.removeBitmapFromMemCache(Cache.USERINFO.getIcon(),100,100);
            String icon = data.getString("icon");
            String icon_big = data.getString("icon_big");
            String icon_ori = data.optString("icon_ori", "");
            // The file is moved only when the server returned an icon and a local file was
            // uploaded in this update.
            if (!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(m_head_path)) {
                String cache_folder = Constant.getKwwSubFolder(mContext,"headicon");
                File oldFile = new File(m_head_path);
                String newname = AppFunc.url2filename(icon,"image");
                String newname_big = AppFunc.url2filename(icon_big,"image");
                File newFile = new File(cache_folder + File.separator + newname);
                File newFile_big = new File(cache_folder + File.separator + newname_big);
                oldFile.renameTo(newFile);
                Utility.copyFile(newFile,newFile_big);
            }

            // Keeps the member table's copy of the current user in step. If no row exists, nothing
            // is inserted.
            LocalQuanMember lqm = new LocalQuanMember(mContext);
            QuanMemberInfo qmi = lqm.getById(Cache.USERINFO.getId());
            if (qmi!=null) {
                qmi.setIcon(Cache.USERINFO.getIcon());
                qmi.setIconBig(Cache.USERINFO.getIconBig());
                lqm.update(qmi.getId(),qmi);
            }

            // The event is posted before onSuccess runs.
            EventBus.getDefault().post(new CurrentUserInfoUpdateEvent());

            if (mCallback!=null) {
                mCallback.onSuccess(resp);
            }
        } catch (JSONException e) {
            // A missing key skips the member update, the event and onSuccess. The toast adds this
            // object's string to the analysis error.
            e.printStackTrace();
            CustomToast.showToast(
                    mContext,
                    mContext.getResources().getString(R.string.exception_analyze) + " at " + this,
                    4000
            );
        }
    }

    /**
     * Same token-and-upload sequence as registration, but the result feeds the pending profile
     * JSON instead of a separate icon request.
     */
    private void startUploadHeadIcon(final String head_path) {
        ArrayList<HashMap<String,Object>> imgdats = new ArrayList<HashMap<String,Object>>();
        int[] wh = Utility.getBitmapWH(head_path);
        final String extname = Utility.getExtensionName2(head_path, "_", "jpg");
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
                    String tokens = jo.getString("tokens");
                    // With an empty token string the flow stops after a toast, and neither
                    // callback method is called.
                    if (TextUtils.isEmpty(tokens)) {
                        CustomToast.showToast(
                                mContext,
                                mContext.getResources().getString(R.string.exception_getuploadtoken_failed) + " " + this,
                                3000
                        );
                        return;
                    }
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
                            new String[]{head_path},
                            tokens.split(","),
                            null,
                            new String[]{"image"},
                            null
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, R.string.exception_reg_headicon_upload, 2500);
                }
            }
        };
        request.showWaitingDialog(mContext.getResources().getString(R.string.process_headicon_getuploadtoken), false);
        request.get_qiniu_uploadtokens(imgdats);
    }

    /**
     * Puts the first result's fileurl into m_userdata as icon and then sends the whole profile.
     * When m_userdata is null, nothing is sent.
     */
    private void afterUploadHeadIconOnQiniu(ArrayList<HashMap<String,Object>> dat) {
        String fileurl = (String)dat.get(0).get("fileurl");
        if (m_userdata != null) {
            try {
                m_userdata.put("icon", fileurl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startModifyUserInfo(m_userdata);
        }
    }

    /**
     * Fetches myinfo with no parameters and no waiting dialog. Failures go to Request's own
     * handlers, because only onRequestSuccess is overridden.
     */
    public void reloadUserInfo() {
        Request mRequest = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                try {
                    JSONObject svbody = resp.getJSONObject("svbody");
                    // Here svbody is itself the user info, whereas the modify response nests it
                    // under userinfo.
                    Cache.USERINFO.setData(svbody);
                    ImageLoader.removeBitmapFromMemCache(Cache.USERINFO.getIcon(),100,100);
                    if (mCallback != null) {
                        // Unlike afterModifySuccess, the callback runs before the event is posted.
                        mCallback.onSuccess(resp);
                    }
                    EventBus.getDefault().post(new CurrentUserInfoUpdateEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mRequest.request("myinfo",null);
    }

    /**
     * Sends the stored access token to user/type_by_user and caches the returned svbody in
     * Cache.TypeByUser.
     */
    public void startTypeByUser() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                JSONObject sbody = null;
                try {
                    sbody = resp.getJSONObject("svbody");
                    Cache.TypeByUser.set(sbody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when svbody was missing, in which case onSuccess receives null.
                if (mCallback != null) {
                    mCallback.onSuccess(sbody);
                }
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                String err = "";
                try {
                    err = resp.getString("desc");
                } catch (JSONException e) {
                    err = "Failed in " + this;
                    e.printStackTrace();
                }
                if (mCallback != null) {
                    mCallback.onFailure(-1, err);
                }
            }
        };
        request.showWaitingDialog(R.string.process_waiting, false);
        request.request(params, "user/type_by_user");
    }

    /**
     * onSuccess gets the full response from a modify or reload, but only svbody (or null) from
     * startTypeByUser.
     */
    public interface Callback {
        public void onSuccess(JSONObject object);
        public void onFailure(int result, String desc);
    }
}
