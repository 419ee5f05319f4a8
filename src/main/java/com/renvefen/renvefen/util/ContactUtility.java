/*
 * Fetches the friend and circle lists from the server and turns each entry into FriendInfo or
 * QuanInfo objects plus a combined list of CntInfo. It then replaces the local circle and friend
 * tables with them. startGetRemoteCntList sends the request, and on success afterGetCntListSuccess
 * parses the reply and refills circles first, posting OnLocalDataWrited. After that it refills
 * friends, clears the friend update flag and finally passes all three lists to the optional
 * CntListCallBack.
 */
package com.renvefen.renvefen.util;

import android.content.Context;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.event.OnLocalDataWrited;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.obj.CntInfo;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人工具类
 */
public class ContactUtility {

	private Context mContext;

	public ContactUtility(Context context) {
		mContext = context;
	}

	private CntListCallBack mCntListCallBack;

	public void setCntListCallBack(CntListCallBack cntListCallBack) {
		mCntListCallBack = cntListCallBack;
	}

	/**
	 * 从服务器获取好友和圈子列表
	 * @param showdialog 是否显示等待对话框
	 */
	public void startGetRemoteCntList(Boolean showdialog) {
		// Only the success path is handled here: the anonymous Request routes the JSON reply to
		// afterGetCntListSuccess.
		Request request = new Request(mContext) {
			@Override
			public void onRequestSuccess(JSONObject result) {
				afterGetCntListSuccess(result);
			}
		};

		if (showdialog)
			request.showWaitingDialog(R.string.progress_syncing_cntlist,
					Boolean.valueOf(false));

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The request is authorised with the current token from Constant.getAuth().
		params.add(new BasicNameValuePair("access_token", Constant.getAuth()));

		request.request(params, "a/list_friend_quan");
	}

	/**
	 * 从服务器返回值中获取好友和圈子,直接写入本地数据库
	 */
	private void afterGetCntListSuccess(JSONObject jsonObject) {
		// A missing svbody, friend_items or quan_items throws JSONException before any table is
		// touched, so local data stays as it was and the callback is not called.
		try {
			// 解析服务器返回内容
			JSONObject svbody = jsonObject.getJSONObject("svbody");

			// 好友返回结果
			JSONArray jsonFriends = svbody.getJSONArray("friend_items");

			// 圈子返回结果
			JSONArray jsonQuans = svbody.getJSONArray("quan_items");

			ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();

			ArrayList<QuanInfo> quans = new ArrayList<QuanInfo>();

			ArrayList<CntInfo> cnts = new ArrayList<CntInfo>();

			JSONObject msgObject;

			CntInfo cnt;

			QuanInfo quan;

			FriendInfo friend;

			int count = jsonQuans.length();

			// The local circle and friend tables are refilled from the server's lists, empty ones too.
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					msgObject = (JSONObject) jsonQuans.opt(i);
					quan = new QuanInfo();
					quan.setDataByJSONObect(msgObject);
					quans.add(quan);

					cnt = CntInfo.getInstanceFromQuan(quan);
					cnts.add(cnt);
				}
			}
			// Circles are refilled and the event is posted before the friend table is refilled, so
			// listeners reacting to OnLocalDataWrited may still see the old friends.
			refillLocalQuans(quans);

			count = jsonFriends.length();
			
			if (count > 0) {
				new LocalQuanMember(mContext);
				for (int i = 0; i < count; i++) {
					msgObject = (JSONObject) jsonFriends.opt(i);
					friend = new FriendInfo();
					friend.setDataByJSONObect(msgObject);
					
					friends.add(friend);

					cnt = CntInfo.getInstanceFromFriend(friend);
					cnts.add(cnt);
				}
			}
			refillLocalFriends(friends);
			// 好友表更新完成
			AppFunc.setNeedUpdateFlag(false, "friend_update",
					mContext);

			// cnts holds circles first and then friends, each in server order; nothing is
			// delivered when no callback is set.
			if (mCntListCallBack != null)
				mCntListCallBack.onList(cnts, quans, friends);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新本地好友表
	 */
	private void refillLocalFriends(ArrayList<FriendInfo> friends) {
		LocalFriend lf = new LocalFriend(mContext);
		// 删除本地好友表全部数据
		lf.deleteAll();
		// 插入服务器最新数据
		lf.batchAdd(friends);
	}

	/**
	 * 刷新本地圈子表
	 */
	private void refillLocalQuans(ArrayList<QuanInfo> quans) {
		LocalQuan lq = new LocalQuan(mContext);

		// 删除本地圈子表全部数据
		lq.deleteAll();

		// 插入服务器最新数据
		lq.batchAdd(quans);

		EventBus.getDefault().post(new OnLocalDataWrited());
	}

	/**
	 * Receives the merged contact list and the separate circle and friend lists, after both local
	 * tables have been refilled.
	 */
	public interface CntListCallBack {
		void onList(ArrayList<CntInfo> cnts, ArrayList<QuanInfo> quans,
				ArrayList<FriendInfo> friends);
	}
}
