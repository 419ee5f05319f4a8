/*
 * Shows the Work tab for the organisation the user manages: a header with its name, ID and
 * colours, plus a grid of function cards. The cards depend on whether it is a class, school or
 * group (types 1, 2, 4). getGroupList loads the user's organisations and keeps those with a
 * non-zero author code and a matching type. It then picks the entry at currentPosition and hands
 * it to initContetView, which stores the current* fields that every card listener reads and
 * rebuilds the grid. Badge counts arrive in quanNewInfoBean from getNew or an OnGetNewEvent;
 * updateNew then sets the card flags and the red dot. The activity is registered with EventBus
 * from onCreate until onDestroy.
 */
package com.renvefen.renvefen.activity.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.MainTabActivity;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.SendPicActivity;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.activity.contact.QuanCreateActivity;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.setting.BarCodeActivity;
import com.renvefen.renvefen.activity.setting.MusicPhotoActivity;
import com.renvefen.renvefen.adapter.WorkCardAdapter;
import com.renvefen.renvefen.dao.IContactDao;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.daoimpl.IContactDaoImpl;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.event.OnChageStatusBarEvent;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.event.OnLocalDataWrited;
import com.renvefen.renvefen.event.OnRefreshGetNewEvent;
import com.renvefen.renvefen.event.QuanNameModifyEvent;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.OnWorkCardClickListener;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.model.WorkCardBean;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.SystemUtils;
import com.renvefen.renvefen.widget.CommenDialog;
import com.renvefen.renvefen.widget.CommenWebView;
import com.renvefen.renvefen.widget.GridViewWithDivider;
import com.renvefen.renvefen.widget.SysDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Each card's action depends on its index in the per-type arrays below, so reordering an array
 * changes what a card opens.
 */
public class WorkActivity extends BaseActivity implements View.OnClickListener
{
    // ============================变量声明===========================
    private static final String TAG = WorkActivity.class.getSimpleName();

    /**
     * Set only in the list-load success callback; while it stays false, onReActive calls initData
     * again, so a failed first load is retried.
     */
    private boolean isDataLoadSucc = false;// 数据是否已经加载成功

    /**
     * Views are looked up once in initView, which must run before setListener and initData use
     * them.
     */
    ImageButton imageButton_back;
    TextView title;
    LinearLayout contentView;
    RelativeLayout emptyView;
    ImageView imageView_empty;
    Button btn_create;
    RelativeLayout relativeLayout_top;
    LinearLayout linearLayout;
    TextView textView_name;
    GridViewWithDivider gridView;
    private int type = -1;// 1:班级 2:学校 4:集团
    WorkCardAdapter workCardAdapter;
    TextView textView_no;
    ImageView imageButton_barCode;// 二维码
    /**
     * Red dot that is visible whenever isAllNew reports any unread mailbox or sign-up count for
     * any organisation, not only the current one.
     */
    ImageView mRedDot;
    
    /**
     * Read from resources in initData and shown in the dialog when the micro-site URL is null or
     * empty.
     */
    private String str_have_no_website;
    // ======集团===========
    private String[] group_str =
    { "微网站", "秀一秀", "动态", "全员消息", "管理" };
    private int[] group_resource =
    { R.drawable.wrok_group_home, R.drawable.wrok_group_show_photos, R.drawable.wrok_group_dynamic,
            R.drawable.wrok_group_full_news, R.drawable.wrok_group_management };
    private boolean[] group_isNew =
    { false, false, false, false, false };

    // ======学校===========
    private String[] school_str =
    { "微网站", "秀一秀", "动态", "园长信箱", "管理", "报名信息", "统计", "全员消息", "班级动态" };
    private int[] school_resource =
    { R.drawable.wrok_group_home, R.drawable.wrok_group_show_photos, R.drawable.wrok_group_dynamic,
            R.drawable.wrok_school_mailbox, R.drawable.wrok_group_management, R.drawable.wrok_school_sign,
            R.drawable.wrok_school_statistics, R.drawable.wrok_group_full_news, R.drawable.wrok_group_class_dynamic };
    private boolean[] scholl_isNew =
    { false, false, false, false, false, false, false, false, false };
    // ======班级===========
    private String[] class_str =
    { "微网站", "秀一秀", "动态", "园长信箱", "管理" };
    private int[] class_resource =
    { R.drawable.wrok_group_home, R.drawable.wrok_group_show_photos, R.drawable.wrok_group_dynamic,
            R.drawable.wrok_school_mailbox, R.drawable.wrok_group_management };
    private boolean[] class_isNew =
    { false, false, false, false, false };

