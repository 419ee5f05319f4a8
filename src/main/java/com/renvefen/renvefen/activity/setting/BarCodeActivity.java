/*
 * Shows a QR code card built from intent extras and lets the user share it as an image. initData
 * reads the head image path or resource id, the name, the code content and the description, and
 * setViewData hands them to the BarCodeView, which generates the code. The title bar's right
 * button captures the view as a bitmap and passes it to the share builder.
 */
package com.renvefen.renvefen.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.widget.BarCodeView;

public class BarCodeActivity extends BaseActivity implements TitleBarClickListener {


    private CommenTitleBarFragment mTitleBar;
    private BarCodeView barCodeView;
    private String headPath;
    private int headResId;
    private String name,barCode,description;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        initTitle();
        initView();
        initData();
    }

    public void initTitle(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mTitleBar = CommenTitleBarFragment.newInstance("二维码", "分享", -1);
        mTitleBar.setCallBack(this);
        fragmentTransaction.replace(R.id.div_topbar,mTitleBar);
        fragmentTransaction.commit();

    }

    public void initView(){
        barCodeView = (BarCodeView) findViewById(R.id.barCodeView);
    }

    public void setListener(){
    }

    public void initData() {
        Bundle bundle = getIntent().getExtras();
        headPath = bundle.getString("headPath");
        // -1 is the default when no resource id is passed; setHead receives it together with the
        // path.
        headResId = bundle.getInt("headResId", -1);
        name = bundle.getString("name");
        barCode = bundle.getString("barCode");
        description = bundle.getString("desc");
        setViewData(headPath, headResId, name, barCode, description);

    }

    public void setViewData(String headPath, int resId, String name, String barCode, String desc){

        barCodeView.setName(name);
        barCodeView.setHead(resId,headPath);
        barCodeView.generateBarCode(barCode);
        barCodeView.setdescText(desc);

    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {
        //分享二维码
        bitmap = barCodeView.getBarCode(barCodeView);
            // Sharing needs both a captured bitmap and isLoadSucc returning true; otherwise only a
            // toast appears and nothing is shared.
            if (bitmap!=null && barCodeView.isLoadSucc()) {
                share(bitmap);
            }else{
                CustomToast.showToast(this, "暂未生成二维码", 1500);
            }

    }

    public void share(Bitmap bitmap) {
        // Turns four share targets on and the SMS and Kww targets off before opening the share
        // screen with the captured bitmap.
        new KwwShareSDK(BarCodeActivity.this)
                .builder()
                .setShareBitmap(bitmap)
                .setShareToQQ(true)
                .setShareToWX(true)
                .setShareToFriendCircle(true)
                .setShareToWeibo(true)
                .setShareToSMS(false)
                .setShareToKww(false)
                .gotoShare();
    }


}
