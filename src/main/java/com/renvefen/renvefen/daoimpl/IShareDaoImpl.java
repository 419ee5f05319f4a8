/*
 * Implements sharing in two ways: analyseWebPage fetches a page with Jsoup on a background thread
 * and builds a WebPageBean preview holding the url, title, one chosen image and the body text,
 * while shareResouces and shareUrl post share forms with the access token to server endpoints
 * through Request. The preview image is chosen by host: two hosts get their own attribute and
 * filter rules, and any other page uses its first img only when checkURL receives HTTP 200 for it.
 * Every outcome reaches the caller through IOperateCallBack, and both share calls report success
 * with null.
 */
package com.renvefen.renvefen.daoimpl;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IShareDao;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.model.WebPageBean;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IShareDaoImpl implements IShareDao{

    /**
     * 分析链接返回的html标签内容，提取想要的内容信息
     * @param url
     * @param operateCallBack
     */
    @Override
    public void analyseWebPage(final String url, final IOperateCallBack operateCallBack) {

        // Runs off the UI thread because Jsoup.connect and checkURL both do blocking network I/O;
        // the result is delivered in onPostExecute.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {

                // Stays null only when an IOException is thrown, which onPostExecute turns into
                // onFail; once the page is fetched a bean is returned even when no image was
                // found.
                WebPageBean webPageBean = null;

                try {

                    // 4000 ms is the timeout Jsoup applies to the page request.
                    Document doc = Jsoup.connect(url).timeout(4000).get();

                    webPageBean = new WebPageBean();
                    webPageBean.setUrl(url);

                    String title = doc.title();
                    webPageBean.setTitle(title);

                    String baseUrl = doc.baseUri();

                    URL new_url_url = new URL(url);

                    new_url_url.getHost();

                    // The host is matched as a substring of the document's base URI rather than of
                    // the url argument.
                    int index = baseUrl.indexOf("mp.weixin.qq.com"); //获取微信分享页

                    boolean isWexin = (index != -1);

                    if (isWexin) {
                        // First host rule: each img's data-src is read, falling back to src when
                        // empty, and the first address containing mmbiz. whose data-type is not
                        // gif becomes the image; if none qualify, setImage is never called.
                        Elements imgs = doc.select("img");

                        for (int i = 0; i < imgs.size(); i++) {

                            String cimgurl = imgs.get(i).attr("data-src");

                            String data_type = imgs.get(i).attr("data-type");

                            if (TextUtils.isEmpty(cimgurl)) {
                                cimgurl = imgs.get(i).attr("src");
                            }
                            if (cimgurl.indexOf("mmbiz.") != -1 && !data_type.equals("gif")) {
                                webPageBean.setImage(cimgurl);
                                break;
                            }
                        }
                    } else if(baseUrl.indexOf("3g.163.com") != -1) {
                        // Second host rule: data-echo falls back to src, addresses containing
                        // 126.net or .gif are skipped, and the first other one is used, even an
                        // empty string when an img has neither attribute.
                        Elements imgs = doc.select("img");

                        for (int i = 0; i < imgs.size(); i++) {

                            String cimgurl = imgs.get(i).attr("data-echo");

                            if (TextUtils.isEmpty(cimgurl)) {
                                cimgurl = imgs.get(i).attr("src");
                            }

                            if (cimgurl.indexOf("126.net") != -1 || cimgurl.indexOf(".gif") != -1){
                                continue;
                            } else {
                                webPageBean.setImage(cimgurl);
                                break;
                            }
                        }
                    } else {
                        // Any other host: only the first img is considered, and it is kept only if
                        // checkURL gets a 200 and its address has no .gif; otherwise, or when the
                        // page has no img, the image is set to an empty string.
                        String imgurl = "";
                        Element img = doc.select("img").first();
                        if (img != null) {
                            imgurl = img.attr("src");
                            if (imgurl.startsWith("//")) {
                                imgurl = imgurl.replace("//", "");
                            }
                            // A relative src such as img/a.png fails URL parsing inside checkURL,
                            // so it is dropped as well.
                            if (!checkURL(imgurl) || imgurl.indexOf(".gif") != -1) {
                                imgurl = "";
                            }
                            webPageBean.setImage(imgurl);
                        } else {
                            webPageBean.setImage(imgurl);
                        }
                    }
                    // The body's full visible text is passed to setBrief as is.
                    String text = doc.body().text();
                    webPageBean.setBrief(text);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return webPageBean;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // null here means the page could not be fetched or parsed, since a fetched page
                // always yields a bean.
                if(o == null){
                    operateCallBack.onFail("网页解析失败");
                }else{
                    operateCallBack.onSucc(o);
                }
            }
        };

        asyncTask.execute(url);
    }

    /**
     * 判断图片地址是否有效
     * @param strUrl
     * @return
     */
    public boolean checkURL(String strUrl){
        // Starts false so any IOException, including an address that fails to parse, yields false;
        // only a response code of exactly 200 counts, so e.g. 404 or 500 gives false. It opens a
        // blocking connection, so it must run off the UI thread as analyseWebPage does.
        boolean isValid = false;
        HttpURLConnection conn = null;
        URL url = null;
        try {
            url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() != 200) {
                isValid = false;
            } else {
                isValid = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * 分享各种资源
     * @param context
     * @param quanId
     * @param type  分享类型
     * @param isVideo 是否是视频
     * @param text 描述文本
     * @param pic  图片地址
     * @param pic_big 大图地址
     * @param position 位置描述
     * @param longtitude 经度
     * @param latitude 纬度
     * @param fromTopicId 来源
     * @param operateCallBack
     */
    @Override
    public void shareResouces(Context context, String quanId, int type, int isVideo, String text, String pic, String pic_big, String position, String longtitude, String latitude, String fromTopicId, final IOperateCallBack operateCallBack) {
        // Every argument is sent as given, from_topic_id included even when empty; the int
        // arguments type and isVideo become decimal strings, e.g. 2 is sent as "2".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("quan_ids", quanId));
        params.add(new BasicNameValuePair("type", type + ""));
        params.add(new BasicNameValuePair("is_video", isVideo + ""));
        params.add(new BasicNameValuePair("text", text));
        params.add(new BasicNameValuePair("pic", pic));
        params.add(new BasicNameValuePair("pic_big", pic_big));
        params.add(new BasicNameValuePair("position", position));
        params.add(new BasicNameValuePair("longitude", longtitude));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("from_topic_id", fromTopicId));

        Request request = new Request(context){
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    // The response body is ignored; success always reports null.
                    operateCallBack.onSucc(null);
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
                // Fills the {ERROR_CODE} placeholder of msg_request_error with the code, shows it
                // in an alert and passes it to onFail.
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                operateCallBack.onFail(msg);
            }
        };

        request.showWaitingDialog("加载中...",false);
        request.request(params, "topic/resource_share");
    }

    @Override
    public void shareUrl(Context context, String quanId, int type, String text, String imageUrl, String shareTitle, String shareUrl, int share_type, String position, String longtitude, String latitude, String fromTopicId, final IOperateCallBack operateCallBack) {
        // Builds a link share for topic/url_share: the link, its title and its image go as
        // share_url, share_title and image_url, with share_type sent as a decimal string.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        params.add(new BasicNameValuePair("quan_ids", quanId));
        params.add(new BasicNameValuePair("type", type + ""));
        params.add(new BasicNameValuePair("text", text));
        params.add(new BasicNameValuePair("image_url", imageUrl));
        params.add(new BasicNameValuePair("share_title", shareTitle));
        params.add(new BasicNameValuePair("share_url", shareUrl));
        params.add(new BasicNameValuePair("share_type", share_type + ""));
        params.add(new BasicNameValuePair("position", position));
        params.add(new BasicNameValuePair("longitude", longtitude));
        params.add(new BasicNameValuePair("latitude", latitude));
        // Unlike shareResouces, from_topic_id is left out entirely when it is null or empty, as
        // TextUtils.isEmpty covers both.
        if (!TextUtils.isEmpty(fromTopicId)){
            params.add(new BasicNameValuePair("from_topic_id", fromTopicId));
        }

        Request request = new Request(context){
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    // The response body is ignored; success always reports null.
                    operateCallBack.onSucc(null);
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
                // Same error handling as the resource share: the filled msg_request_error text is
                // shown and sent to onFail.
                String msg = context.getResources().getString(R.string.msg_request_error).replace("{ERROR_CODE}", String.valueOf(error_code));
                KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                operateCallBack.onFail(msg);
            }
        };

        request.showWaitingDialog("加载中...",false);
        request.request(params, "topic/url_share");
    }
}
