/*
 * Shows a list for picking whom to chat with. initData asks ContactUtility for the remote contact
 * list, and its onList callback flattens the result into toChatViewTypes: three sections, each led
 * by one header row, which KwwContactAdapter displays. Tapping a row reads that row's CntInfo and
 * opens the chat through HxUtil, logging in to the chat service first when needed. Pull-to-refresh
 * and three EventBus events (new quan or friend changes, removal by a friend, removal from a
 * group) all rerun initData, so the list is rebuilt from scratch each time.
 */
package com.renvefen.renvefen.activity.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.KwwContactAdapter;
import com.renvefen.renvefen.dao.IHXDao;
import com.renvefen.renvefen.daoimpl.IHXDaoImpl;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.event.OnRemovedByFriendEvent;
import com.renvefen.renvefen.event.OnRemovedByGroupEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.huanxin.utils.HxUtil;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.model.ToChatViewType;
import com.renvefen.renvefen.obj.CntInfo;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.ContactUtility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ToChatActivity extends BaseActivity implements TitleBarClickListener ,AdapterView.OnItemClickListener ,BGARefreshLayout.BGARefreshLayoutDelegate{
    ListView listView;
    /**
     * onList replaces this list as a whole, and onItemClick indexes it by list position, so it
     * must stay the same list the adapter was given; header rows count as positions too.
     */
    List<ToChatViewType> toChatViewTypes =new ArrayList<>();
    /**
     * These flags keep each section to one header. onList resets them before building each result;
     * without that, a refresh would drop all headers.
     */
    boolean isGroupAdded=false;
    boolean isQuanAdded=false;
    boolean isFriendAdded=false;
    private CommenTitleBarFragment mTitleBar;
    private BGARefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_chat);
        EventBus.getDefault().register(this);
        initTitle();
        initView();
        setListener();
        initData();
    }
    public void initTitle(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mTitleBar = CommenTitleBarFragment.newInstance("选择对象",null,-1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
    }
    public void initView(){
        listView= (ListView) findViewById(R.id.listView);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
        BGANormalRefreshViewHolder bgaNormalRefreshViewHolder=new BGANormalRefreshViewHolder(this,true);
        mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);
    }
    public void setListener(){
        listView.setOnItemClickListener(this);
        mRefreshLayout.setDelegate(this);
        // Only pull-down refresh is used; onBGARefreshLayoutBeginLoadingMore returns false to
        // match.
        mRefreshLayout.setIsShowLoadingMoreView(false);
    }
    public void initData(){
        isGroupAdded=false;
        isQuanAdded=false;
        isFriendAdded=false;
        // Each call makes a new ContactUtility and callback. onList then rebuilds the list and
        // stops the refresh indicator through endRefreshing, which is why initData also serves as
        // the refresh handler.
        ContactUtility cu=new ContactUtility(mContext);
        cu.setCntListCallBack(new ContactUtility.CntListCallBack(){

            @Override
            public void onList(ArrayList<CntInfo> cnts
                    , ArrayList<QuanInfo> quans
                    , ArrayList<FriendInfo> friends) {
                //已处理内容：群，朋友分类和标题
                toChatViewTypes=new ArrayList<>();
                isGroupAdded=false;
                isQuanAdded=false;
                isFriendAdded=false;


                //找到园所
                for(int j = 0; j<cnts.size(); j++){
                    // Only this first section leaves out entries with authorCode 0; the later two
                    // loops do not check authorCode.
                    if (cnts.get(j).getAuthorCode()==0)
                        continue;
                    // theType 1, 2 and 4 all share this section and row type 2; a theType other
                    // than 1, 2, 4, 0 and -1 appears in no section.
                    if ((cnts.get(j).getTheType()==1)||
                            (cnts.get(j).getTheType()==2)||
                            (cnts.get(j).getTheType()==4))
                    {
                        if (!isGroupAdded) {
                            toChatViewTypes.add(addSectionItem("我的园所", -1, null));
                            isGroupAdded=true;
                        }
                        ToChatViewType toChatViewType=new ToChatViewType();
                        toChatViewType.setCntInfo(cnts.get(j));
                        toChatViewType.setType(2);
                        toChatViewTypes.add(toChatViewType);
                    }
                }

                //找到圈子
                for(int j = 0; j<cnts.size(); j++){
                    if (cnts.get(j).getTheType()==0)
                    {
                        if (!isQuanAdded) {
                            toChatViewTypes.add(addSectionItem("我的圈子", -1, null));
                            isQuanAdded=true;
                        }
                        ToChatViewType toChatViewType=new ToChatViewType();
                        toChatViewType.setCntInfo(cnts.get(j));
                        toChatViewType.setType(1);
                        toChatViewTypes.add(toChatViewType);
                    }
                }

                //找到朋友
                for(int j = 0; j<cnts.size(); j++){
                    if (cnts.get(j).getTheType()==-1)
                    {
                        if (!isFriendAdded) {
                            toChatViewTypes.add(addSectionItem("我的好友", -1, null));
                            isFriendAdded=true;
                        }
                        ToChatViewType toChatViewType=new ToChatViewType();
                        toChatViewType.setCntInfo(cnts.get(j));
                        toChatViewType.setType(0);
                        toChatViewTypes.add(toChatViewType);

                    }
                }
                // A new adapter is set on each load instead of the old one being updated, because
                // toChatViewTypes now refers to a new list.
                KwwContactAdapter kwwContactAdapter=new KwwContactAdapter(ToChatActivity.this,toChatViewTypes);
                listView.setAdapter(kwwContactAdapter);
                mRefreshLayout.endRefreshing();
            }

        });
        cu.startGetRemoteCntList(true);
    }
    /**
     * Builds header rows: every call here passes type -1 and a null CntInfo, and the section title
     * is carried in belong.
     */
    public ToChatViewType addSectionItem(String name,int type,CntInfo cntInfo){
        ToChatViewType toChatViewType=new ToChatViewType();
        toChatViewType.setBelong(name);
        toChatViewType.setCntInfo(cntInfo);
        toChatViewType.setType(type);
        return toChatViewType;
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
        // The chat type comes from CntInfo.getTheType, not from the row's ToChatViewType type. For
        // example, theType -1 gives chatType 1, while theType 0 or 2 gives chatType 2, and
        // quanType is passed on unchanged.
        int quanType=toChatViewTypes.get(position).getCntInfo().getTheType();
        //好友为单聊(1)，其余为群聊(2)
        int chatType=2;
        if (quanType==-1){
            chatType=1;
        }

        String huanxinId=toChatViewTypes.get(position).getCntInfo().getHuanxinId();
        String nickName=toChatViewTypes.get(position).getCntInfo().getName();
        String icon=toChatViewTypes.get(position).getCntInfo().getIcon();
        // As the friend profile's chat button: logs in to the chat first when not logged in yet.
        if(KwwApp.hxSDKHelper.isLogined()){
            HxUtil.toChatActivity(this,huanxinId,chatType,quanType,nickName,icon,null);
        }else{
            loginHx(huanxinId,chatType,quanType,nickName,icon);
        }
    }
    /**
     * 登录环信
     */
    private void loginHx(final String huanxinId,final int chatType,final int quanType,final String nickName,final String icon){
        // The row's values are held in final parameters so that the success callback can open the
        // same chat once login completes; onFail and onError leave the screen as it is.
        IHXDao ihxDao = new IHXDaoImpl();
        ihxDao.loginHx(this, false, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                HxUtil.toChatActivity(ToChatActivity.this,huanxinId,chatType,quanType,nickName,icon,null);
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        initData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    public void onEvent(OnGetNewEvent onGetNewEvent){
        // Reloads only when a quan or friend count changed. && binds tighter than ||, so each null
        // check guards its own getNum call; for example, a null quan_change with friend_change num
        // 2 reloads, while both nums at 0 do not.
        if (onGetNewEvent.getQuanNewInfoBean().getQuan_change() != null && onGetNewEvent.getQuanNewInfoBean().getQuan_change().getNum()>0||
                onGetNewEvent.getQuanNewInfoBean().getFriend_change() != null && onGetNewEvent.getQuanNewInfoBean().getFriend_change().getNum()>0)
            initData();
    }
    /**
     * Removal by a friend or from a group always reloads, with no further check.
     */
    public void onEvent(OnRemovedByFriendEvent onRemovedByFriendEvent){
        initData();
    }
    public void onEvent(OnRemovedByGroupEvent onRemovedByGroupEvent){
        initData();
    }
}
