/*
 * Builds the home tab's top bar and routes its controls to the host and to other screens. The two
 * radio tabs report page indexes to the KwwPageViewChangedInterface callback and swap their
 * backgrounds when checked or unchecked. The two drop-down menus anchor to mView and map item
 * positions to new screens, with the role from Cache.USERINFO deciding what is allowed. The
 * upload-list receiver is registered in onCreateView and unregistered in onDestroy; its broadcasts
 * and the initial count read both go through updateUploadInfo.
 */
package com.renvefen.renvefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvefen.renvefen.activity.contact.QuanCreateActivity;
import com.renvefen.renvefen.activity.home.KwwActivity;
import com.renvefen.renvefen.interfaces.KwwPageViewChangedInterface;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.util.SystemUtils;
import com.renvefen.renvefen.widget.IcsMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Top bar of the home tab (KwwActivity) with the feed and notification tabs and two pop-up menus:
 * the add menu (mIcsMenu) and the message-type menu (mMsgTypeIcsMenu), each opened by its button.
 * Checking a tab reports its page index to the callback; setCheckState follows the pager. While it
 * exists, it also listens for upload-list broadcasts.
 */
public class TopbarFragment extends Fragment {
	public interface Callback {
		public void onBack();
	}
	
	private Callback mCallback;
	/**
	 * Receives page indexes from onPageChecked; while it is unset, tab changes are not reported.
	 */
	private KwwPageViewChangedInterface mPageChangedCallBack;
	
	RadioButton mFeedRadioBtn;
	RadioButton mNotificationRadioBtn;
	
    private TextView tv_pagetitle;
	
    private View mView = null;

	private IcsMenu mIcsMenu;
	private IcsMenu mMsgTypeIcsMenu;

	
	public TopbarFragment() {

	}	
	
	public void setData(Bundle bundle) {
	}

	public void setSavedCallBack(Callback callback) {
		mCallback = callback;
	}

	public void setCallBack(KwwPageViewChangedInterface callBack) {
		mPageChangedCallBack = callBack;
	}

	/**
	 * Any index other than NOTIFICATION_INDEX checks the feed tab. Checking a tab that was not
	 * already checked fires its listener, which reports the index back through onPageChecked, so a
	 * pager-driven call is echoed to the callback.
	 */
	public void setCheckState(int index) {
		(index == KwwActivity.NOTIFICATION_INDEX ? mNotificationRadioBtn : mFeedRadioBtn).setChecked(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.topbar_fragment, container, false);
		// The tab host's status bar is translucent, so the bar starts below it (as the other tabs do).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mView.setPadding(0, SystemUtils.getStatusHeight(getActivity()), 0, 0);
		}
		
		//============================================
		//
		// UI Binding
		//
		//============================================
		mFeedRadioBtn = (RadioButton)mView.findViewById(R.id.main_tab_kww_feed_radio_btn);
		mNotificationRadioBtn = (RadioButton)mView.findViewById(R.id.main_tab_kww_notification_radio_btn);
		
