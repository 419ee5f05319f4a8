/*
 * Lets the user edit their name and save it. The title bar fragment's left button closes the
 * screen and its right button submits. The EditText starts with the "userName" intent extra, and a
 * TextWatcher caps its length using calculateLength's half-width count. A non-empty name is sent
 * through IUserDaoImpl.modifyUserInfo, and on success the cached user info is replaced and an
 * OnUserInfoChangedEvent is posted before the screen finishes.
 */
package com.renvefen.renvefen.activity.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import org.json.JSONObject;

public class UserNameModifyActivity extends BaseActivity implements TitleBarClickListener {
    private CommenTitleBarFragment mTitleBar;
    private EditText                editText_name;
    String currentName = null;
    /**
     * The limit is in calculateLength units, so 10 allows 10 non-ASCII characters or 20 ASCII
     * ones: 20 ASCII gives 10.0, while 21 gives 10.5, which rounds to 11 and is over.
     */
    private int CONTENT_MAX_COUNT = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username_modify);
        initTitle();
        // initView must run before initData, since initData writes into editText_name and that
        // setText already passes through the watcher added here.
        initView();
        initData();
    }

    public void initTitle() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        //第1个按钮参数为 中间显示, 第2个按钮参数为 右边显示
        mTitleBar = CommenTitleBarFragment.newInstance("修改姓名", "完成", -1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
    }
    
    public void initView(){
        editText_name=(EditText)findViewById(R.id.edittext_name);
        editText_name.addTextChangedListener(mTextWatcher);
    }
    
    public void initData(){
         currentName=getIntent().getStringExtra("userName");
        editText_name.setText(currentName);
        // The extra may be absent; the guard avoids calling length() on null and otherwise puts
        // the cursor after the last character.
        if(currentName!=null){
            editText_name.setSelection(currentName.length());
        }
        
    }
    
    @Override
    public void onLeftBtnClick() {
        UserNameModifyActivity.this.finish();
    }
    @Override
    public void onrightbtnclick() {
        // Only a zero-length name is rejected; a name made only of spaces still passes this check.
        if(!TextUtils.isEmpty(editText_name.getText().toString())){
            IUserDao iUserDao = new IUserDaoImpl();
            // The new name is the second argument, and all thirteen arguments after it are passed
            // as null.
            iUserDao.modifyUserInfo(UserNameModifyActivity.this, editText_name.getText().toString(), null, null, null, 
                    null, null, null, null, null, null, null, null, null,new IOperateCallBack() {
                        @Override
                        public void onSucc(Object object) {
                            // On success the cached user info is replaced by the returned JSON and
                            // listeners are told before closing. On failure or error the screen
                            // stays open and a message is shown.
                            Cache.USERINFO.setData((JSONObject)object);
                            // The event is posted after the cache write, so a subscriber reading
                            // Cache.USERINFO at that point already sees the new data.
                            EventBus.getDefault().post(new OnUserInfoChangedEvent());
                            UserNameModifyActivity.this.finish();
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
    
    /**
     * Only afterTextChanged does any work; the other two callbacks are required by the interface
     * and left empty.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is taken before any deletion, so characters are removed from the point
            // of typing rather than from the end of the text.
            editStart = editText_name.getSelectionStart();
            editEnd = editText_name.getSelectionEnd();

            // 先去掉监听器，否则会出现栈溢出
            editText_name.removeTextChangedListener(mTextWatcher);

            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            // 因为是中英文混合，单个字符而言，calculateLength函数都会返回1
            while (calculateLength(s.toString()) > CONTENT_MAX_COUNT && editStart > 0) { 
                // Each pass drops the character before the cursor, until the whole text fits
                // within CONTENT_MAX_COUNT or nothing is left before the cursor (setText leaves
                // it at 0, so a longer current name is shown as it is).
                s.delete(editStart - 1, editEnd);
                // Both ends move back together. For example, 11 Chinese characters with the cursor
                // at 11 give delete(10, 11), after which the length is 10 and the loop stops with
                // the cursor at 10.
                editStart--;
                editEnd--;
                //自定义显示的内容
                CustomToast.showToast(UserNameModifyActivity.this, "不能超过"+CONTENT_MAX_COUNT+"字", 1500);
            }
            // The cursor is put back where the deletions stopped, because the edits to s can move
            // it.
            editText_name.setSelection(editStart);

            // 恢复监听器
            editText_name.addTextChangedListener(mTextWatcher);

        }
    };

    /**
     * 计算内容的长度，ASCII字符长度为0.5，其他字符长度为1，
     * 结果四舍五入
     */
    private long calculateLength(CharSequence c) {
        // For example, "ab中" counts 0.5 + 0.5 + 1 = 2, and "a中" gives 1.5, which rounds to 2. Only
        // char codes 1 to 0x7e count as half; 0 and 0x7f count as 1.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 0x007f) {
                len += 0.5;
            } else {
                len += 1;
            }
        }
        return Math.round(len);
    }   
}
