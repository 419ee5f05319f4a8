/*
 * Builds the personal "me" screen: a header with avatar, name and a settings button, above eight
 * rows that each hold a left label with an icon, a right arrow and, for two rows, an extra badge
 * or image. onCreate finds the views, starts a user-info request and then registers sticky on
 * EventBus. The request's success, OnUserInfoChangedEvent and re-activation all lead to
 * setViewData, which reads the shared Cache.USERINFO rather than any callback payload. Row taps
 * open other activities, some only after a network call returns, and scan results come back
 * through onActivityResult keyed by REQUEST_SCAN. Upload queue counts arrive as
 * OnUploadQueueNumsChanged events and drive the red badge.
 */
package com.renvefen.renvefen.activity.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.MsgboxActivity;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.WiFiActivity2;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.activity.Scan;
import com.renvefen.renvefen.activity.chat.HistoryChat;
import com.renvefen.renvefen.activity.contact.QuanInfoActivity;
import com.renvefen.renvefen.activity.setting.BabyListActivity;
import com.renvefen.renvefen.activity.setting.BarCodeActivity;
import com.renvefen.renvefen.activity.setting.CollectionActivity;
import com.renvefen.renvefen.activity.setting.MusicPhotoActivity;
import com.renvefen.renvefen.activity.setting.SettingActivity;
import com.renvefen.renvefen.activity.setting.UserInfoActivity;
import com.renvefen.renvefen.activity.setting.UserNameModifyActivity;
import com.renvefen.renvefen.dao.IUserDao;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.daoimpl.IUserDaoImpl;
import com.renvefen.renvefen.event.OnChageStatusBarEvent;
import com.renvefen.renvefen.event.OnUploadQueueNumsChanged;
import com.renvefen.renvefen.event.OnUserInfoChangedEvent;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.SystemUtils;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CommenDialog;
import com.renvefen.renvefen.widget.CommenWebView;
import com.renvefen.renvefen.widget.SysDialog;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

/**
 * A single onClick handles every tappable view and dispatches on the view id.
 */
