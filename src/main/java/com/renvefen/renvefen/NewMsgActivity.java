/*
 * Shows the replies returned by the "list_reply" request in a pull-to-refresh list, opens a
 * reply's topic when its row is tapped, reloads the newest page on pull and appends an older page
 * when the footer is tapped. onCreate starts the first load, and its parser builds the adapter;
 * the refresh and load-more paths run that first parser instead while the adapter is still null.
 * Every parse updates the shared max_reply_id and min_reply_id. The first load and each refresh
 * send the max to "save_userdata" and then broadcast. The min becomes before_id for the next older
 * page. Refresh and load-more completions post to myHandler, and image loader callbacks post to
 * mHandler, so that rows are redrawn.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.ImageLoader;
import com.renvefen.renvefen.obj.NewReplyAdapter;
import com.renvefen.renvefen.obj.NewReplyObj;
import com.renvefen.renvefen.obj.RTPullListView;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.NetWork;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. 显示获取到的未读信息部分到列表 2. 点击列表中的信息可以查看话题详情 3. 支持下拉刷新 4. 支持点击底部“更多”，出现loading并拉取下一页
 * 
 */
public class NewMsgActivity extends BaseActivity {

	/**
	 * What-codes for myHandler; its switch acts only on LOAD_MORE_SUCCESS and LOAD_NEW_INFO, and
	 * any other code does nothing.
	 */
	static final private int INTERNET_FAILURE = -1;
	static final private int LOAD_SUCCESS = 1;
	static final private int LOAD_MORE_SUCCESS = 3;
	static final private int NO_MORE_INFO = 4;
	static final private int LOAD_NEW_INFO = 5;
	NewReplyAdapter adapter;
	RTPullListView listview;
	LayoutInflater inflater;
	Button cancelBtn;
	/**
	 * Rows in display order; the adapter is built over this list, and every parse path adds to it
	 * before notifying the adapter.
	 */
	ArrayList<NewReplyObj> msgArrayList = new ArrayList<NewReplyObj>();
	/**
	 * Holds the id string of the last item parsed by any of the three parse methods.
	 */
	String reply_id = null;
	/**
	 * Largest reply id parsed so far over all loads, with 0 meaning none yet; saveData sends it as
	 * last_reply_id.
	 */
	long max_reply_id = 0;
	/**
	 * Smallest reply id parsed so far, with 0 meaning none yet; doGetMore sends it as before_id to
	 * page backwards.
	 */
	long min_reply_id = 0;
	Context mContext;

	/**
	 * Page size string from the "ROLE" extra, replaced by "3" when it parses to zero or less.
	 */
	String reply_count;

	ProgressBar moreProgressBar;

