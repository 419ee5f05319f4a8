/*
 * Shows the confirmation screen after a circle is created. It reads the QuanInfo parcel from
 * "quan_info", shows the circle's name and a type image, and wires three rows that share one
 * layout. The add-member row opens QuanMemberAddActivity, the share row opens the share sheet
 * built in showBarCode, and the manage row opens QuanManageActivity; both launches pass the circle
 * id as "quan_id". The activity itself listens for clicks on those rows and dispatches on the view
 * id in onClick.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.util.DebugLog;

public class QuanCreateSuccessActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = QuanCreateSuccessActivity.class.getSimpleName();

    private TextView tv_page_title;
    private ImageButton cancelBtn;
    private ImageView mCreateTypeImg;
    private TextView mNameTv, mAddMemberTv, mShareTv, mManagerTV;
    private QuanInfo mQuanInfo;
    private View mAddMemberLayout, mShareLayout,mManagerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quan_create_success);
        // The launching intent must carry quan_info, because the name, type and id used below are
        // all read from it.
        mQuanInfo = (QuanInfo) getIntent().getParcelableExtra("quan_info");
        tv_page_title = (TextView) findViewById(R.id.title);
        tv_page_title.setText("创建成功");
        cancelBtn = (ImageButton) findViewById(R.id.btn_back);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCreateTypeImg = (ImageView) findViewById(R.id.img);
        mNameTv = (TextView) findViewById(R.id.name);
        mAddMemberLayout = findViewById(R.id.add_member);
        // Each row reuses the same inner layout, so its label is looked up by R.id.name inside its
        // own container. The row's drawables are then cleared and its text replaced.
        mAddMemberTv = (TextView) mAddMemberLayout.findViewById(R.id.name);
        mAddMemberTv.setText("添加成员");
        mAddMemberTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        mShareLayout = findViewById(R.id.suceess_share_layout);
        mShareTv = (TextView) mShareLayout.findViewById(R.id.name);
        mShareTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mShareTv.setText("分享本圈子");


        mManagerLayout = findViewById(R.id.manager_layout);
        mManagerTV = (TextView) mManagerLayout.findViewById(R.id.name);
        mManagerTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mManagerTV.setText("进入圈子管理");


        mAddMemberLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mManagerLayout.setOnClickListener(this);

        String name = mQuanInfo.getName();
        // A null or empty name leaves the layout's default text in place.
        if (!TextUtils.isEmpty(name)) {
            mNameTv.setText(name);
        }

        int type =  mQuanInfo.getTheType();
        DebugLog.d(TAG, "type: " + type);
        // Only types 0, 1, 2 and 4 set an image; any other value, such as 3, keeps whatever the
        // layout shows.
        switch (type) {
        case 0:
            mCreateTypeImg.setImageResource(R.drawable.quantype_0);
            break;
        case 1:
            mCreateTypeImg.setImageResource(R.drawable.quantype_1);
            break;
        case 2:
            mCreateTypeImg.setImageResource(R.drawable.quantype_2);
            break;
        case 4:
            mCreateTypeImg.setImageResource(R.drawable.quantype_4);
            break;
        }
    }

    /**
     * Shares the circle with its name as the title and its qrcode value as the target URL, using
     * the list icon for its type as the thumbnail. The QQ, WX, friend circle and Weibo targets are
     * on; SMS and Kww are off.
     */
    protected void showBarCode() {
        if (mQuanInfo != null) {
            mQuanInfo.getTheType();
            int quanType = mQuanInfo.getTheType();
            Bitmap bitmap=null;
            // cnt_listicon_4 is the fallback, so a type such as 3 also gets this icon.
            int groupIcon = R.drawable.cnt_listicon_4;
            switch (quanType) {
                case 0:
                    groupIcon = R.drawable.cnt_listicon_0;
                    break;
                case 1:
                    groupIcon = R.drawable.cnt_listicon_1;
                    break;
                case 2:
                    groupIcon = R.drawable.cnt_listicon_2;
                    break;
                case 4:
                    groupIcon = R.drawable.cnt_listicon_4;
                    break;
                default:
                    groupIcon = R.drawable.cnt_listicon_4;
                    break;
            }
            // If decoding throws, bitmap stays null and the share still goes ahead, with no image.
            try {
                bitmap = BitmapFactory.decodeResource(getResources(), groupIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new KwwShareSDK(this).builder()
                    .setShareTitle(mQuanInfo.getName())
                    .setShareContent("点击加入圈子，体验更多精彩")
                    .setShareTargetUrl(mQuanInfo.getQrcode())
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


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
        case R.id.add_member:
            Intent addIntent = new Intent(this, QuanMemberAddActivity.class);
            // The new screen receives only the circle id, not the whole QuanInfo.
            addIntent.putExtra("quan_id", mQuanInfo.getId());
            startActivity(addIntent);
            break;
        case R.id.suceess_share_layout:
            showBarCode();
            break;
            case R.id.manager_layout:
                {
                    Intent manageIntent = new Intent(this, QuanManageActivity.class);
                    manageIntent.putExtra("quan_id", mQuanInfo.getId());
                    startActivity(manageIntent);
                }

                break;
        default:
            break;
        }
    }
}
