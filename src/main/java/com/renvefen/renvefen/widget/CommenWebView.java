/*
 * An activity that shows a web page inside a NormalWebviewFragment, with a CommenTitleBarFragment
 * above it, and takes all its settings from Intent extras. onCreate runs initTitle, initView and
 * initData in that order. The page-load callback set up in initData writes into the title bar made
 * in initTitle, and initData needs the mBody container that initView looks up. The left title
 * button and the back key share one rule: step back through the WebView history, or finish when
 * there is no earlier page. The right button starts a KwwShareSDK share whose content depends on
 * the isFromWwz and shareTopic extras.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renvefen.renvefen.NormalWebviewFragment;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.model.KwwShareBean;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;

import java.util.HashMap;

public class CommenWebView extends BaseFragmentActivity implements TitleBarClickListener{
    private CommenTitleBarFragment mTitleBar;
    private Context mContext;
    private FrameLayout mBody;

    /**
     * Starts empty, so the title bar has no text until onPageLoadSucc sets one.
     */
    private String title="";
    private String url;

	/**
	 * These flags are read once in initTitle. They decide whether the title bar gets a
	 * right-button label and which share branch onrightbtnclick takes.
	 */
	private boolean isFromWwz = false;
	private String wwzName = null;
	private boolean isFromTopic = false;

	private DynamicBean dynamicBean;

    private LinearLayout mTop;
    private NormalWebviewFragment mNwvFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commen_webview);
        mContext=CommenWebView.this;
        // The order matters: mTitleBar must exist before the page-load callback calls setTitle,
        // and mBody must be found before initData uses its id.
        initTitle();
        initView();
        initData();
    }
    public void initTitle() {
    	isFromWwz = getIntent().getBooleanExtra("isFromWwz", false);
    	if (isFromWwz)
    		wwzName = getIntent().getStringExtra("title");
    	isFromTopic = getIntent().getBooleanExtra("shareTopic", false);
        mTop=(LinearLayout) findViewById(R.id.div_topbar);

        boolean isShowTitle=getIntent().getBooleanExtra("isShowTitle", true);
        FragmentManager fgmgr=getSupportFragmentManager();
        FragmentTransaction transaction=fgmgr.beginTransaction();
        // A right-button label is passed only when one of the two share flags is set; otherwise
        // null is passed.
        if (isFromWwz || isFromTopic)
        	mTitleBar=CommenTitleBarFragment.newInstance(title, "分享",-1);
        else
        	mTitleBar=CommenTitleBarFragment.newInstance(title, null,-1);
        // Routes title-bar clicks to onLeftBtnClick and onrightbtnclick below.
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
        // isShowTitle defaults to true. The title fragment is committed either way; only the
        // container's visibility changes.
        if(isShowTitle){
            mTop.setVisibility(View.VISIBLE);
        }else{
            mTop.setVisibility(View.GONE);
        }
    }
    public void initView() {
        mBody=(FrameLayout) findViewById(R.id.body);
    }
    public void initData() {
        // Stored in a field so that both the deferred load below and the isFromWwz share can use
        // it; it is null if the extra is absent.
        url=getIntent().getStringExtra("url");

        HashMap<String, Object> hm=new HashMap<String, Object>();
        hm.put("context", mContext);
        FragmentManager fgmgr=getSupportFragmentManager();
        mNwvFragment=new NormalWebviewFragment();
        mNwvFragment.setData(hm);
        NormalWebviewFragment.CallBack nwvcallback=new NormalWebviewFragment.CallBack() {
            
            @Override
            public void onViewCreated(View container) {
                // Loading waits until the fragment reports its view is created, rather than
                // running right after the add transaction.
                mNwvFragment.loadUrl(url);
            }
            
            @Override
            public void onPageLoadSucc(String title) {
                // A null or empty page title falls back to a fixed label.
                mTitleBar.setTitle(TextUtils.isEmpty(title)?"网页":title);
            }
        };
        mNwvFragment.setCallBack(nwvcallback);
        FragmentTransaction transaction=fgmgr.beginTransaction();
        transaction.add(mBody.getId(), mNwvFragment);
        transaction.commit();
    }
    @Override
    public void onLeftBtnClick() {
        // With no WebView available, the left button simply closes the activity.
        if(mNwvFragment.getWebView()==null){
            finish();
            return;
        }
        // Each click goes back one history entry; the activity finishes only once there is no
        // earlier page.
        if (mNwvFragment.getWebView().canGoBack()) {
            mNwvFragment.getWebView().goBack();
        }else{
            finish();
            return;
        }
    }
    @Override
    public void onrightbtnclick() {
    	
    	// isFromWwz is checked first, so it wins when both extras are true. When neither is set,
    	// the click does nothing.
    	if (isFromWwz) {
    		KwwShareBean kwwShareBean = new KwwShareBean();
    		kwwShareBean.setUrl(url);
			kwwShareBean.setShareType(KwwShareBean.ShareType.Link);
			kwwShareBean.setSummary("快来看看我们的微网站吧");
			kwwShareBean.setShareFrom(4);
			Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.kww_icon);
			KwwShareSDK kwwShareSDK = new KwwShareSDK(this).builder();
			kwwShareSDK.setShareTitle(wwzName).setShareKwwBean(kwwShareBean).setShareContent("快来看看我们的微网站吧")
			.setShareBitmap(bitmap)
			.setShareTargetUrl(url)
			.setShareToQQ(true)
			.setShareToWX(true)
			.setShareToFriendCircle(true)
			.setShareToWeibo(true)
			.setShareToSMS(false)
			.setShareToKww(true)
			.gotoShare();
		} else if (isFromTopic) {
			// The "info" extra is read and cast at click time. Its share_data supplies the link,
			// thumbnail and summary.
			dynamicBean = (DynamicBean)this.getIntent().getSerializableExtra("info");
			KwwShareBean kwwShareBean = new KwwShareBean();
			kwwShareBean.setUrl(dynamicBean.getShare_data().getShare_url());
			kwwShareBean.setThumbUrl(dynamicBean.getShare_data().getImage_url());
			kwwShareBean.setShareType(KwwShareBean.ShareType.Link);
			kwwShareBean.setShareFrom(7);
			// A null or empty share title falls back to a fixed summary text.
			kwwShareBean.setSummary(TextUtils.isEmpty(dynamicBean.getShare_data().getShare_title())? "看娃娃分享":dynamicBean.getShare_data().getShare_title());
			Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.kww_icon);
			KwwShareSDK kwwShareSDK = new KwwShareSDK(this).builder();
			// The picture is the bean's own pic unless that is empty, then share_data's image URL.
			// The target URL comes from the bean itself, not from share_data.
			kwwShareSDK.setShareKwwBean(kwwShareBean)
					.setSharePic(TextUtils.isEmpty(dynamicBean.getPic())?dynamicBean.getShare_data().getImage_url():dynamicBean.getPic())
					.setShareTargetUrl(dynamicBean.getShare_url())
					.setShareContent(TextUtils.isEmpty(dynamicBean.getText())? "看娃娃分享":dynamicBean.getText()) //share text
							.setShareBitmap(bitmap)
							.setShareToQQ(true)
							.setShareToWX(true)
							.setShareToFriendCircle(true)
							.setShareToWeibo(true)
							.setShareToSMS(false)
							.setShareToKww(true)
							.gotoShare();
		} 
    	
    	
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A NullPointerException thrown while tearing down the WebView is caught and printed, so
        // onDestroy still returns normally.
        try {
            if (mNwvFragment.getWebView()!=null) {
                mNwvFragment.getWebView().destroy();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnVal=false;
        // While there is no WebView, the back key finishes the activity and is reported as
        // consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK && mNwvFragment.getWebView()==null){
            finish();
            return true;
        }
        // Only back presses are handled here. For other keys the && short-circuits before
        // getWebView is called, and the event goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && mNwvFragment.getWebView().canGoBack()) {
            mNwvFragment.getWebView().goBack();
            returnVal=true;
        }else{
            returnVal= super.onKeyDown(keyCode, event);
        }
        return returnVal;
    }
}
