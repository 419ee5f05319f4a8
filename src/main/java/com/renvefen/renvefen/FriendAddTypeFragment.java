/*
 * A fragment that lists several ways to add friends and reacts to the results. setData must be
 * called before the view is created, so the context and circle info reach the dialogs and the
 * FriendAddUtility helper. onCreateView registers with EventBus, wires five option rows to one
 * click listener and hides groups with no visible rows. Each row click is handed to the helper,
 * except the WeChat/QQ row, which opens a share sheet. EventBus events bring back contact-picker
 * choices and friend-add results, and the friend-add result either offers an invite share or shows
 * counts and closes the activity.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.renvefen.renvefen.event.FriendsAddEvent;
import com.renvefen.renvefen.event.SysContactReadEvent;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.FriendAddUtility;
import com.renvefen.renvefen.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendAddTypeFragment extends Fragment {

	// 通用对象
	private View mView = null;

	/**
	 * Set only through setData. It is passed to both KwwDialog factories, so those dialogs get
	 * null if setData never supplied a "context" entry.
	 */
	private Context mContext = null;

	// 参数对象
	private QuanInfo mQuanInfo = null;

	// 内部控件
	private LinearLayout box_multi, box_group, box_keyword, box_single,
			box_weixinqq;
	private LinearLayout boox_multi, boox_group, boox_keyword, boox_single,
			boox_weixinqq;
	private TextView tv_multi_value, tv_group_value, tv_keyword_value,
			tv_single_value, tv_weixinqq_value;

	/**
	 * Created in onCreateView from the activity and mQuanInfo, so a QuanInfo given to setData
	 * after the view exists never reaches it. onDestroy clears its tasks.
	 */
	private FriendAddUtility mFau;

	/**
	 * Both keys are optional, and a missing key leaves the current field value unchanged. A value
	 * of the wrong type throws ClassCastException at the cast.
	 */
	public void setData(HashMap<String, Object> hm) {
		if (hm.containsKey("context")) {
			mContext = (Context) hm.get("context");
		}

		if (hm.containsKey("quaninfo")) {
			mQuanInfo = (QuanInfo) hm.get("quaninfo");
		}
	}

	/**
	 * Dispatches on the clicked view's id. Ids not listed here fall through the switch and do
	 * nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.box_multi:
				mFau.showAllSysContacts();
				break;
			case R.id.box_group:
				mFau.showGroupAddActivity();
				break;
			case R.id.box_keyword:
				mFau.showCustomAddActivity();
				break;
			case R.id.box_single:
				mFau.showOneAddActivity();
				break;
			case R.id.box_weixinqq:
				showWeixinQQPrompt();
				break;
			}
		}
	};

	/*
	 * 返回和本地通讯录有关
	 */
	public void onEventMainThread(SysContactReadEvent e) {
		// Only the actions "group_get" and "keywords_get" are handled. Each hands the chosen group
		// id or keywords back to the helper, and any other action string is ignored.
		String action = e.getAction();
		if (action.equals("group_get")) {
			mFau.backFromSysContactsGroup(e.getGroupId());
		} else if (action.equals("keywords_get")) {
			mFau.backFromSysContactsFilter(e.getKeywords());
		}
	}

	/*
	 * 返回添加好友的结果
	 */
	public void onEventMainThread(FriendsAddEvent event) {
		ArrayList<FriendInfo> friends_invite = event.getItemsInvite();
		ArrayList<FriendInfo> friends_new = event.getItemsAdd();
		ArrayList<String> already_mobiles = event.getItemsAlready();
		event.getInviteTplSms();

		// Declared final so the dialog callback below can build the invite text from it after this
		// method has returned.
		final QuanInfo quaninfo = event.getQuanInfo();

		// When there are people to invite, only the invite dialog is shown. onFriendsAdd_1 is not
		// reached in this branch, so no count toast appears and the activity is not closed here.
		if (friends_invite.size() > 0) {
			// 显示用户想要发送短信或微信邀请的类型选择
			final KwwDialog.Alert1Button dialog = KwwDialog.Alert1Button
					.newInstance(
							mContext,
							null,
							getResources().getString(
									R.string.invite_type_choose),
							getResources().getString(R.string.ok),
							new KwwDialog.Alert1Button.Callback() {
								@Override
								public void oncreate(
										KwwDialog.Alert1Button instance) {
								}

								@Override
								public void positive(
										KwwDialog.Alert1Button instance) {
									instance.dismiss();

									String textcontent = AppFunc.getInviteQQWeixinContent(quaninfo);

									KwwShareSDK kss = KwwShareSDK.getInstance();
									kss.showShare(getActivity(),
											textcontent, "http://app.invite.example");
								}
							});

			// The handler is created inside a main-thread event callback, so the dialog is shown
			// on the main thread 500 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			}, 500);
		} else {
			onFriendsAdd_1(friends_new, already_mobiles, friends_invite);
		}
	}

	/**
	 * Attached to the QQ and WeChat platforms by shareToQQ and shareToWeixin. Each outcome shows a
	 * 3-second toast and logs the ShareSDK action code.
	 */
	PlatformActionListener ShareSDKListener = new PlatformActionListener() {
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			CustomToast.showToast(getActivity(),
					"share errCode " + String.valueOf(action), 3000);
			Log.d("share_resullt", "share errCode " + String.valueOf(action));
		}

		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			CustomToast.showToast(getActivity(),
					"share success " + String.valueOf(action), 3000);
			Log.d("share_resullt", "share success " + String.valueOf(action));
		}

		public void onCancel(Platform plat, int action) {
			CustomToast.showToast(getActivity(),
					"share cancel " + String.valueOf(action), 3000);
			Log.d("share_resullt", "cancel " + String.valueOf(action));
		}
	};

	// 添加好友动作
	private void onFriendsAdd_1(ArrayList<FriendInfo> friends_new,
			ArrayList<String> already_mobiles,
			ArrayList<FriendInfo> friends_invite) {
		// 显示toast提示内容，表明添加新用户或者已存在的用户数量
		String toastmsg = "";
		// Picks one of three templates by which lists are non-empty. For example, 3 new friends
		// and 2 existing mobiles select friendadd_result_an with {NEW_COUNT}=3 and
		// {ALREADY_COUNT}=2.
		if (friends_new.size() > 0 && already_mobiles.size() > 0) {
			toastmsg = getResources().getString(R.string.friendadd_result_an);
			toastmsg = toastmsg.replace("{NEW_COUNT}",
					String.valueOf(friends_new.size()));
			toastmsg = toastmsg.replace("{ALREADY_COUNT}",
					String.valueOf(already_mobiles.size()));
		} else if (friends_new.size() > 0) {
			toastmsg = getResources().getString(R.string.friendadd_result_n);
			toastmsg = toastmsg.replace("{NEW_COUNT}",
					String.valueOf(friends_new.size()));
		} else if (already_mobiles.size() > 0) {
			toastmsg = getResources().getString(R.string.friendadd_result_a);
			toastmsg = toastmsg.replace("{ALREADY_COUNT}",
					String.valueOf(already_mobiles.size()));
		}
		// When both lists are empty no template is chosen, toastmsg stays "", and no toast is
		// shown.
		if (!TextUtils.isEmpty(toastmsg)) {
			CustomToast.showToast(getActivity(), toastmsg, 2500);
		}

		// 获取用户是否有添加过好友
		// 如果无，则弹出不同的提示信息
		// 显示 “我知道了” 确认框，确认后关闭页面
		String prompt_first_addfriend = AppFunc.getSPFlag(
				"prompt_first_addfriend", "0");
		// The flag defaults to "0" until the dialog's button stores "1". After that, later results
		// skip the dialog and finish the activity at once. The first time, the activity closes
		// only when the user confirms.
		if (prompt_first_addfriend.equals("0")) {
			String msg = "";
			if (friends_invite.size() > 0) {
				// 有非注册用户进行邀请
				msg = getResources().getString(
						R.string.prompt_first_addfriend_hasinvite);
			} else {
				// 完全没有非注册用户无法进行邀请
				msg = getResources().getString(
						R.string.prompt_first_addfriend_noinvite);
			}

			KwwDialog.Alert1Button dialog = KwwDialog.Alert1Button.newInstance(
					mContext, null, msg,
					getResources().getString(R.string.dialog_i_known),
					new KwwDialog.Alert1Button.Callback() {
						@Override
						public void oncreate(KwwDialog.Alert1Button instance) {
						}

						@Override
						public void positive(KwwDialog.Alert1Button instance) {
							instance.dismiss();
							AppFunc.setSPFlag("prompt_first_addfriend", "1");

							getActivity().finish();
							getActivity().overridePendingTransition(
									R.anim.right_in, R.anim.left_out);
						}
					});
			dialog.show();
		}

		else {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Paired with the unregister in onDestroy. Without registering, neither onEventMainThread
		// handler would receive events.
		EventBus.getDefault().register(this);

		mView = inflater.inflate(R.layout.friendadd_type_fragment, container,
				false);

		// 初始化控件
		box_multi = (LinearLayout) mView.findViewById(R.id.box_multi);
		boox_multi = (LinearLayout) mView.findViewById(R.id.boox_multi);
		// All five rows are made visible before dealwithSeparator runs, so every group holding one
		// of them stays visible.
		box_multi.setVisibility(View.VISIBLE);
		box_multi.setOnClickListener(listener);

		box_group = (LinearLayout) mView.findViewById(R.id.box_group);
		boox_group = (LinearLayout) mView.findViewById(R.id.boox_group);
		box_group.setVisibility(View.VISIBLE);
		box_group.setOnClickListener(listener);

		box_keyword = (LinearLayout) mView.findViewById(R.id.box_keyword);
		boox_keyword = (LinearLayout) mView.findViewById(R.id.boox_keyword);
		box_keyword.setVisibility(View.VISIBLE);
		box_keyword.setOnClickListener(listener);

		box_single = (LinearLayout) mView.findViewById(R.id.box_single);
		boox_single = (LinearLayout) mView.findViewById(R.id.boox_single);
		box_single.setVisibility(View.VISIBLE);
		box_single.setOnClickListener(listener);

		box_weixinqq = (LinearLayout) mView.findViewById(R.id.box_weixinqq);
		boox_weixinqq = (LinearLayout) mView.findViewById(R.id.boox_weixinqq);
		box_weixinqq.setVisibility(View.VISIBLE);
		box_weixinqq.setOnClickListener(listener);

		// 设置组和组之间的分隔线
		dealwithSeparator();

		// Built after setData has normally run, because it captures mQuanInfo at this point.
		mFau = new FriendAddUtility(getActivity(), mQuanInfo);

		// Paired with ShareSDK.stopSDK in onDestroy, and required before shareToQQ and
		// shareToWeixin look up platforms.
		ShareSDK.initSDK(getActivity());

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

		// 清理所有的任务
		mFau.clearTasks();

		ShareSDK.stopSDK(getActivity());
	}

	private void showWeixinQQPrompt() {
		String[] roles = getResources().getStringArray(R.array.invitetext_weixinqq);
		// The user's role is used directly as an index into the invitetext_weixinqq array, so each
		// role value needs a matching array entry.
		String textcontent = roles[Cache.USERINFO.getRole()];
		String mobile = Cache.USERINFO.getMobile();

		// Inserts the user's own mobile number into the invite text in place of the {$MOBILE}
		// placeholder.
		textcontent = textcontent.replace("{$MOBILE}", mobile);

		// 微信、QQ邀请
		new KwwShareSDK(getActivity()).builder()
				.setShareTitle(getActivity().getString(R.string.invent_share_title_text))
				.setShareContent(textcontent)
				.setShareTargetUrl("http://app.example")
				.setShareToWX(true)
				.setShareToQQ(true)
				.gotoShare();
	}

	// 处理各个组内的所有组，并设置组和组之间的分割线状态
	private void dealwithSeparator() {
		// Walks every view tagged "settinggroup" and checks its "settingitem" children. A group
		// becomes GONE only when none of its items is VISIBLE.
		ArrayList<View> groups = Utility.getViewsByTag(
				(ViewGroup) mView, "settinggroup");
		for (View group : groups) {
			// 判断当前组中的元素是否有可见的
			Boolean anyone_visible = false;
			ArrayList<View> items = Utility.getViewsByTag((ViewGroup) group,
					"settingitem");
			for (View item : items) {
				// 判断当前是否有可见的
				if (item.getVisibility() == View.VISIBLE) {
					anyone_visible = true;
					// One visible item is enough to keep the group shown, so the scan stops here.
					break;
				}
			}

			// 如果当前所有的items都不可见，则隐藏整个group
			group.setVisibility((anyone_visible) ? View.VISIBLE : View.GONE);
		}
	}

	//通过QQ分享
	private void shareToQQ(String content) {
		// Sends plain text to QQ. Success, failure or cancel are reported through
		// ShareSDKListener.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(content);

		Platform qq = ShareSDK.getPlatform( QQ.NAME);
		qq.setPlatformActionListener(ShareSDKListener);

		qq.share(sp);
	}
	
	//通过微信分享
	private void shareToWeixin(String content){
		Platform.ShareParams wechat = new Platform.ShareParams();
		// The share type is set to SHARE_TEXT so WeChat receives only the text, with no image or
		// link.
		wechat.setShareType(Platform.SHARE_TEXT);
		wechat.setText(content);
		
		Platform pf = ShareSDK.getPlatform(Wechat.NAME);
		pf.setPlatformActionListener(ShareSDKListener);
		pf.share(wechat);
	}
}
