/*
 * Shows the user's babies in a pull-to-refresh list and opens a detail screen for a tapped one.
 * initData fetches the list through the baby DAO and replaces the adapter's contents. Pull-down
 * refresh and the OnBabyInfoChanged event both call initData again; BabyInfoModifyActivity posts
 * that event after a successful edit. The activity stays registered on EventBus from onCreate to
 * onDestroy.
 */
package com.renvefen.renvefen.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.BabyAdapter;
import com.renvefen.renvefen.dao.IBabyDao;
import com.renvefen.renvefen.daoimpl.IBabyDaoImpl;
import com.renvefen.renvefen.event.OnBabyInfoChanged;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.obj.BabyInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BabyListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TitleBarClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    ListView listView;
    BabyAdapter babyAdapter;

    private CommenTitleBarFragment mTitleBar;
    private int SIZE = 100;
    private BGARefreshLayout mRefreshLayout;
    List<BabyInfo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_list);
        // Registration lasts until onDestroy, so edits saved in screens opened on top of this one
        // still reach onEvent.
        EventBus.getDefault().register(this);
        initTitle();
        initView();
        initData();
        setListener();
    }

    public void initTitle() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // No right-button text is passed, and onrightbtnclick does nothing.
        mTitleBar = CommenTitleBarFragment.newInstance("我的娃娃", null, -1);
        mTitleBar.setCallBack(this);
        fragmentTransaction.replace(R.id.div_topbar, mTitleBar);
        fragmentTransaction.commit();
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.listView_babyList);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
        babyAdapter = new BabyAdapter(this,list);
        BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);
        listView.setAdapter(babyAdapter);
    }

    public void setListener() {
        listView.setOnItemClickListener(this);
        mRefreshLayout.setDelegate(this);
    }

    public void initData(){
        IBabyDao iBabyDao = new IBabyDaoImpl();
        iBabyDao.getBabyList(this, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                List<BabyInfo> templist = new ArrayList<>();
                // The response is a JSON array string parsed into BabyInfo objects; clear followed
                // by addNewDatas replaces the whole list instead of merging.
                templist = JSON.parseArray((String)object,BabyInfo.class);
                babyAdapter.clear();
                babyAdapter.addNewDatas(templist);
                // Each of the three callbacks ends the refresh animation, whether or not data
                // arrived.
                mRefreshLayout.endRefreshing();

            }

            @Override
            public void onFail(String msg) {
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onError(String msg) {
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        //下拉刷新
        initData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {

        // Load-more is not supported: no request is made and false is returned.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the list handed to the adapter, so a position maps to the right
        // baby only while the adapter fills that same list. The BabyInfo travels to the detail
        // screen under the "baby" extra.
        startActivity(new Intent(this, BabyInfoActivity.class).putExtra("baby", list.get(position)));
    }

    /**
     * EventBus delivers OnBabyInfoChanged here by the onEvent method name; the handler refetches
     * the whole list.
     */
    public void onEvent(OnBabyInfoChanged onBabyInfoChanged) {
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
