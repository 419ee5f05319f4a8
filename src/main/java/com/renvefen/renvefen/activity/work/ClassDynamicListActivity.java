/*
 * Lists the classes under a circle, whose id arrives as the "quanId" extra, and returns the picked
 * entry to the caller. getClassList loads JSON through IQuanDaoImpl.getChildClassList, parses it
 * into ClassBean objects and keeps only type "1". It then puts a made-up "全部动态" entry of type "8",
 * carrying the circle's own id, at the top. A tap returns quanId, quanName and isShowAll through
 * setResult and closes the screen.
 */
package com.renvefen.renvefen.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.ClassAdapter;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.model.ClassBean;

import java.util.ArrayList;
import java.util.List;

public class ClassDynamicListActivity extends BaseActivity implements TitleBarClickListener, AdapterView.OnItemClickListener {
    private CommenTitleBarFragment mTitleBar;
    /**
     * This list is replaced in onSucc by the parsed result and then rebuilt in place, so it always
     * matches what the adapter shows.
     */
    List<ClassBean> classList = new ArrayList<>();
    ListView listView;
    ClassAdapter mAdapter;
    String quanId;
    LinearLayout mEmptyView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_dynamic_list);
        initTitle();
        initView();
        setListener();
        initData();
    }

    public void initTitle() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 第1个按钮参数为 中间显示, 第2个按钮参数为 右边显示
        mTitleBar = CommenTitleBarFragment.newInstance("班级动态", null,-1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
    }

    public void initView() {
        mEmptyView=(LinearLayout)findViewById(R.id.emptyView);
        listView = (ListView) findViewById(R.id.listView_class_dynamic_list);
    }

    public void setListener() {
        listView.setOnItemClickListener(this);
    }

    public void initData() {
        // quanId is stored in the field before loading, because both onSucc and onItemClick read
        // it.
        quanId = getIntent().getStringExtra("quanId");
        getClassList(quanId);

    }

    public void getClassList(String id) {
        IQuanDao iQuanDao = new IQuanDaoImpl();
        iQuanDao.getChildClassList(this, id, new IOperateCallBack() {

            @Override
            public void onSucc(Object object) {
                String result = (String) object;
                // A type that is null would make the equals call below throw, so each parsed
                // ClassBean is expected to carry a type.
                classList = JSON.parseArray(result, ClassBean.class);
                List<ClassBean> temeList = new ArrayList<>();
                for (int i = 0; i < classList.size(); i++) {
                    // 只保留type为"1"的班级
                    if (classList.get(i).getType().equals("1")) {
                        temeList.add(classList.get(i));
                    }
                }
                // The kept classes are already in temeList, so the parsed list can be emptied and
                // reused for the final order.
                classList.clear();
                ClassBean schoolBean = new ClassBean();
                schoolBean.setQuan_id(quanId);
                schoolBean.setQuan_name("全部动态");
                schoolBean.setType("8");
                // The all-dynamics entry always sits at position 0, ahead of the filtered classes.
                classList.add(schoolBean);
                classList.addAll(temeList);
                mAdapter = new ClassAdapter(ClassDynamicListActivity.this, classList);
                listView.setAdapter(mAdapter);
                if(classList.isEmpty()){
                    mEmptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onError(String msg) {
               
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, which holds the same classList in the same order.
        ClassBean info = (ClassBean)listView.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("quanId", info.getQuan_id());
        intent.putExtra("quanName", info.getQuan_name());
        // True when the tapped entry's id equals the circle's id, as it does for the top entry.
        // For example, with quanId "5", tapping the top entry gives true, while a class whose id
        // is "12" gives false.
        intent.putExtra("isShowAll", (quanId.equals(info.getQuan_id()) ? true : false));
        setResult(RESULT_OK,intent);
        finish();  

    }

}
