/*
 * Hosts the home screen: a swipeable pager with a feed page and a notification page, plus a top
 * bar fragment that switches between them. onCreate registers the screen as the upload queue
 * listener and as a receiver for typed replies, and onDestroy releases both. mAdapter points at
 * the adapter of the current page; onChanged updates it, and each reply broadcast updates it
 * again. A reply travels from the broadcast through sendReply and doSendReplyTask, which posts it,
 * to getNewsFeedItemTask, which fetches the topic again and swaps the refreshed row into the same
 * position. onActivityResult patches rows of that adapter for request codes 100 and 101.
 */
package com.renvefen.renvefen.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.TopbarFragment;
import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.adapter.DynamicAdapter;
import com.renvefen.renvefen.fragment.FeedFragment;
import com.renvefen.renvefen.fragment.NotificationFragment;
import com.renvefen.renvefen.interfaces.KwwPageViewChangedInterface;
import com.renvefen.renvefen.interfaces.UploadQueenCallBack;
import com.renvefen.renvefen.manager.UploadQueenManager;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序首页
 * <p>
 * 主页，默认显示新鲜事界面，可滑动至消息界面
 * <p>
 */
public class KwwActivity extends BaseFragmentActivity implements KwwPageViewChangedInterface,ViewPager.OnPageChangeListener,UploadQueenCallBack {
	/**
	 * These indexes must match the order in which fragments are added to fragList, because the
	 * casts in this class rely on it.
	 */
	public static final int FEED_INDEX=0;
	public static final int NOTIFICATION_INDEX =1;

	private static final String TAG = "KwwActivity";
	private List<Fragment> fragList;
	
	// fragment
	private TopbarFragment mTbFragment;
	
	// ui
	private CustomViewPager mViewPager;
	
