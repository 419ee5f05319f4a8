/*
 * Hosts the screen for picking which kind of quan to create. It sets up the shared header bar,
 * then places a single QuanCreateTypeSelectFragment in the body frame and hands it the activity
 * context through a HashMap. The fragment, not this activity, handles the choice and starts the
 * next screen. The header's back button closes the activity; the ok button is labelled with the
 * next string but left invisible.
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

import java.util.HashMap;

public class QuanCreateTypeSelectActivity extends BaseFragmentActivity {
    
    private Context mContext;
    
    private FrameLayout mBody;
    private QuanCreateTypeSelectFragment mQuanCreateTypeSelectFragment;
    
    private TextView tv_page_title;
    private Button btn_back;
    private Button btn_ok;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_activity);
        mContext = this;

        Bundle extras = getIntent().getExtras();

        mBody = (FrameLayout) findViewById(R.id.body);

        tv_page_title = (TextView) findViewById(R.id.page_title);
        tv_page_title.setText("");
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(listener);
        btn_back.setVisibility(View.VISIBLE);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(listener);
        btn_ok.setText(getResources().getString(
                R.string.next));
        btn_ok.setVisibility(View.INVISIBLE);

        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("context", mContext);
        
        FragmentManager fgmgr = getSupportFragmentManager();
        // Looking up an existing fragment first means that after a re-creation, such as a
        // rotation, the fragment the manager restored is reused and only given the new context,
        // instead of a second one being added on top of it.
        mQuanCreateTypeSelectFragment = (QuanCreateTypeSelectFragment) fgmgr.findFragmentById(mBody.getId());
        if (mQuanCreateTypeSelectFragment == null) {
            mQuanCreateTypeSelectFragment = new QuanCreateTypeSelectFragment(); 
            // setData runs before the transaction is committed, so the context is already in place
            // when the fragment is attached.
            mQuanCreateTypeSelectFragment.setData(hm);
            FragmentTransaction transaction = fgmgr.beginTransaction();
            transaction.add(mBody.getId(),mQuanCreateTypeSelectFragment);
            transaction.commit();
        } else {
            mQuanCreateTypeSelectFragment.setData(hm);
        }
    }
    
    
    /**
     * One listener serves both header buttons and dispatches on the view id; a click from any
     * other view falls through the switch and does nothing.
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
    }
    
    public void next() {

    }
}
