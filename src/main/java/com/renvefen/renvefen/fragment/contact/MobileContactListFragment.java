/*
 * Lists the phone's address-book contacts in a sectioned ListView with a letter index bar and lets
 * a host check them by id. onCreateView builds the list with a header and a footer, sends swipe
 * direction and scroll-state changes to the optional CallBack, adds a floating index-letter
 * overlay to the window and calls getLocalList. getLocalList reads contacts through
 * MobileContactUtility on a worker thread and passes them to mHandler, whose showList builds a new
 * MobileContactAdapter that also reports data changes. onDestroyView removes the overlay and
 * resets the thread field, so the next view loads on a fresh thread.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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
import com.renvefen.renvefen.adapter.contact.MobileContactAdapter;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.MobileContactInfo;
import com.renvefen.renvefen.util.MobileContactUtility;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MobileContactListFragment extends Fragment implements View.OnClickListener {
	private SideBar mIndexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private ListView mListView;
	private MobileContactAdapter mAdapter;
	private LayoutInflater mInflater;
	
	private View lvHead;
	private View lvFoot;
	
	
	/**
	 * Adapter index of the last tapped row. The header takes position 0, so position 1 maps to
	 * index 0. The footer maps to getCount() and is rejected by the bound check.
	 */
	private int m_index = 0;
	private Thread m_thread_list;
	
	/**
	 * Y of the last finger-down and finger-up, kept so a host can read them after a swipe
	 * callback.
	 */
	private float m_last_y = 0;
	private float m_cur_y = 0;
	public float getM_last_y() {
		return m_last_y;
	}
	public float getM_cur_y() {
		return m_cur_y;
	}
	public interface CallBack {
		public void onListItemClick(View view, int index, MobileContactInfo quan, MobileContactAdapter mAdapter);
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
			m_index = position - 1;
			if(m_index >= 0 && m_index < mAdapter.getCount()){
				MobileContactInfo quan = (MobileContactInfo) mAdapter.getItem(m_index);
				if(mCallBack != null){
					mCallBack.onListItemClick(view, m_index, quan, mAdapter);
				}
			}
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		mInflater = inflater;
		View mView = inflater.inflate(R.layout.mobilecontactlist_fragment, container, false);
		mListView  = (ListView) mView.findViewById(R.id.listview);
		
		//listview head
		lvHead = inflater.inflate(R.layout.mobilecontact_listview_head, null);
		mListView.addHeaderView(lvHead);
		mListView.setHeaderDividersEnabled(false);		
		//listview foot
		lvFoot = inflater.inflate(R.layout.mobilecontact_listview_foot, null);
		mListView.addFooterView(lvFoot);
		mListView.setFooterDividersEnabled(false);
		
		        
		// Compares finger-down and finger-up Y. A higher up-Y (for example 120 to 300) calls
		// onListViewScrollToTop. A lower or equal one calls onListViewScrollToBottom.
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
				// Not consuming the event lets the ListView keep its own scrolling and item
				// clicks.
				return false;
			}
		});		
        
        // Only scroll-state changes are forwarded; per-frame onScroll does nothing.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if(mCallBack!=null){
    				mCallBack.onListViewScrollStateChanged(absListView, scrollState);
    			}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
        
		//listview empty
		View fdEmptyView = inflater.inflate(R.layout.cnt_listview_empty, null);
		((TextView)fdEmptyView.findViewById(R.id.tv_emptytitle)).setText("");
		fdEmptyView.setVisibility(View.GONE);
		((ViewGroup)mListView.getParent()).addView(fdEmptyView);
        
		mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		mIndexBar = (SideBar) mView.findViewById(R.id.sideBar);
		// Needs mWindowManager and mIndexBar set just above, since the overlay is added to the
		// window and handed to the index bar.
		iniIndexBarDialogText();
		getLocalList();
		
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		try {
			// Removes the window overlay added in iniIndexBarDialogText. If that add failed, this
			// throws and is only logged.
			mWindowManager.removeView(mDialogText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the thread makes the next onCreateView take the new-thread path in getLocalList
		// again.
		m_thread_list = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {						
		v.getId();		
	}
		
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
			// The overlay is not focusable or touchable, so touches pass to the list beneath.
			mWindowManager.addView(mDialogText, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mIndexBar.setTextView(mDialogText);
		
	}
	
	private void getLocalList(){
		final KwwDialog.Progress pg = KwwDialog.Progress.newInstance(getActivity(), 0, null, getResources().getString(R.string.cnt_friendadd_mobilecontact_loading), 0, null);
		pg.setCanceledOnTouchOutside(false);
		pg.show();
		// Contacts are read on a new thread the first time for each view. Later calls run the
		// Runnable on the calling thread.
		if(m_thread_list == null){
			m_thread_list = new Thread(new Runnable() {
                @Override
                public void run() {
                	// Reading the address book happens off the UI thread. The list is then passed
                	// through the Handler, not shown here.
                	ArrayList<MobileContactInfo> mcinfos = MobileContactUtility.getContactsAsMobileContactInfo(getActivity());
                	Log.d("mobilecontact", "step 3");
                	// sendToTarget delivers to mHandler, which calls showList on its own looper
                	// thread.
                	Message msg = mHandler.obtainMessage();
                	msg.obj = mcinfos;
                	msg.sendToTarget();
                  pg.dismiss();
                }	            
            });
			m_thread_list.start();
		}else{
			m_thread_list.run();
		}
	}
	
	/**
	 * Built as a field, so it is bound to the looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
    	@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
    		Log.d("mobilecontact", "step 4");
    		ArrayList<MobileContactInfo> mcinfos = (ArrayList<MobileContactInfo>) msg.obj;
    		showList(mcinfos);
    		Log.d("mobilecontact", "step 5");
        };
    };
    
    private void getLocalList2(){
    	ArrayList<MobileContactInfo> mcinfos = MobileContactUtility.getContactsAsMobileContactInfo(getActivity());    	
    	showList(mcinfos);
    }
    
    private void showList(ArrayList<MobileContactInfo> items){
    	// Each call makes a new adapter, so checks from an earlier adapter are not carried over.
    	mAdapter = new MobileContactAdapter(items, getActivity());
    	mAdapter.setSectionHeaderShow(true);
    	mAdapter.setItemLayout(R.layout.mobilecontactlist_item);
    	mAdapter.setCheckModeSingle(m_check_mode_single);
    	// Each time the adapter signals a data change, onListViewDataSetChanged is forwarded to
    	// the host.
    	mAdapter.registerDataSetObserver(new DataSetObserver() {
    		@Override  
            public void onChanged() {  
                super.onChanged();
                if(mCallBack!=null){
    				mCallBack.onListViewDataSetChanged();
    			}
            }  
    	});
  		mListView.setAdapter(mAdapter);
  		mIndexBar.setListView(mListView);
  		// The index bar is rebound to the new adapter's sections so its letters match the current
  		// list.
  		mIndexBar.setSections(mAdapter.getSections());
  		mListView.setOnItemClickListener(LvListener);
    }
    
    /**
     * Read only by showList. setCheckModeSingle below changes just the current adapter, so a
     * rebuilt adapter returns to this value.
     */
    private Boolean m_check_mode_single = false;
    public void setCheckModeSingle(Boolean is_single){
		// Requires showList to have run; mAdapter is used without a null check.
		mAdapter.setCheckModeSingle(is_single);
	}
    
    public void setChecked(String id, Boolean check){
		// In single mode, checking an id first unchecks all others. Unchecking leaves the rest
		// alone.
		if(mAdapter.isCheckModeSingle() && check){//单选模式
			clearChecked();
		}
		mAdapter.setChecked(id, check);		
		if(mListView.getChildCount() > 0){
			// Only visible rows have a view tagged "itembox_" + id. Off-screen rows keep just the
			// adapter state.
			View itembox = mListView.findViewWithTag("itembox_" + id);
			if(itembox != null){
				ImageView iv_check = (ImageView)itembox.findViewById(R.id.item_check);
				if(iv_check != null){
					iv_check.setImageResource(check ? R.drawable.checked2_yes : R.drawable.checked2_no);
				}
			}
		}
	}
	public void toggleChecked(String id){
		Boolean old_checked = mAdapter.isChecked(id);
		Boolean new_checked = !old_checked;
		setChecked(id, new_checked);
	}
	public String getCheckedIds(){
		// For example, checked ids "3" and "9" give "3,9". No checks gives an empty string.
		String ids = TextUtils.join(",", mAdapter.getCheckedIds());
		return ids;
	}
	public ArrayList<String> getCheckedIdy(){
		return mAdapter.getCheckedIds();
	}
	public void clearChecked(){
		// The ids are taken before the adapter is cleared so their visible icons can be reset
		// first.
		ArrayList<String> checked_idy = mAdapter.getCheckedIds();
		if(mListView.getChildCount() > 0){
			for(String id: checked_idy){
				View itembox = mListView.findViewWithTag("itembox_" + id);
				if(itembox != null){
					ImageView iv_check = (ImageView)itembox.findViewById(R.id.item_check);
					if(iv_check != null){
						iv_check.setImageResource(R.drawable.checked2_no);
					}
				}
			}
		}
		mAdapter.clearChecked();
	}
    
    public MobileContactAdapter getAdapter(){
    	return mAdapter;
    }
    public SideBar getSideBar(){
    	return mIndexBar;
    }
    public ListView getListView(){
    	return mListView;
    }
}
