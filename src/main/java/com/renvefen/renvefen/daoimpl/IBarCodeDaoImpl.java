/*
 * Posts a result string as qr_code, along with access_token, to scanqrcode/get_scan_info and hands
 * the reply's svbody object to the callback. The exchange is wrapped in an anonymous Request that
 * shows a waiting dialog first. Only success and a parse failure reach the callback.
 */
package com.renvefen.renvefen.daoimpl;

import android.app.Activity;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IBarCodeDao;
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

public class IBarCodeDaoImpl implements IBarCodeDao {

    @Override
    public void handleResult(Activity activity, String result, final IOperateCallBack callBack) {
        List<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        ps.add(new BasicNameValuePair("qr_code",result));
        Request request = new Request(activity) {

            @Override
            public void onRequestSuccess(final JSONObject resp) {
                try {
                    // A reply without svbody throws here and becomes onFail with the fixed parse
                    // message. An exception thrown by onSucc itself is caught the same way.
                    JSONObject body = resp.getJSONObject("svbody");
                    callBack.onSucc(body);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFail("数据解析异常");
                }
            }

            // Server failures and HTTP errors only show a dialog. The callback is not called for
            // them, so a caller waiting on it gets no answer.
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
                // The message comes from the activity's resources with {ERROR_CODE} replaced by
                // the status, for example "500".
                String msg = activity.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(statusCode));
                KwwDialog.Alert1Button d = KwwDialog.Alert1Button.newInstance(mContext, msg);
                d.show();
            }

        };
        request.showWaitingDialog("请稍候...", false);
        request.request(ps, "scanqrcode/get_scan_info");
    }
}
