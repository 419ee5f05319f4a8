/*
 * Implements the quan data operations by posting form parameters, always including the current
 * access token, to server endpoints through anonymous Request subclasses and reporting each
 * outcome to an IOperateCallBack. Member lists take two paths: getLocalQuanMemeber reads stored
 * rows on a background thread and falls back to getServerQuanMemeber when none exist, and the
 * server fetch replaces the stored rows for that quan before reporting success. The
 * mLocalQuanMember field is shared by both paths and each creates it anew before use, so
 * refreshLocalMemeberData depends on one of them having run first. The remaining methods hand back
 * the svbody string, its items field, the whole response, or null.
 */
package com.renvefen.renvefen.daoimpl;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IQuanDaoImpl implements IQuanDao{

    /**
     * 本地成员对象
     */
    private LocalQuanMember mLocalQuanMember;

    /**
     * Posts access_token and quan_id to quanmember/get_list behind a waiting dialog, parses
     * svbody.items with fastjson into QuanMemberInfo objects, writes them to the local store for
     * this quan, and only then passes the parsed list to onSucc.
     */
    @Override
    public void getServerQuanMemeber(final Context context, final String quanId,final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("quan_id",quanId));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    String items = jsonObject.getJSONObject("svbody").getString("items");
                    // Built here because refreshLocalMemeberData writes through this field;
                    // without it a direct server call would find the field unset when the local
                    // path has never run.
                    mLocalQuanMember = new LocalQuanMember(context);
                    List<QuanMemberInfo> contactInfosList = JSON.parseArray(items, QuanMemberInfo.class);

                    // A missing svbody or items key, a fastjson parse failure or a store error all
                    // land in the catch below, so the caller gets onFail with the parse-error text
                    // instead of onSucc; an exception thrown from the caller's own onSucc is
                    // caught the same way and is followed by onFail.
                    refreshLocalMemeberData(quanId, contactInfosList);

                    operateCallBack.onSucc(contactInfosList);

                } catch (Exception e) {
                    e.printStackTrace();
                    operateCallBack.onFail("数据解析异常");
                }
            }

            @Override
            public void onRequestFailure(JSONObject jsonObject) {
                try {
                    // The server's desc text goes to the caller and is also shown in a one-button
                    // alert; if desc is absent, getString throws before onFail runs, so the caller
                    // gets no callback at all.
                    operateCallBack.onFail(jsonObject.getString("desc"));
                    KwwDialog.Alert1Button.newInstance(mContext, jsonObject.getString("desc")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int error_code) {
                // Fills the {ERROR_CODE} placeholder of the msg_request_error resource with the
                // numeric code, e.g. 500 replaces the placeholder with "500"; the same text is
                // shown in an alert and passed to onFail, not onError.
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                operateCallBack.onFail(msg);
            }
        };
        // The dialog is set up before request starts the call, so it covers the whole round trip.
        request.showWaitingDialog("加载中...",false);
        request.request(params, "quanmember/get_list");
    }

    /**
     * Reads this quan's stored members off the UI thread and, when there are none, defers to the
     * server fetch, so the caller gets exactly one result callback from either the store or the
     * network.
     */
    @Override
    public void getLocalQuanMemeber(final Context context, final String quanId, final IOperateCallBack operateCallBack) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created in onPreExecute on the calling thread so it exists before doInBackground
                // queries through it.
                mLocalQuanMember = new LocalQuanMember(context);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // 单引号转义，防止拼接SQL被注入
                ArrayList quanMemberInfoList = mLocalQuanMember.getList(0, 0, null, null, "quan_id='" + String.valueOf(objects[0]).replace("'", "''") + "'");
                // The returned list becomes the argument of onPostExecute.
                return quanMemberInfoList;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                ArrayList members = (ArrayList) o;
                // Zero stored rows triggers the server fetch, whose callbacks are forwarded
                // unchanged; a quan whose server list is empty stores no rows, so every later
                // local read for it goes to the server again.
                if(members.size() == 0) {
                    getServerQuanMemeber(context, quanId, new IOperateCallBack() {
                        @Override
                        public void onSucc(Object model) {
                            operateCallBack.onSucc(model);
                        }

                        @Override
                        public void onFail(String msg) {
                            operateCallBack.onFail(msg);
                        }

                        @Override
                        public void onError(String msg) {
                            operateCallBack.onError(msg);
                        }
                    });
                } else {
                    // The stored rows are passed as the raw ArrayList from getList, while the
                    // server path passes the fastjson-parsed List<QuanMemberInfo>.
                    operateCallBack.onSucc(o);
                }
            }
        };
        // quanId arrives in doInBackground as objects[0].
        asyncTask.execute(quanId);
    }

    /**
     * Sends only the access token to getnew/index, shows no waiting dialog, and returns svbody as
     * a string; unlike the other calls in this class, a request error goes to onError carrying
     * just the numeric code as text, e.g. "404", with no alert.
     */
    @Override
    public void getQuanNew(Context context,final IOperateCallBack operateCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));

        Request request = new Request(context){

            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    String svb = jsonObject.getString("svbody");
                    operateCallBack.onSucc(svb);
                }catch(Exception e ){
                    e.printStackTrace();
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
                operateCallBack.onError(""+error_code);
            }
        };
        request.request(params, "getnew/index");
    }

    /**
     * Same request shape as getChildClassList but against quan/quan_child_list, and the whole
     * svbody string is returned instead of its items field.
     */
    @Override
    public void getChildClassListWithoutCount(final Context context, String id, final IOperateCallBack operateCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("quan_id", id));

        Request request = new Request(context){
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    String items = jsonObject.getString("svbody");
                    operateCallBack.onSucc(items);
                } catch (Exception e) {
                    e.printStackTrace();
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
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                operateCallBack.onFail(msg);
            }
        };

        request.showWaitingDialog("加载中...",false);
        request.request(params, "quan/quan_child_list");
    }

    /**
     * Posts to quan/quan_child_list_with_count and returns svbody.items as an unparsed JSON
     * string, leaving parsing to the caller.
     */
    @Override
    public void getChildClassList(final Context context,String id, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("quan_id", id));
        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    String items = jsonObject.getJSONObject("svbody").getString("items");
                    operateCallBack.onSucc(items);
                } catch (Exception e) {
                    e.printStackTrace();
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
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                operateCallBack.onFail(msg);
            }
        };
        request.showWaitingDialog("加载中...",false);
        request.request(params, "quan/quan_child_list_with_count");
    }

    /**
     * Fetches info for a quan id from quan/quan_qrcode_scan_info and returns svbody as a string
     * for the caller to parse.
     */
    @Override
    public void getScanQuanInfo(final Context context,String quan_id, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("quan_id", quan_id));
        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    String svb = jsonObject.getString("svbody");
                    operateCallBack.onSucc(svb);
                } catch (Exception e) {
                    e.printStackTrace();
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
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                operateCallBack.onFail(msg);
            }
        };
        request.showWaitingDialog("加载中...",false);
        request.request(params, "quan/quan_qrcode_scan_info");
    }

    @Override
    public void applyToQuan(final Context context,String quan_id, final IOperateCallBack operateCallBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // The quan id travels under the b_invite key with type fixed to "1" on invite/add.
        params.add(new BasicNameValuePair("b_invite", quan_id));
        params.add(new BasicNameValuePair("type", "1"));

        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                // The response body is ignored; success always reports null.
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
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                operateCallBack.onFail(msg);
            }
        };

        request.showWaitingDialog("请稍候...",false);
        request.request(params, "invite/add");
    }

    /**
     * Sends the quan id and the status string as given to quan/set_manage_speak; onSucc receives
     * the whole response object, not just svbody.
     */
    @Override
    public void setParentDisturb(Context context,String quanId,String status,final IOperateCallBack operateCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("quan_id",quanId));
        params.add(new BasicNameValuePair("status", status));
        Request request = new Request(context) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                operateCallBack.onSucc(jsonObject);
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
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                operateCallBack.onFail(msg);
            }
        };
        request.showWaitingDialog("设置中...",false);
        request.request(params, "quan/set_manage_speak");
    }

    /**
     * 刷新本地成员数据
     * @param data
     */
    public void refreshLocalMemeberData(String quanId, List<QuanMemberInfo> data){
        // The server items are copied into a new list and each is stamped with quanId here; addAll
        // copies references, so setQuan_id also changes the objects the caller later receives in
        // onSucc. An empty list still runs the delete below, clearing this quan's stored members.
        ArrayList<QuanMemberInfo> datas = new ArrayList<>() ;
        datas.addAll(data);
        for (QuanMemberInfo member : datas) member.setQuan_id(quanId);
        // This quan's rows are deleted before batchAdd, so the fetched list replaces what was
        // stored for it instead of being added to it; other quans' members stay.
        mLocalQuanMember.deleteByQuanId(quanId);
        mLocalQuanMember.batchAdd(datas);
    }
}
