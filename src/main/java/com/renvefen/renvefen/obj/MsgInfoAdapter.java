/*
 * Shows a list of ReplyInfo records as rows with a relative time, the reply text rendered with
 * expression images, the replying user's name and a head icon. getView inflates a fresh row on
 * every call and ignores convertView; it needs the parent to be a ListView and, through
 * getReplyMargin, the context to be a TopicActivity. Long-pressing the text copies it and shows a
 * toast, tapping the name opens FriendInfo2Activity with the user's mobile, and tapping the icon
 * opens a large image through AppFunc.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.Expressions;
import com.renvefen.renvefen.FriendInfo2Activity;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.TopicActivity;
import com.renvefen.renvefen.adapter.ImageLoader;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MsgInfoAdapter extends BaseAdapter {
	private ArrayList<ReplyInfo> data;
	private Context context;
	private ImageLoader loader;
	/**
	 * Replaced on each getView call; the click listener only reads its view ids, which match on
	 * every row because they come from the layout.
	 */
	private ViewHolder holder = null;

	public LazyImageLoader imageLoader;

	/**
	 * The inflater argument is unused; rows are inflated from the context in getView.
	 */
	public MsgInfoAdapter(ArrayList<ReplyInfo> data, LayoutInflater inflater, Context mContext) {
		this.data = data;
		this.context = mContext;
		imageLoader = new LazyImageLoader(mContext);
	}

	/**
	 * Does nothing for a null callback; otherwise it makes the directory, with any parents, before
	 * building the loader.
	 */
	public void setImageLoaderCallback(String imageDir, ImageLoader.Callback callback) {
		if (callback != null) {
			File PHOTO_DIR = new File(imageDir);
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			this.loader = new ImageLoader(imageDir, callback);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ReplyInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ListView lv = (ListView) parent;
		holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.msg_info_item, null);
		holder.timeTV = (TextView) view.findViewById(R.id.msg_time);
		holder.textTV = (TextView) view.findViewById(R.id.display_name);
		holder.textTV.setLongClickable(true);
		holder.textTV.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// The clipboard gets the text exactly as shown, while the toast shows it run
				// through getPlatExpressionString and cut by subString2 with a limit of 100.
				String msgstr = ((TextView) arg0).getText().toString();
				Utility.putTextToClipboard(msgstr, context);
				String msgstr_toast = Utility.subString2(ExpressionUtil.getPlatExpressionString(context, msgstr), 100);
				Toast.makeText(context,
						context.getResources().getString(R.string.following_copied) + msgstr_toast,
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		holder.nameTV = (TextView) view.findViewById(R.id.user_id);
		holder.headIv = (ImageView) view.findViewById(R.id.head_icon);
		holder.msgInfoLayout = (LinearLayout) view.findViewById(R.id.msg_info_item);

		holder.nameTV.setOnClickListener(new lvButtonListener(position));
		holder.headIv.setOnClickListener(new lvButtonListener(position));

		view.setTag(holder);

		// Both paddings start from the width-based margin; only the first row has its top padding
		// set to 0 below.
		int replymargin = getReplyMargin(context);
		int replybottom = replymargin;

		if (data != null && !data.isEmpty() && position < data.size()) {

			// Row 0 gets match-parent, weighted params with no top margin and zero top padding,
			// e.g. on a 720 px wide screen it is padded 0 top and 15 bottom while later rows get
			// 15 and 15.
			if (position == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				lp.topMargin = 0;
				LinearLayout userinfo = (LinearLayout) view.findViewById(R.id.msg_info_lin);
				userinfo.setLayoutParams(lp);
				replymargin = 0;
			}

			ReplyInfo mRecordItem = data.get(position);
			String time = mRecordItem.getReplyTime();
			// transDate throws NumberFormatException for a non-numeric time, and nothing here
			// catches it.
			String sDateTime = transDate(time);
			String headPath = mRecordItem.getmReplyUserInfo().getReplyUserIcon();

			holder.timeTV.setText(sDateTime);

			String msgContent = mRecordItem.getReplyText();
			// Null or empty text hides the text view instead of setting an empty string.
			if (msgContent != null && !msgContent.equals("")) {
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, msgContent,
						Expressions.expressionZhengze());
				holder.textTV.setText(spannableString);
			} else {
				holder.textTV.setVisibility(View.GONE);
			}

			String mNameString = mRecordItem.getmReplyUserInfo().getReplyUserDisplayName();
			// A display name in any of these three forms is replaced by the cached user's name
			// from Cache.USERINFO.
			if (mNameString.equals("我") || mNameString.equals("\u6211")
					|| mNameString.equals("\\u6211")) {
				context.getSharedPreferences("LOCAL_USRPWD", Context.MODE_PRIVATE);
				mNameString = Cache.USERINFO.getName();
			}
			holder.nameTV.setText(mNameString);

			// The icon is only requested for a non-empty path that is not the text null; the tag
			// records which path this view asked for.
			if (headPath != null && !headPath.equals("") && !headPath.equals("null")) {

				holder.headIv.setTag(headPath);
				AppFunc.setImageView("headicon", headPath, holder.headIv, lv, 100, 100);

			}

		}

		holder.msgInfoLayout.setPadding(0, replymargin, 0, replybottom);

		return view;
	}

	/**
	 * Takes a time in seconds since the epoch and compares it with the current time in seconds, so
	 * dTime is also in seconds.
	 */
	private String transDate(String date) {
		long lTime = Long.parseLong(date);
		long curTime = System.currentTimeMillis() / 1000;
		long dTime = curTime - lTime;

		if (Constant.DEBUG_STATUS) {
			Log.i("time", "lTime: " + lTime);
		}
		if (Constant.DEBUG_STATUS) {
			Log.i("time", "curTime: " + curTime);
		}
		if (Constant.DEBUG_STATUS) {
			Log.e("time", "time: " + dTime);
		}

		String sDateTime = "";

		// The branches pick a label from dTime: under 60 s a fixed label, then whole minutes,
		// hours or days rounded down, e.g. 125 s gives 2 minutes and 90000 s gives 1 day. A future
		// time gives a negative dTime and lands in this first branch.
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
		} else if (dTime >= 604800 && dTime < 1814400) { // 3week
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

	public final class ViewHolder {
		public TextView timeTV;
		public TextView textTV;
		public TextView nameTV;
		public ImageView headIv;
		public TextView sendRangeTV;
		public LinearLayout msgInfoLayout;
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Both branches look the record up by the stored position at click time, so they use
			// whatever the list holds then.
			if (vid == holder.nameTV.getId()) {

				ReplyInfo mRecordItem = data.get(position);
				String mobile = mRecordItem.getmReplyUserInfo().getReplyUserMobile();
				Intent mIntent = new Intent(context, FriendInfo2Activity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mobile", mobile);
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);

			} else if (vid == holder.headIv.getId()) {

				ReplyInfo mRecordItem = data.get(position);
				String smallPath = mRecordItem.getmReplyUserInfo().getReplyUserIcon();
				String headPath = mRecordItem.getmReplyUserInfo().getReplyUserIconBig();
				// Passes one-element arrays holding the small and the large icon path, starting at
				// index 0.
				AppFunc.showBigImage(context, 0, new String[] { smallPath },
						new String[] { headPath }, null, null, "headicon", false, null, true, null, false);
			}
		}
	}

	/**
	 * Maps screen width in pixels to a padding, e.g. 600 px falls in 540 to 719 and gives 10, and
	 * every width of 720 or more gives 15. The cast throws unless the context is a TopicActivity.
	 */
	public static int getReplyMargin(Context context) {
		int reply_padding = 0;

		DisplayMetrics dm = new DisplayMetrics();
		TopicActivity mActivity = (TopicActivity) context;
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		if (width < 320) {
			reply_padding = 4;
		} else if (width >= 320 && width < 480) { // 320*
			reply_padding = 5;
		} else if (width >= 480 && width < 540) { // 480*
			reply_padding = 7;
		} else if (width >= 540 && width < 720) {
			reply_padding = 10;
		} else if (width >= 720 && width < 1080) { // 720*
			reply_padding = 15;
		} else if (width >= 1080) { // 1080*
			reply_padding = 15;
		}
		return reply_padding;
	}
}
