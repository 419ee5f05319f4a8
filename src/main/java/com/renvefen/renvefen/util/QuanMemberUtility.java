/*
 * Wraps quan member operations for one context and quan id: a local member list read on a worker
 * thread, and server requests to list, remove and add members, transfer the master, add assistants
 * and change the user's own nickname. Each operation pairs a callback setter with a start method
 * that builds a Request carrying access_token plus its own parameters; the request's success hook
 * hands the JSON reply to a private handler. The write handlers act only when result is 200,
 * calling the callback first and then posting an EventBus event. Two static helpers open the
 * member-select and nickname screens.
 */
package com.renvefen.renvefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.contact.QuanMemberSelectActivity;
import com.renvefen.renvefen.activity.contact.QuanMyNicknameModifyActivity;
import com.renvefen.renvefen.event.QuanAssistantSetEvent;
import com.renvefen.renvefen.event.QuanMasterTransEvent;
import com.renvefen.renvefen.event.QuanMemberAddEvent;
import com.renvefen.renvefen.event.QuanMemberRemoveEvent;
import com.renvefen.renvefen.event.QuanMyNicknameModifyEvent;
import com.renvefen.renvefen.fragment.contact.QuanMembersListFragment;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanMemberUtility {

    /**
     * Used for the progress dialog, resources, the local database, network checks, requests and
     * toasts.
     */
    private Context mContext;
    /**
     * Read only by the local list query and the nickname change; the other server calls take the
     * quan id as a parameter instead.
     */
    private String mQuanId="";

    public QuanMemberUtility(Context context, String quan_id){
        mContext = context;
        mQuanId = quan_id;
    }

    //---------------------------------------------------------------------
    //
    // 获取本地福圈成员列表
    //
    //---------------------------------------------------------------------
    private QuanMemberLocalListCallBack mQuanMemberLocalListCallBack;
    /**
     * The callback field is read when the message is handled, so it must be set before the worker
     * thread finishes; a null callback drops the list.
     */
    public void setQuanMemberLocalListCallBack(QuanMemberLocalListCallBack callback) {
        mQuanMemberLocalListCallBack = callback;
    }
    /**
     * Built with the no-argument Handler constructor, it binds to the Looper of the thread that
     * creates this object, so onList runs there rather than on the worker thread.
     */
    private Handler mHandlerLocalList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The worker thread always puts the list returned by getList into msg.obj, so this
            // cast matches what is sent.
            ArrayList<QuanMemberInfo> quans = (ArrayList<QuanMemberInfo>) msg.obj;
            if (mQuanMemberLocalListCallBack != null) {
                mQuanMemberLocalListCallBack.onList(quans);
            }
        }
    };
    private Thread m_thread_locallist;
    /**
     * The progress dialog is created on every call but shown only when showdialog is true; it is
     * dismissed by the worker once the message is sent.
     */
    public void startGetLocalQuanMemberList(Boolean showdialog){

        // show a progress dialog
        final KwwDialog.Progress pg = KwwDialog.Progress.newInstance(mContext, 0, null, mContext.getResources().getString(R.string.progress_waiting), 0, null);
        pg.setCanceledOnTouchOutside(false);
        if (showdialog) {
            pg.show();
        }

        // Each call creates and starts its own worker thread; the latest Thread object is kept.
        {
            m_thread_locallist = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The filter is built by putting mQuanId inside single quotes in the where
                    // text, so only rows of this quan are read.
                    ArrayList<QuanMemberInfo> qmbs = LocalQuanMember.newInstance(mContext).getList(
                            0, 0, null, null, "quan_id='" + mQuanId + "'"
                    );
                    // sendToTarget delivers the list to mHandlerLocalList, which moves the
                    // callback off the worker thread.
                    Message msg = mHandlerLocalList.obtainMessage();
                    msg.obj = qmbs;
                    msg.sendToTarget();
                    pg.dismiss();
                    return;
                }
            });
            m_thread_locallist.start();
        }
        return;
    }

    //---------------------------------------------------------------------
    //
    // 异步获取服务端的福圈成员列表
    //
    //---------------------------------------------------------------------

    private QuanMemberListCallBack mQuanMemberListCallBack;
    public void setQuanMemberListCallBack(QuanMemberListCallBack callback) {
        mQuanMemberListCallBack = callback;
    }

    /**
     * Unlike the write operations, this sends without checking the network first; the quan_id
     * argument, not mQuanId, decides which list is fetched.
     */
    public void startGetRemoteQuanMemberList(String quan_id, Boolean showdialog){

        // send an async request

        Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                afterGetQuanMemberListSuccess(resp);
            }
        };

        if (showdialog) {
            // show a progress dialog
            request.showWaitingDialog(R.string.progress_syncing_quanmemberlist, false);
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("quan_id", quan_id));
        request.request(params,"quanmember/get_list");
    }

    /**
     * Reads svbody.items; an empty array still calls onList with an empty list, while a missing
     * svbody or items throws JSONException, which is printed and skips the callback.
     */
    private void afterGetQuanMemberListSuccess(JSONObject jsonObject) {
        JSONArray jsonArray;
        try {
            jsonArray = jsonObject.getJSONObject("svbody").getJSONArray("items");
            ArrayList<QuanMemberInfo> QuanMembers = new ArrayList<>();
            int count = jsonArray.length();
            if (count > 0) {
                // Each element is filled by QuanMemberInfo.setDataByJSONObect, and the list keeps
                // server order.
                for (int i = 0; i < count; i++) {
                    JSONObject msgObject = (JSONObject) jsonArray.opt(i);
                    QuanMemberInfo userinfo = new QuanMemberInfo();
                    userinfo.setDataByJSONObect(msgObject);
                    QuanMembers.add(userinfo);
                }
            }

            if (mQuanMemberListCallBack != null) {
                mQuanMemberListCallBack.onList(QuanMembers);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------
    //
    // 从福圈中删除成员
    //
    //---------------------------------------------------------------------

    private QuanMemberRemoveCallBack mQuanMemberRemoveCallBack;

    public void setQuanMemberRemoveCallBack(QuanMemberRemoveCallBack callback) {
        mQuanMemberRemoveCallBack = callback;
    }

    /**
     * When no network is available nothing is sent and neither the callback nor the event fires.
     * The ids travel under the key "uid".
     */
    public void startQuanMemberRemove(String quan_id, String uids, Boolean showdialog) {
        if(Utility.isNetworkAvaliable(mContext))
        {
            // send an async request
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject ret) {
                    afterQuanMemberRemoveSuccess(ret);
                }
            };

            if (showdialog) {
                // show a progress dialog
                request.showWaitingDialog(R.string.process_waiting, false);
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            params.add(new BasicNameValuePair("quan_id", quan_id));
            params.add(new BasicNameValuePair("uid", uids));

            request.request(params, "quanmember/delete");
        }
    }

    /**
     * Both result and desc must be present or the JSONException path shows a toast; a result other
     * than 200 ends silently.
     */
    private void afterQuanMemberRemoveSuccess(JSONObject jsonObject) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            if (result == 200) { //操作成功

                if (mQuanMemberRemoveCallBack != null) {
                    mQuanMemberRemoveCallBack.onSuccess(desc);
                }

                // 发送广播
                QuanMemberRemoveEvent event = new QuanMemberRemoveEvent();
                // Posted after the callback returns, so the caller's own callback always runs
                // before EventBus subscribers see the removal.
                EventBus.getDefault().post(event);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterQuanMemberRemoveSuccess" + mContext.getResources().getString(R.string.exception_jsonobject), 5000);
        }
    }

    //---------------------------------------------------------------------
    //
    // 将成员加入福圈（增加成员）
    //
    //---------------------------------------------------------------------

    private QuanMemberAddCallBack mQuanMemberAddCallBack;

    public void setQuanMemberAddCallBack(QuanMemberAddCallBack callback) {
        mQuanMemberAddCallBack = callback;
    }

    /**
     * The ids go under the key "uids", and quan_id is captured by the anonymous Request so the
     * event can name the quan.
     */
    public void startQuanMemberAdd(String quan_id, String uids, Boolean showdialog) {
        if(Utility.isNetworkAvaliable(mContext))
        {
            // send an async request
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject ret) {
                    afterQuanMemberAddSuccess(ret, quan_id);
                }
            };

            if (showdialog) {
                // show a progress dialog
                request.showWaitingDialog(R.string.process_waiting, false);
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            params.add(new BasicNameValuePair("quan_id", quan_id));
            params.add(new BasicNameValuePair("uids", uids));

            request.request(params, "quanmember/add");
        }
    }

    /**
     * On result 200 the callback gets desc, then a QuanMemberAddEvent carrying the quan id is
     * posted; on any other result nothing happens.
     */
    private void afterQuanMemberAddSuccess(JSONObject jsonObject, String quan_id) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            if (result == 200) { //操作成功

                if (mQuanMemberAddCallBack != null) {
                    mQuanMemberAddCallBack.onSuccess(desc);
                }

                // 发送广播
                QuanMemberAddEvent event = new QuanMemberAddEvent();
                event.setM_quan_id(quan_id);
                EventBus.getDefault().post(event);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterQuanMemberAddSuccess" + mContext.getResources().getString(R.string.exception_jsonobject), 5000);
        }
    }

    //-----------------------------------------------------------------
    //
    // 福圈转让
    //
    //-----------------------------------------------------------------
    private QuanMasterTransCallBack mQuanMasterTransCallBack;

    public void setQuanMasterTransCallBack(QuanMasterTransCallBack callback) {
        mQuanMasterTransCallBack = callback;
    }

    /**
     * This endpoint takes the quan under "id" and the new master under "to_uid", not "quan_id" and
     * "uid".
     */
    public void startQuanMasterTrans(String quan_id, String uid, Boolean showdialog){
        if(Utility.isNetworkAvaliable(mContext))
        {
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject resp) {
                    afterQuanMasterTransSuccess(resp, quan_id, uid);
                }
            };

            if (showdialog) {
                request.showWaitingDialog(R.string.process_waiting, false);
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            params.add(new BasicNameValuePair("id", quan_id));
            params.add(new BasicNameValuePair("to_uid", uid));
            request.request(params, "quan/master_trans");
        }
    }

    /**
     * Unlike the other write handlers, a JSON error here is only printed, with no toast.
     */
    private void afterQuanMasterTransSuccess(JSONObject jsonObject, String quan_id, String uid) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            if (result == 200) {
                if (mQuanMasterTransCallBack != null) {
                    mQuanMasterTransCallBack.onSuccess(desc);
                }

                // 发送广播
                QuanMasterTransEvent event = new QuanMasterTransEvent();
                // The event carries the quan id and the new master's uid, taken from the arguments
                // of the request.
                event.setM_quan_id(quan_id);
                event.setM_id_cur(uid);
                event.setM_id_pre("服务端应该返回相应数据");
                EventBus.getDefault().post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------
    //
    // 设置福圈助理
    //
    //-----------------------------------------------------------------
    private QuanAssistantSetCallBack mQuanAssistantSetCallBack;

    public void setQuanAssistantSetCallBack(QuanAssistantSetCallBack callback) {
        mQuanAssistantSetCallBack = callback;
    }

    /**
     * The ids are joined with commas before sending, so ["7","9"] becomes "7,9" and an empty list
     * sends an empty string.
     */
    public void startQuanAssistantSet(final String quan_id, final ArrayList<String> uidy, Boolean showdialog){
        if(Utility.isNetworkAvaliable(mContext))
        {
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject resp) {
                    afterQuanAssistantSetSuccess(resp, quan_id, uidy);
                }
            };

            if (showdialog) {
                request.showWaitingDialog(R.string.process_waiting, false);
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            params.add(new BasicNameValuePair("id", quan_id));
            params.add(new BasicNameValuePair("uids", TextUtils.join(",", uidy)));
            request.request(params, "quan/assistant_add");
        }
    }

    /**
     * On result 200 the callback gets desc, then an event carrying the quan id and the same uidy
     * list object is posted.
     */
    private void afterQuanAssistantSetSuccess(JSONObject jsonObject, String quan_id, ArrayList<String> uidy) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            if (result == 200) {
                if (mQuanAssistantSetCallBack != null) {
                    mQuanAssistantSetCallBack.onSuccess(desc);
                }

                // 发送广播
                QuanAssistantSetEvent event = new QuanAssistantSetEvent();
                event.setM_quan_id(quan_id);
                event.setIdyAdd(uidy);
                EventBus.getDefault().post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterQuanAssistantSetSuccess" + mContext.getResources().getString(R.string.exception_jsonobject), 5000);
        }
    }

    //---------------------------------------------------------------------------------
    //
    // 用户设置自己的福圈昵称
    //
    //---------------------------------------------------------------------------------

    private MyNicknameModifyCallBack mMyNicknameModifyCallBack;

    public void setMyNicknameModifyCallBack(MyNicknameModifyCallBack callback) {
        mMyNicknameModifyCallBack = callback;
    }

    /**
     * The quan comes from mQuanId set in the constructor, so this object must be built with the
     * quan whose nickname is changed.
     */
    public void startMyNicknameModify(final String nickname, Boolean showdialog){
        if(Utility.isNetworkAvaliable(mContext))
        {
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject resp) {
                    afterMyNicknameModifySuccess(resp, nickname);
                }
            };

            if (showdialog) {
                request.showWaitingDialog(R.string.process_waiting, false);
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
            params.add(new BasicNameValuePair("quan_id", mQuanId));
            params.add(new BasicNameValuePair("nickname", nickname));
            request.request(params, "quanmember/nickname_modify");
        }
    }

    private void afterMyNicknameModifySuccess(JSONObject jsonObject, String nickname) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            // The event reports mQuanId and the nickname sent, so subscribers can update their
            // copy without fetching again.
            if (result == 200) {
                if (mMyNicknameModifyCallBack != null) {
                    mMyNicknameModifyCallBack.onSuccess(desc);
                }

                // 发送广播
                QuanMyNicknameModifyEvent event = new QuanMyNicknameModifyEvent();
                event.setM_quan_id(mQuanId);
                event.setM_nickname(nickname);
                EventBus.getDefault().post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterMyNicknameModifySuccess" + mContext.getResources().getString(R.string.exception_jsonobject), 5000);
        }
    }

    //---------------------------------------------------------------------------------
    //
    // 一些 uti 方法
    //
    //---------------------------------------------------------------------------------
    // 调用者可以为 Activity，也可以为 Fragment
    // 调用者的 startActivityForResult 需要一个 int 类型的 request_code，处理 onActivityResult 的代码可以用这个 code 做区分
    public static void showQuanMemberSelect(Context mContext, Fragment mFragment, String quan_id, String defaultIds, Boolean single_mode, int request_code, String page_title, int style, Boolean section_header_show) {
        // The extras keys are quan_id, defaultIds and page_title, plus three
        // QuanMembersListFragment keys for single-choice mode, UI style and section headers.
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", quan_id);
        bundle.putString("defaultIds", defaultIds);
        bundle.putString("page_title", page_title);
        bundle.putBoolean(QuanMembersListFragment.CHECK_MODE_SINGLE, single_mode);
        bundle.putInt(QuanMembersListFragment.PARAM_UI_STYLE, style);
        bundle.putBoolean(QuanMembersListFragment.PARAM_SECTIONHEADER_SHOW, section_header_show);
        Intent intent = new Intent(mContext, QuanMemberSelectActivity.class);
        intent.putExtras(bundle);
        // With a fragment the result goes to that fragment's onActivityResult; without one
        // mContext is cast to Activity, so a non-Activity context throws ClassCastException.
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, request_code);
        }else {
            ((Activity)mContext).startActivityForResult(intent, request_code);
        }
    }

    /**
     * Opens the nickname screen with quan_id, nickname and page_title extras, and uses
     * startActivity, so no result is returned to the caller.
     */
    public static void showMyNickNameModify(Context mContext, Fragment mFragment, String quan_id, String nickname, String page_title) {
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", quan_id);
        bundle.putString("nickname", nickname);
        bundle.putString("page_title", page_title);
        Intent intent = new Intent(mContext, QuanMyNicknameModifyActivity.class);
        intent.putExtras(bundle);
        if (mFragment != null) {
            mFragment.startActivity(intent);
        }else {
            ((Activity)mContext).startActivity(intent);
        }
    }

    //---------------------------------------------------------------------------------
    //
    // 回调接口
    //
    //---------------------------------------------------------------------------------

    public interface QuanMemberLocalListCallBack {
        /**
         * Receives the rows read from the local database, on the thread that created this object.
         */
        void onList(ArrayList<QuanMemberInfo> quan_member);
    }

    /**
     * Receives the parsed server list, including an empty list when items is empty.
     */
    public interface QuanMemberListCallBack {
        void onList(ArrayList<QuanMemberInfo> quan_member);
    }

    public interface QuanMemberRemoveCallBack {
        /**
         * Gets the server's desc text and runs only when result is 200, before the removal event
         * is posted.
         */
        void onSuccess(String desc);
    }

    // 这个回调可以不用
    public interface QuanMemberAddCallBack {
        void onSuccess(String desc);
    }

    public interface QuanMasterTransCallBack {
        void onSuccess(String desc);
    }

    public interface QuanAssistantSetCallBack {
        void onSuccess(String desc);
    }

    public interface MyNicknameModifyCallBack {
        /**
         * Runs before QuanMyNicknameModifyEvent is posted, with the server's desc text.
         */
        void onSuccess(String desc);
    }

}