	// data
	private SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Within this class it is written only by onChanged, so a swipe alone does not change it.
	 */
	private int mCrrentPosition;
	/**
	 * Null until onChanged runs or a reply broadcast arrives; every method that uses it checks for
	 * null first.
	 */
	private DynamicAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kww);
		// The listener is registered here and detached in onDestroy, so upload results reach this
		// screen only while it exists.
		UploadQueenManager.getInstance().setListener(this);
		IntentFilter intentFilter = new IntentFilter(
				"com.renvefen.renvefen.REPLY_TYPED");
		// The broadcast permission limits delivery to senders that hold
		// Constant.BROADCAST_PERMISSION; onDestroy unregisters the receiver.
		registerReceiver(mReplyBroadcastReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
		/*********** init view ***********/
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		
		/*********** set data ***********/
		fragList = new ArrayList<Fragment>();
		// Restored pager fragments are reused so that fragList refers to the same instances the
		// pager shows after the activity is recreated.
		fragList.add(findPagerFragment(FEED_INDEX, new FeedFragment()));
		fragList.add(findPagerFragment(NOTIFICATION_INDEX, new NotificationFragment()));
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragList);
	
		/*********** set Holder ***********/
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		FragmentManager fragManager = getSupportFragmentManager();
		mTbFragment = new TopbarFragment();
		mTbFragment.setCallBack(this);
		FragmentTransaction fragTransaction = fragManager.beginTransaction();
		// The top bar calls back into onChanged to switch pages.
		fragTransaction.replace(R.id.div_topbar, mTbFragment, "title");
		fragTransaction.commit();
	}
	
	private Fragment findPagerFragment(int position, Fragment fallback) {
		// FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
		// id>:<position>", so this lookup finds the one left in the fragment manager; otherwise
		// the new instance is used.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return restored != null ? restored : fallback;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReplyBroadcastReceiver);
		UploadQueenManager.getInstance().onDetach(this);
	}
	
	/**
	 * Serves pages directly from the fixed fragment list; the count is the list size, which is two
	 * here.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragList;

		public SectionsPagerAdapter(FragmentManager fm,List<Fragment> fragList) {
			super(fm);
			this.fragList = fragList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragList.get(position);
		}

		@Override
		public int getCount() {
			return fragList.size();
		}

	}

	@Override
	public void onChanged(int index) {		
		DebugLog.d(TAG, "index: " + index);
		mViewPager.setCurrentItem(index, true);
		mCrrentPosition = index;
		if (index == FEED_INDEX) {
			FeedFragment feedFragment = (FeedFragment) fragList.get(index);
			mAdapter = feedFragment.mAdapter;
		}else {
			NotificationFragment notificationFragment = (NotificationFragment) fragList.get(index);
			mAdapter = notificationFragment.mAdapter;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the top bar's checked tab in step when the user swipes.
		mTbFragment.setCheckState(index);
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onUploadCallBack(int size,int type) {
		DebugLog.d(TAG, "onUploadCallBack: " + type);
		if (type == FEED_INDEX) {
			mViewPager.setCurrentItem(FEED_INDEX);
			FeedFragment feedFragment = (FeedFragment) fragList.get(FEED_INDEX);
			feedFragment.loadNewestData();
		}else {
			mViewPager.setCurrentItem(NOTIFICATION_INDEX);
			NotificationFragment notificationFragment = (NotificationFragment) fragList.get(NOTIFICATION_INDEX);
			notificationFragment.loadNewestData();
		}

	}

	private BroadcastReceiver mReplyBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.d(TAG, "----------------get reply broadcast---------------");
			// 0 is FEED_INDEX. The adapter is looked up again before each reply because onChanged
			// may never have run.
			if (mCrrentPosition == 0) {
				FeedFragment feedFragment = (FeedFragment) fragList.get(FEED_INDEX);
				mAdapter = feedFragment.mAdapter;
			}else {
				NotificationFragment notificationFragment = (NotificationFragment) fragList.get(NOTIFICATION_INDEX);
				mAdapter = notificationFragment.mAdapter;
			}
			sendReply(intent);
		}

	};
	
	/**
	 * Reads from, reply, topic_id, to_uid and position from the extras; a reply is sent only when
	 * from is null or "main" and the trimmed text is not empty.
	 */
	private void sendReply(Intent intent) {
		Bundle bundle = intent.getExtras();
		DebugLog.d(TAG, "bundle== null---------->" +(bundle == null));
		if (bundle != null) {
			String from = bundle.getString("from");
			String mIssueEditString = bundle.getString("reply");
			mIssueEditString = mIssueEditString.trim();
			String reply_to_msgid = bundle.getString("topic_id");
			reply_to_msgid = reply_to_msgid.trim();
			final String reply_to_msguid = bundle.getString("to_uid").trim();
			final int position = bundle.getInt("position");
			DebugLog.d(TAG, "from--------------->"+from+",contentString:"+mIssueEditString+",topicId:"+reply_to_msgid+",toId:"+reply_to_msguid);

			if (from == null || from.equals("main")) {
				if (mIssueEditString.length() != 0) {
					doSendReplyTask(mIssueEditString, reply_to_msgid,reply_to_msguid,position);
				}		
			}
		}
	}
	
	private void doSendReplyTask(String contentString,String toid,String toId,final int position){
		// With no adapter or no data there is no row to refresh, so the reply is not sent at all.
		if (mAdapter == null || mAdapter.getDatas() == null) return;
		// The bean is captured now if position is in range, so it can be found again by identity
		// after the request.
		final DynamicBean sentBean = position >= 0 && position < mAdapter.getDatas().size() ? mAdapter.getDatas().get(position) : null;
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		params.add(new BasicNameValuePair("topic_id",toid));
		params.add(new BasicNameValuePair("text", contentString));
		params.add(new BasicNameValuePair("to_uid",toId));
		Request request = new Request(this) {
			
			@Override
			public void onRequestSuccess(JSONObject obj) {
				DebugLog.d(TAG, "onRequestSuccess Reply resp: " + obj);
				Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
				// indexOf finds the bean's current index in case the list changed during the
				// request; -1 skips the refresh.
				int index = (sentBean == null || mAdapter == null || mAdapter.getDatas() == null) ? -1 : mAdapter.getDatas().indexOf(sentBean);
				if (index >= 0) getNewsFeedItemTask(sentBean,index);
			}
			
			@Override
			public void onRequestFailure(JSONObject obj) {
				DebugLog.d(TAG, "onRequestFailure Reply resp: " + obj);
				try {
					String dec = obj.getString("desc");
					Toast.makeText(mContext, dec, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The waiting dialog shows a sending message, with false passed as its second argument.
		request.showWaitingDialog("发送消息...",false);
		request.request(params,"topic/reply");
	
	}
	
	/**
	 * Fetches the single topic and replaces bean with the fresh copy at position.
	 */
	private void getNewsFeedItemTask(final DynamicBean bean,final int position){
		if (mAdapter == null || mAdapter.isEmpty()) return;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		params.add(new BasicNameValuePair("topic_id",bean.getTopic_id()));

		Request mDefaultNewsFeedItemRequest = new Request(this) {
			@Override
			public void onRequestSuccess(JSONObject obj) {
				JSONObject sb;
				DebugLog.d(TAG, "Reply resp: " + obj);
				try {
					sb = obj.getJSONObject("svbody");
					DynamicBean tempBean = JSON.parseObject(sb.toString(), DynamicBean.class);
					// Removing and then inserting at the same index keeps the row in place; e.g. a
					// bean at 4 is replaced by the new bean at 4.
					mAdapter.removeItem(bean);
					mAdapter.addItem(position, tempBean);
					System.out.print(obj.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs even when parsing failed, which then leaves the list unchanged.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure(JSONObject obj) {
				
			}
		};

		// Unlike the reply request, this one shows no waiting dialog.
		mDefaultNewsFeedItemRequest.request(params,"message/get_topic_byid");
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results are ignored when there is no adapter or it is empty.
    	if (mAdapter == null || mAdapter.isEmpty()) return;
    	if (data==null) {
			return;
		}
    	// For code 100, a null info means the item was removed and its row is dropped; the
    	// position defaults to 0.
    	if (requestCode == 100) {
        	DebugLog.d(TAG, "requestCode: " + requestCode);
    		DynamicBean info = (DynamicBean)data.getSerializableExtra("info");
    		int position = data.getIntExtra("position", 0);
    		if (info!=null) {
    			mAdapter.setItem(position, info);
			}else{
				mAdapter.removeItem(position);
			}
    		mAdapter.notifyDataSetChanged();
		}else if (requestCode == 101) {
        	DebugLog.d(TAG, "requestCode: " + requestCode);
        	DynamicBean info = (DynamicBean)data.getSerializableExtra("info");
    		int position = data.getIntExtra("position", 0);
    		if (info!=null) {
    			mAdapter.setItem(position, info);
			}
    		mAdapter.notifyDataSetChanged();
		}
	}
	
}
