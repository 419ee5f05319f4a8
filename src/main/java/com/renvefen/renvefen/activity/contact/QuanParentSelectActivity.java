/*
 * Shows a checkable list of quans and returns the ids the user checks to the calling activity. The
 * quan type from the intent decides which quan type is listed and whether one or several rows may
 * be checked. The intent's extras bundle is extended with these settings and passed to
 * QuanListFragment as its arguments. Confirming from the title bar returns RESULT_OK with an "ids"
 * list; the back key returns RESULT_CANCELED.
 */
package com.renvefen.renvefen.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.contact.QuanlistAdapter;
import com.renvefen.renvefen.fragment.contact.QuanListFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.CustomToast;

import java.util.ArrayList;

public class QuanParentSelectActivity extends BaseActivity {


    private Context mContext;
    private String btn_ok_text = "";
    private String mQuanId = "";
    /**
     * Stays -1 until onCreate reads quan_type; only the values 1 and 2 are acted on below.
     */
    private int mQuanType = -1;

    private FrameLayout mBody;

    private QuanListFragment mQuanListFragment;

    private TitleBarFragmentBC mTitleBarFragment;

    /**
     * The "original" extra, forwarded unchanged to the list fragment.
     */
    private String original = "";

    private ArrayList<String> mPreSelIds = new ArrayList<String>();
    private Boolean mPreSelClickable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.quan_parent_select_activity);

        mContext = this;


        Bundle bundle = this.getIntent().getExtras();
        String page_title = bundle.getString("page_title");
        mQuanId = bundle.getString("quan_id");
        // getInt gives 0 when quan_type is absent, which matches neither branch below.
        mQuanType = bundle.getInt("quan_type");
        original = bundle.getString("original");

        btn_ok_text = this.getResources().getString(R.string.ok);

        mBody = (FrameLayout) this.findViewById(R.id.body);

        mTitleBarFragment = new TitleBarFragmentBC(page_title, btn_ok_text, 0);
        mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {

            @Override
            public void onViewCreated(View v) {
                mTitleBarFragment.getBtn_ok().setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleteClick(View v) {
                withDataBack();
            }

            @Override
            public void onBackCLick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });


        // Maps the quan type to the type that is listed: type 1 lists thetype 2, and type 2 lists
        // thetype 4. Any other type leaves p_type empty, which gives the condition "thetype = ()".
        String p_type = "";
        if (mQuanType == 1) {
            p_type = "2";
        } else if (mQuanType == 2) {
            p_type = "4";
        }


        mQuanListFragment = new QuanListFragment();
        // The same bundle that carried the extras becomes the fragment's arguments, so page_title,
        // quan_id, quan_type and original reach the fragment too. For example, quan_type 2 yields
        // sql_cdn "thetype = (4)" with multiple checks allowed.
        bundle.putString("sql_cdn", "thetype = (" + p_type + ")");
        bundle.putInt(QuanListFragment.PARAM_RES_ITEMLAYOUT, R.layout.quan_listview_item_parentselect);

        // Type 1 allows a single checked row and type 2 allows several. For any other type the
        // flag is not put at all.
        if (mQuanType == 1) {
            bundle.putBoolean(QuanListFragment.CHECK_MODE_SINGLE, true);
        } else if (mQuanType == 2) {
            bundle.putBoolean(QuanListFragment.CHECK_MODE_SINGLE, false);
        }
        bundle.putString("original", original);

        mQuanListFragment.setArguments(bundle);


        mQuanListFragment.setCallBack(new QuanListFragment.CallBack() {

            @Override
            public void onViewCreated(View container) {
                mQuanListFragment.setIndexBarVisible(View.GONE);
            }

            // A tap toggles the row's checked state by quan id. withDataBack later reads the
            // checked set from the adapter.
            @Override
            public void onListItemClick(View v, int index, QuanInfo quan, QuanlistAdapter adapter) {
                mQuanListFragment.toggleChecked(quan.getId());
            }
        });


        FragmentManager fgmgr = this.getSupportFragmentManager();
        FragmentTransaction transaction = fgmgr.beginTransaction();

        // The title bar and the list are added in one commit, so they appear together.
        transaction.add(R.id.div_topbar, mTitleBarFragment);
        transaction.add(mBody.getId(), mQuanListFragment);

        transaction.commit();

    }


    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                default:
                    break;
            }
        }
    };

    private void back() {
        finish();
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The back key reports RESULT_CANCELED explicitly. The title bar's back button only finishes,
     * which leaves the activity's default result, also RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        onlyBack();
    }


    /**
     * With nothing checked, it shows a 2000 ms toast and stays open. Otherwise it returns the
     * checked ids under "ids" with RESULT_OK and exits with the right-in/left-out animation, the
     * opposite direction to the cancel paths.
     */
    private void withDataBack() {
        ArrayList<String> ids = mQuanListFragment.getAdapter().getCheckedIds();

        if (ids.size() == 0) {
            CustomToast.showToast(mContext, R.string.cnt_banselect_oneplease, 2000);
        } else {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ids", ids);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(Activity.RESULT_OK, intent);

            finish();
            this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }

    }


    private void onlyBack() {
        Intent intent = new Intent();
        this.setResult(Activity.RESULT_CANCELED, intent);
        finish();
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

}
