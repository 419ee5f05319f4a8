/*
 * Lets the user pick one of their circles and returns its details to the caller. The list comes
 * from IContactDaoImpl.getQuanList and keeps only circles with a non-zero author code and type 1,
 * 2 or 4. These are shown in a QuanAdapter, with the circle matching the "fromQuanId" extra
 * marked. The activity is registered with EventBus from onCreate to onDestroy, and onEvent reloads
 * the list when an OnGetNewEvent reports a positive quan_change count. If nothing is left after
 * filtering, a dialog with a string resource is shown instead of marking a row.
 */
package com.renvefen.renvefen.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.QuanAdapter;
import com.renvefen.renvefen.dao.IContactDao;
import com.renvefen.renvefen.daoimpl.IContactDaoImpl;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.widget.CommenDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SwitchGroup extends BaseActivity implements TitleBarClickListener, AdapterView.OnItemClickListener

{
    ListView listView;
    private CommenTitleBarFragment mTitleBar;
    /**
     * Positions in this list are the adapter's positions, because onSucc builds both together.
     * onItemClick and getCheckPosition rely on that match.
     */
    ArrayList<QuanInfo> myGroupList = new ArrayList<QuanInfo>();
    QuanNewInfoBean quanNewInfoBean;
    private String fromQuanId =null;
    QuanAdapter mAdapter;
    private String str_have_no_childClass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_group);
        // Registration happens before the first load so a change event during loading triggers a
        // reload; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        initTitle();
        initView();
        setListener();
        initData();
    }

    public void initTitle() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 第1个按钮参数为 中间显示, 第2个按钮参数为 右边显示
        mTitleBar = CommenTitleBarFragment.newInstance("请选择", null, -1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.listView_groupList);
    }

    public void setListener() {
        listView.setOnItemClickListener(this);
    }

    public void initData() {
        fromQuanId=getIntent().getStringExtra("fromQuanId");
        // This extra is optional; when it is null, the adapter is not given one.
        quanNewInfoBean = (QuanNewInfoBean) getIntent().getSerializableExtra("quanNewInfoBean");
        // The message is read before the first load because the empty-result dialog in onSucc uses
        // it.
        str_have_no_childClass = this.getResources().getString(R.string.str_quan_have_no_childClass);
        getGroupList();

    }

    public void getGroupList() {
        // The list is replaced when the results arrive, because onEvent can call getGroupList
        // again. The adapter is rebuilt at the same time.
        IContactDao iContactDao = new IContactDaoImpl();
        iContactDao.getQuanList(SwitchGroup.this, false, new IOperateCallBack() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSucc(Object object) {
                List<QuanInfo> list = (ArrayList<QuanInfo>) object;
                myGroupList = new ArrayList<QuanInfo>();
                for (int i = 0; i < list.size(); i++) {
                    // Circles whose author code is 0 are dropped whatever their type.
                    if (list.get(i).getAuthorCode() != 0) {
                        // 只保留类型为1、2、4的圈子
                        if (list.get(i).getTheType() == 1 || list.get(i).getTheType() == 2 || list.get(i).getTheType() == 4) {
                            myGroupList.add(list.get(i));

                        }
                    }
                }
                mAdapter = new QuanAdapter(SwitchGroup.this, myGroupList);
                listView.setAdapter(mAdapter);
                if (quanNewInfoBean != null) {
                    mAdapter.setQuanNewInfoBean(quanNewInfoBean);
                }
                if (myGroupList.isEmpty()) {
                    new CommenDialog(SwitchGroup.this)
                            .builder()
                            .setTitle("提示")
                            .setMessage(str_have_no_childClass)
                            .setCanceledOnTouchOutside(true)
                            .setIsCancelBtnShow(false)
                            .setCancelable(true).show();
                } else {
                    // Any exception from marking the row is only printed, so the list stays on
                    // screen.
                    try {
                        mAdapter.updateView(getCheckPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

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

    public void onEvent(OnGetNewEvent onGetNewEvent) {
        // An event with a null quan_change or a count of 0 or less is ignored;
        // getQuanNewInfoBean() itself is read without a null check.
        if (onGetNewEvent.getQuanNewInfoBean().getQuan_change() != null && onGetNewEvent.getQuanNewInfoBean().getQuan_change().getNum() > 0) {
            getGroupList();
        }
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

        // The tapped row is marked before the result is built and the screen closes.
        mAdapter.updateView(position);
        String groupId = myGroupList.get(position).getId();
        String name = myGroupList.get(position).getName();
        String barCode = myGroupList.get(position).getQrcode();
        int authCode = myGroupList.get(position).getAuthorCode();
        int type = myGroupList.get(position).getTheType();
        String wwz = myGroupList.get(position).getHome_page();
        String yzxx = myGroupList.get(position).getMailbox_page();
        String bmxx = myGroupList.get(position).getBaoming_page();
        String tj = myGroupList.get(position).getSummary_page();
        // The intent names WorkActivity but is only handed back through setResult, so this screen
        // starts nothing itself.
        Intent intent = new Intent(this, WorkActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("id", groupId);
        intent.putExtra("barCode", barCode);
        intent.putExtra("authCode", authCode);
        intent.putExtra("type", type);
        intent.putExtra("wwz", wwz);
        intent.putExtra("yzxx", yzxx);
        intent.putExtra("bmxx", bmxx);
        intent.putExtra("tj", tj);
        // This is the position in the filtered list, not in the full server list.
        intent.putExtra("currentPosition", position);
        setResult(RESULT_OK, intent);
        finish();
    }
  
       public int getCheckPosition(){
           // The default of 0 marks the first row when no id matches, including when fromQuanId is
           // null, since equals(null) returns false.
           int posi = 0;
           if (!myGroupList.isEmpty()) {
               for (int i = 0; i < myGroupList.size(); i++) {
                   if (myGroupList.get(i).getId().equals(fromQuanId)) {
                       posi = i;
                       break;
                   }
               }
           }
           return posi;
       }
       
       @Override
      	protected void onDestroy() {
      	    super.onDestroy();
      	    // Unregistering pairs with the register call in onCreate, so no further events reach a
      	    // destroyed activity.
      	    EventBus.getDefault().unregister(this);
      	}

}
