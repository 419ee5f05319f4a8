/*
 * Hosts the fragment where the user chooses how to add a friend, under a title bar with a back
 * button and a hidden next button. onCreate reads an optional quaninfo parcel from the extras and
 * hands it, together with the context, to FriendAddTypeFragment through a map passed to setData.
 * When the fragment already sits in the body frame after recreation, it only receives fresh data,
 * so no second copy is added.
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
import com.renvefen.renvefen.obj.contact.QuanInfo;

import java.util.HashMap;

/**
 * 添加好友页面，选择添加方式
 */
public class FriendAddTypeActivity extends BaseFragmentActivity {
    private Context mContext;
    private FriendAddTypeFragment m_fragment;// 当前显示的Fragment

    private TextView tv_page_title;
    private Button btn_back;
    private Button btn_ok;
    private FrameLayout mBody;
    /**
     * Null when the launch extras carry no quaninfo; it is passed on to the fragment as is.
     */
    private QuanInfo mQuanInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_activity);
        mContext = this;
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            if (bundle.containsKey("quaninfo")) {
                mQuanInfo = bundle.getParcelable("quaninfo");
            }
        }
        
        mBody = (FrameLayout) findViewById(R.id.body);
        tv_page_title = (TextView) findViewById(R.id.page_title);
        tv_page_title.setText(getResources().getString(R.string.title_addfriend));
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(listener);
        btn_back.setVisibility(View.VISIBLE);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(listener);
        btn_ok.setText(getResources().getString(R.string.next));
        // The next button is kept invisible, and next() does nothing if it is reached.
        btn_ok.setVisibility(View.INVISIBLE);
        
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("quaninfo", mQuanInfo);
        hm.put("context", mContext);
        FragmentManager fgmgr = getSupportFragmentManager();
        // The fragment manager restores fragments after recreation, so the body container is
        // checked before a new fragment is created.
        m_fragment = (FriendAddTypeFragment) fgmgr.findFragmentById(mBody.getId());
        if (null != m_fragment) {
            m_fragment.setData(hm);
            return;
        }
        m_fragment = new FriendAddTypeFragment();
        
        m_fragment.setData(hm);
        FragmentTransaction transaction = fgmgr.beginTransaction();
        transaction.add(mBody.getId(), m_fragment);
        transaction.commit();
        
    }

    public void back() {
        finish();
        // Plays the same slide-out transition as FriendAddActivity's goBack.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
        
    public void next() {
    }
    
    // 点击按钮的监听事件
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_ok:
                next();
                break;
            default:
                break;
            }
        }
    };
}
