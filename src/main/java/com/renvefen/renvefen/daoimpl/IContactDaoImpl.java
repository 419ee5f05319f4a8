/*
 * Loads and changes the user's contacts. The friend list fetch and the nickname change go straight
 * to the server through anonymous Request subclasses. The circle ("quan") list and the combined
 * contact list first read local storage on an AsyncTask, and fall back to a remote fetch through
 * QuanUtility or ContactUtility when that read comes back empty or when the caller forces a
 * refresh. Results reach the caller only through IOperateCallBack.onSucc. Server failures and
 * request errors in the direct calls are shown as one-button dialogs and do not call the callback.
 */
package com.renvefen.renvefen.daoimpl;

import android.content.Context;
import android.os.AsyncTask;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IContactDao;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.CntInfo;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.ContactUtility;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IContactDaoImpl implements IContactDao {
	/**
	 * Passed as the last argument of LocalFriend.getList when the contact list is read.
	 */
	protected String m_friends_cdn = "";
	protected String m_sql_cdn = "";
	/**
	 * Passed as the last argument of LocalQuan.getList in both getQuanList and getContactList.
	 */
	protected String m_quan_cdn = "";

	/**
	 * Shared by both cache-reading methods; each task replaces them in onPreExecute before its
	 * doInBackground reads them.
	 */
	private LocalFriend mLocalFriend;
	private LocalQuan mLocalQuan;

	@Override
	public void getFriendList(final Context context, final IOperateCallBack operateCallBack ) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		Request request = new Request(context){
			@Override
			public void onRequestSuccess(JSONObject resp) {
				// Hands the raw response JSON to the caller unparsed.
				operateCallBack.onSucc(resp);
			}

			@Override
			public void onRequestFailure(JSONObject resp) {
				try {
					// Shows the server's "desc" text; if that key is missing, the JSONException is
					// only printed, so no dialog appears and the caller hears nothing.
					KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestError(int error_code) {
				String msg = context.getResources().getString(R.string.msg_request_error);
				// Fills the resource template, e.g. error_code 500 turns each "{ERROR_CODE}" in
				// the message into "500".
				msg = msg.replace("{ERROR_CODE}", String.valueOf(error_code));
				KwwDialog.Alert1Button.newInstance(mContext, msg).show();
			}

		};
		// The waiting dialog is shown before the request is sent, so it is up while the call is in
		// flight.
		request.showWaitingDialog("加载中...", false);
		request.request(pairs, "friend/get_list");
	}

	@Override
	public void getQuanList(final Context context, boolean isForceRefresh, final IOperateCallBack operateCallBack) {
		if(!isForceRefresh) {
			AsyncTask asyncTask = new AsyncTask() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The stores are built on the UI thread before the background step, which
					// depends on them being set.
					mLocalQuan = new LocalQuan(context);
					mLocalFriend = new LocalFriend(context);
				}

				@Override
				protected Object doInBackground(Object[] params) {

					ArrayList<QuanInfo> quans = mLocalQuan.getList(0, 0, null, null, m_quan_cdn);

					return quans;
				}

				@Override
				protected void onPostExecute(Object o) {
					super.onPostExecute(o);

					// An empty cache falls through to a remote fetch with false; a non-empty cache
					// is returned as is, without a server round trip.
					if(((ArrayList) o).size()==0) {
						QuanUtility cu=new QuanUtility(context);
						cu.setQuanListCallBack(new QuanUtility.QuanListCallBack() {
							@Override
							public void onList(ArrayList<QuanInfo> quanList) {
								operateCallBack.onSucc(quanList);
							}
						});
						cu.startGetRemoteQuanList(false);
					} else {
						operateCallBack.onSucc(o);
					}
				}
			};

			asyncTask.execute();
		} else {
			QuanUtility cu=new QuanUtility(context);
			cu.setQuanListCallBack(new QuanUtility.QuanListCallBack() {
				@Override
				public void onList(ArrayList<QuanInfo> quanList) {
					operateCallBack.onSucc(quanList);
				}
			});
			// A forced refresh skips the local read and passes true to the remote fetch.
			cu.startGetRemoteQuanList(true);
		}
	}

	@Override
	public void getContactList(final Context context, boolean isForceRefresh, final IOperateCallBack operateCallBack) {
		if(!isForceRefresh) {
			AsyncTask asyncTask = new AsyncTask() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mLocalQuan = new LocalQuan(context);
					mLocalFriend = new LocalFriend(context);
				}

				@Override
				protected Object doInBackground(Object[] params) {

					ArrayList<CntInfo> cnts = new ArrayList<CntInfo>();

					// Circles are added before friends, so in the combined list every circle entry
					// precedes every friend entry.
					ArrayList<QuanInfo> quans = mLocalQuan.getList(0, 0, null, null, m_quan_cdn);
					for (QuanInfo ifo : quans) {
						cnts.add(CntInfo.getInstanceFromQuan(ifo));
					}

					ArrayList<FriendInfo> friends = mLocalFriend.getList(0, 0, null, null, m_friends_cdn);
					for (FriendInfo ifo : friends) {
						cnts.add(CntInfo.getInstanceFromFriend(ifo));
					}

					return cnts;
				}

				@Override
				protected void onPostExecute(Object o) {
					super.onPostExecute(o);

					// Only when both local stores yield nothing is the remote contact list
					// fetched; only its combined cntList is forwarded.
					if(((ArrayList) o).size()==0) {
						ContactUtility cu=new ContactUtility(context);
						cu.setCntListCallBack(new ContactUtility.CntListCallBack() {
							@Override
							public void onList(ArrayList<CntInfo> cntList, ArrayList<QuanInfo> quanList, ArrayList<FriendInfo> frdList) {
								operateCallBack.onSucc(cntList);
							}
						});
						cu.startGetRemoteCntList(false);
					} else {
						operateCallBack.onSucc(o);
					}
				}
			};

			asyncTask.execute();
		} else {
			// A forced refresh skips the local read entirely and goes straight to the remote
			// fetch.
			ContactUtility cu=new ContactUtility(context);
			cu.setCntListCallBack(new ContactUtility.CntListCallBack() {
				@Override
				public void onList(ArrayList<CntInfo> cntList, ArrayList<QuanInfo> quanList, ArrayList<FriendInfo> frdList) {
					operateCallBack.onSucc(cntList);
				}
			});
			cu.startGetRemoteCntList(false);
		}
	}

	@Override
	public void modifyFriendNickName(final Context context, String friendId, String nickName, final IOperateCallBack operateCallBack) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		pairs.add(new BasicNameValuePair("friend_id", friendId));
		pairs.add(new BasicNameValuePair("nickname", nickName));
		Request request = new Request(context) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				// Success carries no data; the caller only learns that the change was accepted.
				operateCallBack.onSucc(null);
			}

			@Override
			public void onRequestFailure(JSONObject resp) {
				try {
					KwwDialog.Alert1Button.newInstance(mContext, resp.getString("desc")).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestError(int error_code) {
				String msg = context.getResources().getString(R.string.msg_request_error);
				msg = msg.replace("{ERROR_CODE}", String.valueOf(error_code));
				KwwDialog.Alert1Button.newInstance(mContext, msg).show();
			}
		};

		request.showWaitingDialog("修改中...", false);
		request.request(pairs, "friend/modify_nickname");
	}
}
