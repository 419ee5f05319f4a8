/*
 * Shows the locally stored friends in a ListView with a header, a footer and a letter index bar,
 * and lets a host check friends by id. onCreateView reads the arguments, builds the list, adds a
 * floating index-letter overlay to the window and calls getLocalList. getLocalList loads friends
 * on a worker thread, removes preselected ids and posts the result to mHandler, which shows it on
 * the UI thread and may then ask FriendUtility for a server list that replaces the adapter. Row
 * taps, swipe direction and view creation go to the optional CallBack. The check methods keep the
 * adapter's checked ids and the visible check icons in step.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.SideBar;
import com.renvefen.renvefen.adapter.contact.FriendListAdapter;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.FriendUtility;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FriendListFragment extends Fragment implements View.OnClickListener {
	private SideBar mIndexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private ListView mListView;
	private FriendListAdapter mAdapter;
	private String m_sql_cdn;
	private LayoutInflater mInflater;
	
	
	private View lvHead;
	private View lvFoot;
	
	
	/**
	 * Adapter index of the last tapped row, which is the list position minus one for the header
	 * view.
	 */
	private int m_index = 0;
	private int m_res_layout = R.layout.friend_list_fragment;
	private int m_res_head = R.layout.normal_listview_head;
	private int m_res_foot = R.layout.normal_listview_foot;
	private int m_res_empty = R.layout.normal_listview_empty;
	private int m_res_unchecked = R.drawable.checked2_no;	
	private int m_res_checked = R.drawable.checked2_yes;
	private int m_res_listview_item = R.layout.friend_listview_item_select;
	private Thread m_thread_list;
	/**
	 * Ids from the "presel_ids" argument. These friends are dropped from the loaded list. The
	 * argument may be absent, which leaves this null and skips filtering.
	 */
	private ArrayList<String> mPreSelIds = new ArrayList<String>();
	private Boolean mPreSelClickable = false;
	
	/**
	 * Y of the last finger-down and finger-up on the list, stored so a host can read the last
	 * swipe after a callback.
	 */
	private float m_last_y = 0;
	private float m_cur_y = 0;
	public float getM_last_y() {
		return m_last_y;
	}
	public float getM_cur_y() {
		return m_cur_y;
	}
	/**
	 * Host hooks. Every call site checks mCallBack for null, so leaving it unset only silences
	 * events. Set it before onCreateView to receive onViewCreated.
	 */
	public interface CallBack {
		public void onViewCreated(View mView);
		public void onListItemClick(View view, int index, FriendInfo quan, FriendListAdapter mAdapter);
		public void onListViewScrollToBottom(ListView mListView, float cur_y, float last_y);
		public void onListViewScrollToTop(ListView mListView, float cur_y, float last_y);
		public void onListViewScrollStateChanged(AbsListView view, int scrollState);
		public void onListViewDataSetChanged();
	}
	private CallBack mCallBack = null;
	public void setCallBack(CallBack callback){
		this.mCallBack = callback;
	}
	
	private AdapterView.OnItemClickListener LvListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header view, so rows shift down by one. With 3 friends, tapping
			// the first row gives position 1 and index 0. The footer at position 4 gives index 3,
			// which fails the bound check and is ignored.
			m_index = position - 1;
			if(m_index >= 0 && m_index < mAdapter.getCount()){
				FriendInfo quan = (FriendInfo) mAdapter.getItem(m_index);
				if(mCallBack != null){
					mCallBack.onListItemClick(view, m_index, quan, mAdapter);
				}
			}
			
		}
	};
	
	public static String CHECK_MODE_SINGLE = "check_mode_sindle";
	private Boolean m_check_mode_single = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The argument wins over the field's initial true; when the key is missing the mode
		// becomes multi-select (false).
		m_check_mode_single = args.getBoolean(CHECK_MODE_SINGLE, false);
		mPreSelIds = getArguments().getStringArrayList("presel_ids");
		mPreSelClickable = getArguments().getBoolean("presel_clickable");
		
		mInflater = inflater;
		View mView = inflater.inflate(m_res_layout, container, false);
		mListView  = (ListView) mView.findViewById(R.id.listview);
		
		//listview head
		lvHead = inflater.inflate(m_res_head, null);
		// The header occupies list position 0, which is why LvListener subtracts one.
		mListView.addHeaderView(lvHead);
		mListView.setHeaderDividersEnabled(false);		
		//listview foot
		lvFoot = inflater.inflate(m_res_foot, null);
		mListView.addFooterView(lvFoot);
		mListView.setFooterDividersEnabled(false);
		//listview empty
        View emptyView = inflater.inflate(R.layout.listview_empty, null);
		((TextView)emptyView.findViewById(R.id.tv_listview_empty)).setText("请先到【通讯录】添加好友");
		// The empty view goes into the list's parent with layout params that fill it. setEmptyView
		// then makes the ListView show this prompt in place of the list when the adapter has no
		// items.
		RelativeLayout.LayoutParams layoutEP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		((ViewGroup)mListView.getParent()).addView(emptyView,layoutEP);
		mListView.setEmptyView(emptyView);
        
        
		// Reports swipe direction from the finger-down and finger-up Y values only; intermediate
		// moves are ignored.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			Float last_y;
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent!=null){
					switch (motionEvent.getActionMasked()){
						case MotionEvent.ACTION_DOWN : { 
							//按下
							last_y = motionEvent.getY();
							m_last_y = last_y;
							break;
						}
						case MotionEvent.ACTION_UP : {
							//抬起
							Float cur_y = motionEvent.getY();
							m_cur_y = cur_y;
							// A larger Y means the finger moved down the screen. For example, down
							// at 200 and up at 350 calls onListViewScrollToTop. Equal values fall
							// to the else branch and call onListViewScrollToBottom.
							if(cur_y > last_y){//上滑
								if(mCallBack!=null){
			        				mCallBack.onListViewScrollToTop(mListView, cur_y, last_y);
			        			}
							}else{//下滑
								if(mCallBack!=null){
			        				mCallBack.onListViewScrollToBottom(mListView, cur_y, last_y);
			        			}
							}
							break;
						}
						default:
							break;
					}
                }
				// Returning false leaves the event unconsumed, so the ListView still scrolls and
				// handles taps.
				return false;
			}
		});		
        
        
        
		mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		mIndexBar = (SideBar) mView.findViewById(R.id.sideBar);
		iniIndexBarDialogText();
		getLocalList();
		if(mCallBack != null){
			mCallBack.onViewCreated(mView);
		}
		
		return mView;
	}
	
	@Override
	public void onDestroy () {
		// The overlay was added straight to the WindowManager, so it must be removed here or it
		// would outlive the fragment's window. A failed add in iniIndexBarDialogText makes this
		// removal throw, which is caught.
		if(mWindowManager != null && mDialogText != null){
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
		v.getId();		
	}
		
	/**
	 * Builds the floating letter view that the SideBar is given, initially invisible. It is not
	 * focusable or touchable, so it never takes input from the list beneath.
	 */
	private void iniIndexBarDialogText(){
		mDialogText = (TextView) mInflater.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		try {
			// A failed add is only logged; the SideBar still receives the view.
			mWindowManager.addView(mDialogText, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mIndexBar.setTextView(mDialogText);
		
	}
	
	public void setIndexBarVisible(int visible){
		if(mIndexBar != null){
			mIndexBar.setVisibility(visible);
		}
	}
	
	public void setCheckModeSingle(Boolean is_single){
		mAdapter.setCheckModeSingle(is_single);
	}
	/**
	 * Requires showList to have run, since mAdapter is used directly. In single mode, checking one
	 * id first clears every other check. Unchecking never clears others.
	 */
	public void setChecked(String id, Boolean check){
		
		if(mAdapter.isCheckModeSingle() && check){//单选模式
			clearChecked();
		}
		mAdapter.setChecked(id, check);		
		// Only rows currently on screen carry the "itembox_" + id tag. A row scrolled off has no
		// view, so only the adapter's state changes here.
		if(mListView.getChildCount() > 0){
			View itembox = mListView.findViewWithTag("itembox_" + id);
			if(itembox != null){
				ImageView iv_check = (ImageView)itembox.findViewById(R.id.item_check);
				if(iv_check != null){
					iv_check.setImageResource(check ? m_res_checked : m_res_unchecked);
				}
			}
		}
	}
	/**
	 * Goes through setChecked, so in single mode toggling an id on unchecks all others.
	 */
	public void toggleChecked(String id){
		Boolean old_checked = mAdapter.isChecked(id);
		Boolean new_checked = !old_checked;
		setChecked(id, new_checked);
	}
	public String getCheckedIds(){
		// For example, checked ids "12" and "7" give "12,7". No checks gives an empty string.
		String ids = TextUtils.join(",", mAdapter.getCheckedIds());
		return ids;
	}
	public ArrayList<String> getCheckedIdy(){
		return mAdapter.getCheckedIds();
	}
	public void clearChecked(){
		// The ids are read before the adapter is cleared, so the visible icons can be reset first.
		ArrayList<String> checked_idy = mAdapter.getCheckedIds();
		if(mListView.getChildCount() > 0){
			for(String id: checked_idy){
				View itembox = mListView.findViewWithTag("itembox_" + id);
				if(itembox != null){
					ImageView iv_check = (ImageView)itembox.findViewById(R.id.item_check);
					if(iv_check != null){
						iv_check.setImageResource(m_res_unchecked);
					}
				}
			}
		}
		mAdapter.clearChecked();
	}
	
	private void getLocalList(){
		// The progress dialog cannot be closed by tapping outside and is dismissed only after
		// loading ends.
		final KwwDialog.Progress pg = KwwDialog.Progress.newInstance(getActivity(), 0, null, getResources().getString(R.string.progress_syncing), 0, null);
		pg.setCanceledOnTouchOutside(false);
		pg.show();
		// The first call loads on a new thread. Later calls reuse the same Runnable but run it on
		// the calling thread, then dismiss this call's dialog.
		if(m_thread_list == null){
			m_thread_list = new Thread(new Runnable() {
                @Override
                public void run() {
                	 // The query condition is m_sql_cdn.
                	 ArrayList<FriendInfo> friends = LocalFriend.newInstance(getActivity()).getList(0, 0, null, null, m_sql_cdn);
                	 // Keeps only friends whose id is not preselected. For example, preselected
                	 // [a, b] and friends a, b, c leave only c.
                	 if(mPreSelIds != null){
                		 ArrayList<FriendInfo> newFriends = new ArrayList<FriendInfo>();
                		 for(FriendInfo info: friends){
                			 if(!mPreSelIds.contains(info.getId())){
                				 newFriends.add(info);
                			 }
                		 }
                		 friends = newFriends;
                	 }
                	 // Hands the list to mHandler so showLocalFriends runs on the Handler's looper
                	 // thread, not on the worker thread.
                	 Message msg = mHandler.obtainMessage();
                  	 msg.obj = friends;
                  	 msg.sendToTarget();
                  pg.dismiss();
                }	            
            });
			m_thread_list.start();
		}else{
			m_thread_list.run();
			pg.dismiss();
		}
	}
	
	/**
	 * Built in a field initializer with no Looper argument, so it is bound to the looper of the
	 * thread that creates the fragment.
	 */
	private Handler mHandler = new Handler() {
    	@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
    		ArrayList<FriendInfo> friends = (ArrayList<FriendInfo>) msg.obj;
        	showLocalFriends(friends);        	
        };
    };
    
    private void showLocalFriends(ArrayList<FriendInfo> friends){
    	//列表
    	showList(friends);
    	//从服务端同步数据
    	if(friends.size() > 0){
    		// With local friends present, a server refresh runs only when the "friend_update" flag
    		// asks for one.
    		if (AppFunc.getNeedUpdateFlag("friend_update", getActivity() ) ) {
    			getRemoteList(true);
    		}    		
    	}else{//若本机没有朋友
    		// With no local friends, the server is asked only when there are also no local
    		// circles.
    		if(LocalQuan.newInstance(getActivity()).getCount(null) == 0){//若本机也没有圈子才从服务端获取好友列表
    			getRemoteList(true);
    		}    		
    	}
    }
    
    /**
     * The server list arrives through FriendListCallBack and goes through showList, replacing
     * whatever list is shown.
     */
    private void getRemoteList(Boolean showdialog){
    	FriendUtility ut = new FriendUtility(getActivity());
    	ut.setFriendListCallBack(new FriendUtility.FriendListCallBack() {        		
			@Override
			public void onList(ArrayList<FriendInfo> friendlist) {
				showList(friendlist);
			}
		});
    	ut.startGetRemoteFriendList(showdialog);
    }
    
    private void showList(ArrayList<FriendInfo> friends){
    	// A new adapter is built on each call, so checks held by the previous adapter are lost
    	// when the server list replaces the local one.
    	mAdapter = new FriendListAdapter(friends, getActivity());
    	mAdapter.setSectionHeaderShow(false);
    	mAdapter.setItemLayout(m_res_listview_item);
    	mAdapter.setCheckModeSingle(m_check_mode_single);
  		mListView.setAdapter(mAdapter);
  		// The index bar is rebound to the list and the new adapter's sections each time, so its
  		// letters match the current data.
  		mIndexBar.setListView(mListView);
  		mIndexBar.setSections(mAdapter.getSections());
  		mListView.setOnItemClickListener(LvListener);
    }
    
    public FriendListAdapter getAdapter(){
    	return mAdapter;
    }
    public SideBar getSideBar(){
    	return mIndexBar;
    }
    public ListView getListView(){
    	return mListView;
    }
}
