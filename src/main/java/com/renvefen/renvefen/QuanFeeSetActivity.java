/*
 * Hosts the fee settings page for one quan. It reads the QuanInfo from the "quaninfo" extra,
 * titles the page, and places a QuanFeeSetFragment in the body, giving it the QuanInfo and the
 * context. The back button finishes with a slide animation, and the ok button, labelled with the
 * next string, shows a one-button alert.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;

import java.util.HashMap;

public class QuanFeeSetActivity extends BaseFragmentActivity {

    private Context mContext;

    private FrameLayout mBody;
    private QuanFeeSetFragment mQuanFeeSetFragment;

    private TextView tv_page_title;
    private Button btn_back;
    private Button btn_ok;

    private QuanInfo mQuanInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_activity);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        // getExtras() and the "quaninfo" parcelable are used without a check, so callers must
        // supply both.
        mQuanInfo = (QuanInfo) extras.getParcelable("quaninfo");

        mBody = (FrameLayout) findViewById(R.id.body);

        tv_page_title = (TextView) findViewById(R.id.page_title);
        tv_page_title.setText(getResources().getString(R.string.AFEESET_page_title));
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(listener);
        btn_back.setVisibility(View.VISIBLE);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(listener);
        btn_ok.setText(getResources().getString(R.string.next));
        btn_ok.setVisibility(View.VISIBLE);

        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("quaninfo", mQuanInfo);
        hm.put("context", mContext);

        FragmentManager fgmgr = getSupportFragmentManager();
        mQuanFeeSetFragment = (QuanFeeSetFragment) fgmgr.findFragmentById(mBody.getId());
        // The flag lets setData run on both paths, for a fresh fragment or one restored by the
        // manager, while the add transaction happens only for a fresh one; adding again would
        // stack a second fragment in the body.
        boolean isNewFragment = mQuanFeeSetFragment == null;
        if (isNewFragment) {
            mQuanFeeSetFragment = new QuanFeeSetFragment();
        }
        mQuanFeeSetFragment.setData(hm);
        if (isNewFragment) {
            FragmentTransaction transaction = fgmgr.beginTransaction();
            transaction.add(mBody.getId(), mQuanFeeSetFragment);
            transaction.commit();
        }
    }

    /**
     * Dispatches on the view id; only the two header buttons are wired to it here.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_ok:
                next();
                break;
            }
        }
    };

    public void back() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Shows a one-button alert built from a string resource and changes no state.
     */
    public void next() {

        KwwDialog.Alert1Button.newInstance(
                mContext,
                getResources().getString(R.string.AFEESET_in_developing))
                .show();
    }
}
