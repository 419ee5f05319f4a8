/*
 * Shows another user's profile, keyed by a uid passed in the fragment arguments, and lets the
 * viewer chat, add, accept or remove that user. onCreateView inflates the layout, reads the
 * arguments, starts an asynchronous profile fetch and wires click listeners. The fetch callback
 * stores the result in mUserInfo and calls showUserInfo, which fills the views and picks which
 * buttons show from the relation code. Friend actions run through FriendUtility callbacks that
 * post EventBus events so other screens can refresh. The fragment is registered on the default
 * EventBus from onCreateView until onDestroy to receive nickname changes and chat-service init
 * errors.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.setting.BabyInfoModifyActivity;
import com.renvefen.renvefen.dao.IHXDao;
import com.renvefen.renvefen.daoimpl.IHXDaoImpl;
import com.renvefen.renvefen.event.FriendAcceptEvent;
import com.renvefen.renvefen.event.FriendDeleteEvent;
import com.renvefen.renvefen.event.OnFriendNickNameChangedEvent;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.event.OnHxInitError;
import com.renvefen.renvefen.event.OnRelationChagedEvent;
import com.renvefen.renvefen.huanxin.utils.HxUtil;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.UserInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.FriendUtility;
import com.renvefen.renvefen.util.SharePreferenceUtils;
import com.renvefen.renvefen.util.UserInfoUtility;
import com.renvefen.renvefen.util.Utility;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment for one user's profile page, built through newInstance so the uid and add-friend flag
 * travel in the arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class UserInfoFragment extends Fragment implements View.OnClickListener {
	
	private View mView = null;
	/**
	 * Profile id read from the "uid" argument in initData; it stays empty when no arguments were
	 * set, and the unfriend click is ignored while it is empty.
	 */
	private String mUid = "";
	/**
	 * Only affects relation 0, where false hides the add button; relations 2 and 3 show that
	 * button regardless.
	 */
	private boolean isCanAddFriend = true;
	/**
	 * Replaced by an empty UserInfo in onCreateView and then by the fetched profile, so click
	 * handlers see a non-null object even before the fetch returns.
	 */
	private UserInfo mUserInfo = null;
	private Context mContext = null;
	private View mChatOrUnFriend = null;
	private View mRequestOrAccept = null;
	ImageView imageView_head;
	TextView mNickName;
	LinearLayout mPublishes;
	Button btn_addfriendoraccept;
	Button btn_chat;
	Button btn_removeFriend;
	
	
	/**
	 * Stores the uid under "uid" and the flag under "isCanAddFriend", the same keys initData reads
	 * back.
	 */
	public static UserInfoFragment newInstance(String uid, boolean isCanAddFriend) {
		UserInfoFragment mFragment = new UserInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putBoolean("isCanAddFriend", isCanAddFriend);
		mFragment.setArguments(bundle);
		return mFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.userinfo_fragment, container,false);
		mUserInfo = new UserInfo();
		EventBus.getDefault().register(this);
		mChatOrUnFriend = mView.findViewById(R.id.box_chatorunfriend);
		mRequestOrAccept = mView.findViewById(R.id.box_addfriendoraccept);
		// initView must run before setListener, which attaches listeners to the views it looks up,
		// and initData must run before getUserInfo so mUid holds the argument rather than the
		// empty default.
		initView();
		initData();
		getUserInfo(mUid);
		setListener();
		return mView;
	}
	
	public void initData() {
		Bundle _bundle = getArguments();
		if (_bundle != null) {
			mUid = _bundle.getString("uid");
			isCanAddFriend = _bundle.getBoolean("isCanAddFriend", true);
		}
	}
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// isChanged is assigned here but not read anywhere in this method.
		Boolean isChanged = false;
				
		int resId = v.getId();
		switch (resId) {
		case R.id.btn_chat:
			if (null != mUserInfo) {
				startChart(mUserInfo.getFriend_id());
			}
			break;
		case R.id.tv_nickname:
			startActivity(new Intent(getActivity(), BabyInfoModifyActivity.class)
			.putExtra("title", "nickName")
			.putExtra("friendId", mUserInfo.getFriend_id())
			.putExtra("original", mUserInfo.getNickname()));
			break;
		case R.id.tv_mobile:
			Utility.putTextToClipboard(mUserInfo.getMobile(),
					getActivity());
			CustomToast.showToast(getActivity(),
					getResources().getString(
							R.string.pcnt_userinfo_honenumber_copied), 2000);
			break;
		case R.id.iv_mobile:
			Utility.dailPhoneNumber(getActivity(), mUserInfo.getMobile());
			break;
		case R.id.ll_pics:
            if(null != mUserInfo){
                startActivity(new Intent(getActivity(), FeedListActivity.class)
                        .putExtra("quan_name", mUserInfo.getName())
                        .putExtra("uid", mUserInfo.getFriend_id())
                        .putExtra("flag","contact"));
            }
			break;
		case R.id.btn_unfriend:
			if (mUid != null && !TextUtils.isEmpty(mUid) ){
				if(null != mUserInfo){
					friendDelete(mUserInfo.getFriend_id());
				}
			}
			break;
		case R.id.btn_addfriendoraccept:
			// The action string comes from the tag that showUserInfo sets to "addfriend" for
			// relations 0 and 2 and to "accept" for relation 3.
			String _action = (String)((Button)mView.findViewById(R.id.btn_addfriendoraccept)).getTag(R.id.tag_action);
			if (_action.equals("addfriend")){
				friendAdd(mUserInfo.getMobile());				
			} else if (_action.equals("accept")){
				friendAccept(mUserInfo.getInvite_id());
			}
			break;
		default:
			break;
		}
	}
	
	public void initView() {
		
		imageView_head = (ImageView) mView.findViewById(R.id.iv_headicon);
		mPublishes = (LinearLayout) mView.findViewById(R.id.ll_pics);
		mNickName = (TextView) mView.findViewById(R.id.tv_nickname);
		btn_addfriendoraccept = (Button) mView.findViewById(R.id.btn_addfriendoraccept);
		btn_chat = (Button) mView.findViewById(R.id.btn_chat);
		btn_removeFriend = (Button) mView.findViewById(R.id.btn_unfriend);
	}
	/**
	 * 显示用户信息
	 * @param userinfo
	 */
	private void showUserInfo(final UserInfo userinfo){
		// Looks up and fills every view from the given profile; it is called with the fetch result
		// and again after a successful add.
		AppFunc.setImageView("headicon",userinfo.getIcon(), imageView_head, null, 100, 100);
		((TextView)mView.findViewById(R.id.tv_name)).setText(userinfo.getName());
		mNickName.setText(userinfo.getNickname());		
		((TextView)mView.findViewById(R.id.tv_jobtitle)).setText(userinfo.getRemarks());

		TextView tv_mobile = (TextView)mView.findViewById(R.id.tv_mobile);
		tv_mobile.setText(userinfo.getMobile());
		tv_mobile.setOnClickListener(this);
		
		((ImageView)mView.findViewById(R.id.iv_mobile)).setOnClickListener(this);

		View boxMobile = mView.findViewById(R.id.box_mobile);
		try {
			// The mobile row and the area separator show only for relation 1; the second check
			// reads mUserInfo, which is the same object as userinfo at both call sites.
			boxMobile.setVisibility(userinfo.getRelations() == 1 ? View.VISIBLE : View.GONE);
			View separatorArea = mView.findViewById(R.id.separator_area);
			separatorArea.setVisibility(mUserInfo.getRelations() == 1 ? View.VISIBLE : View.GONE);
			((TextView)mView.findViewById(R.id.tv_area)).setText(userinfo.getProvince() + userinfo.getCity() + userinfo.getDistrict());
			
			JSONArray jsonArray = new JSONArray();
			// getPics is parsed as a JSON array of image URLs; if parsing throws, the catch skips
			// the thumbnails but the button setup below still runs.
			jsonArray = new JSONArray(userinfo.getPics());
			// Walks backward so removing a child does not shift the indices still to be visited,
			// and removes only ImageView children, which clears thumbnails from an earlier call
			// while keeping other children of the row.
			for (int i = mPublishes.getChildCount() - 1; i >= 0; i--) {
				if (mPublishes.getChildAt(i) instanceof ImageView) {
					mPublishes.removeViewAt(i);
				}
			}
			for(int i=0;i<jsonArray.length();i++){
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mPublishes.addView(imageView);
				imageView.setMaxWidth(Utility.getPix(56));
				imageView.setMaxHeight(Utility.getPix(56));
				// The layout params come from the LinearLayout, so the cast holds only after
				// addView has attached the view.
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) imageView.getLayoutParams();
				int parentWidth = mPublishes.getWidth();
				// Each thumbnail gets an equal share of the row width after the 2-unit gaps,
				// capped at 56 units; for example, if getPix(2) is 4 and getPix(56) is 112, three
				// pictures in a 300 px row give (300 - 2*4) / 3 = 97 px each, which is under the
				// 112 cap.
				int showWidth = parentWidth - (jsonArray.length()-1) * Utility.getPix(2);
				params.width = showWidth/jsonArray.length() > Utility.getPix(56) ? Utility.getPix(56) : showWidth/jsonArray.length();
				params.height = showWidth/jsonArray.length() > Utility.getPix(56) ? Utility.getPix(56) : showWidth/jsonArray.length();
				params.rightMargin = Utility.getPix(2);
				imageView.setLayoutParams(params);
				KwwApp.getImageLoader().loadImage("topicimage", jsonArray.getString(i), imageView, null, 100, 100);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
				
		if (userinfo.getRelations() == 0){ //非同圈人,显示[加为同圈人],其他按钮不显示
			
			btn_addfriendoraccept.setText(getResources().getString(R.string.cnt_userinfo_btn_addfriend));
			btn_addfriendoraccept.setTag(R.id.tag_action, "addfriend");
			if (isCanAddFriend == true){
				btn_addfriendoraccept.setVisibility(View.VISIBLE);
			} else {
				btn_addfriendoraccept.setVisibility(View.GONE);
			}
			
			btn_chat.setVisibility(View.GONE);
			btn_removeFriend.setVisibility(View.GONE);
			
		} else if (userinfo.getRelations() == 1){ //好友, 显示[对话][删除] 两个按钮
			
			btn_addfriendoraccept.setVisibility(View.GONE);
			
			btn_chat.setVisibility(View.VISIBLE);
			btn_removeFriend.setVisibility(View.VISIBLE);
			
		} else if (userinfo.getRelations() == 3){ //邀请状态，  显示[接受邀请] 按钮
			btn_addfriendoraccept.setText(getResources().getString(R.string.cnt_userinfo_btn_accept));
			btn_addfriendoraccept.setTag(R.id.tag_action, "accept");
			btn_addfriendoraccept.setVisibility(View.VISIBLE);
			
			btn_chat.setVisibility(View.GONE);
			btn_removeFriend.setVisibility(View.GONE);
			
		} else if (userinfo.getRelations() == 2){//已发出邀请，  显示[再次添加] 按钮
		    btn_addfriendoraccept.setText("再次添加");
		    btn_addfriendoraccept.setTag(R.id.tag_action, "addfriend");
		    btn_addfriendoraccept.setVisibility(View.VISIBLE);
		    
		    btn_chat.setVisibility(View.GONE);
		    btn_removeFriend.setVisibility(View.GONE);
		    
		} else if(userinfo.getRelations() == 4){
			btn_addfriendoraccept.setVisibility(View.GONE);
			
			btn_chat.setVisibility(View.GONE);
			btn_removeFriend.setVisibility(View.GONE);
		}		
	}
	/**
	 * 设置监听事件
	 */
	 public void setListener() {
		 // Clicking anywhere in the thumbnail row opens the feed list for this user rather than a
		 // single picture.
		 mPublishes.setOnClickListener(this);
		 mNickName.setOnClickListener(this);
		 btn_addfriendoraccept.setOnClickListener(this);
		 btn_chat.setOnClickListener(this);
		 btn_removeFriend.setOnClickListener(this);
	 }
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(String uid){
		// The callback runs when the fetch succeeds; the true argument is passed through to
		// UserInfoUtility unchanged.
		UserInfoUtility uu = new UserInfoUtility(getActivity());
		uu.setGetUserInfoCallBack(new UserInfoUtility.GetUserInfoCallBack() {
			@Override
			public void onSuccess(final UserInfo userinfo) {
				mUserInfo = userinfo;
				showUserInfo(userinfo);
			}
		});
		uu.startGetUserInfo(uid, true);
	}
	/**
	 * 删除好友
	 */
	private void friendDelete(String uid){
		FriendUtility uu = new FriendUtility(getActivity());
		uu.setFriendDeleteCallBack(new FriendUtility.FriendDeleteCallBack() {
			@Override
			public void onSuccess(String desc) {
				// After a successful delete it posts a relation change and a FriendDeleteEvent
				// carrying the profile, then closes the host activity, so nothing here redraws the
				// buttons.
				CustomToast.showToast(getActivity(), desc, 1500);
				EventBus.getDefault().post(new OnRelationChagedEvent());
				EventBus.getDefault().post(new FriendDeleteEvent(mUserInfo));
				getActivity().finish();
			}
		});
		uu.startFriendDelete(uid, true);
	}
	/**
	 * 加为好友
	 */
	private void friendAdd(final String mobile){
		// An empty mobile string returns without any request, so the add button does nothing for a
		// profile with no mobile.
		if (mobile.length() == 0) {return;}
		FriendUtility fu = new FriendUtility(getActivity());
		fu.setFriendAddCallBack(new FriendUtility.FriendAddCallBack() {

			@Override
			public void onSuccess(String no_regmobiles, String desc) {					
				CustomToast.showToast(getActivity(), desc, 2000);
				//eventbus赋值
				EventBus.getDefault().post(new OnRelationChagedEvent());
				// Marks the invitation as sent and redraws, which switches the button to the
				// re-add label with the "addfriend" tag still attached.
				mUserInfo.setRelations(2);
				showUserInfo(mUserInfo);
				//我有新同圈好友
				SharePreferenceUtils.setBooleanPref(getActivity(), "new_friend", true);
				//eventbus 更新主页上发现
				QuanNewInfoBean infoBean = new QuanNewInfoBean();
				QuanNewInfoBean.Normal normal = new QuanNewInfoBean.Normal();
				// The posted count of 1 is what listeners receive as the number of new friends.
				normal.setNum(1);
				infoBean.setNew_friend(normal);
				EventBus.getDefault().post(new OnGetNewEvent(infoBean));

			}

			@Override
			public void onFailure(int result, String desc) {
				// Every failure shows the same already-exists alert, whatever result code or
				// description the server returns.
				KwwDialog.Alert1Button.newInstance(getActivity(), getResources().getString(R.string.quan_already_exists)).show();
			}
			
		});
		fu.startFriendAdd(mobile, 0,true);
	}
	/**
	 * 接受好友邀请
	 */
	private void friendAccept(String invite_id){
		FriendUtility uu = new FriendUtility(getActivity());
		uu.setFriendAcceptCallBack(new FriendUtility.FriendAcceptCallBack() {
			@Override
			public void onSuccess(String desc) {
				CustomToast.showToast(getActivity(), desc, 1500);
				//更新eventbus
				EventBus.getDefault().post(new FriendAcceptEvent(mUserInfo));
				// Like delete, accept posts its event with the current profile and finishes the
				// host activity instead of redrawing.
				getActivity().finish();
			}
		});
		uu.startFriendAccept(invite_id, true);
	}
	/**
	 * 开始聊天
	 */
	private void startChart(String huanxin_id) {
		// Chat type 1 and the -1 argument are passed to HxUtil unchanged, and the name and icon
		// shown in the chat come from mUserInfo.
		int chatType = 1;
		String nickName = mUserInfo.getName();
		String icon = mUserInfo.getIcon();
		KwwApp.getInstance();
		// When the chat SDK reports a logged-in session the chat opens at once; otherwise loginHx
		// logs in first and opens the chat from its success callback.
		if(KwwApp.hxSDKHelper.isLogined()){
			HxUtil.toChatActivity(getActivity(), huanxin_id, chatType, -1, nickName, icon, null);
		}else{
			loginHx(huanxin_id, chatType, nickName, icon);
		}
	}
	/**
	 * 登录环信
	 */
	private void loginHx(final String huanxin_id,final int chatType,final String nickName, final String icon) {
		IHXDao ihxDao = new IHXDaoImpl();
		ihxDao.loginHx(getActivity(), false, new IOperateCallBack() {
			@Override
			public void onSucc(Object object) {
				HxUtil.toChatActivity(getActivity(), huanxin_id, chatType, -1, nickName, icon, null);
			}

			@Override
			public void onFail(String msg) {

			}

			@Override
			public void onError(String msg) {

			}
		});
	}

	//event
	public void onEvent(OnFriendNickNameChangedEvent onFriendNickNameChangedEvent) {
		// Updates only the nickname label; mUserInfo keeps its old nickname, which the nickname
		// click still passes as "original".
		mNickName.setText(onFriendNickNameChangedEvent.getNickName());
	}
	/**
	 * 环信初始化错误
	 * @param onHxInitError
	 */
	public void onEvent(OnHxInitError onHxInitError){
		// EventBus delivers this handler on the posting thread, so the toast is moved to the UI
		// thread through the host activity.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), "聊天服务处理中，请稍候再试", Toast.LENGTH_LONG).show();
			}
		});
	}
}
