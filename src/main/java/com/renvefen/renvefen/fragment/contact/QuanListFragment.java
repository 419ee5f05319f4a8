/*
 * Shows group entries from the local store, filtered by a condition passed in by the caller, with
 * a header, a footer, an empty view, a side index and check marks. A worker thread queries
 * LocalQuan and hands the result to mHandler. The handler shows the list on the UI thread and may
 * fetch a remote list as well. Check state lives in the adapter; setChecked and clearChecked also
 * repaint visible rows found by the tag "itembox_"+id. The callback must be set before the view is
 * created to receive onViewCreated.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.renvefen.renvefen.adapter.contact.QuanlistAdapter;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.QuanUtility;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class QuanListFragment extends Fragment implements View.OnClickListener {
	public static String PARAM_RES_ITEMLAYOUT = "res_layout";
	public static String CHECK_MODE_SINGLE = "check_mode_sindle";
	private ListView mListView;
	private View lvHead;
	private View lvFoot;
	private int m_index = 0;
	private LayoutInflater mInflater;
	private SideBar mIndexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private QuanlistAdapter mAdapter;
	/**
	 * Passed as-is to LocalQuan.getList as the filter; null when the argument is absent.
	 */
	private String m_sql_cdn;
	private Thread m_thread_list;
	/**
	 * This default survives only when there are no arguments; arguments without the key set it to
	 * 0.
	 */
	private int m_res_itemlayout = R.layout.quan_listview_item_mastertrans_banselect;
	/**
	 * Ids passed to the adapter as the initial selection; "" without arguments, null if the
	 * arguments lack the key.
	 */
	private String original = "";

	private CallBack mCallBack = null;

	public QuanListFragment() {
	}

	// 点击列表项时回调
	private AdapterView.OnItemClickListener LvListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The header view takes position 0, so the adapter index is one less. The bound check
			// drops clicks on the header and the footer.
			m_index = arg2 - 1;
			// Example: arg2 3 gives adapter index 2; arg2 0 gives -1, which is dropped.
			if (m_index >= 0 && m_index < mAdapter.getCount()) {
				QuanInfo quan = (QuanInfo) mAdapter.getItem(m_index);
				if (mCallBack != null) {
					mCallBack.onListItemClick(arg1, m_index, quan,mAdapter);
				}
			}
		}
	};

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the fragment; it turns the worker's list into a UI update.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ArrayList<QuanInfo> quans = (ArrayList<QuanInfo>) msg.obj;
			showLocalQuans(quans);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// When arguments are present, a missing CHECK_MODE_SINGLE key becomes false, overriding
		// the field's default of true.
		Bundle args = getArguments();
		if(args!=null){
			m_sql_cdn = args.getString("sql_cdn");
			m_check_mode_single = args.getBoolean(CHECK_MODE_SINGLE, false);
			m_res_itemlayout = args.getInt(PARAM_RES_ITEMLAYOUT, 0);
			original = args.getString("original");
		}
		

		mInflater = inflater;
		View mView = inflater.inflate(R.layout.quanlist_fragment, container, false);
		mListView = (ListView) mView.findViewById(R.id.listview);

		// 给这个ListView添加头部和尾部
		lvHead = inflater.inflate(R.layout.quan_listview_head, null);
		// The header is added before any adapter is set, which is what makes the offset of 1 in
		// LvListener valid.
		mListView.addHeaderView(lvHead);
		mListView.setHeaderDividersEnabled(false);

		lvFoot = inflater.inflate(R.layout.quan_listview_foot, null);
		mListView.addFooterView(lvFoot);
		mListView.setFooterDividersEnabled(false);

		// 空数据时显示
		View fdEmptyView = inflater.inflate(R.layout.cnt_listview_empty, null);
		TextView txt_empty = (TextView) fdEmptyView
				.findViewById(R.id.tv_emptytitle);
		// The blank empty view is added as a sibling in the list's parent; ListView shows it while
		// the adapter is empty.
		txt_empty.setText("");

		fdEmptyView.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(fdEmptyView);
		mListView.setEmptyView(fdEmptyView);

		// 初始化
		mWindowManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);

		// 侧边栏
		mIndexBar = (SideBar) mView.findViewById(R.id.sideBar);
		iniIndexBarDialogText();

		// Loading is asynchronous, so mAdapter stays null until the handler runs. setChecked,
		// toggleChecked, getCheckedIds and clearChecked all need that to have happened.
		getLocalList();

		if (mCallBack != null) {
			// Called synchronously while the view is being created, before the list data arrives.
			mCallBack.onViewCreated(mView);
		}
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the floating letter overlay from the window; a failure, such as the view never
		// being added, is only logged.
		if (mDialogText != null) {
			try {
				mWindowManager.removeView(mDialogText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Inflates a non-focusable, non-touchable, translucent overlay that starts invisible, adds it
	 * to the window, and gives it to the SideBar to show letters. If addView fails, the SideBar
	 * still receives the view.
	 */
	private void iniIndexBarDialogText() {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		mIndexBar.setTextView(mDialogText);
	}
	
	public void setIndexBarVisible(int visible){
		if(mIndexBar!=null){
			mIndexBar.setVisibility(visible);
		}
	}

	/**
	 * The dialog is shown on the UI thread and dismissed from the worker once the message has been
	 * sent.
	 */
	private void getLocalList() {
		final KwwDialog.Progress pg = KwwDialog.Progress.newInstance(
				getActivity(), 0, null,
				getResources().getString(R.string.progress_waiting), 0,
				null);
		pg.setCanceledOnTouchOutside(false);
		pg.show();
		m_thread_list = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<QuanInfo> quans = LocalQuan.newInstance(
						getActivity()).getList(0, 0, null, null,
						m_sql_cdn);
				Message msg = mHandler.obtainMessage();
				msg.obj = quans;
				msg.sendToTarget();
				pg.dismiss();
			}
		});
		m_thread_list.start();
	}

	/**
	 * With local rows, it shows them and refreshes from the server only when the quan_update flag
	 * says so. With no filtered rows, it fetches only if the whole local table is empty, so a
	 * filter that matches nothing does not trigger a fetch while other rows exist.
	 */
	private void showLocalQuans(ArrayList<QuanInfo> quans) {
		showList(quans);
		if (quans.size() > 0) {
			// 判断是否需要更新圈子数据
			if (AppFunc.getNeedUpdateFlag("quan_update", getActivity())) {
				getRemoteList(true);
			}
		} else {
			// 本地没有圈子数据时从服务器获取
			if (LocalQuan.newInstance(getActivity()).getCount(null) == 0) {
				getRemoteList(true);
			}
		}
	}

	/**
	 * The remote list is shown as returned; m_sql_cdn is not applied on this path.
	 */
	private void getRemoteList(Boolean showdialog) {
		QuanUtility cu = new QuanUtility(getActivity());
		cu.setQuanListCallBack(new QuanUtility.QuanListCallBack() {
			@Override
			public void onList(final ArrayList<QuanInfo> quanlist) {
				showList(quanlist);
			}
		});
		cu.startGetRemoteQuanList(showdialog);
	}

	private void showList(ArrayList<QuanInfo> quans) {
		// A new adapter is built on every call, so earlier check state is dropped; only the
		// original ids are re-applied below.
		mAdapter = new QuanlistAdapter(quans, getActivity());
		mAdapter.setSectionHeaderShow(false);
		mAdapter.setItemLayout(m_res_itemlayout);
		// Single mode uses the checked_* icons and multi mode uses checked2_*.
		mAdapter.setCheckModeSingle(m_check_mode_single);
		if(m_check_mode_single){
			mAdapter.setM_res_checked_no(R.drawable.checked_no);
			mAdapter.setM_res_checked_yes(R.drawable.checked_yes);
		}else{
			mAdapter.setM_res_checked_no(R.drawable.checked2_no);
			mAdapter.setM_res_checked_yes(R.drawable.checked2_yes);
		}
		mListView.setAdapter(mAdapter);
		mIndexBar.setListView(mListView);
		mIndexBar.setSections(mAdapter.getSections());
		// 设置原有选择的ID
		mAdapter.setOriginalIds(original);
		mListView.setOnItemClickListener(LvListener);
	}
	
	private Boolean  m_check_mode_single=true;
	/**
	 * Works before or after the adapter exists and keeps the adapter's mode and icons in step with
	 * the field.
	 */
	public void setCheckModeSingle(Boolean is_single){
		m_check_mode_single = is_single;
		if (mAdapter != null) {
			mAdapter.setCheckModeSingle(is_single);
			mAdapter.setM_res_checked_no(is_single ? R.drawable.checked_no : R.drawable.checked2_no);
			mAdapter.setM_res_checked_yes(is_single ? R.drawable.checked_yes : R.drawable.checked2_yes);
		}
	}
	/**
	 * Checking in single mode first clears every other check; unchecking clears nothing else. Only
	 * a row currently laid out is repainted here.
	 */
	public void setChecked(String id,Boolean check){
		if(mAdapter.isCheckModeSingle()&&check){
			clearChecked();
		}
		mAdapter.setChecked(id, check);
		
		if(mListView.getChildCount()>0){
			View itembox=mListView.findViewWithTag("itembox_"+id);
			if(itembox!=null){
				ImageView iv_check=(ImageView)itembox.findViewById(R.id.item_check);
				if(m_check_mode_single){
					if(iv_check!=null){
						iv_check.setImageResource(check==true?
								R.drawable.checked_yes:R.drawable.checked_no);
					}
				}else{
					if(iv_check!=null){
						iv_check.setImageResource(check==true?
								R.drawable.checked2_yes:R.drawable.checked2_no);
					}
				}
				
			}
		}
	}
	
	/**
	 * Example in single mode: with A checked, toggling B clears A and checks B; toggling B again
	 * leaves nothing checked.
	 */
	public void toggleChecked(String id){
		Boolean old_checked=mAdapter.isChecked(id);
		Boolean new_checked=!old_checked;
		setChecked(id, new_checked);
	}
	
	/**
	 * Comma-joined, for example ["3","7"] becomes "3,7"; no checks give "".
	 */
	public String getCheckedIds(){
		String ids=TextUtils.join(",",mAdapter.getCheckedIds());
		return ids;
	}
	
	public ArrayList<String> getCheckedIdy(){
		return mAdapter.getCheckedIds();
	}

	public void clearChecked() {
		// The ids are read before the adapter is cleared, because the visible rows to repaint are
		// found from them.
		ArrayList<String> checked_idy=mAdapter.getCheckedIds();
		if(mListView.getChildCount()>0){
			for(String id:checked_idy){
				View itembox=mListView.findViewWithTag("itembox_"+id);
				if(itembox!=null){
					ImageView iv_check=(ImageView)itembox.findViewById(R.id.item_check);
					if(iv_check!=null){
						iv_check.setImageResource(m_check_mode_single ?
								R.drawable.checked_no : R.drawable.checked2_no);
					}
				}
			}
		}
		mAdapter.clearChecked();
	}
	
	public QuanlistAdapter getAdapter(){
		return mAdapter;
	}


	/**
	 * onViewCreated fires during onCreateView; onListItemClick receives the adapter index, already
	 * shifted past the header.
	 */
	public interface CallBack {
		public void onViewCreated(View container);
		public void onListItemClick(View v, int index, QuanInfo quan,QuanlistAdapter adapter);
	}

	public void setCallBack(CallBack callback) {
		mCallBack = callback;
	}

}
