/*
 * Changes the account password. The title bar's right button reads the old and new passwords,
 * checks them locally and sends them through IUserDaoImpl.modifyPassword, and the screen closes on
 * success. An eye button switches the new-password field between masked and clear text and swaps
 * its own icon to match.
 */
package com.renvefen.renvefen.activity.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.dao.IUserDao;
import com.renvefen.renvefen.daoimpl.IUserDaoImpl;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.util.CustomToast;

public class ModifyPwdActivity extends BaseActivity implements
        View.OnClickListener, TitleBarClickListener {
    private CommenTitleBarFragment mTitleBar;
    private EditText editText_pwd_ori, editText_pwd_new;
    /**
     * Eye button; its icon follows the current input type of the new-password field.
     */
    private ImageButton imageButton_visiable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initTitle();
        initView();
        setListener();
    }

    public void initTitle() {
        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();
        // Right-button text is supplied here, and onrightbtnclick performs the submit.
        mTitleBar = CommenTitleBarFragment.newInstance("修改密码", "确定", -1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
    }

    public void initView() {
        editText_pwd_ori = (EditText) findViewById(R.id.edittext_pwd_ori);
        editText_pwd_new = (EditText) findViewById(R.id.edittext_pwd_new);
        imageButton_visiable = (ImageButton) findViewById(R.id.imageButton_visiable);
    }

    public void setListener() {
        imageButton_visiable.setOnClickListener(this);
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {
        String oriPwd = editText_pwd_ori.getText().toString();
        String newPwd = editText_pwd_new.getText().toString();
        // Both fields must be non-empty. Only the new password's length is checked, and both
        // bounds are inclusive: 6 to 16 characters pass, 5 is rejected as too short and 17 as too
        // long.
        if (!TextUtils.isEmpty(oriPwd) && !TextUtils.isEmpty(newPwd)) {
            if (newPwd.length() < 6)
                CustomToast.showToast(ModifyPwdActivity.this, "密码不能少于6位", 2500);
            else if (newPwd.length() > 16)
                CustomToast.showToast(ModifyPwdActivity.this, "密码不能超过16位", 2500);
            else
                modifyPwd(oriPwd, newPwd);
        } else
            CustomToast.showToast(ModifyPwdActivity.this, "原密码和新密码不能为空", 2500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_visiable:
                int whichImage;
                // The comparison is exact: the field counts as visible only when its input type
                // equals the visible-password variation set below, and any other type is treated
                // as masked, so the tap reveals it.
                if (editText_pwd_new.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // Masking again needs the text class combined with the password variation.
                    editText_pwd_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    whichImage = R.drawable.edittext_pwd_vision_normal;
                } else {
                    editText_pwd_new.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    whichImage = R.drawable.edittext_pwd_vision_click;
                }
                imageButton_visiable.setImageResource(whichImage);
                // Changing the input type can move the caret, so it is put back after the last
                // character.
                CharSequence text = editText_pwd_new.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
        }
    }

    /**
     * 修改密码
     */
    public void modifyPwd(String oriPwd, String newPwd) {
        IUserDao iUserDao = new IUserDaoImpl();
        // Only success is acted on: a toast is shown and the screen closes; onFail and onError do
        // nothing.
        iUserDao.modifyPassword(ModifyPwdActivity.this, oriPwd, newPwd, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                CustomToast.showToast(ModifyPwdActivity.this, "密码修改成功", 0);
                finish();
            }

            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        });
    }
}
