/*
 * Lets the user rebind the account's phone number: first an SMS verification code is requested for
 * the typed number, then the number, the code and the password are submitted together. Both
 * requests go through IUserDaoImpl and report back through IOperateCallBack. A successful code
 * request starts the 60-second TimeCount, which disables the request button and shows the
 * remaining seconds. A successful change writes the new number into Cache.USERINFO, posts
 * OnUserInfoChangedEvent on the default EventBus and closes the screen, and onDestroy cancels the
 * timer.
 */
package com.renvefen.renvefen.activity.setting;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.dao.IUserDao;
import com.renvefen.renvefen.daoimpl.IUserDaoImpl;
import com.renvefen.renvefen.event.OnUserInfoChangedEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;

import de.greenrobot.event.EventBus;

/**
 * 修改绑定的手机号
 */
public class ModifyPhoneActivity extends BaseActivity implements
        View.OnClickListener, TitleBarClickListener {
    private CommenTitleBarFragment mTitleBar;
    private EditText editText_phoneNo, editText_pwd, editText_verifyCode;
    private Button button_getVerifyCode, button_sure;
    /**
     * Resend cooldown: it is created in initData and started only after the server accepts a code
     * request.
     */
    private TimeCount mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        initTitle();
        initView();
        // initData creates mTime before any click can reach getVerifyCode, whose success callback
        // starts it.
        initData();
        setListener();
    }

    public void initTitle() {
        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();
        mTitleBar = CommenTitleBarFragment.newInstance("修改绑定的手机号", null, -1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
    }

    public void initView() {
        editText_phoneNo = (EditText) findViewById(R.id.edittext_phoneNo);
        editText_verifyCode = (EditText) findViewById(R.id.edittext_verifyCode);
        editText_pwd = (EditText) findViewById(R.id.edittext_pwd);
        button_getVerifyCode = (Button) findViewById(R.id.button_getVerifyCode);
        button_sure = (Button) findViewById(R.id.button_sure);
    }

    public void initData() {
        // 60000 ms in total with 1000 ms ticks, so the label counts down in one-second steps for
        // about a minute before onFinish re-enables the button.
        mTime = new TimeCount(60000, 1000);
    }

    public void setListener() {
        button_getVerifyCode.setOnClickListener(this);
        button_sure.setOnClickListener(this);
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_getVerifyCode:
                String phoneNo = editText_phoneNo.getText().toString();
                // Only the length is checked, so any 11-character input is sent; otherwise a toast
                // is shown and no request is made.
                if (phoneNo.length() == 11)
                    getVerifyCode(phoneNo);
                else
                    CustomToast.showToast(ModifyPhoneActivity.this, "手机号格式不正确", 3000);

                break;
            case R.id.button_sure:
                final String phoneNum = editText_phoneNo.getText().toString();
                String verifyCode = editText_verifyCode.getText().toString();
                String pwd = editText_pwd.getText().toString();
                // Submitting needs all three fields non-empty; the 11-character check from the
                // code request is not repeated here.
                if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(pwd)) {

                    modifyPhone(phoneNum, verifyCode, pwd);
                } else
                    CustomToast.showToast(ModifyPhoneActivity.this, "请填写完整信息", 3000);
                break;
        }
    }

    /**
     * 获取修改手机号的短信验证码
     */
    public void getVerifyCode(String phoneNo) {
        IUserDao iUserDao = new IUserDaoImpl();
        // The cooldown starts only on success, so after a failed send the button can be used again
        // at once; onError shows nothing.
        iUserDao.getModifyPhoneVerifyCode(ModifyPhoneActivity.this, phoneNo, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                mTime.start();
                CustomToast.showToast(ModifyPhoneActivity.this, "验证码短信发送成功", 3000);
            }

            @Override
            public void onFail(String msg) {
                CustomToast.showToast(ModifyPhoneActivity.this, "验证码短信发送失败", 3000);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * 修改电话号码
     */
    public void modifyPhone(final String phoneNo, String verifyCode, String pwd) {
        IUserDao iUserDao = new IUserDaoImpl();
        // phoneNo is final because the callback reads it to update the cached profile.
        iUserDao.modifyPhone(ModifyPhoneActivity.this, phoneNo, verifyCode,pwd, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                // The in-memory user info is updated before the event is posted, so subscribers
                // that react to it see the new number.
                Cache.USERINFO.setMobile(phoneNo);
                EventBus.getDefault().post(new OnUserInfoChangedEvent());
                CustomToast.showToast(ModifyPhoneActivity.this, "修改成功", 3000);
                finish();
            }

            @Override
            public void onFail(String msg) {
                CustomToast.showToast(ModifyPhoneActivity.this, msg, 3000);
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise write to the
        // button of a destroyed screen.
        if (mTime != null)
            mTime.cancel();
        super.onDestroy();
    }

    /**
     * CountDownTimer that drives the verify-code button; as an inner class it can reach the button
     * and getString.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            button_getVerifyCode.setClickable(true);
            button_getVerifyCode.setText(getString(R.string.resend_seccode));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            button_getVerifyCode.setClickable(false);
            // Integer division truncates, so with 42600 ms left the label starts with 42, followed
            // by the resend-later string.
            button_getVerifyCode.setText(millisUntilFinished / 1000 + getString(R.string.resend_seccode_later));

        }
    }
}
