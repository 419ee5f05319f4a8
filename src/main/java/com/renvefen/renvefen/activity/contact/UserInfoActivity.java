/*
 * Shows one user's detail screen by stacking two fragments: a title bar on top and a user-info
 * body built from the launching intent's "uid" and "isCanAddFriend" extras. onCreate reads those
 * extras before init runs, because init passes them into the body fragment. Both fragments are
 * added in a single transaction. Leaving through the title bar's back button or the hardware back
 * key finishes the activity with the same left-in/right-out animation.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.fragment.contact.UserInfoFragment;
import com.renvefen.renvefen.obj.contact.UserInfo;

public class UserInfoActivity extends BaseFragmentActivity
{
    private Context mContext;
    private FrameLayout mBody;
    private UserInfo mUserInfo;
    private String m_uid = "";
    private boolean isCanAddFriend = true;
    private TitleBarFragmentBC mTitleBarFragment;
    private UserInfoFragment mUserInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal2_activity);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        m_uid = bundle.getString("uid");
        // Defaults to true when the caller omits the flag, so adding a friend is allowed unless it
        // is turned off explicitly.
        isCanAddFriend = bundle.getBoolean("isCanAddFriend",true);
        init();
    }

    private void init()
    {
        mBody = (FrameLayout) findViewById(R.id.body);
        // The title bar gets the detail title, the create label for its confirm button, and 0 as
        // its third argument.
        mTitleBarFragment = new TitleBarFragmentBC(getResources().getString(R.string.title_user_detail),getResources().getString(R.string.create),0);
        mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack()
        {
            @Override
            public void onViewCreated(View v)
            {
                // The confirm button is hidden once the bar's view exists, since onCompleteClick
                // below does nothing on this screen; INVISIBLE keeps its space in the layout.
                mTitleBarFragment.getBtn_ok().setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCompleteClick(View v)
            {

            }

            @Override
            public void onBackCLick(View v)
            {
                finish();
                // Called right after finish so that the closing uses this slide pair instead of
                // the default transition.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // The body fragment receives the uid and add-friend flag read in onCreate.
        mUserInfoFragment = UserInfoFragment.newInstance(m_uid,isCanAddFriend);
        FragmentManager fgmgr = getSupportFragmentManager();
        FragmentTransaction transaction = fgmgr.beginTransaction();
        // The title bar goes into the layout's top-bar container and the info fragment into the
        // body frame, so both views must exist in normal2_activity.
        transaction.add(R.id.div_topbar, mTitleBarFragment);
        transaction.add(mBody.getId(), mUserInfoFragment);
        transaction.commit();
    }

    private View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    back();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shared exit path for the hardware back key, so it animates the same way as the title bar's
     * back button.
     */
    private void back()
    {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }

    @Override
    public void onBackPressed()
    {
        back();
    }

}
