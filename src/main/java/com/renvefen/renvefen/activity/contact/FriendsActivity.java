/*
 * Shows the user's contacts as one list: groups and friends, with a search box, an index side bar
 * and header rows for new friends, a helper chat and another entry screen. The first load reads
 * groups and friends from local storage on a background thread and hands the result to a
 * main-thread Handler. showList then groups the items by type and builds a new CntAdapter. Later
 * server reloads go through getRemoteList, which also ends in showList. They are triggered by
 * broadcasts, EventBus events, push events, pull-to-refresh and reactivation. Single edits are
 * applied to the adapter in place, some using mIndex, the position of the last clicked item.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.SideBar;
import com.renvefen.renvefen.TyzActivity;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.activity.Scan;
import com.renvefen.renvefen.adapter.contact.CntAdapter;
import com.renvefen.renvefen.event.FriendAcceptEvent;
import com.renvefen.renvefen.event.FriendsAddEvent;
import com.renvefen.renvefen.event.KefuMsgChangeEvent;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.event.OnRefreshGetNewEvent;
import com.renvefen.renvefen.event.OnRelationChagedEvent;
import com.renvefen.renvefen.event.PushEventListener;
import com.renvefen.renvefen.event.QuanDismissEvent;
import com.renvefen.renvefen.event.QuanNameModifyEvent;
import com.renvefen.renvefen.event.QuanQuitEvent;
import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.fragment.contact.CntTitleBarFragment;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.manager.PushEventManager;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.obj.CntInfo;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.ContactUtility;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.FriendAddUtility;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.SharePreferenceUtils;
import com.renvefen.renvefen.util.SystemUtils;
import com.renvefen.renvefen.widget.CommenDialog;
import com.renvefen.renvefen.widget.CommenWebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh delegate and as the push-event listener registered with
 * PushEventManager in onCreate.
 */
public class FriendsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,PushEventListener {
	
	protected Context mContext;
	private ListView lv;
	protected LinearLayout llKefu;
	protected LinearLayout llXpy;
	protected LinearLayout boxSearch;
	protected EditText etSearch;
	
	protected TextView tvCount;
	protected CntAdapter mAdapter;
	/**
	 * Condition strings passed to the local friend and group queries in getLocalList; they are
	 * empty here, so the whole local list is loaded.
	 */
	protected String m_friends_cdn="";
	protected String m_quan_cdn="";
	protected ArrayList<String> m_pre_selids = new ArrayList<String>();

	/**
	 * Only the value "friends" makes the helper row visible in onCreate.
	 */
	protected String mUsedFor="friends";
	private View lv_head;
	private View lv_foot;
	private SideBar indexBar;
	private FriendAddUtility mFau;

	private LocalFriend mLocalFriend;
	private LocalQuan mLocalQuan;

	public static final int REQUEST_SCAN = 0x111;

	private BGARefreshLayout mRefreshLayout;
	private CntTitleBarFragment mTbFragment;

	/**
	 * Background loader for the local list; onDestroy interrupts it if it exists.
	 */
	private Thread m_thread_list;

	/**
	 * Adapter index of the last clicked row (list position minus the header); backFromFriendInfo
	 * uses it to modify or delete that row.
	 */
	private int mIndex;
	private View mNewFriendDot;
	private View mKefuDot;
	private View mDevideLine;
	