		// Checked means pressed background and a FEED_INDEX report; unchecked only restores the
		// normal background, so only the newly checked tab reports.
		mFeedRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			    if(isChecked){
			    	mFeedRadioBtn.setBackgroundResource(R.drawable.top_left_tab_text_bg_pressed);
			    	onPageChecked(KwwActivity.FEED_INDEX);
			    }else {
			    	mFeedRadioBtn.setBackgroundResource(R.drawable.top_left_tab_text_bg_normal);
		    	}

		    }
		});	
		
		mNotificationRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			    if(isChecked){
			    	mNotificationRadioBtn.setBackgroundResource(R.drawable.top_right_tab_text_bg_pressed);
			    	onPageChecked(KwwActivity.NOTIFICATION_INDEX);
			    }else {
			    	mNotificationRadioBtn.setBackgroundResource(R.drawable.top_right_tab_text_bg_normal);
		    	}
		    }
		});	
		// The feed tab starts checked once the host's pager has been laid out and holds its pages.
		mView.post(new Runnable() {
			@Override
			public void run() {
				mFeedRadioBtn.setChecked(true);
			}
		});
		mView.findViewById(R.id.btn_msgtype).setOnClickListener(listener);
		mView.findViewById(R.id.btn_plus).setOnClickListener(listener);
		
		//wifi文件数量等
		HashMap<String, Object> dat = AppFunc.getWifiTopicsFilesCount(this.getActivity());
		
		// The counts are read once here so the bar has them before any broadcast arrives.
		updateUploadInfo(dat);
        //取得上传信息进行窗口刷新
		IntentFilter intentFilter4 = new IntentFilter("com.renvefen.renvefen.UPLOADLIST_UPDATE");
		// Only broadcasts from senders holding Constant.BROADCAST_PERMISSION are delivered; the
		// receiver stays registered until onDestroy.
		this.getActivity().registerReceiver(br_uploadlistupdate, intentFilter4, Constant.BROADCAST_PERMISSION, null);
		
		//气泡机构条窗口
		int rs_id;		
				
		rs_id = R.array.AF_add_what;
		mIcsMenu = new IcsMenu(this.getActivity(),240);
		// Item positions in AF_add_what must match the indexes handled in
		// mOnPopMenuItemClickListener: 0 create circle, 1 add friends, 2 feedback.
		mIcsMenu.addItems(getResources().getStringArray(rs_id));
		mIcsMenu.setOnItemClickListener(mOnPopMenuItemClickListener);
		     
		//增加一个选择上传类型的对话框，用作视频或照片的上传
		rs_id = R.array.message_type_items;
		String[] x = getResources().getStringArray(rs_id);
		// The items are copied in resource order, so position 2 stays the entry that
		// mOnMsgTypeMenuItemClickListener maps to "video_album".
		int video_type_index= 2;
		
		ArrayList<String> xa = new ArrayList<String>();
		for(int i=0;i<x.length;i++){
			//处理视频拍摄
			if(i==video_type_index){
				xa.add(x[i]);
			}else{
				xa.add(x[i]);
			}
		}
		// 转换数组对象
		String[] msgtype_items = xa.toArray(new String[xa.size()]);
		
		mMsgTypeIcsMenu = new IcsMenu(this.getActivity(),160);
		mMsgTypeIcsMenu.addItems(msgtype_items);
		mMsgTypeIcsMenu.setOnItemClickListener(mOnMsgTypeMenuItemClickListener);
		
		return mView;
	}
	
	
	/**
	 * Pairs with the registerReceiver call in onCreateView and runs before super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		// 取消注册广播
		this.getActivity().unregisterReceiver(br_uploadlistupdate);
		super.onDestroy();
	}
	
	//取得上传信息进行窗口刷新
	private BroadcastReceiver br_uploadlistupdate = new BroadcastReceiver(){
		@Override   
	    public void onReceive(Context context, Intent intent) {
			// Expects the sender to put the counts map under the "hashmap" extra. It is applied on
			// the main thread, like the initial read.
			HashMap hashmap = (HashMap)intent.getExtras().getSerializable("hashmap");
			updateUploadInfo(hashmap);
	    }
	};
	
	private IcsMenu.OnItemClickListener mOnPopMenuItemClickListener = new IcsMenu.OnItemClickListener() {
		@Override
		public void onItemClick(int index) {
			
			// Only roles 0 to 3 act on this menu; any other role ignores every item.
			int user_role = Cache.USERINFO.getRole();
			switch(user_role)
			{
			case 0:
			case 1:
			case 2:
			case 3:
				switch (index) {
				case 0: //新建圈子
					showQuanCreateTypeSelect();
					break;
				case 1: //添加圈友
					mustHasQuanFirst(user_role);							
					break;
				case 2: //意见反馈
					showYjfkActivity();
					break;
				}
				break;
			}
		}
	};
	
	
	
	
	private IcsMenu.OnItemClickListener mOnMsgTypeMenuItemClickListener = new IcsMenu.OnItemClickListener() {
		@Override
		public void onItemClick(int index) {
			// Positions follow message_type_items: 0 camera photo, 1 album photo, 2 album video, 3
			// text, 4 web page share. Any other position does nothing.
			switch (index) {
			case 0: //拍照
				showSendMessageActivity("photo_capture");
				break;
			case 1: //照片
				showSendMessageActivity("photo_album");
				break;
			case 2: //视频
				showSendMessageActivity("video_album");
				break;
			case 3: //文字
				showSendMessageActivity("text_content");
				break;
			case 4: //分享网页
				showWebPageShareActivity();
				break;
			}
		}
		
	};
	
	private void showUploadList(){
		Intent intent = new Intent();
        intent.setClass(getActivity(),WiFiActivity2.class);
	   
        startActivity(intent);
	}
	
	
	private void showSendMessageActivity(String sendtype){
		// Role 0 cannot send videos and gets the explanation dialog instead. Every other send
		// type, and videos for other roles, opens SendPicActivity.
		int role = Cache.USERINFO.getRole();
		if(sendtype.equals("video_album") && role == 0){
			promptCannotSendVideo();
		}else{
			QuanInfo current_quan = AppFunc.getCurrentQuan(getActivity());
	        Bundle bundle = new Bundle();
	        bundle.putBoolean("is_all", false);
	        // Role 0 sends with an empty circle id and name, while the member count still comes
	        // from the current circle.
	        if(Cache.USERINFO.getRole()==0){
	        	bundle.putString("quan_id", "");
	        	bundle.putString("quan_name", "");
	        }else{
	        	bundle.putString("quan_id", current_quan.getId());
	        	bundle.putString("quan_name", current_quan.getName());
	        }
	        bundle.putString("quan_member_count", String.valueOf(current_quan.getMemberCount()));
	        bundle.putString("sendtype", sendtype);
	        Intent mIntent = new Intent();
	        mIntent.putExtras(bundle);
	        mIntent.setClass(getActivity(), SendPicActivity.class);
	        startActivity(mIntent);
	        
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}	
	}
	
	private void promptCannotSendVideo(){
		// The explanation is picked by role from video_cannotsend_explain, so that array needs an
		// entry at each role value. {MINUTE} is then filled with 3, e.g. "up to {MINUTE}" becomes
		// "up to 3".
		String msg = getResources().getStringArray(R.array.video_cannotsend_explain)[Cache.USERINFO.getRole()];			
		long max_minute = 3L;	
		msg = msg.replace("{MINUTE}", String.valueOf(max_minute)); 

		// Only the positive button's callback acts, and it just dismisses the dialog.
		KwwDialog.Alert2Button.newInstance(getActivity(),msg,		
			getResources().getString(R.string.dialog_ok), "",0,View.GONE,
			
				new com.renvefen.renvefen.obj.KwwDialog.Alert2Button.Callback() {
			@Override
			public void positive(com.renvefen.renvefen.obj.KwwDialog.Alert2Button instance) {
				instance.dismiss();
			}

			@Override
			public void oncreate(com.renvefen.renvefen.obj.KwwDialog.Alert2Button instance) {
			}

			@Override
			public void negative(com.renvefen.renvefen.obj.KwwDialog.Alert2Button instance) {
			}						
		}).show();		
	}
	
	private void showWebPageShareActivity(){
	    Bundle bundle = new Bundle();
	    Intent mIntent = new Intent();
	    mIntent.putExtras(bundle);
	    mIntent.setClass(getActivity(), ShareUrlActivity.class);
	    startActivity(mIntent);
	    
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_msgtype:
				showMessagTypeDialog();
				break;
			case R.id.btn_plus:
				showPlusDialog();
				break;
			}
		}
	};

	private void onPageChecked(int index) {
		if (mPageChangedCallBack != null) {
			mPageChangedCallBack.onChanged(index);
		}
	}
	
	/**
	 * The menu drops down anchored to the whole bar view, not to the tapped button; showPlusDialog
	 * does the same.
	 */
	public void showMessagTypeDialog (){
		mMsgTypeIcsMenu.showAsDropDown(mView);
	}
	
	public void showPlusDialog(){
		mIcsMenu.showAsDropDown(mView);
	}
	
	private void updateUploadInfo(HashMap hashmap){
		// Values pass through String.valueOf, so each may be stored as a number, a boolean or
		// text; e.g. Integer 4 and "4" both give 4. A missing count key becomes "null", which
		// parseInt rejects with NumberFormatException, while a missing is_uploading reads as
		// false.
		int topic_count = Integer.parseInt(String.valueOf(hashmap.get("topic_count")));
		int file_count = Integer.parseInt(String.valueOf(hashmap.get("file_count")));
		Boolean is_uploading = Boolean.parseBoolean(String.valueOf(hashmap.get("is_uploading")));
		if(file_count>0 || topic_count >0){
			String text= getResources().getString(is_uploading?R.string.msgactivity_uploadentrence_text_uploading:R.string.msgactivity_uploadentrence_text_pausing);		
			String s = text + " " + file_count;
		}
	}
	//弹出添加圈方式对话框
	private void showHowToAddFriendDialog2(){
		
		Intent intent = new Intent(getActivity(),FriendAddTypeActivity.class);
		// 202 is the request code the add screen's result comes back with.
		startActivityForResult(intent, 202);
	}
	
	// 弹出 选择圈类型的列表
	private void showQuanCreateTypeSelect()
	{
		Intent intent = new Intent(getActivity(), QuanCreateTypeSelectActivity.class);
		startActivity(intent);
	}
	
	private void showQuanCreateDirect(int quantype)
	{
		//创建新的圈子
		Bundle bundle = new Bundle();	
		bundle.putInt("quantype", quantype);
		
		Intent intent = new Intent(getActivity(), QuanCreateActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void showYjfkActivity(){
		// 意见反馈
		Intent intent_yjfk = new Intent(getActivity(), MoreYjfkActivity.class);
		startActivity(intent_yjfk);
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
		
		
	}
	
	// 如果没有创建过圈 无法添加圈友，提示用户先创建圈
	private void mustHasQuanFirst(final int user_role)
	{
		// 角色检查
		if(!(user_role==1 || user_role==2))
		{
			// Roles other than 1 and 2 (from the menu, 0 and 3) skip the circle check and go
			// straight to the add screen.
			showHowToAddFriendDialog2();
			return ;
		}
		
		// 根据角色 确定圈类型id
		int _quan_type=-1;
		// Role 1 needs a circle of type 1 and role 2 one of type 2. Only roles 1 and 2 reach this
		// switch, so the -1 default is always replaced.
		switch(user_role)
		{
		case 1: 
			_quan_type = 1;
			break;
		case 2: 
			_quan_type = 2;
			break;
		}
		final int quan_type = _quan_type;
		
		final QuanUtility qu = new QuanUtility(getActivity());
		// Local circles decide at once: the add screen opens only if one has the role's type;
		// otherwise the no-circle dialog is shown.
		if( qu.getQuanCount()>0)
		{
			if ( qu.hasCertainTypeQuan( quan_type ) != null)
			{
				showHowToAddFriendDialog2();
			}
			else
			{
				qu.showNoQuanDialog(user_role, 1);
			}
		}
		else
		{
			// With no local circles, a completed server fetch means there are none of any type.
			// Otherwise the list is fetched and the same type check runs on the result.
			if(QuanUtility.isListQuanFromServerHasBeenDone())
			{
				qu.showNoQuanDialog(user_role, 1);
			}
			else
			{
				// The callback is set before startGetRemoteQuanList so that the fetched list
				// reaches it.
				qu.setQuanListCallBack(new QuanUtility.QuanListCallBack() {

					@Override
					public void onList(ArrayList<QuanInfo> quanlist) {
						
						if ( qu.hasCertainTypeQuan( quan_type, quanlist ) != null)
						{
							showHowToAddFriendDialog2();
						}
						else
						{
							qu.showNoQuanDialog(user_role, 1);
						}
					}
					
				});
				
				qu.startGetRemoteQuanList(true);
			}
			
		}
	}
}
