/*
 * Edits one baby field (name, hobbies, allergy history or relation) or a friend's remark name in a
 * single text box with a weighted length limit, chosen by the "title" intent extra. onCreate runs
 * initTitle, which reads that key and sets the limit, then initView, which prefills the box from
 * the "original" extra, then initData, which picks up the baby and friend ids. A text watcher
 * trims input back under the limit as it is typed. The done button sends the edit through the baby
 * or contact DAO and, on success, posts EventBus events so other screens can refresh, then closes.
 */
package com.renvefen.renvefen.activity.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.dao.IBabyDao;
import com.renvefen.renvefen.dao.IContactDao;
import com.renvefen.renvefen.daoimpl.IBabyDaoImpl;
import com.renvefen.renvefen.daoimpl.IContactDaoImpl;
import com.renvefen.renvefen.event.OnBabyInfoChanged;
import com.renvefen.renvefen.event.OnChangeBabyInfoEvent;
import com.renvefen.renvefen.event.OnFriendNickNameChangedEvent;
import com.renvefen.renvefen.event.OnRelationChagedEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.util.CustomToast;

import de.greenrobot.event.EventBus;

public class BabyInfoModifyActivity extends BaseActivity implements TitleBarClickListener {

    private CommenTitleBarFragment mTitleBar;
    private EditText editText_content;
    private String title;
    private String originalText;
    private TextView textView_title;
    private String friendId,babyId;
    private String mName,mHobbies,mAllergic,mRelation;