	private static final String TAG = FriendsActivity.class.getSimpleName();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frends_layout);
		// On API 19 and above the root layout gets top padding equal to the status bar height.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			findViewById(R.id.frends_linear_layout).setPadding(0, SystemUtils.getStatusHeight(this),0,0);
		}
		mContext = this;
		mLocalFriend = new LocalFriend (mContext);
		mLocalQuan = new LocalQuan (mContext);
		mFau=new FriendAddUtility(mContext);
		// Paired with onDetach in onDestroy.
		PushEventManager.getInstance().setListener(this);

		lv=(ListView)findViewById(R.id.fl_listview);
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
		// 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
		mRefreshLayout.setDelegate(this);
		BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);

		indexBar = (SideBar)findViewById(R.id.sideBar);

		lv_head = LayoutInflater.from(this).inflate(R.layout.cnt_listview_head, null);
		llKefu=(LinearLayout)lv_head.findViewById(R.id.tip_help);
		llKefu.setVisibility(View.GONE);
		llKefu.setOnClickListener(listener);
		// The helper row starts hidden and is shown only for the "friends" use.
		if(mUsedFor.equals("friends"))
		{
			llKefu.setVisibility(View.VISIBLE);
		}
		llXpy=(LinearLayout)lv_head.findViewById(R.id.as_listitem_xpy);
		llXpy.setOnClickListener(listener);
		lv_head.findViewById(R.id.as_listitem_tyz).setOnClickListener(listener);
		boxSearch=(LinearLayout)lv_head.findViewById(R.id.box_search);

		mNewFriendDot=lv_head.findViewById(R.id.redDot);
		mKefuDot=lv_head.findViewById(R.id.kefuRedDot);
		etSearch=(EditText)lv_head.findViewById(R.id.et_search);
		mDevideLine=lv_head.findViewById(R.id.head_devide_line);
		etSearch.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				// The adapter is null until the first list arrives, so typing before that neither
				// filters nor changes the header. Any text hides the index bar, the new-friend
				// row, the helper row and the divider, and clearing the text shows them again.
				if(mAdapter!=null){
					mAdapter.getFilter().filter(s);
					if(s.toString().length()>0){
						indexBar.setVisibility(View.INVISIBLE);
						llXpy.setVisibility(View.GONE);
						llKefu.setVisibility(View.GONE);
						mDevideLine.setVisibility(View.GONE);
					}
					else{
						indexBar.setVisibility(View.VISIBLE);
						llXpy.setVisibility(View.VISIBLE);
						llKefu.setVisibility(View.VISIBLE);
						mDevideLine.setVisibility(View.VISIBLE);
					}
				}
			}});
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// tapping the right-hand drawable clears the search text
						Drawable drawableRight = etSearch.getCompoundDrawables()[2];
						// Index 2 of the compound drawables is the right-hand one. A release whose
						// raw X lies within that drawable's width of the view's right edge clears
						// the text, which fires onTextChanged and restores the full list.
						if (drawableRight != null && event.getRawX() >= (v.getRight() - drawableRight.getBounds().width())) {
							etSearch.setText("");
						}
						break;
				}
				// Returning false leaves the touch to the EditText, so focus and the cursor still
				// behave normally.
				return false;
			}
		});
		// The header takes list position 0, which is why item clicks subtract one to get the
		// adapter index.
		lv.addHeaderView(lv_head);
		lv.setHeaderDividersEnabled(false);
		
		lv_foot = LayoutInflater.from(this).inflate(R.layout.friend_listview_foot, null);
		lv.addFooterView(lv_foot);
		lv.setFooterDividersEnabled(false);
		tvCount=(TextView)lv_foot.findViewById(R.id.tv_listcount);
		FragmentManager fgmgr = this.getSupportFragmentManager();
		mTbFragment = new CntTitleBarFragment();
		FragmentTransaction transaction = fgmgr.beginTransaction();
		transaction.replace(R.id.div_topbar, mTbFragment);
		transaction.commit();
		
		// Routes title bar actions to their screens. Only scanning waits for a result, which comes
		// back to onActivityResult under REQUEST_SCAN.
		mTbFragment.setCallBack(new CntTitleBarFragment.CallBack() {
			@Override
			public void onAddFriendClick() {
				showAddFriend();
				
			}

			@Override
			public void onSearchQuanClick() {
				showQuanSearch();
			}

			@Override
			public void onSao1SaoCLick() {
				startActivityForResult(new Intent(mContext,
						Scan.class), REQUEST_SCAN);
			}

			@Override
			public void onAddQuanClick(int QuanClass) {
				showCreateQuan(QuanClass);
				
			}
		});
		// Starts the first load; remote loading follows from showLocalCnts when needed.
		getLocalList();
		IntentFilter intentFilter0 = new IntentFilter("com.renvefen.renvefen.NEW_GETED");
		// Because of the permission argument, only senders holding Constant.BROADCAST_PERMISSION
		// can deliver these broadcasts.
		registerReceiver(br_new_geted, intentFilter0, Constant.BROADCAST_PERMISSION, null);
		IntentFilter intentFilter = new IntentFilter("com.renvefen.renvefen.BACKFROM_FRIEND_INFO");
		registerReceiver(br_backfromfriendinfo, intentFilter, Constant.BROADCAST_PERMISSION, null);
		// After registration, the onEventMainThread handlers run on the main thread and the
		// onEvent handlers run on the thread that posts the event.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected Boolean onReActive(String event_name){
		// If the base class says not to continue, nothing is done. Otherwise a quiet reload
		// happens only when the "friend_update" flag is set.
		Boolean is_continue = super.onReActive(event_name);
		if(!is_continue){return false;}
		if(AppFunc.getNeedUpdateFlag("friend_update",mContext)){
			//更新列表
			getRemoteList(false);
		}
		return true;
	}
	
	@Override
	protected void onDestroy(){
		// Undoes every registration made in onCreate: the receivers, EventBus and the push
		// listener.
		if(m_thread_list != null){
			m_thread_list.interrupt();
		}

		unregisterReceiver(br_new_geted);
		unregisterReceiver(br_backfromfriendinfo);
		EventBus.getDefault().unregister(this);
		PushEventManager.getInstance().onDetach(this);
		super.onDestroy();
	}
	
	/*
	 * 收到有新的被获取通知，调用远程获取
	 */
	private BroadcastReceiver br_new_geted = new BroadcastReceiver(){
		@Override  
		public void onReceive(Context context, Intent intent) {  
			KwwLog.i("getnewdebug","BC received in FriendsActivity");
			// Replaces the activity's intent with the broadcast one.
			setIntent(intent);
			Bundle bl=intent.getExtras();
			JSONObject resp = new JSONObject();
			try{
				// Only a JSONException from parsing the "resp" extra is caught and printed; the
				// list is then left unchanged.
				resp = new JSONObject(bl.getString("resp"));
				onNewGeted(resp);
			}catch(JSONException e){
				e.printStackTrace(); 
			}
		}
	};
	
	/**
	 * Both flags must be present in "svbody", or the JSONException skips the reload. For example
	 * {"svbody":{"friend_update":0,"quan_update":1}} reloads from the server with a dialog.
	 */
	private void onNewGeted(JSONObject resp){
		try{
			JSONObject sb = resp.getJSONObject("svbody");
			int friend_update = sb.getInt("friend_update");
			int quan_update = sb.getInt("quan_update");
			if(friend_update == 1 || quan_update == 1){
				getRemoteList(true);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 从朋友信息返回的广播
	 * 1、如果朋友删除，则移除列表，并更新本地朋友数据
	 * 2、如果更改了朋友信息，则更新数据
	 */
	private BroadcastReceiver br_backfromfriendinfo = new BroadcastReceiver(){
		@Override  
		public void onReceive(Context context, Intent intent) {
			// backFromFriendInfo reads its extras through getIntent(), so the broadcast intent
			// must be stored first.
			setIntent(intent);
			backFromFriendInfo();
		}
	};
	
	/**
	 * Appends every new friend, then sorts and notifies once for the whole batch.
	 */
	private void updateFriendList(ArrayList<FriendInfo> fds_new) {
		for(FriendInfo fdo : fds_new){
		    mAdapter.addItem(CntInfo.getInstanceFromFriend(fdo));
		}
		mAdapter.sortData();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only the added friends reach the list.
	 */
	public void onEventMainThread(FriendsAddEvent event) {
		event.getItemsInvite();
		ArrayList<FriendInfo> friends_new;
		friends_new=event.getItemsAdd();
		event.getInviteTplSms();
		updateFriendList(friends_new);
	}

	public void onEventMainThread(QuanDismissEvent e) {
		removeQuanItem(e.getM_quan_id());
	}

	public void onEventMainThread(QuanQuitEvent e) {
		removeQuanItem(e.getM_quan_id());
	}

	public void onEventMainThread(KefuMsgChangeEvent event) {
		mKefuDot.setVisibility(View.VISIBLE);
	}

	/**
	 * getPositionById returns a negative value when the id is not found, and then the list is left
	 * alone.
	 */
	private void removeQuanItem(String quan_id){
		int pos = mAdapter.getPositionById(2, quan_id);
		if(pos>=0) {
			mAdapter.removeItem(pos);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renames the row in place without reloading.
	 */
	public void onEventMainThread(QuanNameModifyEvent e) {
		int pos = mAdapter.getPositionById(2, e.getM_quan_id());
		if(pos >= 0){
			mAdapter.getData().get(pos).setName(e.getM_name());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Absent boolean extras read as false. With is_save_do true, "add" inserts the friend and
	 * "modify" updates it. The update is found by id, without a database write, when
	 * is_update_by_friendinfo is true; otherwise it uses the row at mIndex and writes the
	 * database. For example is_save_do=true, action="modify" and no is_update_by_friendinfo give
	 * updateFriend(friend, mIndex). is_delete_do removes the row at mIndex. Any exception, such as
	 * a missing action while saving, is caught and printed.
	 */
	private void backFromFriendInfo(){
		try{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			FriendInfo friend = (FriendInfo)bundle.getParcelable("friendinfo");
			Boolean isSaveDo = bundle.getBoolean("is_save_do");
			Boolean isDeleteDo = bundle.getBoolean("is_delete_do");
			String action = bundle.getString("action");
			Boolean isUpdateByFriendInfo = false;
			if(bundle.containsKey("is_update_by_friendinfo")){
				isUpdateByFriendInfo = bundle.getBoolean("is_update_by_friendinfo");
			}
			if(Constant.DEBUG_STATUS){Log.i("friends","back from friendinfo, isSaveDo="+isSaveDo.toString());}
			if(isSaveDo){
				if(action.equals("add")){
					insertFriend(friend);
				}
				if(action.equals("modify")){
					if(isUpdateByFriendInfo){
						updateFriend(friend,false);
					}else{
						updateFriend(friend,mIndex);
					}
				}
			}
			if(isDeleteDo){removeFirend(mIndex);}
		}else{
			if(Constant.DEBUG_STATUS){Log.i("friends","intent.getExtras is null");}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A friend already in local storage is not added again, so a repeated broadcast does not
	 * create a duplicate row.
	 */
	private void insertFriend(FriendInfo friend){
		FriendInfo _ifo=mLocalFriend.getById(friend.getId());
		if(_ifo==null){
			mLocalFriend.add(friend);
			mAdapter.addItem(CntInfo.getInstanceFromFriend(friend));
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Scans for the first friend row (type -1) with the same id and replaces it with a freshly
	 * built item; with no match nothing changes.
	 */
	private void updateFriend(FriendInfo friend,Boolean update_db){
		if(update_db){
			mLocalFriend.update(friend.getId(), friend);
		}
		int index = -1;
		for(int i=0;i<mAdapter.getCount();i++){
			CntInfo fd = (CntInfo)mAdapter.getItem(i);
			if(fd.get_Type()==-1&&fd.getId().equals(friend.getId())){
				index = i;
				break;
			}
		}
		if(index != -1){
			mAdapter.getData().set(index, CntInfo.getInstanceFromFriend(friend));
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A negative index skips both the storage update and the row replacement.
	 */
	private void updateFriend(FriendInfo friend,int index){
		if(index>=0){
			mLocalFriend.update(friend.getId(), friend);
			mAdapter.getData().set(index, CntInfo.getInstanceFromFriend(friend));
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The id is read before removal because removeItem shifts later rows; the stored friend is
	 * deleted after the row.
	 */
	private void removeFirend(int index){
		CntInfo cnt = (CntInfo)mAdapter.getItem(index);
		String id = cnt.getId();
		mAdapter.removeItem(index);
		mAdapter.notifyDataSetChanged();
		mLocalFriend.delete(id);
	}
	
	/**
	 * Shows scan text that is not a link, user or group.
	 */
	public void showMsgDialog(String msg){


		new CommenDialog(this).builder()
				.setTitle("扫描结果")
				.setMessage(msg)
				.setCanceledOnTouchOutside(true)
				.setCancelable(true)
				.show();
	}
	
	private ListView.OnItemClickListener LvListener = new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
			// Subtracts the header row, so list position 3 gives adapter index 2. A tap on the
			// header gives -1 and a tap on the footer gives getCount(), and the bounds check
			// rejects both.
			mIndex=position-1;
			if(mIndex>=0&&mIndex<mAdapter.getCount()){
				CntInfo cnt = (CntInfo)mAdapter.getItem(mIndex);
				// Type -1 marks a friend; every other type is opened as a group.
				if(cnt.get_Type()==-1){
					onFriendItemClick(view,cnt);
				}
				else{
					onQuanItemClick(view,cnt);
				}
			}
		}
	};
	
	/**
	 * Shared click handler for the header rows.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_retrylist:
					getRemoteList(true);
					break;
				case R.id.tip_help:
					// Opens the helper chat with the user's icon, "我" and the list of the user's
					// group names. It then hides the dot, stores 0 under "kefu" and posts
					// OnRefreshGetNewEvent.
					AppFunc.showKeFu(mContext,Cache.USERINFO.getIcon(),"我",FriendsActivity.this.getKefuFeedBackMyQuanName());
					mKefuDot.setVisibility(View.GONE);
					SharePreferenceUtils.setIntPref(mContext,"kefu",0);
					EventBus.getDefault().post(new OnRefreshGetNewEvent());
					break;
				case R.id.as_listitem_xpy:
					onXpyItemClick();
					mNewFriendDot.setVisibility(View.GONE);
					// Clearing "new_friend" stops onEvent(OnGetNewEvent) from forcing the
					// new-friend dot on.
					SharePreferenceUtils.setBooleanPref(FriendsActivity.this,"new_friend",false);
					break;
				case R.id.as_listitem_tyz:
					onTyzItemClick();
					break;
				default:
					break;
			}
		}
	};
	
	/*
	 * 在小助手上给自己的群发反馈时，自动写入一个说明
	 */
	private String getKefuFeedBackMyQuanName()
	{
		// Joins the names of items whose type is 1, 2 or 4, each followed by a comma, giving for
		// example "A,B,". With no such items the result is empty.
		ArrayList<CntInfo> cnts = mAdapter.getData();
		StringBuffer buff =new StringBuffer();
		for(CntInfo it:cnts)
			if(it.getTheType()==1||it.getTheType()==2||it.getTheType()==4)
				buff.append(it.getName()+",");
		return buff.toString();
	}
	
	private void onXpyItemClick(){
		Intent intent = new Intent(this,NewFriendActivity.class);
		mContext.startActivity(intent);
	}
	
	private void onTyzItemClick(){
		Intent mIntent = new Intent(this,TyzActivity.class);
		mContext.startActivity(mIntent);
	}
	
	/**
	 * Empty hook called at the end of every showList, for subclasses to override.
	 */
	protected void onFriendsShow(){
		
	}
	
	/**
	 * Opens the user info for the tapped friend's id.
	 */
	protected void onFriendItemClick(View view,CntInfo cnt){
		AppFunc.showUserInfo(cnt.getId(),true,mContext);
	}
	
	protected void onQuanItemClick(View view,CntInfo cnt){
		Intent intent = new Intent(this, QuanManageActivity.class);
		Bundle bundle = new Bundle(); 
		bundle.putString("quan_id",cnt.getId());
		intent.putExtras(bundle);  
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scan results: 257 shows the "result" text in a dialog, 258 opens the "result" URL in the
		// web view, 259 opens UserInfoActivity for the "id" extra and 260 opens QuanInfoActivity
		// for the "id" extra. Other codes and other requests are ignored.
		switch (requestCode) {
		case REQUEST_SCAN:
            switch (resultCode) {
            case 257:
            	String txt = data.getStringExtra("result");
        		showMsgDialog(txt);
                break;
            case 258:
            	String website = data.getStringExtra("result");
            	Intent it = new Intent(this,	
            		CommenWebView.class).putExtra("url", website);
				startActivity(it);
                break;
            case 259:
            	String uid = data.getStringExtra("id");
        		Intent intent_toFriend = new Intent(this, UserInfoActivity.class);
        		Bundle bundle = new Bundle();      
        		bundle.putString("uid", uid);        
        		intent_toFriend.putExtras(bundle);  //记得put进去，不然没传递  
        		startActivity(intent_toFriend);
                break;
            case 260:
            	String quanId = data.getStringExtra("id");
            	Intent intent_toQuan = new Intent(this, QuanInfoActivity.class).putExtra("quanId", quanId);
    			startActivity(intent_toQuan);
                break;
            default:
                break;
            }
            break;
		default:
            break;
        }
	}
	
	/**
	 * Five passes build a new list in the type order 4, 2, 1, 0, -1, keeping the incoming order
	 * inside each type. Items of any other type are dropped. For example, types [-1,2,4,-1,0]
	 * become [4,2,0,-1,-1].
	 */
	private void showList(ArrayList<CntInfo> cnts){
		
		ArrayList<CntInfo> groupedCnt = new ArrayList<CntInfo>();
		int j;
		for (j=0 ;j<cnts.size(); j++){
			if(cnts.get(j).getTheType()==4){
				groupedCnt.add(cnts.get(j));
			}
		}
		for (j=0 ;j<cnts.size(); j++){
			if(cnts.get(j).getTheType()==2){
				groupedCnt.add(cnts.get(j));
			}
		}
		for (j=0 ;j<cnts.size(); j++){
			if(cnts.get(j).getTheType()==1){
				groupedCnt.add(cnts.get(j));
			}
		}
		for (j=0 ;j<cnts.size(); j++){
			if(cnts.get(j).getTheType()==0){
				groupedCnt.add(cnts.get(j));
			}
		}
		for (j=0 ;j<cnts.size(); j++){
			if(cnts.get(j).getTheType()==-1){
				groupedCnt.add(cnts.get(j));
			}
		}
			// A new adapter replaces the old one on every call, so the index bar and click
			// listener are attached again below.
			mAdapter = new CntAdapter(groupedCnt,mContext , null,"");

		lv.setAdapter(mAdapter);
		indexBar.setListView(lv);
		indexBar.setSections(mAdapter.getSections());
		lv.setOnItemClickListener(LvListener);	
		onFriendsShow();
	}
	
	/**
	 * Set to the last group added through QuanUpdateEvent.
	 */
	private QuanInfo m_lastadd_quaninfo = null;

	/**
	 * "modify" finds the row with lookup kind 0 for a personal group and 1 otherwise, then
	 * replaces it. "add" appends the group and also starts a quiet server reload. "delete" (when
	 * the group is present) and "quan_member_quit" remove the matching item.
	 */
	public void onEventMainThread(QuanUpdateEvent event) {
		QuanInfo quaninfo = event.getQuanInfo();
		String action = event.getAction();
		if(action.equals("modify")){
			int pos = mAdapter.getPositionById(quaninfo.getIsPersonal()==1?0:1, quaninfo.getId());
			mAdapter.setItem(pos, CntInfo.getInstanceFromQuan(quaninfo));
			mAdapter.notifyDataSetChanged();
		}
		if(action.equals("add")){
			mAdapter.addItem(CntInfo.getInstanceFromQuan(quaninfo));
			getRemoteList(false);
			mAdapter.notifyDataSetChanged();
			m_lastadd_quaninfo = quaninfo;
		}
		//如果是删除群成功，则删除群组列表中数据，更新列表
		if(action.equals("delete")){
			if(quaninfo != null){
				mAdapter.removeItem(CntInfo.getInstanceFromQuan(quaninfo));
			}

			mAdapter.notifyDataSetChanged();
		}
		if(action.equals("quan_member_quit")){
			mAdapter.removeItem(CntInfo.getInstanceFromQuan(quaninfo));
			mAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// The spinner is closed after a fixed 1500 ms, whether or not the reload started on the
		// next line has finished.
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.endRefreshing();
			}
		}, 1500);
		getRemoteList(false);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false turns off load-more.
		return false;
	}
	
	/**
	 * Passes the group class chosen in the title bar to the create screen as "_type".
	 */
	private void showCreateQuan(int _type){
		Bundle bundle = new Bundle();
		bundle.putInt("_type", _type);
		Intent intent = new Intent(mContext, QuanCreateActivity.class);
	    intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void showAddFriend(){
		Intent intent = new Intent(mContext, FriendAddActivity.class);
		startActivity(intent);
	}
	
	private void showQuanSearch(){
		Intent intent = new Intent(mContext, QuanSearchActivity.class);
		startActivity(intent);
	}

	/*
	 * 读取本地通讯录
	 */
	private void getLocalList(){
		// The dialog is closed in mHandler once the loaded list arrives.
		showWaitingDialog("读取本地看娃娃通讯录...",false);
		if(m_thread_list == null){
			// Groups are read before friends, but showList regroups by type anyway. The list goes
			// to mHandler as the message object.
			m_thread_list =new Thread(new Runnable(){
				@Override
				public void run() {
					ArrayList<CntInfo> cnts = new ArrayList<CntInfo>();
					//添加群
					ArrayList<QuanInfo> quans = mLocalQuan.getList(0,0,null,null,m_quan_cdn);
					for (QuanInfo ifo : quans){
						cnts.add(CntInfo.getInstanceFromQuan(ifo));
					}
					//添加朋友
					ArrayList<FriendInfo> friends = mLocalFriend.getList(0,0,null,null,m_friends_cdn);
					for (FriendInfo ifo : friends){
						cnts.add(CntInfo.getInstanceFromFriend(ifo));
					}
					Message msg = mHandler.obtainMessage();
					msg.obj = cnts;
					msg.sendToTarget();
				}
			});
			m_thread_list.start();
		}else{
			m_thread_list.run();
		}
		
	}
	
	/**
	 * Created without a Looper argument while the activity is built on the main thread, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			hideWaitingDialog();
			ArrayList<CntInfo> cnts = (ArrayList<CntInfo>) msg.obj;
			showLocalCnts(cnts);
		}
	};
	
	/**
	 * An empty local list goes straight to a server load with a dialog. Otherwise the local list
	 * is shown first, and the server is queried only if the "friend_update" flag is set.
	 */
	private void showLocalCnts(ArrayList<CntInfo> cnts){
		if(cnts.size() > 0){
			showWaitingDialog("显示通讯录...");
			showList(cnts);
			boolean need_update = AppFunc.getNeedUpdateFlag("friend_update",mContext);
			if(need_update){
				getRemoteList(true);
			}
			hideWaitingDialog();
		}else{
			getRemoteList(true);
		}
	}
	
	/*
	 * 远程获取通讯录
	 */
	private void getRemoteList(Boolean showDialog){
		// A new ContactUtility is made for each call. Of the callback's three lists only the
		// merged cnts list is used, and it rebuilds the adapter through showList.
		ContactUtility cu = new ContactUtility(mContext);
		cu.setCntListCallBack(new ContactUtility.CntListCallBack(){
			@Override
			public void onList(ArrayList<CntInfo> cnts, ArrayList<QuanInfo> quans,
                               ArrayList<FriendInfo> friends) {
				showList(cnts);
				
			}});
		cu.startGetRemoteCntList(showDialog);
	}

	/**
	 * If "new_friend" is true, the dot is shown and nothing else happens. Otherwise the dot
	 * follows the new-friend count, and any positive group or friend change count triggers a quiet
	 * reload. For example, isNew false, size 0 and quanNum 2 hide the dot and reload.
	 */
	public void onEvent(OnGetNewEvent onGetNewEvent) {
		QuanNewInfoBean infoBean = onGetNewEvent.getQuanNewInfoBean();
		int size = infoBean.getNew_friend().getNum();
		boolean isNew = SharePreferenceUtils.getBooleanPref(this,"new_friend",false);
		DebugLog.d(TAG,"new friends size : "+size+",isNew: "+isNew);
		if(isNew){
			mNewFriendDot.setVisibility(View.VISIBLE);
		}else {
			if(size==0){
				mNewFriendDot.setVisibility(View.GONE);
			}else {
				mNewFriendDot.setVisibility(View.VISIBLE);
			}

			int quanNum = infoBean.getQuan_change().getNum();
			int friendNum = infoBean.getFriend_change().getNum();

			if (quanNum > 0 || friendNum > 0) {
				getRemoteList(false);
			}
		}
	}

	public void onEvent(OnRelationChagedEvent onRelationChagedEvent){
		getRemoteList(false);
	}

	public void onEvent(FriendAcceptEvent friendAcceptEvent){
		getRemoteList(false);
	}

	@Override
	public void onPushEvent(String event) {
		// Only the push events "pec" and "pemp" cause a quiet reload; all others are ignored.
		if(event.equals("pec") || event.equals("pemp")){
			getRemoteList(false);
		}
	}

}