    /**
     * Page URLs of the current organisation, taken from the list entry or from the SwitchGroup
     * result. The mailbox, sign-up and statistics pages get their [TOKEN] placeholder replaced
     * with Constant.getAuth() when opened.
     */
    private String url_wwz = null;
    private String url_yzxx = null;
    private String url_bmxx = null;
    private String url_tjxx = null;

    /**
     * Static, so other classes can read the selected organisation ID through getCurrentQuanId; it
     * stays null until initContetView first runs.
     */
    public static String currentQuanId;
    String currentQuanName;
    /**
     * Request code that ties the SwitchGroup launch in onClick to its handling in
     * onActivityResult.
     */
    public static int FOR_SWITCH = 0X234;

    /**
     * Only organisations with a non-zero author code and type 1, 2 or 4; cleared and refilled on
     * each getGroupList call.
     */
    List<QuanInfo> myGroupList = new ArrayList<QuanInfo>();

    /**
     * Type of the selected organisation: -1 before any selection, then 1, 2 or 4. It chooses the
     * status bar image, the mailbox behaviour and which badges apply.
     */
    int currentType = -1;
    /**
     * An author code of 0 makes the photo-show card open with isManager false; any other value
     * opens it as manager.
     */
    int currentAuthCode = -1;

    /**
     * Latest badge data; null until getNew succeeds or an OnGetNewEvent arrives, and every badge
     * method checks or depends on it.
     */
    QuanNewInfoBean quanNewInfoBean = null;// 集团NEW信息
    String currentBarCode;
    /**
     * List icon matching the current type, passed to the QR code screen; stays -1 until a type 1,
     * 2 or 4 organisation is shown.
     */
    int groupHeadResd = -1;// 头像

