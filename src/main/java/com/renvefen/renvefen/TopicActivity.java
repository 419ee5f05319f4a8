/*
 * Shows one topic message with its pictures, favourite count and replies, and lets the user post a
 * reply to it. onCreate wires the views to one shared click listener, and onResume calls
 * refreshTopic while the global Constant.willRefresh flag is set. refreshTopic sends a
 * "list_message" request, afterListMessage parses the response into MessageInfo objects, and
 * showMessage renders the first one. A reply goes from sendReply through doSendReplyTask to
 * afterSendReplySuccess, which stores it in the local database, appends it to the shown list and
 * scrolls down. Screens opened from the header clear willRefresh so that coming back does not
 * reload, and EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.renvefen.renvefen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.DBAdatper;
import com.renvefen.renvefen.adapter.TopicImageAdapter;
import com.renvefen.renvefen.event.LocalFavCountUpdateEvent;
import com.renvefen.renvefen.obj.InnerListView;
import com.renvefen.renvefen.obj.LazyImageLoader;
import com.renvefen.renvefen.obj.MessageInfo;
import com.renvefen.renvefen.obj.MsgInfoAdapter;
import com.renvefen.renvefen.obj.ReplyInfo;
import com.renvefen.renvefen.obj.ReplyUserInfo;
import com.renvefen.renvefen.obj.WebPortal;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.KwwBiaoqingGrid;
import com.renvefen.renvefen.widget.KwwExpressionEditText;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in two phases: view references in onCreate, then topic data (mDetail, msg_id,
 * mobileString, revertible, replyInfoList) in showMessage. Click handlers that read the topic data
 * therefore depend on a list_message response having been rendered.
 */
public class TopicActivity extends BaseActivity {
	/**
	 * Holds the items parsed from the last list_message response. afterListMessage clears and
	 * refills it, and showMessage renders only its first element.
	 */
	ArrayList<MessageInfo> msgArrayList = new ArrayList<MessageInfo>();
	/**
	 * Stays null until showMessage finds at least one reply. afterSendReplySuccess uses the null
	 * check to choose between a full re-render and a plain adapter refresh.
	 */
	MsgInfoAdapter mMsgInfoAdapter = null;
	Context mContext;
	/**
	 * Both are set in showMessage from the author's icon fields and passed to the big-image viewer
	 * when the head icon is tapped.
	 */
	String headUrl, headBigUrl;
	ImageView headIV, contentIV;
	TextView nameTextView, contentTextView, replyTimeTextView;
	ImageButton refreshBtn;
	private ViewPager viewpager;
	private ArrayList<ImageView> pagedots;
	LazyImageLoader imageLoader;
	ScrollView mScrollView;
	/**
	 * topic_id comes from the intent extra "id" and drives the list and reply requests and the
	 * favourite event match. msg_id is the id field of the rendered item and is used for
	 * favourites, the send range screen and the image viewer.
	 */
	String topic_id, pic_url, pic_small,msg_id;
	private LinearLayout layout_container;
	Button preBtn, replyBtn;
	private String mFrom;
	private Button btn_complete;
	private ImageButton btn_biaoqing;
	private KwwExpressionEditText et_reply;
	ProgressDialog cProgressDialog;
	RelativeLayout mRelativeLayout,content_rela;
	InnerListView replyListView;
	GridView gridview;
	TextView sendRangeTV;
	/**
	 * Server flag copied in showMessage; only the value "1" shows the reply input area.
	 */
	String revertible;
	String mobileString;
	private int[] expressionImages;
	private String[] expressionImageNames;
	private ArrayList<GridView> grids;
	private RelativeLayout favoBox;
	private TextView favoTv;

	/* ---------图片点选 ---------- */
	class kanItemListener implements AdapterView.OnItemClickListener {
		private int pos;

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			final String pics = mDetail.getPics();
			final String pics_big = mDetail.getPics_big();
			final String pics_ori = mDetail.getPics_ori();
			final String pics_type = mDetail.getPics_isvideo();

			String[] picBigAry = pics_big.split(",");
			String[] picAry = pics.split(",");
			String[] picOriAry = pics_ori.split(",");
			String[] picIsVideoAry = pics_type.split(",");

