/*
 * Hosts a FeedListFragment that shows feed items for a circle or user, configured from the
 * intent's "quan_id", "uid", "flag" and "isShowSwitchClassBtn" extras. The title is "quan_name",
 * or a default when that extra is empty. The right-hand filter button appears only when
 * isShowSwitchClassBtn is set. It opens ClassDynamicListActivity with the current quan id, and a
 * successful pick retitles the page. onActivityResult also forwards every result to the hosted
 * fragment, so the fragment must exist before any result arrives.
 */
package com.renvefen.renvefen.activity.home;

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
import com.renvefen.renvefen.activity.work.ClassDynamicListActivity;
import com.renvefen.renvefen.fragment.FeedListFragment;

public class FeedListActivity extends BaseFragmentActivity {

    /**
     * Request code for the class picker. Because results are forwarded, the fragment receives this
     * same code too.
     */
    public static final int CHOOSE_CHILD_CLASS = 1620;

    private static final String TAG = FeedListActivity.class.getSimpleName();
    private Context mContext;
    private FrameLayout mBody;
    private String mUid;
    private String mQuanId;
    private String mFlag;
    private String mQuanName;
    private TextView tv_page_title;
    private FeedListFragment mListFragment;
    private boolean isShowSwitchClassBtn = false;
    private Button btn_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgboxlist_activity);
        mContext = this;
        mQuanId = getIntent().getStringExtra("quan_id");
        mUid = getIntent().getStringExtra("uid");
        mQuanName = getIntent().getStringExtra("quan_name");
        mFlag = getIntent().getStringExtra("flag");
        isShowSwitchClassBtn = getIntent().getBooleanExtra("isShowSwitchClassBtn", false);
        initWidgets();
    }

    private void initWidgets() {
        mBody = (FrameLayout) findViewById(R.id.body);
        tv_page_title = (TextView) findViewById(R.id.title);
        // TextUtils.isEmpty covers both null and "", so a missing or blank name shows the default
        // title.
        tv_page_title.setText(TextUtils.isEmpty(mQuanName) ? "全部动态" : mQuanName);
        btn_right = (Button) findViewById(R.id.btn_setting);
        btn_right.setText("筛选");
        btn_right.setOnClickListener(listener);
        // INVISIBLE rather than GONE keeps the title bar layout the same whether or not the button
        // shows.
        if (isShowSwitchClassBtn) {
            btn_right.setVisibility(View.VISIBLE);
        } else {
            btn_right.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.btn_back).setOnClickListener(listener);

        FragmentManager fgmgr = getSupportFragmentManager();
        mListFragment = new FeedListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", mQuanId);
        bundle.putString("uid", mUid);
        bundle.putString("flag", mFlag);
        // The same switch flag is passed on under the fragment's own key "isShowChildDynamic".
        bundle.putBoolean("isShowChildDynamic", isShowSwitchClassBtn);
        mListFragment.setArguments(bundle);
        FragmentTransaction transaction = fgmgr.beginTransaction();
        // replace clears whatever already occupies the body frame before adding the list fragment.
        transaction.replace(mBody.getId(), mListFragment);
        transaction.commit();
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_setting:
                    // The picker receives the id under "quanId", a different key from the
                    // "quan_id" this activity reads.
                    startActivityForResult(new Intent(FeedListActivity.this, ClassDynamicListActivity.class).putExtra("quanId", mQuanId), CHOOSE_CHILD_CLASS);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The title changes only when the class picker returns OK. Other request codes and
        // cancellations leave it as it is.
        if (requestCode == CHOOSE_CHILD_CLASS && resultCode == RESULT_OK) {
            String quanName = data.getStringExtra("quanName");
            // Reads the picked name from the "quanName" extra of the returned data.
            tv_page_title.setText(quanName);
        }
        // Forwarded for every request code and result code, including cancellations, so the
        // fragment sees the same data as the activity.
        mListFragment.onActivityResult(requestCode, resultCode, data);
    }

}
