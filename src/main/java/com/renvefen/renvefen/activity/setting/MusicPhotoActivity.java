/*
 * Lists music photos either for the signed-in user or, when started with isQuan, for the quan
 * named by quanId. Loading first logs in to the music server through IMusicDaoImpl; the list is
 * fetched and click listeners are attached only after that login succeeds. Each list load clears
 * the adapter, fills it with parsed MusicBean entries, switches between the empty view and the
 * list, and ends any pull-to-refresh. Pull-to-refresh reloads without a new login, while an
 * OnMusicPhotoChangedEvent on the default EventBus repeats the whole login-and-load sequence. The
 * subscription lasts from onCreate to onDestroy.
 */
package com.renvefen.renvefen.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.MusicPhotoAdapter;
import com.renvefen.renvefen.dao.IMusicDao;
import com.renvefen.renvefen.daoimpl.IMusicDaoImpl;
import com.renvefen.renvefen.event.OnMusicPhotoChangedEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.model.MusicBean;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.widget.CommenWebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MusicPhotoActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        TitleBarClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private CommenTitleBarFragment mTitleBar;
    private BGARefreshLayout mRefreshLayout;
    MusicPhotoAdapter musicPhotoAdapter;
    TextView textView_toMake, textView_empty_text;
    ImageButton imageButton_add, imageButton_toMake;
    ListView listView;
    RelativeLayout contentView, emptyView;

    /**
     * Backing list handed to the adapter in initView; the empty check and item clicks read it.
     */
    List<MusicBean> list = new ArrayList<MusicBean>();

    /**
     * Set from intent extras in initTitle. quanId and isManager are read only when isQuan is true;
     * otherwise they stay null and false.
     */
    private boolean isQuan = false;
    private String quanId;
    /**
     * In quan mode, decides whether the empty state offers the make button and which empty text is
     * shown.
     */
    private boolean isManager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_photo);
        // Paired with the unregister in onDestroy; while registered, onEvent receives
        // OnMusicPhotoChangedEvent.
        EventBus.getDefault().register(this);
        initTitle();
        initView();
        // initData must come after initTitle, which reads the mode from the intent, and after
        // initView, because the callbacks it starts write to the views and the adapter.
        initData();
    }

    public void initTitle() {
        isQuan = getIntent().getBooleanExtra("isQuan", false);
        if (isQuan) {
            quanId = getIntent().getStringExtra("quanId");
            isManager = getIntent().getBooleanExtra("isManager", false);
        }
        String title;
        if (isQuan)
            title = "秀一秀";
        else
            title = "音乐照";
        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();
        mTitleBar = CommenTitleBarFragment.newInstance(title, null, -1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
    }

    public void initView() {
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        textView_empty_text = (TextView) findViewById(R.id.textView_empty_text);
        textView_toMake = (TextView) findViewById(R.id.textView_toMake);
        imageButton_toMake = (ImageButton) findViewById(R.id.imageButton_toMake);
        contentView = (RelativeLayout) findViewById(R.id.contentView);
        // Both views start hidden and stay hidden until a list load decides which one to show.
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listView_musicPhoto);
        imageButton_add = (ImageButton) findViewById(R.id.imageButton_add);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);

        musicPhotoAdapter = new MusicPhotoAdapter(MusicPhotoActivity.this, list);

        BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(MusicPhotoActivity.this, true);
        mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);
        // Pull gestures arrive at onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout.setDelegate(this);

        listView.setAdapter(musicPhotoAdapter);

    }

    /**
     * Called from the login success callbacks, not from onCreate, so the buttons and list items do
     * nothing until a login succeeds; it runs again after each repeated login.
     */
    public void setListener() {
        imageButton_toMake.setOnClickListener(this);
        imageButton_add.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    public void initData() {
        // Each call starts with a login; the list is loaded only in its success callback.
        if (isQuan)
            loginToQuanMusicServer();
        else
            loginToMusicServer();
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {

    }

    /**
     * Both buttons open the same maker screen; in quan mode the mode flag and quanId are
     * forwarded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_toMake:
                if (isQuan)
                    startActivity(new Intent(MusicPhotoActivity.this, MakeMusicPhotoActivity.class).putExtra("isQuan", isQuan).putExtra("quanId", quanId));
                else
                    startActivity(new Intent(MusicPhotoActivity.this, MakeMusicPhotoActivity.class));
                break;
            case R.id.imageButton_add:
                if (isQuan)
                    startActivity(new Intent(MusicPhotoActivity.this, MakeMusicPhotoActivity.class).putExtra("isQuan", isQuan).putExtra("quanId", quanId));
                else
                    startActivity(new Intent(MusicPhotoActivity.this, MakeMusicPhotoActivity.class));
                break;
        }
    }

    /**
     * 获取我的音乐照片列表
     */
    public void loadMusciPhotoListOfPerson() {
        IMusicDao iMusicDao = new IMusicDaoImpl();
        iMusicDao.getUserList(MusicPhotoActivity.this, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                // Clearing before adding replaces the entries rather than appending, so a refresh
                // does not duplicate them.
                musicPhotoAdapter.clear();
                String string = (String) object;

                MusicBean musicBean = new MusicBean();
                // parseJson is an instance method, so a throwaway MusicBean is created just to
                // parse the response string.
                List<MusicBean> tempList = musicBean.parseJson(string);
                musicPhotoAdapter.addNewDatas(tempList);
                // Emptiness is read from list, the list the adapter was built with, after the new
                // entries were added.
                if (list.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    textView_empty_text.setText("你还没有制作音乐照。想用照片和音乐来记录宝宝的成长故事吗？点击“开始制作”立即体验吧");
                    contentView.setVisibility(View.GONE);
                    // The make prompt is hidden only for a non-manager in quan mode; personal
                    // lists always offer it.
                    if (isQuan) {
                        if (isManager) {
                            textView_toMake.setVisibility(View.VISIBLE);
                            imageButton_toMake.setVisibility(View.VISIBLE);
                        } else {
                            textView_toMake.setVisibility(View.GONE);
                            imageButton_toMake.setVisibility(View.GONE);
                        }
                    } else {
                        textView_toMake.setVisibility(View.VISIBLE);
                        imageButton_toMake.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }
                // Every callback ends the refresh, so the pull-to-refresh indicator is not left
                // spinning whatever the outcome.
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onFail(String msg) {
                CustomToast.showToast(MusicPhotoActivity.this, msg, 0);
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onError(String msg) {
                CustomToast.showToast(MusicPhotoActivity.this, msg, 0);
                mRefreshLayout.endRefreshing();
            }
        });
    }

    /**
     * 获取圈子的音乐照片列表
     */
    public void loadMusciPhotoListOfQuan(final String quanId) {
        IMusicDao iMusicDao = new IMusicDaoImpl();
        iMusicDao.getQuanList(MusicPhotoActivity.this, quanId, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                musicPhotoAdapter.clear();
                String string = (String) object;
                MusicBean musicBean = new MusicBean();
                List<MusicBean> tempList = musicBean.parseJson(string);
                musicPhotoAdapter.addNewDatas(tempList);
                if (list.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    // The empty text depends on the role: managers are invited to make one, and
                    // other members are told none exists yet.
                    if (isManager)//是管理员
                        textView_empty_text.setText("您还没有制作秀一秀。想用照片和音乐来记录宝宝的成长故事吗？点击“开始制作”立即体验吧");
                    else
                        textView_empty_text.setText("管理员还没有制作秀一秀");
                    contentView.setVisibility(View.GONE);
                    if (isQuan) {
                        if (isManager) {
                            textView_toMake.setVisibility(View.VISIBLE);
                            imageButton_toMake.setVisibility(View.VISIBLE);
                        } else {
                            textView_toMake.setVisibility(View.GONE);
                            imageButton_toMake.setVisibility(View.GONE);
                        }
                    } else {
                        textView_toMake.setVisibility(View.VISIBLE);
                        imageButton_toMake.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    // Quan mode and id are passed to the adapter only when there are entries to
                    // show.
                    musicPhotoAdapter.setIsQuan(isQuan, quanId);
                }
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onFail(String msg) {
                CustomToast.showToast(MusicPhotoActivity.this, msg, 0);
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onError(String msg) {
                CustomToast.showToast(MusicPhotoActivity.this, msg, 0);
                mRefreshLayout.endRefreshing();
            }
        });
    }

    /**
     * 用户音乐照片登录
     */
    public void loginToMusicServer() {
        IMusicDao iMusicDao = new IMusicDaoImpl();
        iMusicDao.userLoginToMusicServer(MusicPhotoActivity.this, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                // On success the list is loaded and the listeners attached. On the first load, a
                // failed login shows a toast and leaves both views hidden, and onError shows
                // nothing.
                loadMusciPhotoListOfPerson();
                setListener();
            }

            @Override
            public void onFail(String msg) {
                CustomToast.showToast(MusicPhotoActivity.this, msg, 1500);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    public void loginToQuanMusicServer() {
        IMusicDao iMusicDao = new IMusicDaoImpl();
        // Same sequence as loginToMusicServer, but the login is for the quan and that quan's list
        // is loaded.
        iMusicDao.quanLoginToMusicServer(MusicPhotoActivity.this, quanId, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                loadMusciPhotoListOfQuan(quanId);
                setListener();
            }

            @Override
            public void onFail(String msg) {
                CustomToast.showToast(MusicPhotoActivity.this, msg, 1500);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull‑to‑refresh reloads the list shown (the quan's or the personal one) and does not log in again.
        if (isQuan)
            loadMusciPhotoListOfQuan(quanId);
        else
            loadMusciPhotoListOfPerson();
    }

    /**
     * Loading more is not offered: nothing is fetched and false is returned.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly, and that entry's title and detail URL are passed to the
        // web view screen.
        startActivity(new Intent(MusicPhotoActivity.this, CommenWebView.class).putExtra("title", list.get(position).getW_title()).putExtra("url", list.get(position).getDetail_url()));
    }

    /**
     * EventBus delivers this by method name; rerunning initData logs in again and reloads the
     * current mode's list.
     */
    public void onEvent(OnMusicPhotoChangedEvent e) {
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends the subscription taken in onCreate, so events no longer reach a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
