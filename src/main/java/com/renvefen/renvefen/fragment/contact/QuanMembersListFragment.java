/*
 * Shows the members of one group, whose id comes from the arguments, in a ListView with a header,
 * a footer, an empty view and a SideBar index, and lets callers check members by id. onCreateView
 * reads the argument bundle, builds the list chrome, adds a floating TextView to the window for
 * the SideBar, then starts a remote fetch through QuanMemberUtility. When the list arrives,
 * showList builds a new adapter, configures it and wires touch, scroll and click listeners that
 * report to the CallBack. The checking methods update adapter state and patch visible rows found
 * by the tag "itembox_<id>", so they need showList to have run, as mAdapter is null until then.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.SideBar;
import com.renvefen.renvefen.adapter.contact.QuanMembersListAdapter;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.QuanMemberUtility;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class QuanMembersListFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key read as a boolean in onCreateView with default false, which replaces the field's
     * initial true.
     */
    public static String CHECK_MODE_SINGLE = "check_mode_sindle";
    public static String PARAM_RES_ITEMLAYOUT = "res_layout";
    public static String PARAM_UI_STYLE = "ui_style";
    public static String PARAM_SECTIONHEADER_SHOW = "sectionheader_show";

    /**
     * With UI_STYLE_ROLESORT, showList installs role section headers and calls sortData; any other
     * style value leaves the adapter's own section handling.
     */
    public static int UI_STYLE_NAMESORT = 1;
    public static int UI_STYLE_ROLESORT = 2;


    private String m_quan_id = "";
    private int m_style = UI_STYLE_NAMESORT;
    private Boolean m_section_header_show = false;

    /**
     * Adapter index of the last clicked row: the ListView position minus one, because the header
     * view takes position 0.
     */
    private int m_index = 0;

    private int m_res_layout = R.layout.friend_list_fragment;
    private int m_res_head = R.layout.normal_listview_head;
    private int m_res_foot = R.layout.normal_listview_foot;
    private int m_res_empty = R.layout.normal_listview_empty;
    private int m_res_unchecked = R.drawable.checked_no;
    private int m_res_checked = R.drawable.checked_yes;
    /**
     * Default row layout; onCreateView replaces it with the PARAM_RES_ITEMLAYOUT argument.
     */
    private int m_res_listview_item = R.layout.quanmember_listview_item_select;


    private ListView mListView;
    private LayoutInflater mInflater;
    private QuanMembersListAdapter mAdapter;
    private View lvHead;
    private View lvFoot;
    /**
     * Y of the last ACTION_DOWN and ACTION_UP seen on the list, kept for the getters.
     */
    private float m_last_y = 0;
    private float m_cur_y = 0;
    /**
     * Read from the "defalutIds" argument without a default, so it is null when the key is absent;
     * handed to the adapter after each load to pre-check members.
     */
    private String defalutIds = "";

    public float getM_last_y() {
        return m_last_y;
    }

    public float getM_cur_y() {
        return m_cur_y;
    }

    private CallBack mCallBack = null;
    public void setCallBack(CallBack callback){
        mCallBack = callback;
    }
    /**
     * Every call into this interface is skipped when no callback is set; setCallBack must run
     * before onCreateView for onViewCreated to be delivered.
     */
    public interface CallBack {
        public abstract void onViewCreated(View view);

        public abstract void onListItemClick(
                View view,
                int index,
                QuanMemberInfo data,
                QuanMembersListAdapter adapter);

        public abstract void onListViewScrollToTop(ListView listView, float curY, float lastY);
        public abstract void onListViewScrollToBottom(ListView listView, float curY, float lastY);
        public abstract void onListViewScrollStateChanged(AbsListView absListView, int scrollState);
        public abstract void onListViewDataSetChanged();

    }

    /**
     * Header clicks give index -1 and footer clicks give an index equal to the count, so both fail
     * the range check and are ignored; with 3 members the footer sits at position 4, giving 3,
     * which is not below 3.
     */
    private AdapterView.OnItemClickListener LvListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the list header
            m_index = position - 1;
            if(m_index >= 0 && m_index < mAdapter.getCount()){
                QuanMemberInfo quan = (QuanMemberInfo) mAdapter.getItem(m_index);
                if(mCallBack!= null){
                    mCallBack.onListItemClick(view,m_index,quan,mAdapter);
                }
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments bundle is used without a null check, so the fragment must be created with
        // arguments.
        Bundle args = getArguments();
        m_check_mode_single = args.getBoolean(CHECK_MODE_SINGLE,false);
        m_res_listview_item = args.getInt(PARAM_RES_ITEMLAYOUT,R.layout.quanmember_listview_item_select);
        m_quan_id = args.getString("quan_id","");
        m_style = args.getInt(PARAM_UI_STYLE,UI_STYLE_NAMESORT);
        defalutIds = args.getString("defalutIds");
        m_section_header_show = args.getBoolean(PARAM_SECTIONHEADER_SHOW,false);

        mInflater = inflater;
        View mView = inflater.inflate(m_res_layout, container, false);

        mListView = (ListView) mView.findViewById(R.id.listview);
        lvHead = inflater.inflate(m_res_head, null);
        mListView.addHeaderView(lvHead);
        mListView.setHeaderDividersEnabled(false);

        lvFoot = inflater.inflate(m_res_foot, null);
        mListView.addFooterView(lvFoot);
        mListView.setFooterDividersEnabled(false);

        View fdEmptyView = inflater.inflate(m_res_empty, null);
        fdEmptyView.setVisibility(View.GONE);
        ((ViewGroup)mListView.getParent()).addView(fdEmptyView);
        mListView.setEmptyView(fdEmptyView);

        // The window manager must be set before iniIndexBarDialogText, which adds the overlay
        // through it.
        mWindowManager = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);

        mIndexBar = (SideBar) mView.findViewById(R.id.sideBar);
        iniIndexBarDialogText();
        // First load shows the progress dialog; mAdapter stays null until the callback delivers
        // the list.
        getRemoteList(true);

        // Runs before the remote list arrives, so the callback sees the view without data.
        if(mCallBack!= null){
            mCallBack.onViewCreated(mView);
        }

        return mView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    @Override
    public void onDestroyView(){
        // Removal is guarded and any exception swallowed, since the earlier addView may itself
        // have failed; nulling the field keeps a second call from removing again.
        if (mDialogText != null && mWindowManager != null) {
            try {
                mWindowManager.removeView(mDialogText);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            mDialogText = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }
    private SideBar mIndexBar;

    private TextView mDialogText;

    private WindowManager mWindowManager;

    /**
     * Overwritten in onCreateView, where the argument default is false.
     */
    private Boolean m_check_mode_single = true;

    /**
     * Inflates the overlay TextView and adds it to the window as not focusable and not touchable,
     * so it never takes input from the list; the SideBar receives it through setTextView.
     */
    private void iniIndexBarDialogText(){
        mDialogText = (TextView) mInflater.inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        try {
            mWindowManager.addView(mDialogText, lp);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        mIndexBar.setTextView(mDialogText);
    }

    public void setIndexBarVisible(int visible){
        if (mIndexBar != null){
            mIndexBar.setVisibility(visible);
        }
    }

    /**
     * Changes only the adapter's mode; the check drawables chosen in showList and
     * m_check_mode_single stay as they were, so the next load restores the argument's mode.
     */
    public void setCheckModeSingle(Boolean is_single){
        mAdapter.setCheckModeSingle(is_single);
    }
    /**
     * In single mode, checking an id first clears all others, while unchecking clears nothing;
     * then the adapter state is set and, if the row is among the list's views, its icon is swapped
     * directly.
     */
    public void setChecked(String id, Boolean checked){
        if(mAdapter.isCheckModeSingle() == true) {
            if(checked == true) {
                clearChecked();
            }
        }
        mAdapter.setChecked(id,checked);

        if(mListView.getChildCount() > 0 )
        {
            View ablItem = mListView.findViewWithTag("itembox_" + id);
            if (ablItem != null) {
                ImageView iv_check = (ImageView) ablItem.findViewById(R.id.item_check);
                if (iv_check != null) {
                    iv_check.setImageResource(checked?mAdapter.getM_res_checked_yes():mAdapter.getM_res_checked_no());
                }
            }
        }
    }
    public void toggleChecked(String id){
        Boolean old_checked = mAdapter.isChecked(id);
        Boolean new_checked = !old_checked;
        setChecked(id,new_checked);
    }

    /**
     * Comma-joined ids; no checked ids gives an empty string.
     */
    public String getCheckedIds(){
        String ids = TextUtils.join(",", mAdapter.getCheckedIds());
        return ids;
    }
    public ArrayList<String> getCheckedIdy(){
        return mAdapter.getCheckedIds();
    }
    /**
     * The checked ids are read before mAdapter.clearChecked so their visible rows can be reset to
     * the unchecked icon first.
     */
    public void clearChecked(){

        ArrayList<String> checked_idy = mAdapter.getCheckedIds();

        if(mListView.getChildCount() > 0 )
        {
            for (String id : checked_idy) {
                View ablItem = mListView.findViewWithTag("itembox_" + id);
                if (ablItem != null) {
                    ImageView iv_check = (ImageView) ablItem.findViewById(R.id.item_check);
                    if (iv_check != null) {
                        iv_check.setImageResource(mAdapter.getM_res_checked_no());
                    }
                }
            }
        }
        mAdapter.clearChecked();
    }

    /**
     * Each call creates a new fetcher, and its reply replaces the adapter, so checks made earlier
     * are dropped and only defalutIds are reapplied.
     */
    public void showData(Boolean showdialog){
        getRemoteList(showdialog);
    }
    private void getRemoteList(Boolean showdialog){

        QuanMemberUtility mut = new QuanMemberUtility(getActivity(),m_quan_id);
        mut.setQuanMemberListCallBack(new QuanMemberUtility.QuanMemberListCallBack() {
            @Override
            public void onList(ArrayList<QuanMemberInfo> items) {
                showList(items);
            }
        });

        mut.startGetRemoteQuanMemberList(m_quan_id, showdialog);
    }

    private void showList(ArrayList<QuanMemberInfo> items){
        // A fresh adapter per load; all settings below must be reapplied because nothing carries
        // over from the previous one.
        mAdapter = new QuanMembersListAdapter(items, getActivity());

        mAdapter.setItemLayout(m_res_listview_item);
        mAdapter.setCheckModeSingle(m_check_mode_single);
        mAdapter.setSectionHeaderShow(m_section_header_show);


        // Single mode uses the checked_no/checked_yes pair, multi mode the checked2 pair.
        if(m_check_mode_single){
            mAdapter.setM_res_checked_no(R.drawable.checked_no);
            mAdapter.setM_res_checked_yes(R.drawable.checked_yes);
        }
        else{
            mAdapter.setM_res_checked_no(R.drawable.checked2_no);
            mAdapter.setM_res_checked_yes(R.drawable.checked2_yes);
        }

        // Role style shows a header on the first row and wherever a row's role differs from the
        // row before; roles 1, 1, 2 give headers at positions 0 and 2 and a hidden one at 1.
        if(m_style == UI_STYLE_ROLESORT){
            mAdapter.setmICustomSectionHeader(new QuanMembersListAdapter.iCustomSectionHeader() {
                @Override
                public QuanMembersListAdapter.SectionHeaderData sectionHeader(
                        ArrayList<QuanMemberInfo> data, int position) {

                    QuanMembersListAdapter.SectionHeaderData shd = new QuanMembersListAdapter.SectionHeaderData();

                    QuanMemberInfo rec = data.get(position);

                    int current_role = rec.getRole();

                    if(position == 0){
                        shd.visible = View.VISIBLE;
                        shd.text = rec.get_RoleDes(getActivity());
                    }
                    else{
                        int pre_role = data.get(position-1).getRole();
                        if(current_role != pre_role){
                            shd.visible = View.VISIBLE;
                            shd.text = rec.get_RoleDes(getActivity());
                        }
                        else{
                            shd.visible = View.GONE;
                            shd.text = "";
                        }
                    }
                    return shd;
                }
            });
            mAdapter.sortData();
        }

        mListView.setAdapter(mAdapter);

        // The SideBar is bound to the list and given the adapter's sections only after setAdapter.
        mIndexBar.setListView(mListView);



        mIndexBar.setSections(mAdapter.getSections());

        // Default checks are applied after the adapter is attached to the list.
        mAdapter.setDefalutChecked(defalutIds);

        // Compares the ACTION_UP y with the ACTION_DOWN y: a finger moving down (down at 200, up
        // at 350) is reported as scroll to top, anything else, including equal values, as scroll
        // to bottom. Returning false leaves scrolling and item clicks to the ListView.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            Float last_y;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null) {
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:{
                                last_y = motionEvent.getY();
                                m_last_y = last_y;
                            }
                            break;
                        case MotionEvent.ACTION_UP:{
                                Float cur_y = motionEvent.getY();
                                m_cur_y = cur_y;
                                // An UP with no DOWN seen by this listener leaves last_y null, so
                                // nothing is reported.
                                if (last_y == null){
                                    break;
                                }
                                if (cur_y > last_y){
                                    if(mCallBack!= null){
                                        mCallBack.onListViewScrollToTop(mListView,cur_y,last_y);
                                    }
                                }
                                else{
                                    if(mCallBack!= null){
                                        mCallBack.onListViewScrollToBottom(mListView,cur_y,last_y);
                                    }
                                }
                                break;
                            }
                        default:
                                break;
                    }
                }
                return false;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(mCallBack != null){
                    mCallBack.onListViewScrollStateChanged(absListView,scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mListView.setOnItemClickListener(LvListener);
    }


    public QuanMembersListAdapter getAdapter() {
        return mAdapter;
    }

    public SideBar getSideBar() {
        return mIndexBar;
    }

    public ListView getListView() {
        return mListView;
    }
}
