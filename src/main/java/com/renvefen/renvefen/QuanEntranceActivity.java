/*
 * Opens one quan: it reads the QuanInfo passed in the "quaninfo" extra, titles the page with its
 * name, and places a QuanEntranceMenuFragment in the body. The menu is filled in two stages. First
 * it gets the parceled QuanInfo and the context. Then, once the "quan_getprivilege" request
 * succeeds, it gets the privileges string and the refreshed QuanInfo and rebuilds its view by
 * privilege. The activity stays registered on the default EventBus from onCreate to onDestroy so
 * QuanUpdateEvents can retitle the page. A quan master also sees a welcome prompt until it is
 * dismissed, remembered through a shared-preference flag.
 */
package com.renvefen.renvefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Request;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanEntranceActivity extends BaseFragmentActivity {

    private Context mContext;

    private FrameLayout mBody;
    private QuanEntranceMenuFragment mMenuFragment;

    private TextView tv_page_title;

    private String mPrivileges;
    private QuanInfo mQuanInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quan_entrance_activity);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with a "quaninfo" parcelable; the title, the request body
        // and the prompt all read it without a null check.
        mQuanInfo = (QuanInfo) extras.getParcelable("quaninfo");

        mBody = (FrameLayout) findViewById(R.id.body);

        tv_page_title = (TextView) findViewById(R.id.page_title);
        tv_page_title.setText(mQuanInfo.getName());
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(listener);
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(listener);

        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("quaninfo", mQuanInfo);
        hm.put("context", mContext);

        FragmentManager fgmgr = getSupportFragmentManager();
        mMenuFragment = (QuanEntranceMenuFragment) fgmgr.findFragmentById(mBody.getId());
        // Keeping the new-fragment check in one flag lets setData run for both a fresh and a
        // restored fragment, while the add transaction happens only for a fresh one.
        boolean isNewFragment = mMenuFragment == null;
        if (isNewFragment) {
            mMenuFragment = new QuanEntranceMenuFragment();
        }
        mMenuFragment.setData(hm);
        if (isNewFragment) {
            FragmentTransaction transaction = fgmgr.beginTransaction();
            transaction.add(mBody.getId(), mMenuFragment);
            transaction.commit();
        }

        // The privilege request is sent before registering for events and before the prompt; the
        // menu holds only its first data until the response arrives.
        getPrivileges();
        EventBus.getDefault().register(this);
        
        promptFirstIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in onCreate, so the bus keeps no reference to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each QuanUpdateEvent. Only an event whose quan id
     * equals this screen's quan id, compared with equals, changes the title.
     */
    public void onEventMainThread(QuanUpdateEvent event) {

        QuanInfo quaninfo = event.getQuanInfo();
        if (quaninfo.getId().equals(mQuanInfo.getId())) {
            tv_page_title.setText(quaninfo.getName());
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            }
        }
    };

    public void back() {
        finish();
        // Overriding the transition right after finish replaces the default exit animation with
        // left-in and right-out.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The anonymous Request overrides only the success callback, which hides the waiting dialog
     * before parsing. The dialog is shown just before sending, with false as its second argument.
     * A JSONException while building the body is only logged, and then neither the dialog nor the
     * request happens.
     */
    private void getPrivileges() {
        Request request = new Request(mContext) {
            public void onRequestSuccess(JSONObject resp) {
                QuanEntranceActivity.this.hideWaitingDialog();
                afterGetPrivilegeSuccess(resp);
            }
        };

        try {
            JSONObject svbody = new JSONObject();
            svbody.put("id", mQuanInfo.getId());
            request.showWaitingDialog(R.string.progress_waiting, false);
            request.request("quan_getprivilege", svbody);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects svbody to hold a "privileges" string and a "quaninfo" object. mQuanInfo is updated
     * in place from that object and then passed on, followed by setPName and iniViewByPrivilege in
     * that order. A missing key throws JSONException, which is logged, and the fragment updates
     * are skipped.
     */
    private void afterGetPrivilegeSuccess(JSONObject resp) {

        try {
            JSONObject resBody = resp.getJSONObject("svbody");
            mPrivileges = resBody.getString("privileges");

            JSONObject quanInfoObj = resBody.getJSONObject("quaninfo");
            mQuanInfo.setDataByJSONObect(quanInfoObj);

            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("privileges", mPrivileges);
            hm.put("quaninfo", mQuanInfo);
            mMenuFragment.setData(hm);

            mMenuFragment.setPName(mQuanInfo);
            mMenuFragment.iniViewByPrivilege(mPrivileges);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @SuppressLint("CommitPrefEdits")
    private void promptFirstIn() {
        
        // Only the quan's owner, judged by AppFunc.isQuanMaster on the quan's uid, gets the
        // prompt, and only while the flag is not "1"; the default "0" counts as not yet dismissed.
        Boolean isMaster = AppFunc.isQuanMaster(mQuanInfo.getUid());
        
        if(isMaster && !AppFunc.getSPFlag("prompt_first_quanentranceactivity", "0").equals("1")) {
            
            // The quan's type value indexes the prompt array directly, so the array needs an entry
            // for every type value; {NAME} is then replaced with the cached user's name.
            String message = getResources().getStringArray(
                    R.array.AQE_first_prompt)[mQuanInfo.getTheType()];
            message = message.replace("{NAME}", Cache.USERINFO.getName());
            String positive_text = getResources().getString(R.string.dialog_nomore);
            KwwDialog.Alert1Button.newInstance(mContext, null, message, positive_text, 
                    new KwwDialog.Alert1Button.Callback() {
                
                @Override
                public void positive(KwwDialog.Alert1Button instance) {
                    instance.dismiss();
                    // The flag is set only when the positive button is pressed, so the prompt
                    // returns on each entry until then.
                    AppFunc.setSPFlag("prompt_first_quanentranceactivity", "1");
                }
                
                @Override
                public void oncreate(KwwDialog.Alert1Button instance) {
                    
                }
            }).show();
        }
        
    }
}