	// 加载更多时的loading
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// LOAD_MORE_SUCCESS hides the footer spinner and redraws; LOAD_NEW_INFO redraws if an
			// adapter exists and ends the pull-to-refresh state.
			switch (msg.what) {
			case LOAD_MORE_SUCCESS:
				moreProgressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case LOAD_NEW_INFO:
				// Still null when no response has parsed yet, for example when the first load
				// threw JSONException.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listview.onRefreshComplete();
				break;
			}
		}
	};

	// 封面图片loader的callback handler
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (adapter != null) {
				if (Constant.DEBUG_STATUS) {
					Log.i("test", "notify");
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_msg_layout);
		mContext = this;
		// Cancel returns RESULT_OK with an empty intent to the caller and closes the screen.
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				NewMsgActivity.this.setResult(RESULT_OK, intent);
				NewMsgActivity.this.finish();
			}
		});

		inflater = this.getLayoutInflater();
		listview = (RTPullListView) findViewById(R.id.send_range_list);
		View view = LayoutInflater.from(this).inflate(R.layout.list_footview,
				null);
		RelativeLayout footerView = (RelativeLayout) view
				.findViewById(R.id.list_footview);
		// The footer spinner is shown on a footer tap and hidden by LOAD_MORE_SUCCESS, or directly
		// in getMore when the first load has to run instead.
		moreProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		listview.addFooterView(footerView);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions run one ahead of msgArrayList indices, so position 1 opens the
				// topic of item 0.
				NewReplyObj mNewReplyObj = msgArrayList.get(arg2 - 1);
				String topic_id = mNewReplyObj.getTopic_id();
				Intent mIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", topic_id);
				mIntent.putExtras(bundle);
				mIntent.setClass(NewMsgActivity.this, TopicActivity.class);
				startActivity(mIntent);
			}
		});
		// 下拉刷新
		listview.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				// pullRefreshList is posted with runOnUiThread, so the request starts on the main
				// thread whatever thread calls onRefresh.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pullRefreshList();
					}
				});
			}
		});

		// 点击底部时加载下一页
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getMore();
					}
				});
			}
		});

		// Integer.parseInt throws NumberFormatException if "ROLE" is missing or not a number; "0"
		// or "-2" become "3", while "7" is kept.
		reply_count = getIntent().getStringExtra("ROLE");
		int count = Integer.parseInt(reply_count);
		if (count <= 0) {
			reply_count = "3";
		}
		// With no network at start nothing is requested, and the list stays empty with a null
		// adapter until a pull or a footer tap.
		if (NetWork.isNetworkConnected(mContext)) {
			doListReply(reply_count);
		}
	}

	/**
	 * Asks for the newest page, with both id bounds 0 and server_lastid 1, and hands the response
	 * to afterListReply; touching outside the waiting dialog does not cancel it.
	 */
	private void doListReply(String reply_count) {
		try {
			final JSONObject svbody = new JSONObject();
			svbody.put("before_id", 0);
			svbody.put("after_id", 0);
			svbody.put("server_lastid", 1);
			svbody.put("reply_id", 0);
			svbody.put("page_size", reply_count);
			Request request = new Request(mContext) {
				@Override
				public void onRequestCancelled() {
				}

				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterListReply(resp);
				}

				@Override
				public void onRequestComplete(String result) {
					super.onRequestComplete(result);
				}
			};
			request.setWaitingCanCanceledTouchOutSide(false);
			request.request("list_reply", svbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses each item into a NewReplyObj, widens the min and max ids, appends it and then
	 * reverses the whole list. For example, ids 12, 15, 9 give max 15, min 9 and the display order
	 * 9, 15, 12. It then builds a new adapter, saves the max id and broadcasts.
	 */
	private void afterListReply(JSONObject resp) {
		try {
			JSONObject svbody = resp.getJSONObject("svbody");
			JSONArray mJSArray = svbody.getJSONArray("items");
			if (null != mJSArray) {
				int vount = mJSArray.length();
				for (int i = 0; i < vount; i++) {
					JSONObject svObj = mJSArray.getJSONObject(i);
					reply_id = svObj.getString("id");
					long tempUid = Long.parseLong(reply_id);
					// A bound of 0 counts as unset, so the first parsed id seeds both max and min.
					if (max_reply_id == 0) {
						max_reply_id = tempUid;
					} else if (max_reply_id < tempUid) {
						max_reply_id = tempUid;
					}
					if (min_reply_id == 0) {
						min_reply_id = tempUid;
					} else if (min_reply_id > tempUid) {
						min_reply_id = tempUid;
					}
					String reply_txt = svObj.getString("text");
					String reply_time = svObj.getString("reply_time");
					JSONObject userObj = svObj.getJSONObject("userinfo");
					String icon = userObj.getString("icon");
					String display_name = userObj.getString("display_name");
					JSONObject topic_Obj = svObj.getJSONObject("topic");
					String topic_id = topic_Obj.getString("id");
					String topic_pic = topic_Obj.getString("pic");
					String topic_pic_big = topic_Obj.getString("pic_big");
					String topic_text = topic_Obj.getString("text");
					NewReplyObj mNewReplyObj = new NewReplyObj();
					mNewReplyObj.setDisplay_name(display_name);
					mNewReplyObj.setIcon(icon);
					mNewReplyObj.setReply_time(reply_time);
					mNewReplyObj.setReply_txt(reply_txt);
					mNewReplyObj.setTopic_id(topic_id);
					mNewReplyObj.setTopic_pic(topic_pic);
					mNewReplyObj.setTopic_pic_big(topic_pic_big);
					mNewReplyObj.setTopic_text(topic_text);
					msgArrayList.add(mNewReplyObj);
				}
				Collections.reverse(msgArrayList);
				
				// The adapter is created only here, after the first successful load. The refresh
				// and load-more paths run this load instead when it has not happened yet.
				adapter = new NewReplyAdapter(msgArrayList, inflater,mContext);
				// Cached images go under the external storage "renvefen/image" directory; each
				// loader callback posts to mHandler to redraw the rows.
				adapter.setImageLoaderCallback(Environment.getExternalStorageDirectory() + "/renvefen/image", 
						new ImageLoader.Callback() {
					@Override
					public void onCallback() {
						mHandler.sendEmptyMessage(0);
					}
				});
				listview.setAdapter(adapter);
				saveData(max_reply_id);
				Intent intent = new Intent();
				// The broadcast carries no extras; only the action says that a newest page was
				// fetched.
				intent.setAction("com.renvefen.renvefen.REPLY_NEWEST_GETED");
				mContext.sendBroadcast(intent);
			}

		} catch (JSONException e) {
			// A missing key stops the rest of the page: items added before the failure stay in
			// msgArrayList, but the adapter is not built and nothing is saved or broadcast.
			showErrorByToast();
		}
	}

	private void pullRefreshList() {
		doPullRefreshList();
	}

	/**
	 * Sends the same body as doListReply. On success it takes the first-load path while no adapter
	 * exists and the prepend path otherwise.
	 */
	private void doPullRefreshList() {
		try {
			final JSONObject svbody = new JSONObject();
			svbody.put("before_id", 0);
			svbody.put("after_id", 0);
			svbody.put("server_lastid", 1);
			svbody.put("reply_id", 0);
			svbody.put("page_size", reply_count);
			Request request = new Request(mContext) {
				@Override
				public void onRequestCancelled() {
				}

				@Override
				public void onRequestSuccess(JSONObject resp) {
					if (adapter == null) {
						afterListReply(resp);
					} else {
						afterPullRefreshList(resp);
					}
				}

				@Override
				public void onRequestComplete(String result) {
					super.onRequestComplete(result);
					// Posts LOAD_NEW_INFO when the request completes, which ends the refresh
					// animation and redraws the list.
					myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				}
			};
			request.setWaitingCanCanceledTouchOutSide(false);
			request.request("list_reply", svbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the page into its own list, reverses it and puts it in front of the rows already
	 * shown. For example, the shown rows [a, b] and the parsed page [x, y] become [y, x, a, b]. It
	 * then saves the max id and broadcasts as the first load does.
	 */
	private void afterPullRefreshList(JSONObject resp) {
		try {
			JSONObject svbody = resp.getJSONObject("svbody");
			JSONArray mJSArray = svbody.getJSONArray("items");
			if (null != mJSArray) {
				ArrayList<NewReplyObj> fresh = new ArrayList<NewReplyObj>();
				int vount = mJSArray.length();
				for (int i = 0; i < vount; i++) {
					JSONObject svObj = mJSArray.getJSONObject(i);
					reply_id = svObj.getString("id");
					long tempUid = Long.parseLong(reply_id);
					if (max_reply_id == 0) {
						max_reply_id = tempUid;
					} else if (max_reply_id < tempUid) {
						max_reply_id = tempUid;
					}
					if (min_reply_id == 0) {
						min_reply_id = tempUid;
					} else if (min_reply_id > tempUid) {
						min_reply_id = tempUid;
					}
					String reply_txt = svObj.getString("text");
					String reply_time = svObj.getString("reply_time");
					JSONObject userObj = svObj.getJSONObject("userinfo");
					String icon = userObj.getString("icon");
					String display_name = userObj.getString("display_name");
					JSONObject topic_Obj = svObj.getJSONObject("topic");
					String topic_id = topic_Obj.getString("id");
					String topic_pic = topic_Obj.getString("pic");
					String topic_pic_big = topic_Obj.getString("pic_big");
					String topic_text = topic_Obj.getString("text");
					NewReplyObj mNewReplyObj = new NewReplyObj();
					mNewReplyObj.setDisplay_name(display_name);
					mNewReplyObj.setIcon(icon);
					mNewReplyObj.setReply_time(reply_time);
					mNewReplyObj.setReply_txt(reply_txt);
					mNewReplyObj.setTopic_id(topic_id);
					mNewReplyObj.setTopic_pic(topic_pic);
					mNewReplyObj.setTopic_pic_big(topic_pic_big);
					mNewReplyObj.setTopic_text(topic_text);
					fresh.add(mNewReplyObj);
				}
				// Only the new page is reversed, as in the first load, and put above the entries
				// already shown.
				Collections.reverse(fresh);
				msgArrayList.addAll(0, fresh);
				adapter.notifyDataSetChanged();
				saveData(max_reply_id);
				Intent intent = new Intent();
				intent.setAction("com.renvefen.renvefen.REPLY_NEWEST_GETED");
				mContext.sendBroadcast(intent);
			}
		} catch (JSONException e) {
			showErrorByToast();
		}
	}

	/**
	 * Sends max id as a string under last_reply_id to "save_userdata"; afterSaveData only checks
	 * the shape of the reply.
	 */
	private void saveData(long maxid) {
		try {
			final JSONObject svbody = new JSONObject();
			svbody.put("last_reply_id", String.valueOf(maxid));
			Request request = new Request(mContext) {
				@Override
				public void onRequestCancelled() {
				}

				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterSaveData(resp);
				}

				@Override
				public void onRequestComplete(String result) {
					super.onRequestComplete(result);
				}
			};
			request.setWaitingCanCanceledTouchOutSide(false);
			request.request("save_userdata", svbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void afterSaveData(JSONObject resp) {
		try {
			// Both values are read only to confirm the keys exist and are discarded; a missing key
			// shows the error toast.
			resp.getString("result");
			resp.getString("desc");
		} catch (JSONException e) {
			showErrorByToast();
		}
	}

	/**
	 * With no network nothing is requested. Without an adapter, a footer tap hides the spinner and
	 * runs the first load rather than paging.
	 */
	private void getMore() {
		if (NetWork.isNetworkConnected(mContext)) {
			if (adapter == null) {
				moreProgressBar.setVisibility(View.GONE);
				doListReply(reply_count);
			} else {
				doGetMore();
			}
		}
	}

	private void doGetMore() {
		try {
			final JSONObject svbody = new JSONObject();
			// Asks for replies older than the smallest id shown, always 10 at a time with
			// server_lastid 0.
			svbody.put("before_id", min_reply_id);
			svbody.put("after_id", 0);
			svbody.put("server_lastid", 0);
			svbody.put("reply_id", 0);
			svbody.put("page_size", 10);
			Request request = new Request(mContext) {
				@Override
				public void onRequestCancelled() {
				}

				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterGetMore(resp);
				}

				@Override
				public void onRequestComplete(String result) {
					super.onRequestComplete(result);
					// Completion hides the footer spinner through LOAD_MORE_SUCCESS and closes the
					// waiting dialog.
					myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
					dismissWaitingDialog();
				}
			};
			request.setWaitingCanCanceledTouchOutSide(false);
			request.request("list_reply", svbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the older page at the end in response order without reversing it, and neither saves
	 * nor broadcasts. Lowering min_reply_id moves the next page back: a min of 9 followed by ids 8
	 * and 5 makes the next before_id 5.
	 */
	private void afterGetMore(JSONObject resp) {
		try {
			JSONObject svbody = resp.getJSONObject("svbody");
			JSONArray mJSArray = svbody.getJSONArray("items");
			if (null != mJSArray) {
				int vount = mJSArray.length();
				for (int i = 0; i < vount; i++) {
					JSONObject svObj = mJSArray.getJSONObject(i);
					reply_id = svObj.getString("id");
					long tempUid = Long.parseLong(reply_id);
					if (max_reply_id == 0) {
						max_reply_id = tempUid;
					} else if (max_reply_id < tempUid) {
						max_reply_id = tempUid;
					}
					if (min_reply_id == 0) {
						min_reply_id = tempUid;
					} else if (min_reply_id > tempUid) {
						min_reply_id = tempUid;
					}
					String reply_txt = svObj.getString("text");
					String reply_time = svObj.getString("reply_time");
					JSONObject userObj = svObj.getJSONObject("userinfo");
					String icon = userObj.getString("icon");
					String display_name = userObj.getString("display_name");
					JSONObject topic_Obj = svObj.getJSONObject("topic");
					String topic_id = topic_Obj.getString("id");
					String topic_pic = topic_Obj.getString("pic");
					String topic_pic_big = topic_Obj.getString("pic_big");
					String topic_text = topic_Obj.getString("text");
					NewReplyObj mNewReplyObj = new NewReplyObj();
					mNewReplyObj.setDisplay_name(display_name);
					mNewReplyObj.setIcon(icon);
					mNewReplyObj.setReply_time(reply_time);
					mNewReplyObj.setReply_txt(reply_txt);
					mNewReplyObj.setTopic_id(topic_id);
					mNewReplyObj.setTopic_pic(topic_pic);
					mNewReplyObj.setTopic_pic_big(topic_pic_big);
					mNewReplyObj.setTopic_text(topic_text);
					msgArrayList.add(mNewReplyObj);
				}
				adapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			showErrorByToast();
		}
	}
}
