/*
 * Hosts FriendAddFragment under a TitleBarFragmentBC title bar whose complete button calls the
 * fragment's add(null). Two callbacks link the fragment back to this screen: the toggle callback
 * keeps the button label showing how many mobile contacts are checked, and the added callback
 * reports the result as an alert or a toast. Scan results that reach this activity are passed on
 * to the fragment.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.adapter.contact.MobileContactAdapter;
import com.renvefen.renvefen.fragment.contact.FriendAddFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.MobileContactInfo;
import com.renvefen.renvefen.util.CustomToast;

public class FriendAddActivity extends BaseFragmentActivity {
    public static final int REQUEST_SCAN = 0x0111;

    /**
     * Kept so that the anonymous callbacks below can reach the activity as a Context.
     */
    private Context mContext;

    private TextView tv_page_title;
    private FrameLayout mBody;
    private Button btn_back,btn_ok;



    private TitleBarFragmentBC mTitleBarFragment;
    private FriendAddFragment mFriendAddFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal2_activity);

        mContext = this;
        getIntent().getExtras();

        View vbox = findViewById(R.id.box_normal2_activity);
        vbox.setBackgroundColor(getResources().getColor(android.R.color.white));

        mBody = (FrameLayout) findViewById(R.id.body);
        mTitleBarFragment = new TitleBarFragmentBC(
                getResources().getString(R.string.title_addfriend),getResources().getString(R.string.button_add),0);
        mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {
            @Override
            public void onViewCreated(View view) {

            }

            @Override
            public void onCompleteClick(View v) {
                // Same call as add(), so the title bar button and the btn_ok branch of listener
                // start the same add.
                mFriendAddFragment.add(null);
            }

            @Override
            public void onBackCLick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        mFriendAddFragment = new FriendAddFragment();
        mFriendAddFragment.setAddedCallBack(new FriendAddFragment.AddedCallBack() {
            @Override
            public void onSuccess(String no_regs ,String desc) {
                // A non-empty no_regs takes priority over desc: it replaces {NO_REG_MOBILES} in
                // the string resource, and the text is shown in a one-button alert. Otherwise a
                // toast shows desc, or the generic success text when desc is null or empty, with
                // 2000 as the duration argument.
                if (no_regs!=null && no_regs.length()>0
                        ) {
                    String msg = getResources().getString(R.string.cnt_friendadd_noregmobiles_msg).replace("{NO_REG_MOBILES}", no_regs);
                    KwwDialog.Alert1Button.newInstance(mContext, msg).show();
                }else{
                    String s = TextUtils.isEmpty(desc)?getResources().getString(R.string.operation_success):desc;
                    CustomToast.showToast(mContext,s,2000);
                }
            }
        });
        mFriendAddFragment.setMobileContactItemToggleCallBack(new FriendAddFragment.MobileContactItemToggleCallBack() {
            @Override
            public void onToggle(View view, int position, MobileContactInfo mcinfo ,MobileContactAdapter adapter) {
                // Example: three checked ids give the add label followed by (3); with none checked
                // the label is the add label alone, so unchecking the last item restores it.
                int sel_count = adapter.getCheckedIds().size();
                String text = getResources().getString(R.string.button_add)
                        + (sel_count>0?"("+adapter.getCheckedIds().size()+")":"");
                mTitleBarFragment.setCompleteButtonText(text);
            }
        });

        FragmentManager fgmgr = getSupportFragmentManager();
        FragmentTransaction transaction = fgmgr.beginTransaction();
        // Both fragments go in one transaction, so the title bar and the body appear together.
        transaction.add(R.id.div_topbar,mTitleBarFragment);
        transaction.add(mBody.getId(), mFriendAddFragment);
        transaction.commit();



    }






    private void back(){
        this.finish();
    }

    /**
     * Does not call super.onBackPressed; it finishes directly, without the slide animation that
     * the title bar's back button uses.
     */
    public void onBackPressed() {
        back();
    }

    public void add(){
        mFriendAddFragment.add(null);
    }


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    back();
                    break;
                case R.id.btn_ok:
                    add();
                    break;

            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_SCAN results are passed on, to the fragment's own onActivityResult; other
        // request codes stop here after super.
        if (requestCode==REQUEST_SCAN) {
            mFriendAddFragment.onActivityResult(requestCode,resultCode,data);

        }
    }
}
