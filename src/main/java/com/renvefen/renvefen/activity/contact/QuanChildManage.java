/*
 * Hosts the sub-circle management screen: onCreate puts a title bar fragment in div_topbar, reads
 * the circle id and type from the launching intent, then fills the body with a QuanChildFragment
 * built with both button flags set to true. initData must run before initView, because initView
 * passes quanId and quanType into that fragment. The left title button finishes the activity and
 * the right one does nothing.
 */
package com.renvefen.renvefen.activity.contact;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.fragment.contact.QuanChildFragment;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;

/**
 * Description:下级管理页面
 * 有添加和管理按钮
 */
public class QuanChildManage extends BaseActivity implements TitleBarClickListener {

    //参数
    private String quanId;
    /**
     * -1 means no type was given; it is also the default when the intent carries no quanType
     * extra.
     */
    private int quanType = -1;

    //界面控件、组件
    private CommenTitleBarFragment mTitleBar;						//标题
    private FrameLayout mBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_child_manage);

        initTitle();
        initData();
        initView();
    }

    public void initTitle() {
        FragmentManager fgmgr = getSupportFragmentManager();
        FragmentTransaction transaction = fgmgr.beginTransaction();
        mTitleBar = CommenTitleBarFragment.newInstance("下级管理", null, -1);
        // Registering this activity as the callback sends title button taps to onLeftBtnClick and
        // onrightbtnclick below.
        mTitleBar.setCallBack(this);
        // replace swaps out any fragment already in div_topbar, so the title bars do not stack.
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
    }

    public void initData() {
        quanId = getIntent().getStringExtra("quanId");
        // A missing quanId gives null and a missing quanType gives -1; both go to the fragment as
        // they are.
        quanType = getIntent().getIntExtra("quanType", -1);
    }

    public void initView() {
        mBody = (FrameLayout) findViewById(R.id.body);
        FragmentManager fgmgr = getSupportFragmentManager();
        FragmentTransaction transaction = fgmgr.beginTransaction();

        QuanChildFragment quanChildFragment = QuanChildFragment.newInstance(quanId, quanType, true, true);	//显示添加和管理按钮
        transaction.replace(mBody.getId(), quanChildFragment);
        transaction.commit();
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {
    }

}
