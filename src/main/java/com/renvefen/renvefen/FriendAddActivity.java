/*
 * Lets the user pick one contact from the phone's address book, check its number, and send it to
 * the server as a new friend, optionally inside a chosen quan. onCreate settles the target quan
 * from the launch extras or stored fallbacks. Tapping the mobile button opens the system contact
 * picker, whose result flows through onActivityResult into fillPhoneNumber, either directly or
 * through the number-choice dialog. Save goes through confirmInviteToQuan to doInvite, and
 * afterSaveSuccess writes the server reply into the local friend and quan-member stores and posts
 * an EventBus event. goBack then closes the screen and broadcasts the outcome fields.
 */
package com.renvefen.renvefen;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.event.FriendsAddEvent;
import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.SysContacts;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendAddActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and used as the Context for dialogs, requests, local stores
     * and the closing broadcast.
     */
    Context    mContext;
    /**
     * The single friend being added. doInvite overwrites its nickname and mobile on each save, and
     * it is the only item sent to the server. It is also the one reported as invited, and goBack
     * puts it in the broadcast.
     */
    private FriendInfo mFriend = new FriendInfo();
    /**
     * isSaveDo, mStatus and mSmsBody are copied into the result broadcast by goBack with whatever
     * values they hold at that moment.
     */
    private Boolean isSaveDo = false;
    private Boolean isDeleteDo = false;
    private String mStatus = "";
    private String mSmsBody = "";
    /**
     * Target quan for the invite. Null means the friend is added without a group, so
     * confirmInviteToQuan skips the prompt and doInvite sends an empty quan id. It is replaced by
     * a result with request code 302.
     */
    private QuanInfo mQuanInfo = null;
    //UI
    private EditText mName;
    /**
     * Holds the accepted number as its text, which doInvite reads back through R.id.mobile;
     * tapping it opens the contact picker rather than a keyboard.
     */
    private Button   mMobile;
    private TextView mMobileTip;
    private TextView mLabelTel;

    /**
     * Row around mMobileTip, made visible only when fillPhoneNumber finds the number is not
     * exactly 11 characters.
     */
    private LinearLayout boxMobileTip;
    
    private LinearLayout boxClass;
    private LinearLayout boxChooseQuan;
    private TextView     tvQuanName;
    private LinearLayout mBoxRemark1;
    private LinearLayout mBoxRemark0;
    /**
     * Kept so listener and listener_phone_number can dismiss the number-choice dialog; it is only
     * assigned in showPhoneNumberDialog.
     */
    private Dialog dialog_pn;
        
    private JSONObject sb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_add);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mContext = this;

        mMobile = (Button) findViewById(R.id.mobile);
        mMobileTip = (TextView) findViewById(R.id.mobile_tip);
        mLabelTel = (TextView) findViewById(R.id.label_tel);
        mName = (EditText) findViewById(R.id.nickname);
        boxMobileTip = (LinearLayout) findViewById(R.id.box_mobile_tip);
        // The tip row starts hidden until a picked number fails the 11-character check.
        boxMobileTip.setVisibility(View.GONE);
        ((Button)findViewById(R.id.btn_back)).setOnClickListener(listener);
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(listener);
        
        boxChooseQuan = (LinearLayout)findViewById(R.id.box_choosequan);
        boxChooseQuan.setOnClickListener(listener);
        tvQuanName = (TextView)findViewById(R.id.tv_quan_name);
        mMobile.setOnClickListener(listener);
        boxChooseQuan.setVisibility(View.VISIBLE);

        // The target quan is resolved in order: the quaninfo parcel from the extras, then the
        // current quan from AppFunc, then the last quan for the user's role.
        QuanInfo quaninfo = null == bundle ? null : (QuanInfo) bundle.getParcelable("quaninfo");
        if (null == quaninfo) {
            quaninfo = AppFunc.getCurrentQuan(mContext,true);
        }
        if (null == quaninfo) {
            // Roles 0 and 1 look up the last quan with argument 1, and roles 2 and 3 with argument
            // 2; any other role leaves quaninfo null.
            int cufo_role = Cache.USERINFO.getRole();
            switch (cufo_role) {
            case 0:
            case 1:
                quaninfo = AppFunc.getLastQuan(mContext, 1);
                break;
            case 2:
            case 3:
                quaninfo = AppFunc.getLastQuan(mContext, 2);
                break;
            }
        }
        if (null != quaninfo) {
            tvQuanName.setText(quaninfo.getName());
            mQuanInfo = quaninfo;
        } else {
            //如果没有可以使用的群
            int quancount = AppFunc.getQuanCount(mContext);
            // With no usable quan the name stays empty. The chooser row is hidden only when the
            // quan count is 0; otherwise it stays visible with a blank name.
            if (quancount == 0) {
                boxChooseQuan.setVisibility(View.GONE);
            }
        }
        
        iniView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras. onCreate does
        // not run again, so the quan chosen there is not re-resolved.
        setIntent(intent);
        if (Constant.DEBUG_STATUS) {
            Log.i("mydev", "onNewIntent fired");
        }
    }

    private void iniView() {
        mName.setHint(R.string.remarks_hint_friendadd);

    }

    private void fillPhoneNumber(String pn) {
        if (Constant.DEBUG_STATUS) {
            Log.i("mydev",
                    "label_tel width: "
                            + Integer.toString(mLabelTel.getWidth()));
        }
        // Indents the tip by the label's width plus 30 px so it lines up after the label; the
        // width reads 0 if the label has not been laid out yet.
        mMobileTip.setPadding(mLabelTel.getWidth() + 30, 0, 0, 0);
        // Only plain spaces are removed, so dashes or a leading plus stay and count toward the
        // length. For example, "123 4567 8901" becomes "12345678901", length 11, and is accepted
        // as is, while "+86 123 4567 8901" becomes 14 characters and takes the longer branch.
        String s = pn.trim().replaceAll(" ", "");
        int len = s.length();
        mMobileTip.setText("");
        if (len == 11) {
            boxMobileTip.setVisibility(View.GONE);
            mMobile.setText(s);
        } else if (len > 11) {
            boxMobileTip.setVisibility(View.VISIBLE);
            SysContacts sc = new SysContacts(mContext);
            // Longer numbers are cut to 11 by SysContacts and shown, with a tip so the user can
            // check the result.
            String s1 = sc.formatPhoneNumber_cutto11(s);
            mMobile.setText(s1);
            mMobileTip.setText(getResources().getString(
                    R.string.tips_mobile_length_morethan_11));
        } else {
            // Shorter numbers are rejected and the button is cleared, which later makes doInvite
            // refuse to save.
            boxMobileTip.setVisibility(View.VISIBLE);
            mMobile.setText("");
            mMobileTip.setText(getResources().getString(
                    R.string.tips_mobile_length_lessthan_11));
        }
    }

    private void showContacts(TextView src_tv) {
        // The hint signals that the picker is opening; onActivityResult restores the normal hint
        // for request codes 0 and 1.
        src_tv.setHint(getResources().getString(R.string.tip_contacts_opening));
        mMobileTip.setText("");
        try {
            //使用startActivityForResult()向系统发起了显示联系人列表的请求   
            Intent contactIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            // Request code 0 routes the result to the contact branch of onActivityResult.
            startActivityForResult(contactIntent, 0);
        } catch (ActivityNotFoundException e) {
            KwwDialog.Alert1Button.newInstance(
                    mContext, 
                    null,
                    getResources().getString(R.string.msg_contact_readfailed), 
                    getResources().getString(R.string.ok), 
                    new KwwDialog.Alert1Button.Callback() {
                        public void oncreate(KwwDialog.Alert1Button instance){}                
                        @Override
                        public void positive(KwwDialog.Alert1Button instance) {
                            instance.dismiss();
                        }
            }).show();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Codes 0 and 1 both mean a contact pick; showContacts uses 0.
        case 0:
        case 1:
            mMobile.setHint(getResources().getString(R.string.tel_hint_friendadd));
            // A cancelled pick only resets the hint and leaves the current name and number
            // untouched.
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                // The picked contact URI is queried with all columns. Only the first row is read,
                // and the cursor is closed after it.
                Cursor c = getContentResolver().query(contactData, null, null,
                        null, null);
                if (null != c) {
                    if (c.moveToFirst()) {
                        String display_name = c
                                .getString(c
                                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // The contact's display name always replaces the name field, even when the
                        // contact yields no phone number.
                        mName.setText(display_name);
                        SysContacts sc = new SysContacts(mContext);
                        // In each inner list, index 1 is the number handed to fillPhoneNumber and
                        // index 0 is the text shown before it on the choice buttons. One number is
                        // used directly, several open the choice dialog, and none fills nothing.
                        ArrayList<ArrayList<String>> phone_numbers = sc
                                .getAContactPhones(c);
                        if (phone_numbers.size() == 1) {
                            fillPhoneNumber(phone_numbers.get(0).get(1));
                        }
                        if (phone_numbers.size() > 1) {
                            showPhoneNumberDialog(phone_numbers);
                        }
                    } else {
                        //读取通讯录联系人失败
                        showContactReadFailed();
                    }
                    c.close();
                } else {
                    //读取通讯录联系人失败
                    showContactReadFailed();
                }
            }
            break;
        // A returned quaninfo parcel becomes the new target quan and its name is shown; a result
        // without that key changes nothing.
        case 302:
            if (resultCode == RESULT_OK) {
                Bundle bd1 = data.getExtras();
                if (null != bd1) {
                    if (bd1.containsKey("quaninfo")) {
                        QuanInfo cfo1 = (QuanInfo) bd1.getParcelable("quaninfo");
                        mQuanInfo = cfo1;
                        tvQuanName.setText(cfo1.getName());
                    }
                }
            }
            break;
        default:
            break;
        }   
    }

    /**
     * Single-button alert shown when the picked contact's query returns no cursor or no row; OK
     * just dismisses it.
     */
    private void showContactReadFailed() {
        KwwDialog.Alert1Button.newInstance(
                mContext, 
                null,
                getResources().getString(R.string.msg_contact_readfailed), 
                getResources().getString(R.string.ok), 
                new KwwDialog.Alert1Button.Callback() {
                    public void oncreate(KwwDialog.Alert1Button instance) {
                        
                    }
                    
                    @Override
                    public void positive(KwwDialog.Alert1Button instance) {
                        instance.dismiss();
                    }
        }).show();
    }
    
    /**
     * Builds a bottom dialog with one button per number, styled like the template btn_example.
     * Each button's tag carries its bare number for listener_phone_number.
     */
    private void showPhoneNumberDialog(ArrayList<ArrayList<String>> phone_numbers) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_phonenumber,
                null);
        Button btnExample = (Button) layout.findViewById(R.id.btn_example);
        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.linearbox);
        for (int i = 0; i < phone_numbers.size(); i++) {
            ArrayList<String> cntinfo = phone_numbers.get(i);
            Button btn = new Button(layout.getContext());
            // Copies the template's layout params so generated buttons are sized like it.
            btn.setLayoutParams(btnExample.getLayoutParams());
            btn.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.btn_style_alert_dialog_button));
            btn.setTextAppearance(layout.getContext(), R.style.BsudBtnNormal);
            btn.setVisibility(View.VISIBLE);
            btn.setTag(cntinfo.get(1));
            btn.setOnClickListener(listener_phone_number);
            btn.setText(cntinfo.get(0) + " " + cntinfo.get(1));
            // Inserting at index 0 puts each new button above the earlier ones and above the
            // layout's own children, so numbers appear in reverse list order.
            ll.addView(btn, 0);
        }
        ll.invalidate();
        dialog_pn = new Dialog(this, R.style.dialog_noborder);
        dialog_pn.setContentView(layout);
        Window window = dialog_pn.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog_pn.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The width is set to the full display width after show(), once the dialog window and its
        // attributes exist.
        WindowManager.LayoutParams lp = dialog_pn.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        dialog_pn.getWindow().setAttributes(lp);
        // The cancel button shares the activity listener, which dismisses dialog_pn.
        Button btn_cancel = (Button) layout
                .findViewById(R.id.btn_phonenumber_cancel);
        btn_cancel.setOnClickListener(listener);
    }
    
    /**
     * Finishes with a slide-out animation and broadcasts BACKFROM_FRIEND_ADD, carrying the save
     * flag, status, SMS body and mFriend to any receiver registered for that action.
     */
    private void goBack(Boolean refresh_flag) {
        // Only a false flag is written, so goBack(false) clears the refresh flag while
        // goBack(true) leaves its value as it was.
        if (!refresh_flag) {
            Constant.setNeedRefresh(refresh_flag);
        }
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        Bundle bundle = new Bundle();

        bundle.putBoolean("is_save_do", isSaveDo);
        bundle.putString("status", mStatus);
        bundle.putString("sms_body", mSmsBody);
        bundle.putParcelable("friendinfo", mFriend);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.renvefen.renvefen.BACKFROM_FRIEND_ADD");
        mContext.sendBroadcast(intent);
    }
    
    @Override
    public void onBackPressed() {
        goBack(false);
    }
    
    /**
     * Shared click handler for back, save, the cancel button inside the number dialog, and the
     * mobile button.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
                goBack(false);
                break;
            case R.id.btn_save:
                confirmInviteToQuan();
                break;
            case R.id.btn_phonenumber_cancel:
                // Only reachable while the number dialog is open, so dialog_pn has been assigned
                // by then.
                dialog_pn.dismiss();
                break;
            case R.id.mobile:
                showContacts(mMobile);
                break;
            default:
                break;
            }
        }
    };

    View.OnTouchListener touch_listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
            case R.id.mobile:
                showContacts(mMobile);
                break;
            default:
                break;
            }
            return true;
        }
    };

    View.OnClickListener listener_phone_number = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the bare number set in showPhoneNumberDialog, so the button label is
            // never parsed.
            fillPhoneNumber((String) v.getTag());
            dialog_pn.dismiss();
        }
    };

    /**
     * With a target quan, asks for confirmation showing the quan type and name before inviting;
     * without one, it invites straight away.
     */
    private void confirmInviteToQuan() {
        if (null == mQuanInfo) {
            doInvite();
        } else {
            String text = getResources().getString(R.string.invite_into_quan_confirm);
            // The quan's type is used as an index into the quantypename array, so it must lie
            // within that array's bounds.
            text = text.replace("{QUANTYPE}", getResources().getStringArray(R.array.quantypename)[mQuanInfo.getTheType()]);
            final String[] x = TextUtils.split(text.replace("{QUANNAME}", mQuanInfo.getName()), "QUANNAME");
            KwwDialog.Alert2Button.newInstance(
                    mContext, 
                    "",
                    getResources().getString(R.string.ok), 
                    getResources().getString(R.string.invite_into_quan_confirm_cancel),
                    0,
                    0,
                    new KwwDialog.Alert2Button.Callback() {
                        @Override
                        public void positive(KwwDialog.Alert2Button instance) {
                            instance.dismiss();
                            doInvite();
                        }
                        
                        @Override
                        public void oncreate(KwwDialog.Alert2Button instance) {
                            // start and end bound the quan name inside msgtxt, so the bold and
                            // size spans cover exactly the name.
                            int start = x[0].length();
                            int end = start + mQuanInfo.getName().length();

                            // AbsoluteSizeSpan with a single int takes pixels, so 60 means 60
                            // device pixels regardless of screen density.
                            int font_size = 60;
                            String msgtxt = x[0] + mQuanInfo.getName() + x[1];
                            SpannableString sp = new SpannableString(msgtxt);
                            sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new AbsoluteSizeSpan(font_size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            
                            instance.getContentTV().setText(sp);
                            instance.getContentTV().setVisibility(View.VISIBLE);                            
                        }
                        
                        @Override
                        public void negative(KwwDialog.Alert2Button instance) {
                            instance.dismiss();
                        }
                    }).show();
        }
    }
    
    /**
     * Checks the accepted number and the name, then sends mFriend alone to the server; the reply
     * goes to afterSaveSuccess.
     */
    private void doInvite() {
        // Reads the same view as mMobile; empty text means no contact number has been accepted
        // yet.
        String str_mobile = ((TextView) findViewById(R.id.mobile)).getText()
                .toString();
        if (str_mobile.length() == 0) {
            showDialog("未选择任何好友");
        } else {
            String str_nickname = mName.getText().toString();
            if (str_nickname.length() == 0) {
                showDialog("姓名不能为空");
            } else {
                ArrayList<FriendInfo> fds = new ArrayList<FriendInfo>();
                mFriend.setNickname(str_nickname);
                mFriend.setMobile(str_mobile);
                fds.add(mFriend);
                Request request = new Request(mContext) {
                    public void onRequestSuccess(JSONObject resp) {
                        afterSaveSuccess(resp);
                    }
                };
                // Asks Request to show its waiting indicator while the call runs.
                request.setWaitingShow(true);
                // An empty string is sent as the quan id when no quan is chosen.
                request.addFriends(null==mQuanInfo?"":mQuanInfo.getId(), fds);
            }
        }
    }
    
    /**
     * Applies the server reply by storing added quan members and the new member count, sorting
     * friends into new, invited and already present, posting one FriendsAddEvent and closing.
     * Without an svbody object nothing happens and the screen stays open.
     */
    private void afterSaveSuccess(JSONObject resp) {
        try {
            if (!resp.isNull("svbody")) {
                JSONObject sb = resp.getJSONObject("svbody");
                // A missing invite_tpl_sms throws JSONException before anything is stored.
                String invite_tpl_sms = sb.getString("invite_tpl_sms");
                final LocalFriend localfriend = new LocalFriend(mContext);
                //添加到群
                if (sb.has("quan")) {
                    // Inside quan, member_count and member_added are required. A missing one
                    // throws and skips everything after it, including the event and goBack.
                    JSONObject jsonquan = sb.getJSONObject("quan");
                    int member_count = jsonquan.getInt("member_count");
                    JSONArray member_add = jsonquan.getJSONArray("member_added");
                    if (null != member_add) {
                        LocalQuanMember lqm = new LocalQuanMember(mContext);
                        for (int i=0; i<member_add.length(); i++) {
                            QuanMemberInfo qmb = new QuanMemberInfo();
                            qmb.setDataByJSONObect(member_add.getJSONObject(i));
                            lqm.add(qmb);
                        }
                    }
                    if (null != mQuanInfo) {
                        LocalQuan localquan = new LocalQuan(mContext);
                        // The local copy is looked up by id so the stored record gets the new
                        // count. The event is still posted when no local copy exists, and then
                        // carries null.
                        QuanInfo quaninfo = localquan.getById(mQuanInfo.getId());
                        if (null != quaninfo) {
                            quaninfo.setMemberCount(member_count);
                            localquan.update(quaninfo.getId(), quaninfo);
                        }
                        EventBus.getDefault().post(new QuanUpdateEvent(quaninfo, "quan_member_add"));
                    }
                }
                ArrayList<FriendInfo> friends_invite = new ArrayList<FriendInfo>();
                // A non-empty invite array marks mFriend as needing an invitation; the array's
                // contents are not read.
                if (sb.isNull("invite") || sb.getJSONArray("invite").length() == 0) {
                    ;
                } else {
                    friends_invite.add(mFriend);
                }
                //可添加，这是新添加的好友
                ArrayList<FriendInfo> friends_new = new ArrayList<FriendInfo>();
                // friends_new is required. Entries whose mobile already exists in the local friend
                // store are dropped, so two returned friends with one already stored give a
                // one-item list for batchAdd and the event.
                JSONArray friends_json = sb.getJSONArray("friends_new");
                for (int i=0; i<friends_json.length(); i++) {
                    JSONObject fdjson = friends_json.getJSONObject(i);
                    FriendInfo fdo = new FriendInfo();
                    fdo.setDataByJSONObect(fdjson);
                    
                    if (localfriend.friendExsist(fdo.getMobile())) {
                        ;
                    } else {
                        friends_new.add(fdo);
                    }
                }
                localfriend.batchAdd(friends_new);
                
                // already is optional and lists bare mobile strings.
                ArrayList<String> already_mobiles = new ArrayList<String>();
                if (!sb.isNull("already")) {
                    JSONArray already_json = sb.getJSONArray("already");
                    for (int i=0; i<already_json.length(); i++) {
                        String mb = already_json.getString(i);
                        already_mobiles.add(mb);
                    }
                }
                
                FriendsAddEvent e = new FriendsAddEvent();
                e.setInviteTplSms(invite_tpl_sms);
                e.setItemsAdd(friends_new);
                e.setItemsInvite(friends_invite);
                e.setItemsAlready(already_mobiles);
                e.setQuanInfo(mQuanInfo);
                EventBus.getDefault().post(e);
                
                // The screen closes only after a fully parsed svbody; a JSON error keeps it open.
                goBack(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, R.string.exception_jsonobject, 2500);
        }
    }
}