    private String modifyTitle;
    /**
     * Measured with calculateLength, not raw character count; initTitle lowers it per key, and 100
     * stays only when the key matches none of the five handled values.
     */
    private int CONTENT_MAX_COUNT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username_modify);
        initTitle();
        initView();
        initData();
    }

    public void initTitle() {
        textView_title = (TextView) findViewById(R.id.textView_name);
        // The "title" extra is required, because every branch here and in onrightbtnclick calls
        // equals on it.
        modifyTitle = getIntent().getStringExtra("title");
        if (modifyTitle.equals("name")) {
            title = "名字";
            textView_title.setText("修改名字");
            CONTENT_MAX_COUNT = 20;
        }else if(modifyTitle.equals("hobbies")){
            title = "爱好";
            textView_title.setText("填写爱好");
            CONTENT_MAX_COUNT = 50;
        }else if(modifyTitle.equals("allergic")){
            title = "过敏史";
            textView_title.setText("填写过敏史");
            CONTENT_MAX_COUNT = 50;
        }else if(modifyTitle.equals("relation")){
            title = "我是";
            textView_title.setText("填写我是");
            CONTENT_MAX_COUNT = 10;
        }else if(modifyTitle.equals("nickName")){
            title = "备注信息";
            textView_title.setText("备注名");
            CONTENT_MAX_COUNT = 10;
        }


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The bar label comes from the chosen key; with an unmatched key, title stays null.
        mTitleBar = CommenTitleBarFragment.newInstance(title, "完成", -1);
        mTitleBar.setCallBack(this);
        fragmentTransaction.replace(R.id.div_topbar, mTitleBar);
        fragmentTransaction.commit();
    }

    public void initView() {
        editText_content = (EditText) findViewById(R.id.edittext_name);
        originalText = getIntent().getStringExtra("original");
        editText_content.setText(originalText);
        // The cursor moves to the end only when there is prefilled text, since length() on null
        // would throw.
        if (originalText != null) {
            editText_content.setSelection(originalText.length());
        }

        // The watcher is attached after setText, so the prefilled text is not checked against the
        // limit; only later edits are.
        editText_content.addTextChangedListener(mTextWatcher);
    }

    public void initData() {
        try {
            babyId = getIntent().getStringExtra("babyId");
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            friendId = getIntent().getStringExtra("friendId");
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {
        // The remark-name path goes to the contact DAO with friendId; an empty entry is ignored
        // without feedback.
        if (modifyTitle.equals("nickName")) {
            String nickName = editText_content.getText().toString();
            if (!TextUtils.isEmpty(nickName))
                modifyFriendNickName(friendId, nickName);
        } else {
            // Only the field matching the key is set and the other three stay null, so editBaby
            // receives one changed value and the success handler's first-non-null pick returns
            // exactly that value.
            if (modifyTitle.equals("name")) {
                mName = editText_content.getText().toString();
            }else if(modifyTitle.equals("hobbies")){
                mHobbies = editText_content.getText().toString();
            }else if(modifyTitle.equals("allergic")){
                mAllergic = editText_content.getText().toString();
            }else if(modifyTitle.equals("relation")){
                mRelation = editText_content.getText().toString();
            }

            // Empty input sends nothing and leaves the screen open.
            if (!TextUtils.isEmpty(editText_content.getText().toString())) {
                IBabyDao iBabyDao = new IBabyDaoImpl();
                iBabyDao.editBaby(this, babyId, mName, null, null, null, null, null, null, null, null, mHobbies, mAllergic, mRelation, new IOperateCallBack() {
                    @Override
                    public void onSucc(Object object) {
                        // OnBabyInfoChanged makes BabyListActivity reload its list;
                        // OnChangeBabyInfoEvent carries the key and the new text.
                        EventBus.getDefault().post(new OnBabyInfoChanged());
                        String value = null;
                        if (mName != null) {
                            value = mName;
                        } else if (mHobbies != null) {
                            value = mHobbies;
                        } else if (mAllergic != null) {
                            value = mAllergic;
                        } else if (mRelation != null) {
                            value = mRelation;
                        }
                        EventBus.getDefault().post(new OnChangeBabyInfoEvent(modifyTitle, value));
                        finish();
                    }

                    // Failure and error are ignored, so the screen stays open with the typed text.
                    @Override
                    public void onFail(String msg) {

                    }

                    @Override
                    public void onError(String msg) {

                    }
                });


            }
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read first because trimming deletes backwards from it.
            editStart = editText_content.getSelectionStart();
            editEnd = editText_content.getSelectionEnd();

            // 先去掉监听器，避免删除字符时再次触发本回调
            editText_content.removeTextChangedListener(mTextWatcher);

            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            // 因为是中英文混合，单个字符而言，calculateLength函数都会返回1
            while (calculateLength(s.toString()) > CONTENT_MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                // Each pass deletes the character before the cursor and moves the cursor back one,
                // repeating until the weighted length fits. For example, with a limit of 10,
                // typing an eleventh Chinese character at the end gives length 11, so delete(10,
                // 11) removes it and the loop stops at 10. Pasted text over the limit is therefore
                // cut from its end, with one toast per removed character.
                s.delete(editStart - 1, editEnd);
                CustomToast.showToast(BabyInfoModifyActivity.this, "不能超过" + CONTENT_MAX_COUNT + "字", 1500);
                editStart--;
                editEnd--;
            }

            // Puts the cursor where the last deletion left it.
            editText_content.setSelection(editStart);

            // 恢复监听器
            editText_content.addTextChangedListener(mTextWatcher);

        }
    };

    /**
     * 计算内容的长度，一个汉字算一个字符，两个英文算一个字符
     */
    private long calculateLength(CharSequence c) {
        // Characters 1 to 126 count half and anything else, Chinese included, counts one. The sum
        // is rounded half up: "ab中" gives 0.5+0.5+1 = 2, and "abc" gives 1.5, which rounds to 2.
        // So 20 ASCII letters fit a limit of 10, but 21 (10.5, which rounds to 11) do not.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    public void modifyFriendNickName(String friendId, final String nickName){
        IContactDao iContactDao = new IContactDaoImpl();
        // On success, posts the new name to nickname listeners, posts a relation-changed event and
        // closes; failure and error leave the screen open.
        iContactDao.modifyFriendNickName(this, friendId, nickName, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
                EventBus.getDefault().post(new OnFriendNickNameChangedEvent(nickName));
                EventBus.getDefault().post(new OnRelationChagedEvent());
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
