/*
 * Sets the title, makes the back button finish the screen, and places a new MsgboxFragment in the
 * body frame, passing the launching Intent's extras as the fragment's arguments so it can read its
 * optional "num" size.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseFragmentActivity;

public class MsgboxActivity extends BaseFragmentActivity 
{
    private Context mContext;
    private FrameLayout mBody;
    private MsgboxFragment mListFragment;
    private int mNum = 0;
    private TextView tv_page_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgboxlist_activity);
        mContext = this;
        mBody = (FrameLayout) findViewById(R.id.body);
        tv_page_title = (TextView) findViewById(R.id.title);
        tv_page_title.setText(getResources().getString(R.string.title_msgbox));
        findViewById(R.id.btn_back).setOnClickListener(listener);

        FragmentManager fgmgr = getSupportFragmentManager();
        mListFragment = new MsgboxFragment();
        mListFragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = fgmgr.beginTransaction();
        // replace clears the body frame of any fragment before adding this one.
        transaction.replace(mBody.getId(), mListFragment);
        transaction.commit();
    }

    /**
     * Only the back button is handled, and it closes the screen.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_back: {
                    finish();
                    break;
                }

            }
        }
    };

}
