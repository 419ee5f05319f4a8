/*
 * Lists the user's collection items, with pull-down refresh for newer items, pull-up loading for
 * older ones, and the user's avatar at the top. loadCollectionList is the single fetch path: type
 * 0 requests "new" items and type 1 requests "history" items relative to an anchor id. Its
 * callback prepends or appends the parsed page, shows a toast on an empty page and ends the
 * matching animation through resetRefresh. The two refresh delegates take the anchor from the
 * first or last item of list.
 */
package com.renvefen.renvefen.activity.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.CollectionAdapter;
import com.renvefen.renvefen.dao.ICollectionDao;
import com.renvefen.renvefen.daoimpl.ICollectionDaoImpl;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.model.CollectionBean;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity implements TitleBarClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    ListView listView;
    CollectionAdapter collectionAdapter;
    CircleImageView imageView_head;
    private BGARefreshLayout mRefreshLayout;
    private CommenTitleBarFragment mTitleBar;
    /**
     * The page size sent with every collection request.
     */
    private int SIZE = 100;

    List<CollectionBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initTitle();
        initView();
        setListener();
        initData();
    }

    public void initTitle(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mTitleBar = CommenTitleBarFragment.newInstance("收藏", null, -1);
        mTitleBar.setCallBack(this);
        fragmentTransaction.replace(R.id.div_topbar,mTitleBar);
        fragmentTransaction.commit();

    }
    public void initView(){
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
        imageView_head = (CircleImageView) findViewById(R.id.imageView_head);
        listView = (ListView) findViewById(R.id.listView_collection);
        collectionAdapter = new CollectionAdapter(this,list);
        BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);
        listView.setAdapter(collectionAdapter);
    }
    public void setListener(){
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(false);
    }
    public void initData(){
        try {
            // The avatar comes from the cached user info, sized with Utility.getPix(35); if this
            // call throws, a bundled drawable is shown instead.
            KwwApp.getImageLoader().loadImage("headicon",Cache.USERINFO.getIconBig(),imageView_head,null, Utility.getPix(35),Utility.getPix(35));
        }catch (Exception e){
            imageView_head.setImageResource(R.drawable.wwt);
        }
        // The first load uses anchor 0 and type 0, the same values a refresh uses when the list is
        // empty.
        loadCollectionList(0,SIZE,0);

    }

    public void loadCollectionList(int id,int size,final int type){
        String get_type = null;
        // Only types 0 and 1 are mapped; any other type sends a null type, and resetRefresh then
        // stops no animation.
        if (type==0){
            get_type = "new";
        }else if (type==1){
            get_type = "history";
        }
        ICollectionDao iCollectionDao = new ICollectionDaoImpl();
        iCollectionDao.getCollectionList(this, id, get_type, size, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                String jsonArry = (String) object;
                CollectionBean collectionBean =new CollectionBean();
                List<CollectionBean> tempList = collectionBean.parseJson(jsonArry);
                // Newer pages go on top, older ones at the end
                if (type == 1)
                    collectionAdapter.addMoreDatas(tempList);
                else
                    collectionAdapter.addNewDatas(tempList);
                // An empty page still passes through the adapter before the toast, and the message
                // depends on the type: no new data for refresh, no more data for load-more.
                if(tempList.isEmpty()){
                    // 没有更多数据
                    if(type == 0)
                        CustomToast.showToast(CollectionActivity.this,"没有新的数据",1500);
                    else if(type == 1)
                        CustomToast.showToast(CollectionActivity.this,"没有更多数据",1500);
                }
                // 结束刷新
                resetRefresh(type);
            }

            @Override
            public void onFail(String msg) {
                // Ends the animation that matches this request type before showing the returned
                // message.
                resetRefresh(type);
                CustomToast.showToast(CollectionActivity.this,msg,0);
            }

            @Override
            public void onError(String msg) {
                resetRefresh(type);
                CustomToast.showToast(CollectionActivity.this,msg,0);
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
        // 下拉刷新
        int id = 0;
            // The anchor is the first item's id. For example, with ids [9, 7, 5] a refresh sends 9
            // with type "new", and an empty list sends 0. This relies on the adapter filling the
            // same list it was given.
            if (list == null || list.size() == 0) {
            } else {
                CollectionBean collectionBean = list.get(0);
                  id = collectionBean.getId();
            }
        loadCollectionList(id, SIZE, 0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {

        // 上拉加载更多
        int id = 0;
        if (list == null || list.size() == 0) {
        } else {
            // Load-more anchors on the last item's id, 5 in the example above, and asks for
            // "history" items.
            CollectionBean collectionBean = list.get(list.size() - 1);
             id = collectionBean.getId();
        }
        loadCollectionList(id, SIZE, 1);
        // Returns false after starting the request; resetRefresh(1) ends loading more when the
        // request answers.
        return false;
    }

    /**
     * Ends the refresh (type 0) or load-more (type 1) animation.
     */
    public void resetRefresh(int type) {
        // The type passed here decides which animation stops, so it must be the type of the
        // request that just finished.
        if (type == 0) {
            mRefreshLayout.endRefreshing();
        } else if (type == 1) {
            mRefreshLayout.endLoadingMore();
        }
    }
}