    // ===方法====
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Setup order matters: views must be found before listeners are attached, and both before
        // initData fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        // Registration lets the onEvent and onEventMainThread handlers below receive badge, rename
        // and local-data events; it is undone in onDestroy.
        EventBus.getDefault().register(this);// 注册EventBus
        initView();
        setListener();
        initData();
    }

    @Override
    protected Boolean onReActive(String event_name)
    {
        // Runs on each re-activation: it retries loading if the first load did not succeed, then
        // re-posts the status bar background for the current type.
        super.onReActive(event_name);
        if (!isDataLoadSucc)
        {
            initData();
        }

        // 状态栏背景
        int resId = -1;
        // For example, currentType 2 posts work_school_top with colour -1. A type of -1 (nothing
        // selected) leaves resId at -1, so the plain light blue colour is posted instead.
        switch (currentType)
        {
        case 1:
            resId = R.drawable.work_class_top;
            break;
        case 2:
            resId = R.drawable.work_school_top;
            break;
        case 4:
            resId = R.drawable.work_group_top;
            break;
        default:
            break;
        }
        if (resId > 0)
        {
            EventBus.getDefault().post(new OnChageStatusBarEvent(resId, -1));
        } else
        {
            EventBus.getDefault().post(new OnChageStatusBarEvent(-1, R.color.base_bg_color_blue_light));
        }
        return true;
    }

    public void initView()
    {
    	// From API 19 on, the scroll layout is padded down by the status bar height so the content
    	// starts below it.
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
        	findViewById(R.id.work_scroll_layout).setPadding(0, SystemUtils.getStatusHeight(this), 0, 0);
        }
        title = (TextView) this.findViewById(R.id.title);
        imageButton_back = (ImageButton) this.findViewById(R.id.btn_back);
        imageButton_barCode = (ImageView) this.findViewById(R.id.imageButton_barCode);
        contentView = (LinearLayout) this.findViewById(R.id.contentView);
        mRedDot = (ImageView) findViewById(R.id.redDot);
        this.textView_name = (TextView) this.findViewById(R.id.name);
        this.textView_no = (TextView) this.findViewById(R.id.no);
        emptyView = (RelativeLayout) this.findViewById(R.id.emptyView);
        imageView_empty = (ImageView) this.findViewById(R.id.imageView_empty);
        this.btn_create = (Button) this.findViewById(R.id.btn_create);

        this.relativeLayout_top = (RelativeLayout) this.findViewById(R.id.relativeLayout_container_top);
        this.linearLayout = (LinearLayout) this.findViewById(R.id.linearLayout);
        this.gridView = (GridViewWithDivider) this.findViewById(R.id.gridView);
    }

    /**
     * Used for the empty state: the plain blue status bar, no back button and a fixed title.
     */
    public void initTitle()
    {
        EventBus.getDefault().post(new OnChageStatusBarEvent(-1, R.color.base_bg_color_blue_light));
        imageButton_back.setVisibility(View.INVISIBLE);
        title.setText("工作");
    }
    
    public void initData()
    {
        str_have_no_website = getResources().getString(R.string.str_quan_have_no_website);
        // The needUpdate argument is false here; the same call is used for reloads triggered by
        // events.
        getGroupList(false);
    }

    /**
     * 获取集团信息
     */
    public void getGroupList(boolean needUpdate)
    {
        // Cleared before the asynchronous request, so the list is empty until onSucc refills it.
        myGroupList.clear();
        IContactDao iContactDao = new IContactDaoImpl();
        iContactDao.getQuanList(this, false, new IOperateCallBack()
        {
            @Override
            public void onSucc(Object object)
            {
                // getNew is started before the list is processed, but its result is handled later
                // in its own callback. That callback reads currentQuanId and currentType as they
                // stand then, normally after initContetView below has set them.
                AppFunc.setNeedUpdateFlag(true, "friend_update", mContext);// 设置需要更新
                isDataLoadSucc = true;
                getNew();
                List<QuanInfo> list = (List<QuanInfo>) object;
                for (int i = 0; i < list.size(); i++)
                {
                    // Example: entries (authorCode 0, type 2), (3, type 2) and (2, type 3) leave
                    // only the second one; entries with a zero author code or any type other than
                    // 1, 2 or 4 are dropped.
                    if (list.get(i).getAuthorCode() != 0
                            && (list.get(i).getTheType() == 1 || list.get(i).getTheType() == 2 || list.get(i)
                                    .getTheType() == 4))
                    {
                        myGroupList.add(list.get(i));
                    }
                }
                // No manageable organisation: the content is hidden and the create button is
                // labelled by the user's role. A role other than 1, 2 or 4 keeps the button's
                // layout text.
                if (myGroupList.size() == 0)
                {
                    contentView.setVisibility(View.GONE);
                    EventBus.getDefault().post(new OnChageStatusBarEvent(-1, R.color.base_bg_color_blue_light));
                    emptyView.setVisibility(View.VISIBLE);
                    imageView_empty.setVisibility(View.VISIBLE);
                    btn_create.setVisibility(View.VISIBLE);
                    if (Cache.USERINFO.getRole() == 1)
                    {
                        btn_create.setText("创建班级");
                    } else if (Cache.USERINFO.getRole() == 2)
                    {
                        btn_create.setText("创建园所");
                    } else if (Cache.USERINFO.getRole() == 4)
                    {
                        btn_create.setText("创建集团");
                    }
                    initTitle();
                } else
                {
                    contentView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // 列表变短时回到第一个
                    if (currentPosition >= myGroupList.size())
                    {
                        currentPosition = 0;
                    }
                    int type = myGroupList.get(currentPosition).getTheType();
                    String name = myGroupList.get(currentPosition).getName();
                    String barCode = myGroupList.get(currentPosition).getQrcode();
                    String id = myGroupList.get(currentPosition).getId();
                    int authCode = myGroupList.get(currentPosition).getAuthorCode();
                    // The URL fields are set here, before initContetView, because the card
                    // listeners read the fields and not the arguments.
                    url_wwz = myGroupList.get(currentPosition).getHome_page();
                    url_yzxx = myGroupList.get(currentPosition).getMailbox_page();
                    url_bmxx = myGroupList.get(currentPosition).getBaoming_page();
                    url_tjxx = myGroupList.get(currentPosition).getSummary_page();
                    initContetView(id, authCode, name, barCode, type, url_wwz, url_yzxx, url_bmxx, url_tjxx);

                }
            }

            // A failure response is ignored, so isDataLoadSucc stays false and onReActive will
            // retry.
            @Override
            public void onFail(String msg)
            {
            }

            @Override
            public void onError(String msg)
            {
                SysDialog.getInstance().showRequestErrorDialog(WorkActivity.this);
            }
        });

    }

    /**
     * 初始化各种组“数据”
     * 
     * @param type
     */
    public void initContetView(String id, int authCode, String name, String barCode, int type, String wwz, String yzxx,
            String bmxx, String tj)
    {

        textView_name.setText(name);
        textView_no.setText("ID:" + id);

        // These fields are the shared state read later by the card listeners, onClick and the
        // badge methods, so they must be set before the grid is rebuilt.
        currentQuanId = id;
        currentAuthCode = authCode;
        currentQuanName = name;
        currentBarCode = barCode;
        currentType = type;
        // A type of -1 comes from a SwitchGroup result without a type and leaves the previous grid
        // and badges in place. A type outside 1, 2, 4 still calls updateNew, but no grid is
        // rebuilt for it.
        if (type != -1)
        {
            switch (type)
            {
            case 1:
                initClassData();
                groupHeadResd = R.drawable.cnt_listicon_1;
                break;
            case 2:
                initSchoolData();
                groupHeadResd = R.drawable.cnt_listicon_2;
                break;
            case 4:
                initGroupData();
                groupHeadResd = R.drawable.cnt_listicon_4;
                break;
            }
            // Runs after the switch because the new adapter starts with all badges false;
            // updateNew then re-applies the stored counts for this organisation.
            updateNew(id, type);
        }

    }

    public void initGroupData()
    {
        // Casting getParent to MainTabActivity assumes this activity is hosted in that tab
        // container. The status bar is only recoloured while tab index 2 is showing.
        if (((MainTabActivity) getParent()).getTabHost().getCurrentTab() == 2)
        {
            EventBus.getDefault().post(new OnChageStatusBarEvent(R.drawable.work_group_top, -1));
        }
        linearLayout.setBackgroundResource(R.drawable.work_group_btm);
        // Tints the ID label to match the group colour scheme; initSchoolData and initClassData
        // use their own colours.
        textView_no.setBackgroundColor(Color.parseColor("#048fa9"));

        List<WorkCardBean> mDatas = new ArrayList<WorkCardBean>();
        for (int i = 0; i < group_str.length; i++)
        {
            WorkCardBean workCardBean = new WorkCardBean();
            workCardBean.setTitle(group_str[i]);
            workCardBean.setDrawableId(group_resource[i]);
            workCardBean.setIsNew(group_isNew[i]);
            workCardBean.setOnWorkCardClickListener(getGroupListener(i));
            mDatas.add(workCardBean);
        }
        // A new adapter replaces the old one on every call, so badge flags set on the previous
        // adapter are lost until updateNew runs again.
        workCardAdapter = new WorkCardAdapter(this, mDatas);
        gridView.setAdapter(workCardAdapter);
    }

    public void initSchoolData()
    {
        // Same pattern as initGroupData, with school images, colour and the nine school cards.
        if (((MainTabActivity) getParent()).getTabHost().getCurrentTab() == 2)
        {
            EventBus.getDefault().post(new OnChageStatusBarEvent(R.drawable.work_school_top, -1));
        }
        linearLayout.setBackgroundResource(R.drawable.work_school_btm);
        textView_no.setBackgroundColor(Color.parseColor("#6a8733"));

        List<WorkCardBean> mDatas = new ArrayList<WorkCardBean>();
        for (int i = 0; i < school_str.length; i++)
        {
            WorkCardBean workCardBean = new WorkCardBean();
            workCardBean.setTitle(school_str[i]);
            workCardBean.setDrawableId(school_resource[i]);
            workCardBean.setIsNew(scholl_isNew[i]);
            workCardBean.setOnWorkCardClickListener(getSchoolListener(i));
            mDatas.add(workCardBean);
        }
        workCardAdapter = new WorkCardAdapter(this, mDatas);
        gridView.setAdapter(workCardAdapter);

    }

    public void initClassData()
    {
        // Same pattern as initGroupData, with class images, colour and the five class cards.
        if (((MainTabActivity) getParent()).getTabHost().getCurrentTab() == 2)
        {
            EventBus.getDefault().post(new OnChageStatusBarEvent(R.drawable.work_class_top, -1));
        }
        linearLayout.setBackgroundResource(R.drawable.work_class_btm);
        textView_no.setBackgroundColor(Color.parseColor("#de6957"));

        List<WorkCardBean> mDatas = new ArrayList<WorkCardBean>();
        for (int i = 0; i < class_str.length; i++)
        {
            WorkCardBean workCardBean = new WorkCardBean();
            workCardBean.setTitle(class_str[i]);
            workCardBean.setDrawableId(class_resource[i]);
            workCardBean.setIsNew(class_isNew[i]);
            workCardBean.setOnWorkCardClickListener(getClassListener(i));
            mDatas.add(workCardBean);
        }
        workCardAdapter = new WorkCardAdapter(this, mDatas);
        gridView.setAdapter(workCardAdapter);

    }

    public void setListener()
    {
        btn_create.setOnClickListener(this);
        textView_name.setOnClickListener(this);
        imageButton_barCode.setOnClickListener(this);
        // The grid itself is made non-clickable; card actions come from the listener attached to
        // each WorkCardBean in the initXxxData methods.
        gridView.setClickable(false);

    }

    /**
     * Returns the action for the group card at the given index: micro-site, photo show, feed,
     * message to all members, or management.
     */
    public OnWorkCardClickListener getGroupListener(final int position)
    {
        OnWorkCardClickListener onWorkCardClickListener = new OnWorkCardClickListener()
        {

            @Override
            public void click()
            {
                switch (position)
                {
                case 0:// 微网站
                    // A null or empty micro-site URL shows an information dialog without a cancel
                    // button instead of opening the web view.
                    if (url_wwz == null || TextUtils.isEmpty(url_wwz))
                    {
                        new CommenDialog(WorkActivity.this).builder().setTitle("提示").setMessage(str_have_no_website)
                        .setCanceledOnTouchOutside(true).setIsCancelBtnShow(false).setCancelable(true).show();
                    } else
                    {
                        startActivity(new Intent(WorkActivity.this, CommenWebView.class).putExtra("isFromWwz", true)
                                .putExtra("title", currentQuanName).putExtra("url", url_wwz));
                    }
                    break;
                case 1:// 秀一秀
                    boolean isManager = true;
                    if (currentAuthCode == 0)
                    {
                        isManager = false;
                    } else
                    {
                        isManager = true;
                    }
                    startActivity(new Intent(WorkActivity.this, MusicPhotoActivity.class).putExtra("isQuan", true)
                            .putExtra("quanId", currentQuanId).putExtra("isManager", isManager));
                    break;
                case 2:// 动态

                    Intent it = new Intent(WorkActivity.this, FeedListActivity.class);
                    it.putExtra("quan_id", currentQuanId);
                    it.putExtra("quan_name", currentQuanName);
                    it.putExtra("flag", "work");
                    startActivity(it);
                    break;
                case 3:// 全员消息
                    // Opens the sender with isAll true, so the message goes to the whole
                    // organisation identified by currentQuanId.
                    startActivity(new Intent(WorkActivity.this, SendPicActivity.class).putExtra("quan_id",
                            currentQuanId).putExtra("isAll", true));
                    break;
                case 4:// 管理
                    toQuan(WorkActivity.this, currentQuanId);

                    break;

                }
            }
        };
        return onWorkCardClickListener;
    }

    /**
     * Indices follow school_str. The mailbox, sign-up and statistics cards do nothing when their
     * URL is null.
     */
    public OnWorkCardClickListener getSchoolListener(final int position)
    {
        OnWorkCardClickListener onWorkCardClickListener = new OnWorkCardClickListener()
        {

            @Override
            public void click()
            {
                switch (position)
                {
                case 0:
                    if (url_wwz == null || TextUtils.isEmpty(url_wwz))
                    {
                        new CommenDialog(WorkActivity.this).builder().setTitle("提示").setMessage(str_have_no_website)
                        .setCanceledOnTouchOutside(true).setIsCancelBtnShow(false).setCancelable(true).show();
                    } else
                    {

                        startActivity(new Intent(WorkActivity.this, CommenWebView.class).putExtra("isFromWwz", true)
                                .putExtra("title", currentQuanName).putExtra("url", url_wwz));
                    }
                    break;
                case 1:
                    boolean isManager = true;
                    if (currentAuthCode == 0)
                    {
                        isManager = false;
                    } else
                    {
                        isManager = true;
                    }
                    startActivity(new Intent(WorkActivity.this, MusicPhotoActivity.class)
                            .putExtra("isQuan", true)
                            .putExtra("quanId", currentQuanId)
                            .putExtra("isManager", isManager));
                    break;
                case 2:
                    Intent it = new Intent(WorkActivity.this, FeedListActivity.class).putExtra("quan_id",
                            currentQuanId);
                    it.putExtra("quan_name", currentQuanName);
                    it.putExtra("flag", "work");
                    startActivity(it);
                    break;
                case 3:
                    if (url_yzxx != null)
                    {
                        toMail(WorkActivity.this, currentQuanId, url_yzxx);
                    }
                    break;
                case 4:
                    toQuan(WorkActivity.this, currentQuanId);
                    break;
                case 5:
                    if (url_bmxx != null)
                    {
                        toBmxx(WorkActivity.this, url_bmxx);
                    }
                    break;
                case 6:
                    if (url_tjxx != null)
                    {
                        toTjxx(WorkActivity.this, url_tjxx);
                    }
                    break;
                case 7:
                    startActivity(new Intent(WorkActivity.this, SendPicActivity.class).putExtra("quan_id",
                            currentQuanId).putExtra("isAll", true));
                    break;
                // Same feed as index 2, plus isShowSwitchClassBtn, so the feed screen can offer
                // switching between classes.
                case 8:
                    startActivity(new Intent(WorkActivity.this, FeedListActivity.class).putExtra("quan_id",
                            currentQuanId).putExtra("quan_name", currentQuanName).putExtra("flag", "work")
                            .putExtra("isShowSwitchClassBtn", true));
                    break;
                }
            }
        };
        return onWorkCardClickListener;
    }

    /**
     * Indices follow class_str; only the first five actions exist for classes.
     */
    public OnWorkCardClickListener getClassListener(final int position)
    {
        OnWorkCardClickListener onWorkCardClickListener = new OnWorkCardClickListener()
        {

            @Override
            public void click()
            {
                switch (position)
                {
                case 0:
                    if (url_wwz == null || TextUtils.isEmpty(url_wwz))
                    {
                        new CommenDialog(WorkActivity.this).builder().setTitle("提示").setMessage(str_have_no_website)
                        .setCanceledOnTouchOutside(true).setIsCancelBtnShow(false).setCancelable(true).show();
                    } else
                    {
                        startActivity(new Intent(WorkActivity.this, CommenWebView.class).putExtra("isFromWwz", true)
                                .putExtra("title", currentQuanName).putExtra("url", url_wwz));
                    }
                    break;
                case 1:
                    boolean isManager = true;
                    if (currentAuthCode == 0)
                    {
                        isManager = false;
                    } else
                    {
                        isManager = true;
                    }
                    startActivity(new Intent(WorkActivity.this, MusicPhotoActivity.class).putExtra("isQuan", true)
                            .putExtra("quanId", currentQuanId).putExtra("isManager", isManager));
                    break;
                case 2:
                    startActivity(new Intent(WorkActivity.this, FeedListActivity.class)
                            .putExtra("quan_name", currentQuanName).putExtra("quan_id", currentQuanId)
                            .putExtra("flag", "work"));
                    break;
                case 3:
                    if (url_yzxx != null)
                    {
                        toMail(WorkActivity.this, currentQuanId, url_yzxx);
                    }
                    break;
                case 4:
                    toQuan(WorkActivity.this, currentQuanId);
                    break;
                }
            }
        };
        return onWorkCardClickListener;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
        case R.id.name:
            try
            {
                // SwitchGroup receives the current ID and the badge data so it can mark the
                // selection and show counts. Its choice comes back through onActivityResult under
                // FOR_SWITCH.
                startActivityForResult(
                        new Intent(this, SwitchGroup.class).putExtra("fromQuanId", currentQuanId).putExtra(
                                "quanNewInfoBean", quanNewInfoBean), FOR_SWITCH);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            break;
        case R.id.imageButton_barCode:
            Bundle bundle_barCode = new Bundle();
            // If nothing has been shown yet, the icon ID is -1 and the name and code are null.
            bundle_barCode.putInt("headResId", groupHeadResd);
            bundle_barCode.putString("name", currentQuanName);
            bundle_barCode.putString("barCode", currentBarCode);
            bundle_barCode.putString("desc", "用看娃娃扫描二维码，加入我们");
            startActivity(new Intent(this, BarCodeActivity.class).putExtras(bundle_barCode));
            break;
        case R.id.btn_create:
            // Roles 1, 2 and 4 all give quanType 1; any other role leaves 0 before opening the
            // creation screen.
            int quanType = 0;
            if (Cache.USERINFO.getRole() == 1)
            {
                quanType = 1;
            } else if (Cache.USERINFO.getRole() == 2)
            {
                quanType = 1;
            } else if (Cache.USERINFO.getRole() == 4)
            {
                quanType = 1;
            }
            toCreateQuan(quanType);
            break;
        }
    }

    public void toCreateQuan(int quanType)
    {
        Bundle myBundle = new Bundle();
        myBundle.putInt("_type", quanType);
        Intent intent = new Intent(this, QuanCreateActivity.class);
        intent.putExtras(myBundle);
        startActivity(intent);
    }

    /**
     * Classes and schools (types 1, 2) open the mailbox web page with every [TOKEN] in the path
     * replaced by the auth string; other types open the message sender instead. Either way the
     * mailbox badge for this organisation is then cleared.
     */
    public void toMail(Context context, String quanId, String mailPath)
    {
        if (currentType == 2 || currentType == 1)
        {
            if (mailPath != null)
            {
                context.startActivity(new Intent(context, CommenWebView.class).putExtra("url",
                        mailPath.replace("[TOKEN]", Constant.getAuth())));
            }
        } else
        {
            Intent faxxIntent = new Intent(context, SendPicActivity.class);
            faxxIntent.putExtra("quan_id", quanId);
            faxxIntent.putExtra("flag", "work");
            context.startActivity(faxxIntent);
        }

        setQuanNewByIdAndType(quanId, 1);

        // Recomputed after clearing, so the red dot hides only when no organisation has an unread
        // mailbox or sign-up count left.
        if (!isAllNew())
        {
            mRedDot.setVisibility(View.GONE);
        } else
        {
            mRedDot.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unlike toMail and toBmxx, this touches no badge; it only opens the statistics page with the
     * token filled in.
     */
    public void toTjxx(Context context, String tjPath)
    {

        if (tjPath != null)
        {
            context.startActivity(new Intent(context, CommenWebView.class).putExtra("url",
                    tjPath.replace("[TOKEN]", Constant.getAuth())));
        }
    }

    public void toBmxx(Context context, String bmPath)
    {
        // The sign-up badge is cleared before the page opens, even if bmPath turns out to be null.
        setQuanNewByIdAndType(currentQuanId, 2);

        if (!isAllNew())
        {
            mRedDot.setVisibility(View.GONE);
        } else
        {
            mRedDot.setVisibility(View.VISIBLE);
        }
        if (bmPath != null)
        {
            context.startActivity(new Intent(context, CommenWebView.class).putExtra("url",
                    bmPath.replace("[TOKEN]", Constant.getAuth())));
        }
    }

    /**
     * 集团管理
     */
    public void toQuan(Context context, String quanId)
    {
        // The ID goes in under quan_id, and the slide animation is applied right after
        // startActivity so it affects this transition.
        Intent intent = new Intent(context, QuanManageThroughWork.class);
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", quanId);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    /**
     * Index into myGroupList of the selected organisation; set by the SwitchGroup result and
     * reused by getGroupList so a reload keeps the same choice.
     */
    private int currentPosition = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed switch is handled; a cancel or another request code leaves the current
        // organisation as it is.
        if (requestCode == FOR_SWITCH && resultCode == RESULT_OK)
        {
            String id = data.getStringExtra("id");
            // Missing extras fall back to -1 for authCode and type and to 0 for the position; a
            // type of -1 makes initContetView skip the grid rebuild.
            int authCode = data.getIntExtra("authCode", -1);
            String name = data.getStringExtra("name");
            String barCode = data.getStringExtra("barCode");
            int type = data.getIntExtra("type", -1);
            currentPosition = data.getIntExtra("currentPosition", 0);
            url_wwz = data.getStringExtra("wwz");
            url_yzxx = data.getStringExtra("yzxx");
            url_bmxx = data.getStringExtra("bmxx");
            url_tjxx = data.getStringExtra("tj");
            initContetView(id, authCode, name, barCode, type, url_wwz, url_yzxx, url_bmxx, url_tjxx);
        }
    }

    public void getNew()
    {
        IQuanDao iQuanDao = new IQuanDaoImpl();
        iQuanDao.getQuanNew(this, new IOperateCallBack()
        {

            @Override
            public void onSucc(Object object)
            {
                String result = (String) object;
                // The response is a JSON string parsed with fastjson into the badge bean,
                // replacing any earlier data.
                quanNewInfoBean = JSON.parseObject(result, QuanNewInfoBean.class);
                updateNew(currentQuanId, currentType);
            }

            @Override
            public void onFail(String msg)
            {
            }

            @Override
            public void onError(String msg)
            {
                SysDialog.getInstance().showRequestErrorDialog(WorkActivity.this);
            }
        });
    }

    /**
     * 更新NEW
     */
    public void updateNew(String id, int type)
    {

        // Without badge data nothing changes. Group organisations (type 4) have no badged cards,
        // but the red dot is still updated for them.
        if (quanNewInfoBean != null)
        {
            switch (type)
            {
            case 1:
                // Any count above 0 turns the badge on; 0 or no matching entry turns it off.
                boolean isMailNew = getQuanNewByIdAndType(id, 1) > 0 ? true : false;
                workCardAdapter.setIsNew(3, isMailNew);
                break;
            case 2:
                boolean isMailNew2 = getQuanNewByIdAndType(id, 1) > 0 ? true : false;
                workCardAdapter.setIsNew(3, isMailNew2);
                boolean isBaomingNew2 = getQuanNewByIdAndType(id, 2) > 0 ? true : false;
                workCardAdapter.setIsNew(5, isBaomingNew2);
                break;
            }

            if (!isAllNew())
            {
                mRedDot.setVisibility(View.GONE);
            } else
            {
                mRedDot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 通过集团ID和信箱类型查询new
     * 
     * @param id
     * @param type
     *            1:园长信箱Nwe 2报名信息
     * @return
     */
    public int getQuanNewByIdAndType(String id, int type)
    {
        // Precondition: quanNewInfoBean must be non-null, as checked by updateNew, its only caller
        // here. The first entry whose quan_id equals id gives the count; otherwise 0 is returned.
        int num = 0;
        if (type == 1)
        {
            for (int i = 0; i < quanNewInfoBean.getYuanzhang_mailbox().size(); i++)
            {
                if (id.equals(quanNewInfoBean.getYuanzhang_mailbox().get(i).getQuan_id()))
                {
                    // Example: with mailbox entries (quan_id a, num 2) and (b, 0), id a with type
                    // 1 returns 2. A type other than 1 or 2 returns 0.
                    num = quanNewInfoBean.getYuanzhang_mailbox().get(i).getNum();
                    break;
                }
            }
        } else if (type == 2)
        {
            for (int i = 0; i < quanNewInfoBean.getBaoming_info().size(); i++)
            {
                if (id.equals(quanNewInfoBean.getBaoming_info().get(i).getQuan_id()))
                {
                    num = quanNewInfoBean.getBaoming_info().get(i).getNum();
                    break;
                }
            }
        }

        return num;
    }

    /**
     * Returns true as soon as any mailbox or sign-up entry of any organisation has a count above
     * 0, and false when the bean is null or every count is 0.
     */
    public boolean isAllNew()
    {
        if (quanNewInfoBean != null)
        {
            for (int i = 0; i < quanNewInfoBean.getYuanzhang_mailbox().size(); i++)
            {
                int num = quanNewInfoBean.getYuanzhang_mailbox().get(i).getNum();
                if (num > 0)
                {
                    return true;
                }
            }
            for (int i = 0; i < quanNewInfoBean.getBaoming_info().size(); i++)
            {
                int num = quanNewInfoBean.getBaoming_info().get(i).getNum();
                if (num > 0)
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 系统N 部分关闭
     * 
     * @param id
     *            集团ID
     * @param type
     *            1:园长信箱Nwe 2报名信息
     */
    public void setQuanNewByIdAndType(String id, int type)
    {

        // Type 1 clears card 3 (the mailbox) and type 2 clears card 5 (sign-up). Unlike the
        // lookup, every entry with the matching ID is set to 0, not just the first.
        if (type == 1)
        {
            workCardAdapter.setIsNew(3, false);
            try
            {
                for (int i = 0; i < quanNewInfoBean.getYuanzhang_mailbox().size(); i++)
                {
                    if (id.equals(quanNewInfoBean.getYuanzhang_mailbox().get(i).getQuan_id()))
                    {
                        quanNewInfoBean.getYuanzhang_mailbox().get(i).setNum(0);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (type == 2)
        {
            workCardAdapter.setIsNew(5, false);
            for (int i = 0; quanNewInfoBean != null && i < quanNewInfoBean.getBaoming_info().size(); i++)
            {
                if (id.equals(quanNewInfoBean.getBaoming_info().get(i).getQuan_id()))
                {
                    quanNewInfoBean.getBaoming_info().get(i).setNum(0);
                }
            }
        }
        // Tells other EventBus subscribers that local badge counts changed, then redraws the grid
        // so the cleared badge disappears.
        EventBus.getDefault().post(new OnRefreshGetNewEvent());
        workCardAdapter.notifyDataSetChanged();
    }

    /**
     * Called on the posting thread (greenrobot EventBus onEvent), which matters because the badge
     * update touches views. A quan_change count above 0 also reloads the organisation list before
     * the new bean is applied.
     */
    public void onEvent(OnGetNewEvent onGetNewEvent)
    {
        if (onGetNewEvent.getQuanNewInfoBean().getQuan_change() != null && onGetNewEvent.getQuanNewInfoBean().getQuan_change().getNum() > 0)// quan_change>0
                                                                             // 则重新获取集团列表
        {
            getGroupList(true);
            quanNewInfoBean = onGetNewEvent.getQuanNewInfoBean();
            updateNew(currentQuanId, currentType);
        } else
        {
            quanNewInfoBean = onGetNewEvent.getQuanNewInfoBean();
            updateNew(currentQuanId, currentType);
        }
    }

    /**
     * Runs on the main thread. If currentQuanId is still null, equals returns false and nothing
     * changes.
     */
    public void onEventMainThread(QuanNameModifyEvent e)
    {
        // 如果修改的是当前名称，则动态刷新
        if (e.getM_quan_id().equals(currentQuanId))
        {
            currentQuanName = e.getM_name();
            textView_name.setText(currentQuanName);
        }
    }

    /**
     * Locally stored data changed, so the organisation list is reloaded and the selection is
     * re-applied at currentPosition.
     */
    public void onEvent(OnLocalDataWrited onLocalDataWrited)
    {
        getGroupList(false);
    }

    /**
     * Returns the last ID set by initContetView in any instance, or null before the first
     * selection.
     */
    public static String getCurrentQuanId()
    {
        return currentQuanId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so events stop reaching this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
