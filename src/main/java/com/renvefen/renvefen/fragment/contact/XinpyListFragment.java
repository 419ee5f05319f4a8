/*
 * Shows a list of contacts in a ListView with a fixed header and footer, a side index bar and a
 * floating letter popup added to the window. onCreateView builds these views, then starts a remote
 * fetch through XinpyUtility; its callback calls showList, which builds a new XinpyAdapter, wires
 * the index bar to it and posts OnRefreshGetNewEvent on the EventBus. Clicks, long clicks, row
 * actions and adapter data changes are forwarded to an optional CallBack, which must be set before
 * the view is created for onViewCreated to reach it. The checking methods change the adapter's
 * checked ids and repaint the check icon of visible rows, so they need showList to have set
 * mAdapter first.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.SideBar;
import com.renvefen.renvefen.adapter.contact.XinpyAdapter;
import com.renvefen.renvefen.event.OnRefreshGetNewEvent;
import com.renvefen.renvefen.obj.contact.XinpyInfo;
import com.renvefen.renvefen.util.XinpyUtility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class XinpyListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {


    /**
     * Kept from onCreateView so iniIndexBarDialogText can inflate the popup later.
     */
    private LayoutInflater mInflater;
    /**
     * Used both to add the letter popup in iniIndexBarDialogText and to remove it in onDestroy.
     */
    private WindowManager mWindowManager;
    private XinpyAdapter mAdapter;
    private ListView mListView;
    private View lvHead;
    private View lvFoot;
    private SideBar mIndexBar;
    private TextView mDialogText;
    private Thread m_thread_list;
    /**
     * Index of the last clicked item within the adapter, with the header row already subtracted.
     */
    private int m_index = 0;


    /**
     * Every forward to the callback checks for null, so the fragment works without one.
     */
    private  CallBack mCallBack = null;
    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }
    /**
     * Receiver of list events; each method that takes an adapter is given the current mAdapter, so
     * the caller can read or change its check state.
     */
    public interface CallBack{
        void onListItemActionClick(String action,XinpyInfo item,int position,XinpyAdapter adapter);
        void onListItemClick(View view, int index, XinpyInfo item, XinpyAdapter adapter);
        void onListItemLongClick(View view, int index, XinpyInfo item, XinpyAdapter adapter);
        void onListViewDataSetChanged();
        void onViewCreated(View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mInflater = inflater;
        View mView = inflater.inflate(R.layout.xinpylist_fragment, container, false);
        mListView = (ListView) mView.findViewById(R.id.listview);

        //加入head 和 foot
        lvHead = inflater.inflate(R.layout.xinpylist_head, null);
        // The header takes list position 0, which is why the item click handler subtracts one from
        // the position.
        mListView.addHeaderView(lvHead);
        mListView.setHeaderDividersEnabled(false);
        lvFoot = inflater.inflate(R.layout.xinpylist_foot, null);
        mListView.addFooterView(lvFoot);
        mListView.setFooterDividersEnabled(false);

        //加入EmptyView
        View fdEmptyView = inflater.inflate(R.layout.cnt_listview_empty, null);
        TextView tv_emptytitle = (TextView) fdEmptyView.findViewById(R.id.tv_emptytitle);
        // The empty view is added beside the list but never set with setEmptyView, so it stays
        // gone unless a caller shows it.
        tv_emptytitle.setText("");
        fdEmptyView.setVisibility(View.GONE);
        ((ViewGroup) mListView.getParent()).addView(fdEmptyView);

        //初始化右边索引栏
        mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mIndexBar = (SideBar) mView.findViewById(R.id.sideBar);
        // The index bar starts hidden.
        mIndexBar.setVisibility(View.GONE);
        // Must come after mWindowManager is assigned, because the popup is added to the window
        // through it.
        iniIndexBarDialogText();

        //取列表数据
        getRemoteList(true);

        // The callback receives the root view before it is returned, so it can find and change
        // child views.
        if(mCallBack!=null){
            mCallBack.onViewCreated(mView);
        }
        mListView.setOnItemLongClickListener(this);
        return mView;
    }

    @Override
    public void onDestroy() {
        // The popup was added straight to the window, so it would outlive the fragment unless
        // removed here; the try covers the case where addView failed and the view was never
        // attached.
        if (mWindowManager != null && mDialogText != null) {
            try {
                mWindowManager.removeView(mDialogText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

    }


    /**
     * 初始化右边索引栏
     */
    private void iniIndexBarDialogText() {

        // The popup starts invisible and is handed to the index bar below.
        mDialogText = (TextView) mInflater.inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        // Application-level overlay that is neither focusable nor touchable, so it never takes
        // input from the list under it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        try {
            mWindowManager.addView(mDialogText, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIndexBar.setTextView(mDialogText);
    }


    /**
     * showdialog is passed straight to startGetRemoteXinpyList.
     */
    private void getRemoteList(Boolean showdialog) {
        //取远程数据
        XinpyUtility xu = new XinpyUtility(getActivity());
        xu.setXinpyListCallBack(new XinpyUtility.XinpyListCallBack() {
            @Override
            public void onList(ArrayList<XinpyInfo> list) {
                // Each fetched list replaces the adapter completely rather than merging into the
                // old one.
                showList(list);
                EventBus.getDefault().post(new OnRefreshGetNewEvent());
            }
        });
        xu.startGetRemoteXinpyList(showdialog);
    }





    private void showList(ArrayList<XinpyInfo> items) {
        //显示数据
        mAdapter = new XinpyAdapter(items, getActivity());
        mAdapter.setSectionHeaderShow(false);
        mAdapter.setItemLayout(R.layout.xinpylist_item);
        // Takes the field value, which setCheckModeSingle does not change, so a new adapter starts
        // from the field's mode.
        mAdapter.setCheckModeSingle(m_check_mode_single);
        // Forwards every notifyDataSetChanged on the adapter to the callback.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if(mCallBack!=null) mCallBack.onListViewDataSetChanged();
            }
        });
        mAdapter.setRowFuncCallBack(new XinpyAdapter.RowFuncCallBack() {
            @Override
            public void onActionClick(String action, XinpyInfo ifo, int index) {
                // Passes the mAdapter field as it is when the row action fires.
                if(mCallBack!=null) mCallBack.onListItemActionClick(action, ifo, index,mAdapter);
            }
        });
        mListView.setAdapter(mAdapter);
        mIndexBar.setListView(mListView);
        // Sections come from the newly built adapter, so the index matches the current data.
        mIndexBar.setSections(mAdapter.getSections());



        mListView.setOnItemClickListener(LvListener);
    }

    private AdapterView.OnItemClickListener LvListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count the header: position 3 gives adapter index 2; the header (position
            // 0) gives -1 and the footer (position count+1) gives count, and both are rejected by
            // the range check.
            m_index = position - 1;
            if (m_index >= 0 && m_index < mAdapter.getCount()) {
                XinpyInfo quan = (XinpyInfo) mAdapter.getItem(m_index);
                if(mCallBack!=null) mCallBack.onListItemClick(view, m_index, quan,mAdapter);
            }
        }
    };


    /**
     * A Message whose obj is an ArrayList<XinpyInfo> rebinds the list through showList on the
     * handler's thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            ArrayList<XinpyInfo> mcinfos = (ArrayList<XinpyInfo>) msg.obj;
            //当前列表绑定到mcinfos
            showList(mcinfos);

        }

    };

    private Boolean m_check_mode_single = false;


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


        // Unlike item clicks, the raw position is used here, header included; a header or footer
        // row added without data gives a null info.
        XinpyInfo info = (XinpyInfo) mListView.getItemAtPosition(position);
        if(mCallBack!=null) mCallBack.onListItemLongClick(view, position, info,mAdapter);
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }



    public void setCheckModeSingle(Boolean is_single){
        mAdapter.setCheckModeSingle(is_single);
    }

    public void setChecked(String id,Boolean check){
        // In single mode, checking an item first clears every other check; unchecking clears
        // nothing.
        if(mAdapter.isCheckModeSingle() && check){
            clearChecked();
        }

        mAdapter.setChecked(id,check);

        //更新显示
        if(mListView.getChildCount()>0){
            // Only rows currently on screen can be found by tag, so rows off screen are not
            // repainted here.
            View itembox = mListView.findViewWithTag("itembox_"+id);
            if(itembox!=null){
                ImageView iv_check = (ImageView)itembox.findViewById(R.id.item_check);
                if(iv_check!=null){
                    iv_check.setImageResource(check ? R.drawable.checked2_yes : R.drawable.checked2_no);
                }
            }
        }

    }
    public void toggleChecked(String id){
        // Reads the current state from the adapter and sets the opposite through setChecked, so
        // single-mode clearing still applies.
        Boolean old_checked = mAdapter.isChecked(id);
        Boolean new_checked = !old_checked;
        setChecked(id,new_checked);
    }

    public String getCheckedIds(){
        // Ids are joined with commas: ["a","b"] gives "a,b", and no checked ids gives an empty
        // string.
        String ids = TextUtils.join(",", mAdapter.getCheckedIds());
        return ids;
    }
    public ArrayList<String> getCheckedIdy(){
        return mAdapter.getCheckedIds();
    }
    public void clearChecked(){

        //消掉选择状态显示
        ArrayList<String> checked_idy = mAdapter.getCheckedIds();
        if(mListView.getChildCount()>0){
            for (String id : checked_idy){
                View itembox = mListView.findViewWithTag("itembox_"+id);
                if(itembox!=null){
                    ImageView iv_check = (ImageView)itembox.findViewById(R.id.item_check);
                    if(iv_check!=null){
                        iv_check.setImageResource(R.drawable.checked2_no);
                    }
                }
            }
        }


        //执行清除
        mAdapter.clearChecked();
    }

    public XinpyAdapter getAdapter(){
        return mAdapter;
    }
    public SideBar getSideBar(){
        return mIndexBar;
    }
    public ListView getListView(){
        return mListView;
    }

}
