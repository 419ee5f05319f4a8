/*
 * Sends baby list, add, edit and delete requests to babyparent paths. Each method fills a
 * NameValuePair list and builds an anonymous Request whose three handlers turn the reply into
 * callback calls. It then shows a waiting dialog and calls request with the list and the path. The
 * methods differ in what onSucc receives: the items text, null, or for deleteBaby the whole
 * response object. addBaby and deleteBaby only show dialogs on a server failure or HTTP error,
 * while getBabyList and editBaby also call onFail or onError.
 */
package com.renvefen.renvefen.daoimpl;

import android.content.Context;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IBabyDao;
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

/**
 * Baby requests to the babyparent endpoints. Every request carries access_token first; server
 * failures and HTTP errors are shown as dialogs, and reach the callback only where a method says so.
 */
public class IBabyDaoImpl implements IBabyDao {

    /**
     * Passes the items field of svbody to onSucc as raw JSON text; the caller parses it. After
     * its dialog, a server failure reaches onFail with the desc and an HTTP error onError.
     */
    @Override
    public void getBabyList(final Context context, final IOperateCallBack operateCallBack) {
        List<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("access_token", Constant.getAuth()));

        // The handlers read mContext for dialogs, a field of Request since this class declares
        // none, but they use the captured context parameter for resource strings.
        Request request = new Request(context) {

            @Override
            public void onRequestSuccess(final JSONObject resp) {
                // getJSONObject and getString throw when svbody or items is missing, which lands
                // in the catch below. Because the try also wraps onSucc, an exception thrown
                // inside the caller's onSucc is reported through onFail as well.
                try {
                    JSONObject body = resp.getJSONObject("svbody");
                    String babys = body.getString("items");
                    operateCallBack.onSucc(babys);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Missing or malformed fields give the caller a fixed parse-failure message
                    // rather than the exception text.
                    operateCallBack.onFail("数据解析异常");
                }
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                // getString throws when desc is absent, which only skips the dialog. optString
                // then yields an empty string, so a reply without desc shows nothing and calls
                // onFail with "".
                try {
                    KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc"));
                    d.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                operateCallBack.onFail(resp.optString("desc"));
            }

            @Override
            public void onRequestError(int statusCode) {
                // Every literal {ERROR_CODE} in the resource text becomes the decimal status, so a
                // 404 reply puts "404" there. Text without the placeholder is shown unchanged.
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(statusCode));
                KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, msg);
                d.show();
                operateCallBack.onError(msg);
            }

        };
        // The waiting dialog is started before request is called; its text and the false flag are
        // passed straight to Request.
        request.showWaitingDialog("加载中...", false);
        request.request(ps, "babyparent/get_list_by_parent");
    }

    /**
     * Each field is sent only when its argument is non-null, so null leaves the field out of the
     * request while an empty string still sends it. onSucc gets null. Server failures and HTTP
     * errors only show a dialog and never reach the callback.
     */
    @Override
    public void addBaby(Context context,String nm,String gd,String bd,String zd,String cs,String pv,String ct,String dt,String ac,String hbs,String algc,String rel,final IOperateCallBack operateCallBack) {
        List<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // Fields are appended in this fixed order after access_token. For example, nm "A", gd
        // null, rel "m" and every other argument null send only access_token, name and relation.
        if(nm!=null){
            ps.add(new BasicNameValuePair("name",nm));
        }
        if(gd!=null){
            ps.add(new BasicNameValuePair("gender",gd));
        }
        if(bd!=null){
            ps.add(new BasicNameValuePair("birthday",bd));
        }
        if(zd!=null){
            ps.add(new BasicNameValuePair("zodiac",zd));
        }
        if(cs!=null){
            ps.add(new BasicNameValuePair("constellation",cs));
        }
        if(pv!=null){
            ps.add(new BasicNameValuePair("province",pv));
        }
        if(ct!=null){
            ps.add(new BasicNameValuePair("city",ct));
        }
        if(dt!=null){
            ps.add(new BasicNameValuePair("district",dt));
        }
        if(ac!=null){
            ps.add(new BasicNameValuePair("area_code",ac));
        }
        if(hbs!=null){
            ps.add(new BasicNameValuePair("hobbies",hbs));
        }
        if(algc!=null){
            ps.add(new BasicNameValuePair("allergic",algc));
        }
        if(rel!=null){
            ps.add(new BasicNameValuePair("relation",rel));
        }

        Request request = new Request(context) {

            @Override
            public void onRequestSuccess(final JSONObject resp) {
                // The reply body is ignored, so success carries no data to the caller.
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
        request.showWaitingDialog("创建中...", false);
        request.request(ps, "babyparent/add_baby");
    }

    /**
     * Edits the baby named by id with the same optional fields as addBaby; onSucc receives null.
     * After its dialog, a server failure reaches onFail with the desc and an HTTP error onError.
     */
    @Override
    public void editBaby(Context context,String id,String nm,String gd,String bd,String zd,String cs,String pv,String ct,String dt,String ac,String hbs,String algc,String rel,final IOperateCallBack operateCallBack) {
        List<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // Unlike the optional fields, baby_id is added whether or not id is null, and it always
        // comes right after access_token.
        ps.add(new BasicNameValuePair("baby_id",id));
        if(nm!=null){
            ps.add(new BasicNameValuePair("name",nm));
        }
        if(gd!=null){
            ps.add(new BasicNameValuePair("gender",gd));
        }
        if(bd!=null){
            ps.add(new BasicNameValuePair("birthday",bd));
        }
        if(zd!=null){
            ps.add(new BasicNameValuePair("zodiac",zd));
        }
        if(cs!=null){
            ps.add(new BasicNameValuePair("constellation",cs));
        }
        if(pv!=null){
            ps.add(new BasicNameValuePair("province",pv));
        }
        if(ct!=null){
            ps.add(new BasicNameValuePair("city",ct));
        }
        if(dt!=null){
            ps.add(new BasicNameValuePair("district",dt));
        }
        if(ac!=null){
            ps.add(new BasicNameValuePair("area_code",ac));
        }
        if(hbs!=null){
            ps.add(new BasicNameValuePair("hobbies",hbs));
        }
        if(algc!=null){
            ps.add(new BasicNameValuePair("allergic",algc));
        }
        if(rel!=null){
            ps.add(new BasicNameValuePair("relation",rel));
        }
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
                operateCallBack.onFail(resp.optString("desc"));
            }

            @Override
            public void onRequestError(int statusCode) {
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(statusCode));
                KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, msg);
                d.show();
                operateCallBack.onError(msg);
            }

        };
        request.showWaitingDialog("加载中...", false);
        request.request(ps, "babyparent/modify_baby");
    }


    /**
     * Sends only access_token and baby_id. Server failures and HTTP errors stop at the dialog, so
     * the callback never hears of them.
     */
    @Override
    public void deleteBaby(Context context, String babyId, final IOperateCallBack operateCallBack) {
        List<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        // babyId is added as given, with no null check.
        ps.add(new BasicNameValuePair("baby_id",babyId));
        Request request = new Request(context) {

            @Override
            public void onRequestSuccess(final JSONObject resp) {
                // Passes resp itself rather than its svbody, so the caller must read whatever
                // fields it needs from the full reply.
                operateCallBack.onSucc(resp);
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
        request.showWaitingDialog("正在删除...", false);
        request.request(ps, "babyparent/delete_baby");
    }
}
