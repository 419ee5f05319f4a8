/*
 * Searches for a quan by the text the user types and shows a single result row that opens the
 * quan's info screen. One button toggles between search and cancel: isShowResult records which
 * state is showing, and setSearchResult keeps the row visibility, the button label, the name and
 * the icon in step. getQuanInfo asks IQuanDaoImpl for the quan and parses the JSON reply into
 * scanQuanInfoBean, which the row click then reads. onCreate must run initView before initData,
 * because initData already touches the views.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.model.ScanQuanInfoBean;
import com.renvefen.renvefen.widget.CircleImageView;
import com.renvefen.renvefen.widget.CommenDialog;
import com.renvefen.renvefen.widget.EditTextWithClearBtn;

public class QuanSearchActivity extends BaseActivity implements TitleBarClickListener, View.OnClickListener {
    EditTextWithClearBtn mSearch;
    private TextView mCancelOrSearch, mName;
    private LinearLayout mResult;

    private CircleImageView mhead;

    private CommenTitleBarFragment mTitleBar;
    /**
     * True while the result row is shown. onClick uses it to decide whether the button cancels or
     * searches.
     */
    private boolean isShowResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_search);
        initTitle();
        initView();
        initData();
        setListener();
    }


    /**
     * Replaces whatever fragment is in div_topbar with a new title bar. A null right label and -1
     * are passed unchanged. This activity receives its clicks: left finishes, right does nothing.
     */
    public void initTitle() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        mTitleBar = CommenTitleBarFragment.newInstance("查找圈子", null, -1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);

        transaction.commit();
    }

    public void initView() {
        mSearch = (EditTextWithClearBtn) findViewById(R.id.searchEditText);
        mCancelOrSearch = (TextView) findViewById(R.id.textView_cancelOrSearch);
        mResult = (LinearLayout) findViewById(R.id.linearLayout_result);
        mhead = (CircleImageView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.to_chat_name);
    }

    public void initData() {
        setSearchResult(false);
    }

    /**
     * Either shows the row and labels the button cancel, or hides the row and labels it search.
     * The name and icon are refreshed only when a bean is present, so calling with true and a null
     * bean shows the row with its earlier contents.
     */
    public void setSearchResult(boolean isShow) {
        isShowResult = isShow;
        if (isShow) {
            mResult.setVisibility(View.VISIBLE);
            mCancelOrSearch.setText("取消");
            if (scanQuanInfoBean != null) {
                int quanType = scanQuanInfoBean.getQuan_type();
                mName.setText(scanQuanInfoBean.getQuan_name());
                int groupIcon;
                // Types 0, 1 and 2 have their own icons. Type 4 and any other value, such as 3,
                // get cnt_listicon_4, because default and case 4 pick the same drawable.
                switch (quanType) {
                    case 0:
                        groupIcon = R.drawable.cnt_listicon_0;
                        break;
                    case 1:
                        groupIcon = R.drawable.cnt_listicon_1;
                        break;
                    case 2:
                        groupIcon = R.drawable.cnt_listicon_2;
                        break;
                    default:
                        groupIcon = R.drawable.cnt_listicon_4;
                        break;
                    case 4:
                        groupIcon = R.drawable.cnt_listicon_4;
                        break;
                }

                mhead.setImageResource(groupIcon);
            }
        } else {
            mResult.setVisibility(View.GONE);
            mCancelOrSearch.setText("查找");
        }
    }

    public void setListener() {
        mCancelOrSearch.setOnClickListener(this);
        mResult.setOnClickListener(this);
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
            case R.id.textView_cancelOrSearch:
                // Cancel clears the input and hides the row. Search sends the current input text
                // as the quan id.
                if (isShowResult) {
                    mSearch.setText("");
                    setSearchResult(false);
                } else {
                    getQuanInfo(mSearch.getText().toString());
                }
                break;
            case R.id.linearLayout_result://去圈子页面。
                if (scanQuanInfoBean != null) {
                    // The id goes under the extra key "quanId".
                    Intent intent_toQuan = new Intent(this, QuanInfoActivity.class).putExtra("quanId", scanQuanInfoBean.getQuan_id());
                    startActivity(intent_toQuan);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Last search result. It is null before any search, while a lookup is pending, and after a
     * lookup that found nothing.
     */
    ScanQuanInfoBean scanQuanInfoBean;


    private void getQuanInfo(String id) {
        // Cleared first, so a pending lookup never leaves the previous quan in place for the row
        // click.
        scanQuanInfoBean = null;

        IQuanDao iQuanDao = new IQuanDaoImpl();
        iQuanDao.getScanQuanInfo(this, id, new IOperateCallBack() {

            @Override
            public void onSucc(Object object) {
                String result = (String) object;
                // A reply that parses to a bean fills and shows the row. A reply that parses to
                // null hides the row and opens a not-found dialog.
                scanQuanInfoBean = JSON.parseObject(result, ScanQuanInfoBean.class);

                if (scanQuanInfoBean != null) {
                    setSearchResult(true);
                } else {
                    setSearchResult(false);

                    showMsgDialog("未查找的相应圈子");
                }

            }

            // Failure and error do nothing, so the row stays hidden and the button keeps its
            // search label.
            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onError(String msg) {
            }
        });

    }

    /**
     * A message-only dialog that the back key or a touch outside dismisses.
     */
    public void showMsgDialog(String msg) {
        new CommenDialog(this)
                .builder()
                .setMessage(msg)
                .setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .show();
    }
}