			String bigurl = picBigAry[position];                        
			AppFunc.showBigImage(mContext, position, picAry, picBigAry, picOriAry,
					picIsVideoAry, "topicimage_big", false, null, true,
					msg_id, true);
		}
	}
	/**
	 * The message currently on screen, replaced on every showMessage call. The grid click listener
	 * reads its picture lists.
	 */
	MessageInfo mDetail;
	private final int REPLY_CODE = 2;
	private BroadcastReceiver br_reply_geted;
	private KwwBiaoqingGrid biaoqing_layout;

	/** Called when the activity is first created. */
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		mContext = this;
		// Registration makes onEventMainThread receive LocalFavCountUpdateEvent. onDestroy removes
		// it again.
		EventBus.getDefault().register(this);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);

		content_rela = (RelativeLayout) findViewById(R.id.all_detail_rela);
		// Kept hidden so a half-filled layout is never shown before the first response.
		// showMessage makes it visible as its last step.
		content_rela.setVisibility(View.GONE);
		preBtn = (Button) findViewById(R.id.detail_btn_pre);
		replyBtn = (Button) findViewById(R.id.detail_msg_reply_btn);
		refreshBtn = (ImageButton) findViewById(R.id.btn_refresh);
		favoBox = (RelativeLayout) findViewById(R.id.rl_favorite);
		favoTv = (TextView) findViewById(R.id.favo_text);
		// Shown later only by showMessage when the favourite count is above zero, or by a
		// LocalFavCountUpdateEvent for this topic.
		favoBox.setVisibility(RelativeLayout.GONE);
		favoBox.setOnClickListener(listener);
		headIV = (ImageView) findViewById(R.id.detail_head_icon);
		contentIV = (ImageView) findViewById(R.id.detail_content_img);
		gridview = (GridView) findViewById(R.id.content_grid);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.detail_add_contents);
		preBtn.setOnClickListener(listener);
		replyBtn.setOnClickListener(listener);
		headIV.setOnClickListener(listener);
		contentIV.setOnClickListener(listener);
		refreshBtn.setOnClickListener(listener);

		nameTextView = (TextView) findViewById(R.id.detail_user_id);
		contentTextView = (TextView) findViewById(R.id.detail_msg_text);
		contentTextView.setLongClickable(true);
		// A long press copies the full message text to the clipboard. The toast shows the text
		// after ExpressionUtil converts expressions, shortened by Utility.subString2 with a limit
		// of 100.
		contentTextView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				String msgstr = ((TextView) arg0).getText().toString();
				Utility.putTextToClipboard(msgstr, mContext);
				String msgstr_toast = Utility.subString2(ExpressionUtil.getPlatExpressionString(mContext, msgstr),100);
				Toast.makeText(mContext, 
						mContext.getResources().getString(R.string.following_copied) + msgstr_toast
						, Toast.LENGTH_SHORT)
						.show();
				return true;
			}
		});
		replyTimeTextView = (TextView) findViewById(R.id.detail_msg_time);
		replyListView = (InnerListView) findViewById(R.id.detail_reply_list);
		sendRangeTV = (TextView)findViewById(R.id.msg_send_range);
		sendRangeTV.setOnClickListener(listener);
		nameTextView.setOnClickListener(listener);
		imageLoader = new LazyImageLoader(mContext);
		topic_id = getIntent().getStringExtra("id");
		// Setting the shared flag here makes the onResume that follows creation load the topic.
		Constant.setWillRefresh(true);
		cProgressDialog = new ProgressDialog(this);
		cProgressDialog.setMessage(getResources().getString(R.string.waiting));
		layout_container = (LinearLayout) findViewById(R.id.reply_layout);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(listener);
		et_reply = (KwwExpressionEditText) findViewById(R.id.et_reply);
		et_reply.setOnClickListener(listener);

		btn_biaoqing = (ImageButton) findViewById(R.id.btn_biaoqing);
		btn_biaoqing.setOnClickListener(listener);

		biaoqing_layout = (KwwBiaoqingGrid) findViewById(R.id.biaoqing_layout);
		// The expression grid is handed the reply field before it is first hidden, and
		// showBiaoqing later only toggles its visibility.
		biaoqing_layout.initializeMustBeDone(et_reply);
		biaoqing_layout.setVisibility(View.GONE);
		br_reply_geted = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

			}
		};
		IntentFilter intentFilter = new IntentFilter(
				"com.renvefen.renvefen.REPLY_NEWEST_GETED");
		// The receiver is registered with Constant.BROADCAST_PERMISSION, so only senders holding
		// that permission can deliver the action. onDestroy unregisters it.
		registerReceiver(br_reply_geted, intentFilter, Constant.BROADCAST_PERMISSION, null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// willRefresh is a global flag. It is cleared before opening the big-image viewer or the
		// friend profile, so returning from them skips the reload. It is set again at creation and
		// after a sent reply.
		if (Constant.willRefresh) {
			refreshTopic();
		}

	}

	private void showWait() {
		cProgressDialog.show();
	}

	private void disMissWait() {
		cProgressDialog.dismiss();
	}

	/**
	 * Builds the list_message body for this topic. Every time and id bound is 0, so only topic_id
	 * narrows the query, and the nested "reply" object holds the reply paging. A JSONException
	 * while building the body is only printed and no request is sent.
	 */
	private void refreshTopic() {
		try {

			JSONObject reply = new JSONObject();
			reply.put("after_time", 0);
			reply.put("page_size", 0);
			reply.put("page_index", 1); // get all reply

			JSONObject svbody = new JSONObject();
			svbody.put("reply", reply);

			svbody.put("before_time", 0);
			svbody.put("after_time", 0);
			svbody.put("before_id", 0);
			svbody.put("after_id", 0);
			svbody.put("topic_id", topic_id);
			svbody.put("page_size", 0);
			svbody.put("page_index", 1);
			svbody.put("earliest_reply", 0);

			// On success the response goes to afterListMessage. Cancellation does nothing, so the
			// screen keeps whatever it last showed.
			Request request = new Request(mContext) {

				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterListMessage(resp);
				}

				@Override
				public void onRequestComplete(final String result) {
					super.onRequestComplete(result);
				}

				@Override
				public void onRequestCancelled() {

				}
			};
			request.setWaitingCanCanceledTouchOutSide(false); 
			request.request("list_message", svbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens SendRangeActivity. The value passed under the key "topic_id" is msg_id from the server
	 * response, not the intent's topic_id.
	 */
	public void showSendRange() {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("topic_id", msg_id);
		mIntent.putExtras(bundle);
		mIntent.setClass(this, SendRangeActivity.class);		
		startActivity(mIntent);
	}

	/**
	 * One listener is shared by every clickable view and dispatches on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_favorite:
				showFavoriteStatisticByTopic(msg_id);
				break;
			// The top back button ends the screen with RESULT_OK and an empty intent, the same as
			// the hardware back key in onKeyDown.
			case R.id.detail_btn_pre:
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_refresh:
				refreshTopic();
				break;
			case R.id.detail_head_icon:// 点击头像查看大图
				// 下级页面返回时不刷新
				Constant.setWillRefresh(false);
				AppFunc.showBigImage(mContext, 0, new String[] { headUrl },
						new String[] { headBigUrl }, null, null, "headicon",
						false, null, true, msg_id, true);
				break;

			case R.id.detail_user_id:
				 
				Constant.setWillRefresh(false); // 返回时不刷新
				Intent mIntent3 = new Intent(TopicActivity.this,
						FriendInfo2Activity.class);
				Bundle mBundle3 = new Bundle();
				mBundle3.putString("mobile", mobileString);
				mIntent3.putExtras(mBundle3);
				mContext.startActivity(mIntent3);

				break;

			case R.id.detail_content_img:// 点击大图
				Constant.setWillRefresh(false);
				AppFunc.showBigImage(mContext, 0, new String[] { pic_small },
						new String[] { pic_url }, null, null,
						"topicimage_big", false, null, true, msg_id, true);
				break;
			case R.id.msg_send_range:
				 
				showSendRange();				
				break;
			// Toggles between the expression grid and the keyboard: the grid opens when it is
			// hidden, and when it is open it is closed and the soft keyboard is requested for
			// et_reply.
			case R.id.btn_biaoqing:
				if (biaoqing_layout.getVisibility() != View.VISIBLE) {
					showBiaoqing(true);
				} else {
					showBiaoqing(false);
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(et_reply,
							InputMethodManager.SHOW_IMPLICIT);
				}
				break;

			// Tapping the reply field closes the expression grid so it does not sit beside the
			// keyboard.
			case R.id.et_reply:
				showBiaoqing(false);
				break;

			case R.id.btn_complete:
				sendReply();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Parses the response into msgArrayList and then renders it. The org.json getString and
	 * getJSONObject calls throw when a key is missing, so one missing required field aborts the
	 * whole parse. In that case msgArrayList has already been cleared, showMessage is never
	 * called, and the exception is only printed.
	 */
	private void afterListMessage(JSONObject resp) {

		if (!msgArrayList.isEmpty()) {
			msgArrayList.clear();
		}

		try {
			JSONObject svbody = resp.getJSONObject("svbody");
			if (svbody != null) {
				// "svbody" and its "items" array are both required, and each element of items is
				// cast to JSONObject.
				JSONArray jsonArray = svbody.getJSONArray("items");
				int itemCount = jsonArray.length();

				for (int i = 0; i < itemCount; i++) {
					JSONObject msgObject = (JSONObject) jsonArray.opt(i);
					MessageInfo mMessage = new MessageInfo();

					// These reads throw on an absent key, so every item must carry all ten fields
					// even though the MessageInfo is filled from the whole object by
					// setDataByJSONObect.
					String id = msgObject.getString("id");
					String pic = msgObject.getString("pic");
					String pic_big = msgObject.getString("pic_big");
					String pics = msgObject.getString("pics");
					String pics_big = msgObject.getString("pics_big");
					String pics_ori = msgObject.getString("pics_ori");
					String pics_isvideo = msgObject.getString("pics_isvideo");
					String revertible = msgObject.getString("revertible");
					String text = msgObject.getString("text");
					String topic_time = msgObject.getString("topic_time");

					mMessage.setDataByJSONObect(msgObject);

					// 获取到userinfo节点下内容
					JSONObject userObject = msgObject.getJSONObject("userinfo");

					if (userObject != null) {
						String user_display_name = userObject
								.getString("display_name");
						mMessage.setUser_display_name(user_display_name);
						String user_role = userObject.getString("role");
						mMessage.setUser_role(user_role);

						String icon_big = userObject.getString("icon_big");
						mMessage.setIcon_big(icon_big);
						String user_id = userObject.getString("id");
						mMessage.setUser_id(user_id);
						String icon = userObject.getString("icon");
						mMessage.setUser_icon(icon);
						String user_mobile = userObject.getString("mobile");
						mMessage.setUser_mobile(user_mobile);

					}

					// 获取到"reply_list"节点下内容
					if (msgObject.has("reply_list")) {

						JSONArray replyArray = msgObject
								.getJSONArray("reply_list");
						if (replyArray != null) {
							int replyCount = replyArray.length();
							ArrayList<ReplyInfo> mReplyList = new ArrayList<ReplyInfo>();

							for (int j = 0; j < replyCount; j++) {
								JSONObject replyObject = (JSONObject) replyArray
										.opt(j);
								ReplyInfo mReplyInfo = new ReplyInfo();

								// 获取回复数据信息
								if (replyObject.has("id")) {
									String r_id = replyObject.getString("id");
									mReplyInfo.setReplyId(r_id);
								}
								if (replyObject.has("pic")) {
									String r_pic = replyObject.getString("pic");
									mReplyInfo.setReplyPic(r_pic);
								}
								if (replyObject.has("text")) {
									String r_text = replyObject
											.getString("text");
									mReplyInfo.setReplyText(r_text);
								}
								if (replyObject.has("reply_time")) {
									String r_reply_time = replyObject
											.getString("reply_time");
									mReplyInfo.setReplyTime(r_reply_time);
								}

								// 获取到replyObject中userinfo节点内容
								JSONObject replyUserInfoObject = replyObject
										.getJSONObject("userinfo");
								// 设置userinfo数据信息
								ReplyUserInfo mReplyUserInfo = new ReplyUserInfo();

								String r_display_name = replyUserInfoObject
										.getString("display_name");
								mReplyUserInfo
										.setReplyUserDisplayName(r_display_name);
								String r_icon = replyUserInfoObject
										.getString("icon");
								mReplyUserInfo.setReplyUserIcon(r_icon);
								String r_icon_big = replyUserInfoObject
										.getString("icon_big");
								mReplyUserInfo.setReplyUserIconBig(r_icon_big);
								String r_uid = replyUserInfoObject
										.getString("id");
								mReplyUserInfo.setReplyUserId(r_uid);
								String r_mobile = replyUserInfoObject
										.getString("mobile");
								mReplyUserInfo.setReplyUserMobile(r_mobile);
								String r_urole = replyUserInfoObject
										.getString("role");
								mReplyUserInfo.setReplyUserRole(r_urole);

								mReplyInfo.setmReplyUserInfo(mReplyUserInfo);

								mReplyList.add(mReplyInfo);

							}

							// The parsed replies are shown in reverse server order: if the server
							// sends A, B, C, the adapter receives C, B, A.
							Collections.reverse(mReplyList);
							mMessage.setReplyInfoList(mReplyList);
						}
					}
					msgArrayList.add(mMessage);
				}// for
				showMessage(msgArrayList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the default title text for the single-argument form.
	 */
	@Override
	public void showDialog(String message) {
		showDialog(message, "提示");
	}

	/**
	 * The dialog is shown first and its window content is then replaced with the custom layout,
	 * which is why the views are looked up through the window.
	 */
	void showDialog(String message, String title) {
		final AlertDialog myDialog = new AlertDialog.Builder(TopicActivity.this)
				.create();
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.dialog_alert);
		TextView alerttext = (TextView) window.findViewById(R.id.dialog_text);
		alerttext.setText(message);
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		// Returning false leaves the touch unconsumed, so the click listener below still receives
		// the tap.
		cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
	}

	/**
	 * Renders the first parsed message and stores the state that the click handlers and reply flow
	 * read. It is called from afterListMessage and, for a topic's first reply, from
	 * afterSendReplySuccess.
	 */
	public void showMessage(ArrayList<MessageInfo> msgArrayList2) {
		MessageInfo messageInfo = msgArrayList2.get(0);
		mDetail = messageInfo;
		msg_id = messageInfo.getId();
		 
		 
		replyInfoList = messageInfo.getReplyInfoList();
		mobileString = messageInfo.getUser_mobile();
		revertible = messageInfo.getRevertible();

		// Only the exact string "1" shows the reply box; any other value hides it.
		if (revertible.equals("1")) {
			layout_container.setVisibility(LinearLayout.VISIBLE);
		} else {
			layout_container.setVisibility(LinearLayout.GONE);
		}

		if (messageInfo != null) {

			String nameString = messageInfo.getUser_display_name();
			// When the server sends the literal display name "我", the name cached for the
			// logged-in user is shown instead.
			if (nameString.equals("我")) {
				nameTextView.setText(Cache.USERINFO.getName());
			} else {
				nameTextView.setText(nameString);
			}
			contentTextView.setText(messageInfo.getRichText(mContext));
			//favo info 
			int fav_count = messageInfo.getCountOFavPics() + 
					messageInfo.getCountOFavQuanPics();
			if(0 < fav_count) {
				favoBox.setVisibility(RelativeLayout.VISIBLE);
				// The "{X}" placeholder in the resource string is replaced with the number, for
				// example a count of 3 gives the string with 3 in its place.
				favoTv.setText(
						getResources().getString(R.string.favcount_text)
						.replace("{X}", String.valueOf(fav_count)));
			}
			String timeString = messageInfo.getTopic_time();

			if (timeString != null) {
				String realTime = transDate(timeString);
				replyTimeTextView.setText(realTime);

			}

			String pic_url = messageInfo.getPic();
			this.pic_small = pic_url;
			String pics = messageInfo.getPics();
			String pics_big = messageInfo.getPics_big();
			String pics_ori = messageInfo.getPics_ori();
			String pics_type = messageInfo.getPics_isvideo();
			String[] picAry;
			// Chooses the grid shape from the picture count: 3 or more than 4 pictures use 3
			// columns, 2 or 4 use 2 columns, and 1 uses a single cell sized from the file name.
			if (!TextUtils.isEmpty(pics)) {
				picAry = pics.split(",");
				String[] picBigAry = pics_big.split(",");
				String[] picOriAry = pics_ori.split(",");
				String[] picTypeAry = pics_type.split(",");

				gridview.setVisibility(View.VISIBLE);
				contentIV.setVisibility(View.GONE);

				String filename = "";

				int tmpCol = 1, tmpRow = 1;
				int gridheight = 0, gridwidth = 0;

				int bq_wh = Utility.getPix(83);
				// Rows are the count divided by the column count, rounded up. For example 5
				// pictures give 5/3 = 1 with remainder 2, so 2 rows, a height of 2*bq_wh and a
				// width of 3*bq_wh.
				if (picAry.length > 4 || picAry.length == 3) {
					tmpCol = 3;
					tmpRow = picAry.length / 3;
					if (picAry.length % 3 > 0) {
						tmpRow++;
					}
					gridheight = tmpRow * bq_wh;
					gridview.setNumColumns(3);
					gridwidth = tmpCol * bq_wh;
					gridview.setColumnWidth(bq_wh);
				} else if (picAry.length == 2 || picAry.length == 4) {
					tmpCol = 2;
					tmpRow = picAry.length / 2;
					if (picAry.length % 2 > 0) {
						tmpRow++;
					}
					gridheight = tmpRow * bq_wh;
					gridview.setNumColumns(2);
					gridwidth = tmpCol * bq_wh;
					gridview.setColumnWidth(bq_wh);
				} else if (picAry.length == 1) {

					// The single picture's size is read from its file name: the text between
					// "-size" and the last "." is split on "x". For example "a-size640x480.jpg"
					// gives 640 by 480, which PicUtil.zoomImage fits into a 3*bq_wh square. A name
					// without that pattern makes the parsing throw an unchecked exception that the
					// JSONException handler does not catch.
					filename = picAry[0];// 第一张图片的高宽

					tmpCol = tmpRow = 1;

					gridview.setNumColumns(1);

					int posA = filename.indexOf("-size") + 5;
					int posB = filename.lastIndexOf(".");
					String tmpSub = filename.substring(posA, posB);

					String[] picSize = tmpSub.split("x");
					int picwidth = Integer.parseInt(picSize[0]);
					int picheight = Integer.parseInt(picSize[1]);
					int[] wh = PicUtil.zoomImage(bq_wh * 3, bq_wh * 3,picwidth, picheight, true);
					gridwidth = wh[0];
					gridheight = wh[1];

					// The column width takes the larger of the two scaled sides, so the single
					// cell is not narrower than the image.
					gridview.setColumnWidth(gridwidth > gridheight ? gridwidth : gridheight);
				}

				// Spacing is added once per column and once per row plus one. For example 3
				// columns and 2 rows add 3*sp_wh to the width and 3*sp_wh to the height, before
				// the fixed 20 and 10 pixels of slack.
				int sp_wh = Utility.getPix(2);
				gridview.setHorizontalSpacing(sp_wh);
				gridview.setVerticalSpacing(sp_wh);
				gridwidth += sp_wh * tmpCol;
				gridheight += sp_wh * (tmpRow + 1);

				gridwidth += 20;
				gridheight += 10;
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(gridwidth,
						gridheight);
				gridview.setLayoutParams(layoutparams);

				
				KwwLog.i("topicimagedebug", "[TopicActivity] grid adapter seted, "
						+ "image count " + String.valueOf(picAry.length) + ", "
						+ "first is " + picAry[0]);
				// A single picture uses the full computed grid size, spacing and slack included,
				// as its cell size, while several pictures use square bq_wh cells.
				gridview.setAdapter(new TopicImageAdapter(false, gridview, mContext,
						picAry, picTypeAry,
						picAry.length == 1 ? gridwidth : bq_wh,
						picAry.length == 1 ? gridheight : bq_wh));
				gridview.setOnItemClickListener(new kanItemListener());
			} else {
				// With no "pics" the single image view stays hidden, and the grid keeps the
				// visibility it already had.
				contentIV.setVisibility(View.GONE);
			}
			headUrl = messageInfo.getUser_icon();
			headBigUrl = messageInfo.getIcon_big();
			// The head icon is only loaded for a non-null, non-empty URL, so a topic without one
			// keeps the layout's default image.
			if (headUrl != null && !headUrl.equals("")) {
				AppFunc.setImageView("headicon", headUrl, headIV, null, 100, 100);
			}
		}

		
		// A new adapter is built over replyInfoList on every render. The same list object is later
		// appended to by afterSendReplySuccess, which is why notifyDataSetChanged alone can show a
		// new reply.
		if (replyInfoList != null && replyInfoList.size() > 0) {
			if (Constant.DEBUG_STATUS) {
				Log.i("test", "topic 回复个数: " + replyInfoList.size());
			}
			LayoutInflater inflater = getLayoutInflater();
			mMsgInfoAdapter = new MsgInfoAdapter(replyInfoList,
					inflater, mContext);
			replyListView.setAdapter(mMsgInfoAdapter);

			replyListView.setParentScrollView(mScrollView);
			replyListView.setMaxHeight(50000);
			mRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			mRelativeLayout.setVisibility(RelativeLayout.GONE);
		}
		// Made visible last, so the content area appears only after every part above has been
		// filled.
		content_rela.setVisibility(View.VISIBLE);

	}

	/**
	 * Uses the application context and centres the toast on screen.
	 */
	@Override
	public void showErrorByToast() {
		Toast toast = Toast.makeText(getApplicationContext(), getResources()
				.getString(R.string.net_link_error), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Maps the screen width in pixels to a fixed image width, with a larger table when
	 * is_horizontal equals "true" in any letter case. The context is cast to TopicActivity, so any
	 * other context throws ClassCastException. For example a 720 pixel wide screen gives 528 for
	 * "true" and 175 otherwise.
	 */
	public static int getImgWidth(Context context, String is_horizontal) {
		// 设置图片加载完成之后的图片宽度
		int img_width = 0;

		DisplayMetrics dm = new DisplayMetrics();
		TopicActivity mActivity = (TopicActivity) context;
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		if (Constant.DEBUG_STATUS) {
			Log.e("horizontal", is_horizontal);
		}
		if (is_horizontal.equalsIgnoreCase("true")) {

			// Each band includes its lower bound and excludes its upper bound, so exactly 480
			// falls in the 480 to 540 band.
			if (width < 320) {
				img_width = 168;
			} else if (width >= 320 && width < 480) {
				img_width = 225;
			} else if (width >= 480 && width < 540) {
				img_width = 335;
			} else if (width >= 540 && width < 720) {
				img_width = 412;
			} else if (width >= 720 && width < 1080) {
				img_width = 528;
			} else if (width >= 1080) {
				img_width = 790;
			}
		} else {
			if (width < 320) {
				img_width = 60;
			} else if (width >= 320 && width < 480) {
				img_width = 85;
			} else if (width >= 480 && width < 540) {
				img_width = 110;
			} else if (width >= 540 && width < 720) {
				img_width = 130;
			} else if (width >= 720 && width < 1080) {
				img_width = 175;
			} else if (width >= 1080) {
				img_width = 240;
			}
		}
		return img_width;
	}

	@Override
	protected void onDestroy() {
		// Both registrations made in onCreate are undone here, the EventBus subscriber and the
		// reply broadcast receiver.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (br_reply_geted != null) {
			unregisterReceiver(br_reply_geted);
		}
	}

	@SuppressLint({ "SimpleDateFormat", "SimpleDateFormat" })
	private String transDate(String date) {

		String sDateTime;
		long lTime = Long.parseLong(date);
		long curTime = System.currentTimeMillis() / 1000;
		long dTime = curTime - lTime;
		if (dTime < 60) {
			sDateTime = "刚刚";
		} else if (60 <= dTime && dTime < 3600) {
			int min = (int) (dTime / 60);
			sDateTime = min + "分钟前";
		} else if (dTime >= 3600 && dTime < 86400) {
			int hour = (int) (dTime / 3600);
			sDateTime = hour + "小时前";
		} else if (dTime >= 86400 && dTime < 604800) {
			int day = (int) (dTime / 86400);
			sDateTime = day + "天前";
		} else if (dTime >= 604800 && dTime < 1814400) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			Date dt = new Date(lTime * 1000);
			sDateTime = sdf.format(dt);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
			Date dt = new Date(lTime * 1000);
			sDateTime = sdf.format(dt);
		}
		return sDateTime;
	}

	/**
	 * The hardware back key finishes with RESULT_OK and an empty intent, the same as the top back
	 * button. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}

		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The button icon shows the other input mode: the keyboard icon while the expression grid is
	 * open, and the expression icon while it is closed.
	 */
	private void showBiaoqing(Boolean visible) {
		if (visible) {
			btn_biaoqing
					.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
			biaoqing_layout.setVisibility(View.VISIBLE);
		} else {
			btn_biaoqing
					.setImageResource(R.drawable.chatting_setmode_biaoqing_btn);
			biaoqing_layout.setVisibility(View.GONE);
		}
	}

	/***************** 回复区 start **********************/
	private ArrayList<ReplyInfo> replyInfoList;
	
	// 手工发送回复，成功回调函数
	private void afterSendReplySuccess(JSONObject resp,String reply_to_msgid,String message) {
		Utility.emojiToUnicode(message);
				// The response must carry "msgid", "text" and "thetime" in svbody. A JSONException
				// here is swallowed, and the refresh flag and scroll below still run.
				try {
					JSONObject svbody = resp
							.getJSONObject("svbody");
 
						String r_id = svbody.getString("msgid");
						String r_urole = "" + Cache.USERINFO.getRole();
						String r_pic = ""; 
						String r_pic_big = ""; 
						String r_text = svbody.getString("text");		
						String r_reply_time = svbody
								.getString("thetime");
						String r_uid = Cache.USERINFO.getId();
						String r_mobile = Cache.USERINFO.getMobile();
						String r_icon = Cache.USERINFO.getIcon();
						String r_icon_big = Cache.USERINFO
								.getIconBig();
						String r_display_name = Cache.USERINFO
								.getName();
						String r_suc = "1";
						String message_id = reply_to_msgid;
						
						/* 单独为当前回复(topic)消息num_reply加1 */
						int reply_count = 0;
						DBAdatper db;
						// Falls back to the activity itself when mContext has not been set.
						if (mContext != null) {
							db = new DBAdatper(mContext);
						} else {
							db = new DBAdatper(this);
						}
						db.open();
						// The stored count is parsed as an integer; a non-numeric value throws
						// NumberFormatException, which the JSONException handler does not catch.
						reply_count = Integer.parseInt(db.getReplyCount(
								message_id, r_mobile));
						reply_count++;
						String reply_count_string = "" + reply_count;
						db.updateReplyCount(reply_count_string, message_id, r_mobile);
						
						if (reply_count >= 5) {
							String minreply = db.getMinReplyId(message_id,
									r_mobile);
							db.deleteReplyById(minreply, r_mobile);
						}
						db.insertReply(Cache.USERINFO.getMobile(), 
								r_id, r_urole,
								r_pic, 
								r_pic_big, 
								r_text, 
								r_reply_time, 
								r_uid,
								r_mobile, 
								r_icon, 
								r_icon_big, 
								r_display_name, 
								r_suc,
								message_id);
						
						// The database is closed before the in-memory list is updated.
						db.close();

						ReplyInfo reInfo = new ReplyInfo();
						reInfo.setReplyId(r_id);
						reInfo.setReplyPic(r_pic);
						reInfo.setReplyText(r_text);
						reInfo.setReplyTime(r_reply_time);
						ReplyUserInfo mReplyUserInfo = new ReplyUserInfo();
						mReplyUserInfo.setReplyUserDisplayName(r_display_name);
						mReplyUserInfo.setReplyUserIcon(r_icon);
						mReplyUserInfo.setReplyUserIconBig(r_icon_big);
						mReplyUserInfo.setReplyUserId(r_uid);
						mReplyUserInfo.setReplyUserMobile(r_mobile);
						mReplyUserInfo.setReplyUserRole(r_urole);
						reInfo.setmReplyUserInfo(mReplyUserInfo);
						// The sent reply is appended to the list already on screen, so it appears
						// without a reload; the first reply of a topic builds that list.
						replyInfoList.add(reInfo);
						if (mMsgInfoAdapter == null) showMessage(msgArrayList); else mMsgInfoAdapter.notifyDataSetChanged();
						
						 // Clearing the field happens only after a parsed success, so the typed
						 // text stays in place if the response cannot be read.
						 et_reply.setText("");

				} catch (JSONException e) {
				}
		// Setting the flag makes the next onResume reload the topic from the server. The scroll
		// brings the new reply into view.
		Constant.setWillRefresh(true);
		scrollToBtm();
	}
	/**
	 * Sends the reply text with the id it replies to. On success afterSendReplySuccess receives
	 * the response, the target id and the original text; the failure handler is empty, so a failed
	 * send changes nothing on screen.
	 */
	private void doSendReplyTask(final String text, final String reply_to_msgid) {
		try {
			JSONObject svbody = new JSONObject();
			svbody.put("text", text);
			svbody.put("reply_to_msgid", reply_to_msgid);
			Request request = new Request(mContext) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterSendReplySuccess(resp,reply_to_msgid,text);
				}
				
				 
				@Override
				public void onRequestFailure(JSONObject resp) {
				}
			};
			// Shows a waiting dialog with a sending label before the request starts.
			request.showWaitingDialog("发送...", false);
			request.request("send_message", svbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the reply field's text as it stands, addressed to the topic_id from the intent rather
	 * than the server's msg_id.
	 */
	private void sendReply() {
		String contentString = et_reply.getText().toString();
		doSendReplyTask(contentString, this.topic_id);
	}
	
	/**
	 * The scroll is posted so it runs after the pending layout that adds the new reply row,
	 * letting fullScroll reach the real bottom.
	 */
	private void scrollToBtm() {
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	
	/***************** 回复区 end **********************/
	
	public static int dip2px(Context context, float dpValue) {
		// Converts dp to pixels and rounds half up. For example 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * EventBus delivers this handler on the main thread because of its name. Only events whose
	 * topic id equals the intent's topic_id apply, and the box is shown for any count, including
	 * 0, unlike in showMessage.
	 */
	public void onEventMainThread(LocalFavCountUpdateEvent e) {
		String _topic_id = e.getTopicId();
		if(topic_id.equals(_topic_id)) {
			int count = e.getCount();
			favoBox.setVisibility(RelativeLayout.VISIBLE);
			favoTv.setText(
					getResources().getString(R.string.favcount_text)
					.replace("{X}", String.valueOf(count)));
		}
	}
	
	/**
	 * Builds a JSON request with the operation code, the current user's id and the given topic id,
	 * then opens it in WebPortal under the favourite count title. A JSONException while building
	 * it is only printed, and the page still opens with whatever fields were added.
	 */
	private void showFavoriteStatisticByTopic(String topic_id) {
		int opr = 105; 
		JSONObject dat = new JSONObject();
		try {
			dat.put("opr", opr );
			dat.put("user", Cache.USERINFO.getId());
			dat.put("topic_id",topic_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebPortal wp = new WebPortal(mContext);
		wp.openActivity(dat, 
				this.getResources().getString(R.string.title_favcount_topicuser), 
				false);
	}
	
}
