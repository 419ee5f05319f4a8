/*
 * Shows the about screen: a title bar fragment whose left button closes the activity, the current
 * app version, and a text item that opens a web page. onCreate calls initTitle, initView,
 * setListener and initData in that order. initView must run before the last two, because they use
 * the TextViews it looks up.
 */
package com.renvefen.renvefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CommenWebView;

public class AboutActivity extends BaseActivity implements View.OnClickListener,TitleBarClickListener {

    //控件
    private CommenTitleBarFragment mTitleBar;
    private TextView mVersion;
    private TextView mText3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initTitle();
        initView();
        setListener();
        initData();
    }

    public void initTitle() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The -1 and null arguments are passed through to CommenTitleBarFragment as given; the
        // callback set next routes its button clicks to this activity.
        mTitleBar = CommenTitleBarFragment.newInstance("关于看娃娃",null, -1);
        mTitleBar.setCallBack(this);
        ft.replace(R.id.div_topbar, mTitleBar);
        ft.commit();
    }

    public void initView() {
        mVersion = (TextView)findViewById(R.id.textView_version);
        mText3= (TextView)findViewById(R.id.text_3);

    }

    public void setListener() {
        mText3.setOnClickListener(this);
    }

    public void initData() {
        mVersion.setText("当前版本"+Utility.getAppVersionName(mContext));
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_3:
                // The page address travels in the "url" extra that CommenWebView receives.
                startActivity(new Intent(this,CommenWebView.class).putExtra("url","http://www.homepage.example"));
                break;
        }

    }
}