public class MeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the scan screen; onActivityResult handles only results carrying this value
     * (0x0111, which is 273).
     */
    public static final int REQUEST_SCAN=0x0111;
    ImageView imageView_head;
    TextView textView_userName;
    ImageButton imageButton_setting;

    LinearLayout linearLayout_msgbox;
    LinearLayout linearLayout_chat;
    LinearLayout linearLayout_sao1sao;
    LinearLayout linearLayout_barCode;
    LinearLayout linearLayout_uploadQueue;
    LinearLayout linearLayout_musicPic;
    LinearLayout linearLayout_collection;
    LinearLayout linearLayout_myBaby;

    TextView leftView_msgbox;
    TextView rigthView_msgbox;
    TextView leftView_chat;
    TextView rigthView_chat;

    TextView leftView_sao1sao;
    TextView rigthView_sao1sao;
    TextView leftView_barCode;
    TextView rigthView_barCode;
    ImageView imageView_barCode;
    LinearLayout linearLayout_barCode_container;

    TextView leftView_uploadQueue;
    TextView rigthView_uploadQueue;
    LinearLayout linearLayout_uploadQueue_container;
    TextView textView_uploadQueue;

    TextView leftView_musicPic;
    TextView rigthView_musicPic;

    TextView leftView_collection;
    TextView rigthView_collection;

    TextView leftView_myBaby;
    TextView rigthView_myBaby;
    /**
     * Set to true only inside a successful user-info callback and never reset, so onReActive keeps
     * retrying the fetch until one request succeeds.
     */
    private boolean isDataLoadSucc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        // initView must run before initData, because the data callback writes into views that
        // initView looks up.
        initView();
        initData();
        setListener();
        // Registering last means any sticky event already posted is delivered during this call,
        // once the views exist, so the header and badge can be filled immediately.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected Boolean onReActive(String event_name) {
        super.onReActive(event_name);
        // Each time the screen becomes active again it asks for the status bar to use the
        // me_bg_top drawable.
        EventBus.getDefault().post(new OnChageStatusBarEvent(R.drawable.me_bg_top, -1));
        //判断角色显示隐藏我的娃娃
        if(Cache.USERINFO.getRole()!=0){
            linearLayout_myBaby.setVisibility(View.GONE);
        }else{
            linearLayout_myBaby.setVisibility(View.VISIBLE);
        }

        // Refetches only while no fetch has succeeded yet; after that, updates come only through
        // the events.
        if (!isDataLoadSucc) initData();
        return true;
    }

    /**
     * Initial badge count; with 0 the badge starts hidden.
     */
    int uploadQueueNums=0;//队列数量

    public void initView(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and above the root layout is padded by the status bar height so the header
            // sits below the bar.
            findViewById(R.id.me_linear_layout).setPadding(0, SystemUtils.getStatusHeight(this), 0, 0);
        }
        imageView_head=(ImageView) findViewById(R.id.imageView_head);
        textView_userName=(TextView) findViewById(R.id.textView_userName);
        imageButton_setting=(ImageButton) findViewById(R.id.imageButton_setting);

        linearLayout_msgbox=(LinearLayout) findViewById(R.id.kww_msgbox_layout);
        linearLayout_chat=(LinearLayout) findViewById(R.id.kww_chat_layout);
        linearLayout_sao1sao=(LinearLayout) findViewById(R.id.kww_sao1sao_layout);
        linearLayout_barCode=(LinearLayout) findViewById(R.id.kww_barCode_layout);
        linearLayout_uploadQueue=(LinearLayout) findViewById(R.id.kww_uplodeQueue_layout);
        linearLayout_musicPic=(LinearLayout) findViewById(R.id.kww_musicPic_layout);
        linearLayout_collection=(LinearLayout) findViewById(R.id.kww_collection_layout);
        linearLayout_myBaby=(LinearLayout) findViewById(R.id.kww_myBaby_layout);

        // Every row layout reuses the same ids name and value, so each lookup is scoped to its
        // row; a lookup on the activity would return only the first match.
        leftView_msgbox=(TextView) linearLayout_msgbox.findViewById(R.id.name);
        rigthView_msgbox=(TextView) linearLayout_msgbox.findViewById(R.id.value);

        leftView_chat=(TextView) linearLayout_chat.findViewById(R.id.name);
        rigthView_chat=(TextView) linearLayout_chat.findViewById(R.id.value);

        leftView_sao1sao=(TextView) linearLayout_sao1sao.findViewById(R.id.name);
        rigthView_sao1sao=(TextView)linearLayout_sao1sao.findViewById(R.id.value);

        leftView_barCode=(TextView) linearLayout_barCode.findViewById(R.id.name);
        rigthView_barCode=(TextView)  linearLayout_barCode.findViewById(R.id.value);
        linearLayout_barCode_container=(LinearLayout) linearLayout_barCode.findViewById(R.id.container_tool);
        // The QR image is added in code into the row's tool container.
        imageView_barCode=new ImageView(this);
        imageView_barCode.setImageResource(R.drawable.wo_erwei);
        linearLayout_barCode_container.addView(imageView_barCode);
        // The layout params are read after addView, because the container assigns
        // LinearLayout.LayoutParams when the view is added; before that this call would give null.
        LinearLayout.LayoutParams paramsImageView = (LinearLayout.LayoutParams) imageView_barCode
                .getLayoutParams();
        // The image is sized to Utility.getPix(25) in both directions.
        paramsImageView.width = Utility.getPix(25);
        paramsImageView.height = Utility.getPix(25);
        imageView_barCode.setLayoutParams(paramsImageView);

        leftView_uploadQueue=(TextView) linearLayout_uploadQueue.findViewById(R.id.name);
        rigthView_uploadQueue=(TextView)  linearLayout_uploadQueue.findViewById(R.id.value);
        linearLayout_uploadQueue_container=(LinearLayout) linearLayout_uploadQueue.findViewById(R.id.container_tool);
        // The red badge is also built in code and placed in the upload queue row's tool container.
        textView_uploadQueue = new TextView(this);
        textView_uploadQueue.setBackgroundResource(R.drawable.red_color_circle_dot);
        textView_uploadQueue.setGravity(Gravity.CENTER);
        textView_uploadQueue.setTextColor(getResources().getColor(R.color.white));
        textView_uploadQueue.setTextSize(12);
        textView_uploadQueue.setPadding(2,4,2,4);
        textView_uploadQueue.setMinWidth(Utility.getPix(20));
        linearLayout_uploadQueue_container.addView(textView_uploadQueue);
        // This call has to come after the badge exists; with a count of 0 it hides the badge.
        setUploadQueueNums(uploadQueueNums);


        leftView_musicPic=(TextView) linearLayout_musicPic.findViewById(R.id.name);
        rigthView_musicPic=(TextView)  linearLayout_musicPic.findViewById(R.id.value);

        leftView_collection=(TextView) linearLayout_collection.findViewById(R.id.name);
        rigthView_collection=(TextView)  linearLayout_collection.findViewById(R.id.value);

        leftView_myBaby=(TextView) linearLayout_myBaby.findViewById(R.id.name);
        rigthView_myBaby=(TextView)  linearLayout_myBaby.findViewById(R.id.value);

        //设置控件
        setDrawable(leftView_sao1sao, R.drawable.wo_saoma, -1);
        setDrawable(leftView_barCode, R.drawable.wo_erweima, -1);
        setDrawable(leftView_uploadQueue,R.drawable.wo_duilei,-1);
        setDrawable(leftView_musicPic,R.drawable.wo_yinyuezhao,-1);
        setDrawable(leftView_collection,R.drawable.wo_shoucang,-1);
        setDrawable(leftView_myBaby,R.drawable.wo_wawa,-1);

        // Every row shows the same arrow drawable on the right.
        setDrawable(rigthView_msgbox,-1,R.drawable.kww_publish_arrow_icon);
        setDrawable(rigthView_chat,-1,R.drawable.kww_publish_arrow_icon);
        setDrawable(rigthView_sao1sao,-1,R.drawable.kww_publish_arrow_icon);
        setDrawable(rigthView_barCode,-1,R.drawable.kww_publish_arrow_icon);
        setDrawable(rigthView_uploadQueue,-1,R.drawable.kww_publish_arrow_icon);
        setDrawable(rigthView_musicPic,-1,R.drawable.kww_publish_arrow_icon);
        setDrawable(rigthView_collection,-1,R.drawable.kww_publish_arrow_icon);
        setDrawable(rigthView_myBaby,-1,R.drawable.kww_publish_arrow_icon);

        // The message box and chat titles come from string resources, while the other six are
        // literal text.
        setItemViewText(leftView_msgbox,getString(R.string.title_msgbox));
        setItemViewText(leftView_chat,getString(R.string.title_chat_history));
        setItemViewText(leftView_sao1sao,"扫一扫");
        setItemViewText(leftView_barCode,"我的二维码");
        setItemViewText(leftView_uploadQueue,"上传队列");
        setItemViewText(leftView_musicPic,"音乐照");
        setItemViewText(leftView_collection,"收藏");
        setItemViewText(leftView_myBaby,"我的娃娃");
    }

    public void setListener(){
        imageView_head.setOnClickListener(this);
        textView_userName.setOnClickListener(this);
        imageButton_setting.setOnClickListener(this);

        linearLayout_msgbox.setOnClickListener(this);
        linearLayout_chat.setOnClickListener(this);
        linearLayout_sao1sao.setOnClickListener(this);
        linearLayout_barCode.setOnClickListener(this);
        linearLayout_uploadQueue.setOnClickListener(this);
        linearLayout_musicPic.setOnClickListener(this);
        linearLayout_collection.setOnClickListener(this);
        linearLayout_myBaby.setOnClickListener(this);
    }

    /**
     * Fetches the current user; onSucc ignores its argument, marks the data as loaded and
     * refreshes the views from Cache.USERINFO. onFail does nothing, and onError shows the
     * request-error dialog; in both cases the flag stays false, so onReActive retries.
     */
    public void initData(){
        IUserDao iUserDao = new IUserDaoImpl();
        iUserDao.getCurrentUserInfo(this, new IOperateCallBack() {
            @Override
            public void onSucc(Object obj) {
                isDataLoadSucc = true;
                setViewData();
            }

            @Override
            public void onFail(String errMsg) {
            }

            @Override
            public void onError(String errMsg) {
                SysDialog.getInstance().showRequestErrorDialog(MeActivity.this);
            }
        });
    }

    public void setViewData(){
        // Every field shown here comes from Cache.USERINFO, so this method is only as current as
        // that cache.
        textView_userName.setText(Cache.USERINFO.getName());

        //判断角色显示隐藏我的娃娃
        if(Cache.USERINFO.getRole()!=0){
            linearLayout_myBaby.setVisibility(View.GONE);
        }else{
            linearLayout_myBaby.setVisibility(View.VISIBLE);
        }

        // The avatar loads only when a big icon URL is present; otherwise the image view keeps its
        // current picture. During loading and on error it shows reg_avatar, resized to
        // Utility.getPix(70) square.
        if (!TextUtils.isEmpty(Cache.USERINFO.getIconBig())) {
            Picasso.with(KwwApp.getContext()).load(Cache.USERINFO.getIconBig()).resize(Utility.getPix(70), Utility.getPix(70)).placeholder(R.drawable.reg_avatar).error(R.drawable.reg_avatar).into(imageView_head);
        }
    }

    //初始化上传队列提示
    public void setUploadQueueNums(int nums){
        if(nums>0){
            if(nums>99){
                nums=99;
            }
            textView_uploadQueue.setVisibility(View.VISIBLE);
            textView_uploadQueue.setText(""+nums);
        }else{
            textView_uploadQueue.setVisibility(View.GONE);
        }
    }

    public void setItemViewText(TextView textView,String title){
        textView.setText(title);
    }

    /**
     * Sets only the left and right compound drawables, always clearing top and bottom; ids of 0 or
     * below mean no drawable on that side.
     */
    public void setDrawable(TextView textView,int leftRes,int rightRes){
        Drawable drawable_left = null;
        Drawable drawable_right = null;
        if (leftRes > 0) {
            drawable_left = getResources().getDrawable(leftRes);
        }
        if (rightRes > 0) {
            drawable_right = getResources().getDrawable(rightRes);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable_left, null,drawable_right, null);
    }

    @Override
    public void onClick(View view) {
        // Ids must match those used in initView: the head, name and settings views, plus the eight
        // row layouts rather than their inner text views.
        switch (view.getId()){
            case R.id.imageView_head:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.textView_userName:
                startActivity(new Intent(this, UserNameModifyActivity.class));
                break;
            case R.id.imageButton_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.kww_msgbox_layout:
                // Its first load asks for as many items as the server counts new (msg_box of getnew).
                new IQuanDaoImpl().getQuanNew(this, new IOperateCallBack() {
                    @Override
                    public void onSucc(Object obj) {
                        // The response string is parsed as QuanNewInfoBean, and its message box
                        // count is passed as the "num" extra. The activity opens only after a
                        // successful response, so on failure the tap has no effect.
                        int num = JSON.parseObject((String) obj, QuanNewInfoBean.class).getMsg_box().getNum();
                        startActivity(new Intent(MeActivity.this, MsgboxActivity.class).putExtra("num", num));
                    }

                    @Override
                    public void onFail(String errMsg) {
                    }

                    @Override
                    public void onError(String errMsg) {
                        SysDialog.getInstance().showRequestErrorDialog(MeActivity.this);
                    }
                });
                break;
            case R.id.kww_chat_layout:
                startActivity(new Intent(this, HistoryChat.class));
                break;
            case R.id.kww_sao1sao_layout:
                // Started for a result, so the scan outcome returns to onActivityResult with
                // REQUEST_SCAN.
                startActivityForResult(new Intent(this, Scan.class),REQUEST_SCAN);
                break;
            case R.id.kww_barCode_layout:
                // An empty id means user info has not been loaded yet, so it is fetched first and
                // the QR screen opens from the success callback.
                if(Cache.USERINFO.getId().equals("")){
                    IUserDao iUserDao = new IUserDaoImpl();
                    iUserDao.getCurrentUserInfo(this, new IOperateCallBack() {
                        @Override
                        public void onSucc(Object obj) {
                            isDataLoadSucc = true;
                            setViewData();
                            // This bundle mirrors the else branch key for key; a change to the
                            // extras passed to BarCodeActivity must be made in both places.
                            Bundle bundle = new Bundle();
                            bundle.putString("headPath", Cache.USERINFO.getIcon());
                            bundle.putString("name", Cache.USERINFO.getName());
                            bundle.putString("barCode", Cache.USERINFO.getUser_qrcode());
                            bundle.putString("desc", "用看娃娃扫描二维码，加我为好友");
                            startActivity(new Intent(MeActivity.this, BarCodeActivity.class).putExtras(bundle));
                        }

                        @Override
                        public void onFail(String errMsg) {
                        }

                        @Override
                        public void onError(String errMsg) {
                            SysDialog.getInstance().showRequestErrorDialog(MeActivity.this);
                        }
                    });
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("headPath", Cache.USERINFO.getIcon());
                    bundle.putString("name", Cache.USERINFO.getName());
                    bundle.putString("barCode", Cache.USERINFO.getUser_qrcode());
                    bundle.putString("desc", "用看娃娃扫描二维码，加我为好友");
                    startActivity(new Intent(this, BarCodeActivity.class).putExtras(bundle));
                }
                break;
            case R.id.kww_uplodeQueue_layout:
                startActivity(new Intent(this, WiFiActivity2.class));
                break;
            case R.id.kww_musicPic_layout:
                // isQuan is set to false when the music photo screen is opened from here.
                startActivity(new Intent(this, MusicPhotoActivity.class).putExtra("isQuan",false));
                break;
            case R.id.kww_collection_layout:
                startActivity(new Intent(this, CollectionActivity.class));
                break;
            case R.id.kww_myBaby_layout:
                startActivity(new Intent(this, BabyListActivity.class));
                break;
        }
    }

    /**
     * Refreshes the header whenever user info changes, including a sticky event delivered during
     * registration.
     */
    public void onEvent(OnUserInfoChangedEvent event){
        setViewData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the four result codes 257 to 260 from Scan are handled; any other code, such as a
        // cancel, does nothing.
        if(requestCode==REQUEST_SCAN){
            switch (resultCode){
                case 257:// 文本
                    // Plain text from the "result" extra is shown in a dialog.
                    String txt = data.getStringExtra("result");
                    showMsgDialog(txt);
                    break;
                case 258:// 网站链接
                    String website = data.getStringExtra("result");
                    // The scanned link is opened in CommenWebView under the "url" extra.
                    startActivity(new Intent(this, CommenWebView.class).putExtra("url", website));
                    break;
                case 259:// 跳转到用户信息页
                    String uid = data.getStringExtra("id");
                    // The contact-package UserInfoActivity is named in full because the imported
                    // UserInfoActivity is a different class from the setting package.
                    Intent intent_toFriend = new Intent(this, com.renvefen.renvefen.activity.contact.UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    intent_toFriend.putExtras(bundle);
                    startActivity(intent_toFriend);
                    break;
                case 260:// 跳转到圈子信息页
                    String quanId = data.getStringExtra("id");
                    // The circle id from the "id" extra is passed as "quanId".
                    Intent intent_toQuan = new Intent(this, QuanInfoActivity.class).putExtra("quanId", quanId);
                    startActivity(intent_toQuan);
                    break;
            }
        }
    }

    //上传队列数量
    public void onEventMainThread(OnUploadQueueNumsChanged event){
        // Delivered on the main thread, because setUploadQueueNums changes the badge's visibility
        // and text.
        setUploadQueueNums(event.getNums());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerSticky call in onCreate, so events stop reaching this destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    public void showMsgDialog(String msg){
        // The dialog can be closed by touching outside it or pressing back.
        new CommenDialog(this).builder().setTitle("扫描结果").setMessage(msg).setCanceledOnTouchOutside(true).setCancelable(true).show();
    }
}
