/*
 * Hosts NewFriendFragment under a TitleBarFragmentBC title bar whose complete button is hidden and
 * does nothing. When the fragment reports an add, an alert lists the unregistered mobiles, and the
 * screen finishes once the alert closes. When an item is toggled, its XinpyInfo is copied into a
 * FriendInfo and broadcast with the friend-info action.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.contact.XinpyAdapter;
import com.renvefen.renvefen.fragment.contact.NewFriendFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.XinpyInfo;

public class NewFriendActivity extends BaseActivity {

    private Context mContext;

    private FrameLayout mBody;

    private TitleBarFragmentBC mTitleBarFragment;
    private NewFriendFragment mNewFriendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // normal2_activity supplies div_topbar, body and box_normal2_activity used below; the box
        // gets the cnt_margin_bgcolor background.
        setContentView(R.layout.normal2_activity);

        // Kept so that the anonymous callbacks can use the activity as a Context for resources,
        // the alert and sendBroadcast.
        mContext = this;

        View vbox = findViewById(R.id.box_normal2_activity);
        vbox.setBackgroundColor(getResources().getColor(R.color.cnt_margin_bgcolor));

        mBody = (FrameLayout) findViewById(R.id.body);
        mTitleBarFragment = new TitleBarFragmentBC(
                getResources().getString(R.string.title_xinpy),"",0);
        mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {
            @Override
            public void onViewCreated(View view) {


                // Done in onViewCreated, after the title bar has its views; INVISIBLE rather than
                // GONE keeps the button's space in the layout.
                mTitleBarFragment.getBtn_ok().setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCompleteClick(View view) {

            }

            @Override
            public void onBackCLick(View view) {

                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        mNewFriendFragment = new NewFriendFragment();
        mNewFriendFragment.setAddedCallBack(new NewFriendFragment.AddedCallBack() {
            @Override
            public void onSuccess(String no_regmobiles) {
                // Unlike FriendAddActivity, there is no empty check: the alert is always shown and
                // the screen finishes when it is closed.
                String msg = getResources().getString(R.string.cnt_friendadd_noregmobiles_msg)
                        .replace("{NO_REG_MOBILES}", no_regmobiles);
                KwwDialog.Alert1Button alert = KwwDialog.Alert1Button.newInstance(mContext, msg);
                // finish is tied to dismissal, so the screen stays open until the user closes the
                // alert.
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                alert.show();
            }
        });
        mNewFriendFragment.setXinpyItemToggleCallBack(new NewFriendFragment.XinpyItemToggleCallBack() {
            @Override
            public void onToggle(View view, int position, XinpyInfo mcinfo, XinpyAdapter adapter) {
                FriendInfo finfo = new FriendInfo();
                // Fields are copied one by one from the XinpyInfo getters: its id becomes the
                // FriendInfo _Id, and getI_id becomes the friend id.
                finfo.set_Id(Long.valueOf(mcinfo.getId()));
                finfo.setFriend_id(mcinfo.getI_id());
                finfo.setIcon(mcinfo.getI_icon());
                finfo.setIconBig(mcinfo.getI_icon_big());
                finfo.setName(mcinfo.getI_name());
                finfo.setMobile(mcinfo.getI_mobile());

                Bundle bundle = new Bundle();
                bundle.putParcelable("friendinfo", finfo);
                // These flags travel with the friend in the extras: save on, delete off.
                bundle.putBoolean("is_save_do", true);
                bundle.putBoolean("is_delete_do", false);
                Intent intent = new Intent();
                intent.putExtras(bundle);

                //广播多界面转回
                intent.setAction("com.renvefen.renvefen.BACKFROM_FRIEND_INFO");//action与接收器相同
                // Delivered to any receiver registered for this action; the toggle itself does not
                // change this screen.
                mContext.sendBroadcast(intent);
            }
        });

        FragmentManager fgmgr = getSupportFragmentManager();
        FragmentTransaction transaction = fgmgr.beginTransaction();
        transaction.add(R.id.div_topbar,mTitleBarFragment);
        transaction.add(mBody.getId(), mNewFriendFragment);
        transaction.commit();

    }

}
