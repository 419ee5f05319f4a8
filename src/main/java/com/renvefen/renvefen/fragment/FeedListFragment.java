/*
 * Shows a pull-to-refresh list of topics for either one user (a "uid" argument) or a circle (a
 * "quan_id" argument), paging through the server by topic id. Pull-down refresh and load-more both
 * call getRemoteMsgboxList with a cursor taken from the first or the last adapter item. The JSON
 * result is parsed into DynamicBean objects and inserted at the front or appended. A reply
 * broadcast triggers a "topic/reply" request; on success the replied topic is fetched again and
 * swapped into the list. Results from a detail screen or a child-circle chooser edit, remove or
 * reload items.
 */
package com.renvefen.renvefen.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.home.FeedDetailActivity;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.adapter.DynamicAdapter;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate,AdapterView.OnItemClickListener {

	/**
	 * Host activity, set in initView; used for requests, toasts, and registering and unregistering
	 * the reply receiver.
	 */
	private Activity mContext = null;
	private BGARefreshLayout mRefreshLayout;
	private String mUid;
	private String mQuanId;
	private String mFlag;
	/**
	 * When no uid is given, selects the topic_list_byquanpid endpoint instead of
	 * topic_list_byquanid; it is replaced by the child-circle chooser result.
	 */
	private boolean isShowChildDynamic = false;
	
	List<DynamicBean> datas = null;
	public DynamicAdapter mDynamicAdapter;  //动态的集合
	private ListView mDataLv;
	/**
	 * Topic id of the edge item used as the cursor for the latest paging request.
	 */
	private String mCurrentLastId;


	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Refresh uses the first item's topic id as before_id, so the request asks for get_type
		// "new"; an empty list falls back to "0", the same cursor as the first load.
		if(mDynamicAdapter.isEmpty()){
			mCurrentLastId = "0";
		}else{
			DynamicBean info = mDynamicAdapter.getItem(0);
			mCurrentLastId = info.getTopic_id();
		}
		getRemoteMsgboxList(false, "", mCurrentLastId,mQuanId);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// With nothing shown there is no last id to page from, so load-more is ended at once with
		// a toast and true is returned; otherwise the last item's id becomes the after_id for a
		// history page.
		boolean handled = false;
		 if(mDynamicAdapter.isEmpty()){
			mRefreshLayout.endLoadingMore();
			Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
			handled = true;
		 }else{
			DynamicBean info = mDynamicAdapter.getItem(mDynamicAdapter.getCount() - 1);
			mCurrentLastId = info.getTopic_id();
			getRemoteMsgboxList(false,mCurrentLastId,"",mQuanId);
		}
		return handled;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.feed_list_fragment);
		mContext = getActivity();
		//注册广播接收
		IntentFilter intentFilter= new IntentFilter("com.renvefen.renvefen.REPLY_TYPED");
		// Registered with Constant.BROADCAST_PERMISSION, so only senders holding that permission
		// reach it; onDestroy unregisters it, so each initView must be paired with one onDestroy.
		mContext.registerReceiver(mReplyBroadcastReceiver,intentFilter, Constant.BROADCAST_PERMISSION, null);	
		mUid = getArguments().getString("uid");
		mQuanId = getArguments().getString("quan_id");
		isShowChildDynamic  = getArguments().getBoolean("isShowChildDynamic",false);
		mFlag = getArguments().getString("flag");
		mRefreshLayout = getViewById(R.id.rl_listview_refresh);
		mDataLv = getViewById(R.id.listview);
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setIsShowLoadingMoreView(false);
		datas = new ArrayList<DynamicBean>();
		mDynamicAdapter = new DynamicAdapter(mContext,datas,false,mFlag);
		mDataLv.setAdapter(mDynamicAdapter);
		// The first load shows a dialog and passes before_id "0", so it takes the "new" path and
		// goes through insertNewData. With a uid the fourth argument is the uid, but the request
		// then sends mUid and ignores quan_id.
		if(TextUtils.isEmpty(mUid)){
			getRemoteMsgboxList(true,"","0",mQuanId);
		}else{
			getRemoteMsgboxList(true,"","0",mUid);
		}
	}
	
	

	@Override
	protected void setListener() {
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setIsShowLoadingMoreView(false);
		mDataLv.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(mActivity, true);
		mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);
	}

	@Override
	protected void onUserVisible() {
	}
	/* 请求消息盒子数据 */
	private void getRemoteMsgboxList(Boolean isDialog, String after_id,String before_id,String quan_id) {
		
		// after_id表示请求该id之后的消息
		// before_id表示请求该id之前的消息
		// is_newer_data表示是否请求获得更新的数据
		if (Utility.isNetworkAvaliable(mContext)) {
			// Any non-empty before_id, "0" included, makes this a newer-data request. Example:
			// refresh with a first item id of 57 sends topic_id=57 and get_type=new; load-more
			// with a last id of 12 sends topic_id=12 and get_type=history.
			final Boolean is_newer_data = !TextUtils.isEmpty(before_id) ? true : false;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("access_token",Constant.getAuth()));
			if (is_newer_data) {
				pairs.add(new BasicNameValuePair("topic_id",before_id));
				pairs.add(new BasicNameValuePair("get_type","new"));
			} else {
				pairs.add(new BasicNameValuePair("topic_id",after_id));
				pairs.add(new BasicNameValuePair("get_type","history"));
			}
			// A uid takes precedence; quan_id is sent only when no uid was given.
			if(TextUtils.isEmpty(mUid)){
				pairs.add(new BasicNameValuePair("quan_id",quan_id));
			}else{
				pairs.add(new BasicNameValuePair("uid",mUid));
			}
			pairs.add(new BasicNameValuePair("size",String.valueOf(20)));
			Request request = new Request(mContext) {

				@Override
				public void onRequestSuccess(final JSONObject resp) {
					// Ends only the indicator that matches the direction; onRequestComplete ends
					// the same indicator again.
					FeedListFragment.this.afterGetMsgboxListSuccess(resp, is_newer_data);
					if (is_newer_data) {
						mRefreshLayout.endRefreshing();
					} else {
						mRefreshLayout.endLoadingMore();
					}
					
				}

				@Override
				public void onRequestComplete(String result) {
					super.onRequestComplete(result);
					if (is_newer_data) {
						mRefreshLayout.endRefreshing();
					} else {
						mRefreshLayout.endLoadingMore();
					}
				}
			};

			if (isDialog) {
				request.showWaitingDialog();
			}
			// The endpoint is topic_list_byuid when a uid is set, otherwise byquanpid or byquanid
			// depending on isShowChildDynamic.
			if(TextUtils.isEmpty(mUid)){
				if(isShowChildDynamic){
					request.request(pairs, "message/topic_list_byquanpid");
				}else{
					request.request(pairs, "message/topic_list_byquanid");
				}
			}else{
				request.request(pairs, "message/topic_list_byuid");
			}
		} else if (!TextUtils.isEmpty(before_id)) {
			mRefreshLayout.endRefreshing();
		} else {
			mRefreshLayout.endLoadingMore();
		}

	}
	
	private void afterGetMsgboxListSuccess(JSONObject jsonObject,Boolean is_newer_data) {

		try {
			JSONObject svbody = jsonObject.getJSONObject("svbody");
			// A missing or null "list" leaves the adapter unchanged with no message.
			if (!svbody.isNull("list")) {
					JSONArray jsonArray = svbody.getJSONArray("list");
					int count = jsonArray.length();
					if (count > 0) {
						// Newer pages go to insertNewData and history pages go to appendMoreData;
						// where the items land is decided by the adapter's addNewDatas and
						// addMoreDatas.
						datas = JSON.parseArray(jsonArray.toString(), DynamicBean.class);
						if (is_newer_data) {
							insertNewData(datas);
						} else {
							appendMoreData(datas);
						}
					} else {
						// An empty page shows the "no more" toast only for history requests, and
						// only while attached, because getResources needs an attached fragment.
						if ((!is_newer_data && isAdded())) {
							CustomToast.showToast(mContext,getResources().getString(
										R.string.msgbox_more_none), 2500);
						}
					}
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if(isAdded()){
				CustomToast.showToast(mContext,"afterGetMsgboxListSuccess" +
						getResources().getString(R.string.exception_jsonobject),2000);
			}
		}

	}

	/* 增加data数据 */
	private void insertNewData(List<DynamicBean> data) {

		mDynamicAdapter.addNewDatas(data);
		mDynamicAdapter.notifyDataSetChanged();

	}

	/* 增加更多数据 */
	private void appendMoreData(List<DynamicBean> data) {

		mDynamicAdapter.addMoreDatas(data);
		mDynamicAdapter.notifyDataSetChanged();


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DynamicBean info = (DynamicBean) mDataLv.getItemAtPosition(position);
		String topicId = info.getTopic_id();
		// Items with topic id "0" do not open a detail page.
		if(!topicId.equals("0")){
			Intent intent = new Intent(getActivity(),FeedDetailActivity.class);
			intent.putExtra("topic_id",topicId);
			startActivity(intent);
		}
	}
	
	private BroadcastReceiver mReplyBroadcastReceiver= new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			sendReply(intent);
		}
	};
	
	/* 发送回复并更新界面 */
	private void sendReply(Intent pintent) {
		Bundle bundle = pintent.getExtras();
		DebugLog.d(TAG,"bundle== null---------->" + (bundle == null));
		if(bundle != null){
			String from = bundle.getString("from");
			String contentString = bundle.getString("reply").trim();
			String topicId = bundle.getString("topic_id").trim();
			String toId = bundle.getString("to_uid").trim();
			int position = bundle.getInt("position");
			DebugLog.d(TAG,"from--------------->" + from +",contentString:" + 
							contentString + ",topicId:" + topicId
							+ ",toId:" + toId);
			
			// A reply is sent only when "from" is absent or is neither "main" nor "detail", and
			// the trimmed text is non-empty; a missing "position" reads as 0.
			if ((from == null || (!from.equals("main") && !from.equals("detail")))
					&& contentString.length() != 0) {

				doSendReplyTask(contentString, topicId, toId,position);
			}
		}

	}
	
	private void doSendReplyTask(String text, String reply_to_msgid,String toId,final int position) {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		pairs.add(new BasicNameValuePair("topic_id", reply_to_msgid));
		pairs.add(new BasicNameValuePair("text", text));
		pairs.add(new BasicNameValuePair("to_uid", toId));
		// The bean is captured when the reply is sent; an out-of-range position gives null, so no
		// refresh follows.
		final DynamicBean sentBean = position >= 0 && position < mDynamicAdapter.getDatas().size() ? mDynamicAdapter.getDatas().get(position) : null;

		Request request = new Request(mContext) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				DebugLog.d(TAG,"Reply resp: " + resp);
				Toast.makeText(mContext, "发送成功",
						Toast.LENGTH_SHORT).show();
				// Looking the bean up again, instead of reusing position, keeps the refresh on the
				// same item if the list shifted in flight; for example, after 3 newer items are
				// inserted, a bean at 2 is found at 5.
				int index = sentBean == null ? -1 : mDynamicAdapter.getDatas().indexOf(sentBean);
				if (index >= 0) getNewsFeedItemTask(sentBean,index);
			}

			@Override
			public void onRequestFailure(JSONObject resp) {
				DebugLog.d(TAG,"Reply resp: " + resp);
				// On failure, the server's "desc" is shown only when it is non-empty.
				String desc = resp.optString("desc");
				if(!TextUtils.isEmpty(desc)){
					Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
				}
			}
		};

		request.showWaitingDialog("发送消息...", false);
		request.request(pairs, "topic/reply");
	}
	
	/**
	 * Fetches one topic by id and swaps the fresh copy in by removing the old bean and inserting
	 * at position, which keeps the list order; the list is redrawn even when parsing fails.
	 */
	private void getNewsFeedItemTask(final DynamicBean bean,final int position) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		pairs.add(new BasicNameValuePair("topic_id", bean.getTopic_id()));
		Request request = new Request(mContext) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				DebugLog.d(TAG, "Reply resp: " + resp);
				try {
					JSONObject svbody = resp.getJSONObject("svbody");
					DynamicBean tempBean = JSON.parseObject(svbody.toString(),DynamicBean.class);
					mDynamicAdapter.removeItem(bean);
					mDynamicAdapter.addItem(position,tempBean);
					System.out.print(resp.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mDynamicAdapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure(JSONObject resp) {
			}
		};
		request.request(pairs, "message/get_topic_byid");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 100, a non-null "info" replaces the item at "position" (default 0), and
		// a null one removes that item.
		if(requestCode == 100){
				DebugLog.d(TAG, "requestCode: "+requestCode);
				DynamicBean info = (DynamicBean) data.getSerializableExtra("info");
				int position = data.getIntExtra("position",0);
				if(info != null){
					mDynamicAdapter.setItem(position,info);
				}else{
					mDynamicAdapter.removeItem(position);	
				}
				mDynamicAdapter.notifyDataSetChanged();
		}else if(requestCode == FeedListActivity.CHOOSE_CHILD_CLASS && resultCode == Activity.RESULT_OK){
				mQuanId = data.getStringExtra("quanId");
				isShowChildDynamic  = data.getBooleanExtra("isShowAll",true);
				mDynamicAdapter.clear();
				getRemoteMsgboxList(true,"","0",mQuanId);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		mContext.unregisterReceiver(mReplyBroadcastReceiver);
	}
	
}
