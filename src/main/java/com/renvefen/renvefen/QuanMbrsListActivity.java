/*
 * Lets the user pick members of one group from a searchable, alphabetically indexed list and
 * returns the chosen ids and nicknames to the caller. Intent extras set the group, the preselected
 * ids and which members to show (group owner, unregistered members, given roles). Loading starts
 * from the local member table on a worker thread, whose result is posted to a main-thread Handler.
 * If that cache looks incomplete or yields nothing, the list is fetched from the server, which
 * refills the cache and applies the same filters in memory. Each load rebuilds the adapter, side
 * index bar and item click handling in showQuanMember.
 */
package com.renvefen.renvefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.QuanMbrsListAdapter;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.ldb.LocalSystemInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanMbrsListActivity extends BaseActivity {
    LocalQuanMember mLocalQuanMember;
    private LinearLayout empty_box;
    private TextView empty_tv_message;

    private WindowManager mWindowManager;

    QuanMbrsListAdapter mAdapter;
    int mIndex;
    ListView mListView;
    private TextView mDialogText;
    private View lvHead;
    private View lvFoot;
    Context mContext;
    LinearLayout loTitle;
    TextView tvTitle, tvClassName;
    protected TextView tvCount;
    Button prevButton, okButton;
    LayoutInflater inflater;
    Dialog moreDialog;
    protected EditText etSearch;
    private SideBar indexBar;
    private View friendEmptyView;
    Button btnTbarClass;
    Button btnTbarAll;
    String roleString;

    /**
     * Read from the "quaninfo" extra; every load path depends on its id, owner uid and member
     * count, so it must be present before getLocalQuanMembers runs.
     */
    private QuanInfo mQuanInfo = null;
    private String mPrivilegeTitle = "";
    protected Boolean mListAllStatus = false;
    protected String mUsedFor = "select";

    private LinearLayout llFriendListRetry;
    private TextView tvRetryListMessage;

    Boolean listCompleted = false;
    /**
     * When true, rows whose id is in m_pre_sel_ids are locked and cannot be toggled in
     * onListItemClick.
     */
    private Boolean m_preset_noclick = false;
    /**
     * Passed to each new adapter as its preselection; replaced wholesale by the "pre_sel_ids"
     * extra when that key is present.
     */
    private ArrayList<String> m_pre_sel_ids = new ArrayList<String>();

    /**
     * These three filters are applied twice, as SQL conditions in getLocalQuanMembers and as
     * in-memory checks in afterGetMembersSuccess, so both sources yield the same subset.
     */
    private Boolean m_master_show = true;
    private Boolean m_unreg_show = true;
    private ArrayList<String> m_roles_show = new ArrayList<String>();
    /**
     * In single mode, picking a different member first clears the previous selection, so at most
     * one member is selected after a click.
     */
    private Boolean m_single_mode = false;
    private int m_single_pre_index = -1;
    private String m_single_pre_id = "";
    private String m_empty_msg = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quan_mbrslist_layout);


        mContext = this;

        // getExtras returns null when the Intent carries no extras, so this activity must be
        // started with at least the "quaninfo" extra.
        Bundle bundle = getIntent().getExtras();
        mQuanInfo = (QuanInfo) bundle.getParcelable("quaninfo");
        mPrivilegeTitle = bundle.getString("privilege_title");
        String page_title = getResources().getString(R.string.AQSQ_title_privilege_choosemembertoadd);
        if (bundle.containsKey("title")) {
            page_title = bundle.getString("title");
        }
        if (bundle.containsKey("preset_noclick")) {
            m_preset_noclick = bundle.getBoolean("preset_noclick");
        }
        if (bundle.containsKey("pre_sel_ids")) {
            m_pre_sel_ids = bundle.getStringArrayList("pre_sel_ids");
        }
        if (bundle.containsKey("master_show")) {
            m_master_show = bundle.getBoolean("master_show");
        }
        if (bundle.containsKey("unreg_show")) {
            m_unreg_show = bundle.getBoolean("unreg_show");
        }
        // The roles are given as one comma-separated string, e.g. "1,3" becomes ["1","3"]; they
        // stay strings and are later compared with String.valueOf(getRole()).
        if (bundle.containsKey("roles_show") && !TextUtils.isEmpty(bundle.getString("roles_show"))) {
            String[] x = TextUtils.split(bundle.getString("roles_show"), ",");
            m_roles_show = new ArrayList<String>(Arrays.asList(x));
        }
        if (bundle.containsKey("empty_msg")) {
            m_empty_msg = bundle.getString("empty_msg");
            // A present but null or empty value is normalized to "", so setText below never
            // receives null.
            if (TextUtils.isEmpty(m_empty_msg)) {
                m_empty_msg = "";
            }
        }
        if (bundle.containsKey("single_mode")) {
            m_single_mode = bundle.getBoolean("single_mode");
        }

        mLocalQuanMember = new LocalQuanMember(mContext);

        empty_box = (LinearLayout) findViewById(R.id.box_empty);
        empty_box.setVisibility(View.GONE);
        empty_tv_message = (TextView) findViewById(R.id.empty_tv_message);
        empty_tv_message.setText(m_empty_msg);

        mListView = (ListView) findViewById(R.id.fl_listview);

        // The empty view is added to the list's parent because ListView only toggles its
        // visibility and does not place it in a layout itself; it also holds the retry row.
        friendEmptyView = LayoutInflater.from(this).inflate(R.layout.friend_listview_empty, null);

        friendEmptyView.setVisibility(View.GONE);
        ViewGroup vg_lv_gp = (ViewGroup) mListView.getParent();
        vg_lv_gp.addView(friendEmptyView);
        mListView.setEmptyView(friendEmptyView);

        llFriendListRetry = (LinearLayout) friendEmptyView.findViewById(R.id.ll_retrylist);
        llFriendListRetry.setVisibility(View.GONE);
        llFriendListRetry.setOnClickListener(listener);
        tvRetryListMessage = (TextView) friendEmptyView.findViewById(R.id.tv_retrylist_message);
        tvRetryListMessage.setText("");
        tvRetryListMessage.setVisibility(View.GONE);

        indexBar = (SideBar) findViewById(R.id.sideBar);
        // The floating section letter is added straight to the window as a non-focusable,
        // non-touchable overlay, so it never takes input away from the list; SideBar writes the
        // current letter into it, and onDestroy removes it again to match this addView.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);//不可见
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);

        lvHead = LayoutInflater.from(this).inflate(R.layout.mbrlist_listview_head, null);
        etSearch = (EditText) lvHead.findViewById(R.id.et_search);// 关键字
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                if (mAdapter != null) {
                    // If a keyword matches nothing, the listener resets the filter to "" so the
                    // full list comes back and tells the user with a toast.
                    mAdapter.getFilter().filter(arg0);
                    mAdapter.getFilter().filter(arg0, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            if (count == 0) {
                                // 如果没匹配到搜索关键字
                                mAdapter.getFilter().filter("");
                                CustomToast.showToast(mContext, R.string.listview_search_nomatched, 2000);
                                etSearch.requestFocus();
                            }
                        }
                    });
                    // The side index bar is hidden while a keyword is typed, because its sections
                    // come from the full list rather than the filtered rows.
                    if (arg0.toString().length() > 0) {
                        indexBar.setVisibility(View.INVISIBLE);
                    } else {
                        indexBar.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        etSearch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Index 2 of getCompoundDrawables is the right-hand drawable; a tap
                        // released over its width at the field's right edge clears the search
                        // text.
                        Drawable drawableRight = etSearch
                                .getCompoundDrawables()[2];
                        if (drawableRight == null) {
                        } else if (event.getRawX() >= (v.getRight() - drawableRight
                                .getBounds().width())) {
                            etSearch.setText("");
                        }
                        break;

                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the EditText still handles focus
                // and cursor placement normally.
                return false;
            }
        });
        // The header is added before any adapter is set, and it shifts every adapter position by
        // one, which onListItemClick subtracts again.
        mListView.addHeaderView(lvHead);
        mListView.setHeaderDividersEnabled(false);

        // foot view
        lvFoot = LayoutInflater.from(this).inflate(R.layout.mbrlist_listview_foot, null);
        mListView.addFooterView(lvFoot);
        mListView.setFooterDividersEnabled(false);
        tvCount = (TextView) lvFoot.findViewById(R.id.tv_listcount);

        tvTitle = (TextView) findViewById(R.id.page_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(page_title);
        prevButton = (Button) findViewById(R.id.btn_back);
        prevButton.setOnClickListener(listener);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(getResources().getString(R.string.button_ok));
        okButton.setOnClickListener(listener);
        inflater = getLayoutInflater();

        Log.i("mbrselect", "Bundle: " + bundle.toString());
        getLocalQuanMembers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_thread_localmembers != null) {
            m_thread_localmembers.interrupt();
        }
        mWindowManager.removeView(mDialogText);
    }

    /**
     * One listener serves the back button, the retry row in the empty view and the OK button,
     * dispatching on the clicked view's id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackButtonClick();
                    break;
                case R.id.ll_retrylist:
                    getRemoteQuanMembers();
                    break;
                case R.id.btn_ok:
                    onOkButtonClick();
                    break;
                default:
                    break;
            }
        }
    };

    private void onBackButtonClick() {
        // Cancelling returns no data, so the caller keeps whatever selection it had before.
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void onOkButtonClick() {
        if (mAdapter != null) {
            ArrayList<QuanMemberInfo> items = mAdapter.getSelected();
            // The two arrays are parallel: idy[i] and namey[i] describe the same member, e.g. two
            // selected members give two arrays of length 2.
            String[] idy = new String[items.size()];
            String[] n = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                QuanMemberInfo rec = items.get(i);
                idy[i] = rec.getId();
                n[i] = rec.getNickname();
            }
            String[][] rv = {idy, n};
            Bundle bundle = new Bundle();
            bundle.putStringArray("idy", rv[0]);
            bundle.putStringArray("namey", rv[1]);
            Intent backintent = new Intent();
            backintent.putExtras(bundle);
            setResult(Activity.RESULT_OK, backintent);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            onBackButtonClick();
        }
    }

    private AdapterView.OnItemClickListener LvListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            onListItemClick(arg0, arg1, arg2, arg3);
        }
    };

    protected void onListItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        mIndex = arg2 - 1;
        // Adapter的item是从0开始的，而listview多了一个header,所以arg2=index+1；
        if (0 <= mIndex && mIndex < mAdapter.getCount()) {
            QuanMemberInfo item = mAdapter.getAt(mIndex);
            // a is 0 when no preset lock applies, 1 for a locked preselected member and 2 for an
            // unlocked one; only 1 blocks the toggle.
            int a = 0;
            if (m_preset_noclick) {
                if (m_pre_sel_ids.contains(item.getId())) {
                    a = 1;
                } else {
                    a = 2;
                }
            }
            if (a != 1) {
                QuanMbrsListAdapter.ViewHolder tag = (QuanMbrsListAdapter.ViewHolder) arg1.getTag();
                if (m_single_mode) {
                    // 单选模式
                    ArrayList<QuanMemberInfo> tmpseled = mAdapter.getSelected();
                    // When another member is already selected, its checkmark image is reset if its
                    // row is visible and the adapter selection is cleared; clicking the same
                    // member skips this and simply toggles it off below.
                    if (tmpseled.size() > 0) {
                        String tmpid = tmpseled.get(0).getId();
                        if (!tmpid.equals(item.getId())) {
                            // 取消选择前一个, findViewWithTag好像只能找到可视的view, 待加入prechecked逻辑
                            ImageView ivchecked = (ImageView) mListView.findViewWithTag("iv_checked_" + tmpid);
                            if (ivchecked != null) ivchecked.setImageResource(R.drawable.checked_no);
                            mAdapter.clearSelected();
                        }
                    }
                }
                // The row view's tag is the adapter's ViewHolder, so the checkmark can be updated
                // in place without rebuilding the list.
                Boolean old_checked = mAdapter.isChecked(item.getId());
                Boolean new_checked = old_checked ? false : true;
                mAdapter.setChecked(item.getId(), new_checked);
                tag.ivChecked.setImageResource(new_checked ? R.drawable.checked_yes : R.drawable.checked_no);
                int sel_count = mAdapter.getSelectedCount();
                // OK is enabled only while at least one member is selected, and its text color
                // follows that state.
                okButton.setEnabled(sel_count > 0 ? true : false);
                okButton.setTextColor(getResources().getColor(sel_count > 0 ? R.color.button_textcolor_enabled : R.color.button_textcolor_disabled));
            }
        }
    }


    /**
     * Called after every successful list display; it does nothing in this class, so a subclass can
     * override it to react once data is shown.
     */
    protected void onListDataShow() {
        ;
    }

    private Thread m_thread_localmembers;
    /**
     * The Handler is created with the activity on the main thread, so the worker's result is
     * applied to views there. arg1 is the unfiltered cached count: with 12 cached rows and a
     * member count of 12 the filtered rows are shown, while 10 against 12 triggers a server fetch
     * instead.
     */
    private Handler m_handle_localmembers = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ArrayList<QuanMemberInfo> data = (ArrayList) msg.obj;
            // A complete cache that yields no rows after filtering also falls through to the
            // server fetch.
            if (data.size() > 0) {
                if (msg.arg1 == mQuanInfo.getMemberCount()) {
                    showQuanMember(data);
                    // 在线检查更新
                    checkIsServerMembersUpdated();
                } else {
                    getRemoteQuanMembers();
                }
            } else {
                //没有缓存数据
                getRemoteQuanMembers();
            }
        }
    };

    private void getLocalQuanMembers() {
        if (m_thread_localmembers == null) {
            m_thread_localmembers = new Thread(new Runnable() {
                public void run() {
                    // Every value is quoted with sqlEscapeString. With the owner and unregistered
                    // members hidden and roles "1,3", the condition grows to quan_id=<id> and
                    // id<><uid> and is_registered<>0 and (role='1' or role='3'), while sql_all
                    // keeps only the group condition.
                    String sql_cdn = "quan_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(mQuanInfo.getId()));
                    String sql_all = sql_cdn;
                    if (!m_master_show) {
                        sql_cdn += " and id<>" + DatabaseUtils.sqlEscapeString(String.valueOf(mQuanInfo.getUid()));
                    }
                    if (!m_unreg_show) {
                        sql_cdn += " and is_registered<>0";
                    }
                    if (m_roles_show.size() > 0) {
                        // Each entry from roles_show adds its own "role=" clause, joined with "or".
                        String role_cdn = "";
                        for (String role_show : m_roles_show) {
                            role_cdn += (role_cdn.length() > 0 ? " or " : "") + "role=" + DatabaseUtils.sqlEscapeString(String.valueOf(role_show));
                        }
                        sql_cdn += " and (" + role_cdn + ")";
                    }
                    ArrayList<QuanMemberInfo> data = mLocalQuanMember.getList(0, 0, null, null, sql_cdn);
                    Message msg = m_handle_localmembers.obtainMessage();
                    msg.obj = data;
                    // A second, unfiltered query gives the total cached for the group, which the
                    // handler compares with the group's member count to judge whether the cache is
                    // complete.
                    msg.arg1 = mLocalQuanMember.getList(0, 0, null, null, sql_all).size();
                    msg.sendToTarget();
                }
            });
            m_thread_localmembers.start();
        } else {
            m_thread_localmembers.run();
        }
    }

    private void refillLocalQuanMemberData(ArrayList<QuanMemberInfo> data) {
        // The whole table is cleared and refilled with the unfiltered server list, so the next
        // count check compares the full membership, not a filtered subset.
        mLocalQuanMember.deleteAll();
        mLocalQuanMember.batchAdd(data);
    }

    private void checkIsServerMembersUpdated() {
        Log.i("mbrselect2", "checkIsServerMembersUpdated called");
        // Without a network connection nothing is requested and the list already shown stays as it
        // is.
        if (!Utility.isNetworkAvaliable(mContext)) {
            Log.i("mbrselect", "checkIsServerMembersUpdated cancelled by network unavalible");
            return;
        }
        Request request_update = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                try {
                    JSONObject svbody = resp.getJSONObject("svbody");
                    if (svbody.has("quan_member_update")) {
                        int quan_member_update = svbody.getInt("quan_member_update");
                        if (quan_member_update == 1) {
                            getRemoteQuanMembers();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext, R.string.exception_jsonobject, 2000);
                }
            }
        };
        LocalSystemInfo lsi = new LocalSystemInfo(mContext);
        HashMap<String, String> hm = new HashMap<String, String>();
        String quan_member_update_x = lsi.getValue("quan_member_update_" + mQuanInfo.getId(), Cache.USERINFO.getMobile());
        hm.put("quan_member_update", quan_member_update_x);
        hm.put("quan_member_update_id", mQuanInfo.getId());

    }

    private void getRemoteQuanMembers() {
        Log.i("mbrselect", "getRemoteQuanMembers called");
        Utility.printTrace("mbrselect2");
        // When offline this returns before the retry row is shown, so the screen keeps its current
        // state.
        if (!Utility.isNetworkAvaliable(mContext)) {
            Log.i("mbrselect", "getRemoteQuanMembers cancelled by network unavalible");
            return;
        }
        Request request = new Request(mContext) {
            @Override
            public void onRequestComplete(String result) {
            }

            @Override
            public void onRequestSuccess(JSONObject resp) {
                dismissWaitingDialog();
                afterGetMembersSuccess(resp);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                // Both failure and error reveal the retry row inside the empty view; tapping it
                // runs this method again through the shared listener.
                llFriendListRetry.setVisibility(View.VISIBLE);
                tvRetryListMessage.setText(QuanMbrsListActivity.this.getResources().getString(R.string.net_link_shit));
                tvRetryListMessage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestError(int error_code) {
                llFriendListRetry.setVisibility(View.VISIBLE);
                tvRetryListMessage.setText(QuanMbrsListActivity.this.getResources().getString(R.string.net_link_shit));
                tvRetryListMessage.setVisibility(View.VISIBLE);
            }
        };
        JSONObject svbody = null;
        try {
            svbody = new JSONObject();
            svbody.put("id", mQuanInfo.getId());
        } catch (JSONException e1) {
            e1.printStackTrace();
            CustomToast.showToast(mContext, R.string.exception_jsonobject, 2000);
        }
        if (svbody != null) {
            // 加入优化交互，先关闭，再显示
            llFriendListRetry.setVisibility(View.GONE);
            request.showWaitingDialog(R.string.progress_syncing, false);
            request.request("quan_member_list", svbody);
        }
    }

    private void afterGetMembersSuccess(JSONObject resp) {
        try {
            JSONObject svbody = resp.getJSONObject("svbody");
            JSONArray jsonArray = svbody.getJSONArray("items");
            int count = jsonArray.length();
            // An empty items array changes nothing: the cache is not cleared and the current view
            // stays.
            if (count >= 1) {
                ArrayList<QuanMemberInfo> data = new ArrayList<QuanMemberInfo>();
                ArrayList<QuanMemberInfo> data_all = new ArrayList<QuanMemberInfo>();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonrow = (JSONObject) jsonArray.opt(i);
                    QuanMemberInfo ifo = new QuanMemberInfo();
                    ifo.setDataByJSONObect(jsonrow);
                    ifo.setQuan_id(mQuanInfo.getId());
                    data_all.add(ifo);

                    // These nested checks mirror the SQL conditions: the owner is skipped unless
                    // m_master_show, unregistered members are skipped unless m_unreg_show, and a
                    // role list, when given, must contain the member's role.
                    if (m_master_show || !ifo.getId().equals(mQuanInfo.getUid())) {
                        if (m_unreg_show || ifo.getIs_registered() != 0) {
                            if (m_roles_show.size() <= 0 || m_roles_show.contains(String.valueOf(ifo.getRole()))) {
                                data.add(ifo);
                            }
                        }
                    }
                }
                // The cache receives data_all, not the filtered list, so a later visit with other
                // filters can still be served from it.
                refillLocalQuanMemberData(data_all);
                showQuanMember(data);
                // The update time is saved only when the response carries both the group id and
                // the time.
                if (svbody.has("quan_member_update_time") && svbody.has("quan_member_update_time_id")) {
                    String _quan_id = svbody.getString("quan_member_update_time_id");
                    String _update_time = svbody.getString("quan_member_update_time");
                    QuanUtility qu = new QuanUtility(mContext);
                    qu.saveQuanMemberUpdateTime(_quan_id, _update_time);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The raw response is added to the toast text to show which payload could not be
            // parsed.
            CustomToast.showToast(mContext, getResources().getString(R.string.exception_jsonobject) + " " + resp.toString(), 2000);
        }
    }

    private void showQuanMember(ArrayList<QuanMemberInfo> data) {
        if (mListView != null) {
            // An empty filtered list shows empty_box and returns early, leaving any earlier
            // adapter and its selection in place.
            empty_box.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
            if (data.size() == 0) {
                return;
            }
            Utility.printTrace("mbrselect");
            // A new adapter is built on every call, so selections made on an earlier list are not
            // carried over; only m_pre_sel_ids is passed in again.
            mAdapter = new QuanMbrsListAdapter(mContext, true, m_pre_sel_ids, true);
            mAdapter.setData(data);
            mAdapter.sortData();
            mListView.setAdapter(mAdapter);
            mAdapter.setSearchInput(etSearch);
            indexBar.setListView(mListView);
            // The side bar gets its sections only after sortData, so its letters follow the sorted
            // order.
            indexBar.setSections(mAdapter.getSections());
            mListView.setOnItemClickListener(LvListener);
            onListDataShow();
        }
    }

    /**
     * Does nothing in this class; tvCount in the footer is never filled here.
     */
    private void showDataCount() {
        ;
    }
}
