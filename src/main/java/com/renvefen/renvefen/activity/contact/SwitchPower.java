/*
 * Lets the user pick one class under a quan and returns it to the caller. initData reads quan_id,
 * and getClassList loads the child class list through IQuanDaoImpl, keeping only entries whose
 * type is "1". A row tap sends back that class's quan id and uid. classList is shared by the load
 * callback, the adapter and the click handler, so list positions map directly onto it.
 */
package com.renvefen.renvefen.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.contact.SwitchPowerAdapter;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.model.ClassBean;
import com.renvefen.renvefen.util.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class SwitchPower extends BaseActivity implements
        TitleBarClickListener, AdapterView.OnItemClickListener {

    private CommenTitleBarFragment mTitleBar;
    private Thread m_thread_list;
    ListView listView;
    /**
     * Stays null when the intent has no quan_id, and is then passed to the lookup as it is.
     */
    String mQuanId = null;
    List<ClassBean> classList = new ArrayList<ClassBean>();
    SwitchPowerAdapter switchPowerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_power);
        initTitle();
        initView();
        initData();
        setListener();
    }


    public void initTitle() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        mTitleBar = CommenTitleBarFragment.newInstance("班级管理权转让", null, -1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);

        transaction.commit();
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("quan_id"))
            mQuanId = bundle.getString("quan_id");
        getClassList(mQuanId);
    }

    public void getClassList(String id) {
        IQuanDao iQuanDao = new IQuanDaoImpl();
        iQuanDao.getChildClassListWithoutCount(this, id, new IOperateCallBack() {

            @Override
            public void onSucc(Object object) {
                String result = (String) object;
                // classList is replaced by the parsed list, then emptied and refilled from the
                // filtered copy. For example, entries with types "1", "2", "1" leave two rows. The
                // adapter and onItemClick read this same filtered list.
                classList = JSON.parseArray(result, ClassBean.class);
                // keep only entries of type "1"
                List<ClassBean> temeList = new ArrayList<ClassBean>();
                for (int i = 0; i < classList.size(); i++) {
                    if (classList.get(i).getType().equals("1"))
                        temeList.add(classList.get(i));
                }
                classList.clear();
                classList.addAll(temeList);
                // A new adapter is built each time the list loads.
                switchPowerAdapter = new SwitchPowerAdapter(
                        SwitchPower.this, classList);
                listView.setAdapter(switchPowerAdapter);
            }

            // On failure or error no adapter is set, so the list stays empty.
            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        });

    }

    public void setListener() {
        listView.setOnItemClickListener(this);
    }


    /**
     * The left title button finishes without setting a result, so the caller gets the default
     * RESULT_CANCELED.
     */
    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {
    }


    /**
     * position indexes classList directly, which matches the adapter built from the same list. The
     * result holds one-element "ids" and "uids" lists with the class's quan id and uid, is
     * returned with RESULT_OK, and the screen finishes with the right-in/left-out animation.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> uids = new ArrayList<String>();
        ids.add(classList.get(position).getQuan_id());
        uids.add(classList.get(position).getUid());
        if (ids.size() == 0) {
            CustomToast.showToast(mContext, R.string.cnt_banselect_oneplease,
                    2000);
        } else {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ids", ids);
            bundle.putStringArrayList("uids", uids);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(Activity.RESULT_OK, intent);

            finish();
            this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }
    }
}
