/*
 * Shows web pages in a fragment and links them to the native app. onCreateView turns on
 * JavaScript, DOM storage and the database, and appends a suffix to the user agent. It also
 * exposes a JavaScript bridge named "control", routes every navigation through
 * shouldOverrideUrlLoading, drives a progress bar and replaces page alert/confirm boxes with an
 * in-app dialog. The host should call setCallBack before the view is created so that onViewCreated
 * and the page-title callbacks reach it. loadUrl and postClose need the view to be created and the
 * fragment attached to an activity.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.renvefen.renvefen.obj.KwwWebViewClient;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.widget.CommenDialog;

import java.util.HashMap;

//加载默认的网页
public class NormalWebviewFragment extends Fragment{
    private View mView=null;
    private Context mContext=null;
    private CallBack mCallBack=null;
    private WebView mWebView=null;
    private ProgressBar mLoadProgress;
    /**
     * Reads only the "context" key and ignores every other entry. hm must not be null.
     */
    public void setData(HashMap<String,Object> hm)
    {
        if(hm.containsKey("context")){
            mContext=(Context)hm.get("context");
        }
    }

    /**
     * The field is read again at each event, so a callback set later still gets later page titles,
     * but it misses onViewCreated.
     */
    public void setCallBack(CallBack cb)
    {
        this.mCallBack=cb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView=inflater.inflate(R.layout.normalwebview_fragment, container, false);
        mLoadProgress=(ProgressBar)mView.findViewById(R.id.loadProgress);

        mWebView=(WebView)mView.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);//设置是否允许执行javascript
        // Page scripts can then call control.postShare(text, imageUrl), which runs the
        // @JavascriptInterface method of JsInteration.
        mWebView.addJavascriptInterface(new JsInteration(), "control");//绑定js接口函数
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportZoom(false);

        //设置浏览器的UserAgent
        String ua=mWebView.getSettings().getUserAgentString();
        // Pages and servers receive the default agent string followed by ";renvefen".
        mWebView.getSettings().setUserAgentString(ua+";renvefen");

        mWebView.getSettings().setBuiltInZoomControls(true);//显示缩放控件
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置缓存模式 -1为默认缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置是否打开dom和数据库
        mWebView.getSettings().setDomStorageEnabled(true);//设置适应Html5 的一些方法
        mWebView.getSettings().setDatabaseEnabled(true);

        //设置Web视图
        mWebView.setWebChromeClient(new MyWebChromeClient());

        mWebView.setWebViewClient(new KwwWebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load completes and passes the document title to the host.
                if(mCallBack!=null) mCallBack.onPageLoadSucc(view.getTitle());
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }


            // Because this returns true, the WebView never navigates on its own. tel: links open
            // through ACTION_VIEW, and http/https links are loaded again into this same view. Any
            // other scheme is dropped. One fixed URL also finishes the host activity, but the code
            // below still runs for it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //跳转到该地址时关闭窗口
                if(url.equals("http://story.wedfairy.com/dashboard/")){
                    getActivity().finish();
                }
                // The title reported here belongs to the page being left, because the new URL has
                // not loaded yet.
                if(mCallBack!=null) mCallBack.onPageLoadSucc(view.getTitle());
                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else {
                    // The isAdded check keeps getActivity() from being used after the fragment has
                    // been detached.
                    if(isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (url.startsWith("http:") || url.startsWith("https:")) {
                                    view.loadUrl(url);
                                }
                            }
                        });
                    }
                }
                return true;
            }
        });
        // The host receives the inflated root only after the WebView is fully set up.
        if(mCallBack!=null)mCallBack.onViewCreated(mView);
        return mView;
    }
    //返回显示界面的webview
    public WebView getWebView(){
        return mWebView;
    }

    /**
     * A null or empty URL is ignored. The load is posted to the UI thread, so callers on any
     * thread can use this method. The fragment must still be attached, and onCreateView must
     * already have run.
     */
    public void loadUrl(String url){
        if( !TextUtils.isEmpty(url))
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs the page's global JavaScript function onWebViewClose() so the page can respond to the
     * window closing.
     */
    public void postClose(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:onWebViewClose()");
            }
        });

    }

    /**
     * Implemented by the host to get the root view after creation and the page title after each
     * load or navigation.
     */
    public interface CallBack{
        public void onViewCreated(View view);
        public void onPageLoadSucc(String title);
    }
    public class JsInteration
    {
        /**
         * Bridge calls arrive on a WebView worker thread, not the main thread, so the share UI is
         * posted to the UI thread before it is shown.
         */
        @JavascriptInterface
        public void postShare(String contentText,String imgUrl)
        {
            final KwwShareSDK kss=KwwShareSDK.getInstance();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    kss.showShare(getActivity(),contentText,imgUrl);
                }
            });
        }
    };

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again if it was hidden, so the next
            // page load brings the bar back.
            if (newProgress == 100) {
                mLoadProgress.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (mLoadProgress.getVisibility() == View.GONE) {
                    mLoadProgress.setVisibility(View.VISIBLE);
                }
                mLoadProgress.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);

        }

        //当拦截到window.alert方法后回调，要调用result.confirm()或者result.cancel()，否则页面会失去响应

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            //弹出提示框
            new CommenDialog(getActivity()).builder().setTitle("提示")
                    .setMessage(message)
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
                    .setOnBtnClickListener(new CommenDialog.onBtnClick() {
                        @Override
                        public void submit(String content) {

                        }

                        @Override
                        public void confirm() {
                            result.confirm();
                        }

                        @Override
                        public void cancel() {
                            result.cancel();
                        }
                    })
                    .show();
            // Returning true tells the WebView that this dialog handles the alert. The page stays
            // blocked until the dialog buttons call result.confirm() or result.cancel().
            return true;
        }
        //当拦截到window.confirm方法后回调，要调用result.confirm()或者result.cancel()，否则页面会失去响应
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Mirrors the alert dialog. The confirm button makes the page's confirm() return true,
            // and cancel makes it return false.
            new CommenDialog(getActivity()).builder()
                    .setTitle("提示")
                    .setMessage(message)
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
                    .setOnBtnClickListener(new CommenDialog.onBtnClick() {
                        @Override
                        public void submit(String content) {

                        }

                        @Override
                        public void confirm() {
                            result.confirm();
                        }

                        @Override
                        public void cancel() {
                            result.cancel();
                        }
                    })
                    .show();
            return true;
        }
    }
}
