/*
 * Binds a list of MessageInfo records to list rows. Each row shows a formatted time, the text, the
 * display name, an optional picture fetched through AsyncImageLoader, and three extra TextViews
 * added to a nested layout. getView builds a row only when viewMap has none for that position, and
 * notifyDataSetChanged empties viewMap so the next pass rebuilds rows from the current list. The
 * click listeners on the reply button and the picture read the shared holder field, which getView
 * sets on every call. destroy aborts the optional file ImageLoader, recycles cached bitmaps and
 * clears the list.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.ImageLoader;
import com.renvefen.renvefen.network.AsyncImageLoader;
import com.renvefen.renvefen.util.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for MessageInfo rows. Each position's row is inflated once and kept in viewMap until the
 * data set changes, so convertView is never reused and a cached row is never bound to data again.
 */
public class MessageItemAdapter extends BaseAdapter {
	private ArrayList<MessageInfo> data;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private Context context;
	private ImageLoader loader;
	/**
	 * Keys are autoboxed Integer positions and values are inflated row views; the map is emptied
	 * only in notifyDataSetChanged.
	 */
	private Map viewMap = new HashMap();
	/**
	 * Overwritten on every getView call, so it refers to the most recently returned row rather
	 * than to any fixed one.
	 */
	private ViewHolder holder = null;

	/**
	 * The inflater argument is ignored; the inflater is built from mContext instead. The list is
	 * kept by reference, so the caller's changes and the clear in destroy act on the same list.
	 */
	public MessageItemAdapter(ArrayList<MessageInfo> data, LayoutInflater inflater, Context mContext) {
		this.data = data;
		this.inflater = LayoutInflater.from(mContext);
		this.context = mContext;
	}

	/**
	 * Does nothing for a null callback; otherwise it creates the image directory, with any
	 * parents, before handing the path to ImageLoader, which destroy later aborts.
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
		// Returns the position itself rather than the MessageInfo, so callers get an Integer back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Dropping the cache first makes every row the list asks for afterwards be inflated again,
		// e.g. a row at position 2 whose record was replaced is rebuilt instead of keeping the old
		// text.
		viewMap.clear();
		super.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// row views are cached per position
		View convertView1 = (View) viewMap.get(position);
		if (convertView1 == null) {
			holder = new ViewHolder();
			convertView1 = inflater.inflate(R.layout.message_item, null);
			holder.timeTV = (TextView) convertView1.findViewById(R.id.msg_time);
			holder.textTV = (TextView) convertView1.findViewById(R.id.display_name);
			holder.nameTV = (TextView) convertView1.findViewById(R.id.user_id);
			holder.headIv = (ImageView) convertView1.findViewById(R.id.head_icon);
			holder.contentIv = (ImageView) convertView1.findViewById(R.id.content_img);
			holder.replyButton = (TextView) convertView1.findViewById(R.id.msg_reply_btn);
			holder.mLayout = (LinearLayout) convertView1.findViewById(R.id.add_tv);

			ArrayList<TextView> tvs = new ArrayList<TextView>();
			// Each row gets three TextViews with ids 0, 1 and 2, labelled with their index; they
			// are the same whatever the record holds.
			for (int i = 0; i < 3; i++) {
				LinearLayout.LayoutParams relLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				TextView tv = new TextView(context);
				tv.setText(" 这是回复： " + i);
				tv.setId(i);
				tv.setTextColor(Color.BLACK);
				tv.setLayoutParams(relLayoutParams);
				tvs.add(tv);
				holder.mLayout.addView(tv, relLayoutParams);

			}

			// Both views get a listener for this position, and onClick tells them apart by view
			// id.
			holder.replyButton.setOnClickListener(new lvButtonListener(position));
			holder.contentIv.setOnClickListener(new lvButtonListener(position));

			// The guard lets a position beyond the list still yield an inflated row with no data
			// bound.
			if (data != null && !data.isEmpty() && position < data.size()) {
				MessageInfo mRecordItem = data.get(position);

				// The topic time is a string of seconds since the epoch, so it is scaled to
				// milliseconds for Date, e.g. "1500" gives 1500000 ms. A null or non-numeric value
				// leaves the time blank.
				String sDateTime = "";
				try {
					long lTime = Long.parseLong(mRecordItem.getTopic_time());

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

					Date dt = new Date(lTime * 1000);
					sDateTime = sdf.format(dt);
				} catch (NumberFormatException e) {
					sDateTime = "";
				}

				String picPath = mRecordItem.getPic();
				if (Constant.DEBUG_STATUS) {
					Log.i("picPath", "path: " + picPath);
				}

				holder.timeTV.setText(sDateTime);
				holder.textTV.setText(mRecordItem.getText());
				holder.nameTV.setText(mRecordItem.getUser_display_name());

				// A picture path that is null, empty or the literal text null skips the download.
				if (picPath != null && !picPath.equals("") && !picPath.equals("null")) {

					// keep this row's image view; the holder field moves on to later rows
					final ImageView contentIv = holder.contentIv;
					imageLoader.loadDrawable(mRecordItem.getPic(), new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							contentIv.setImageDrawable(imageDrawable);
						}
					});

				} else {
					// The row is cached, so this image view stays hidden for this position until
					// the data set changes.
					holder.contentIv.setVisibility(View.GONE);
				}
			}
			// The tag lets the cached branch below recover the holder of an already built row.
			convertView1.setTag(holder);
			viewMap.put(position, convertView1);
		} else {
			holder = (ViewHolder) convertView1.getTag();
		}

		return convertView1;
	}

	public final class ViewHolder {
		public TextView timeTV;
		public TextView textTV;
		public TextView nameTV;
		public ImageView headIv;
		public TextView replyButton;
		public ImageView contentIv;
		public LinearLayout mLayout;

	}

	public void destroy() {
		// The file loader exists only if setImageLoaderCallback received a non-null callback.
		if (this.loader != null) {
			this.loader.abort();
		}
		if (data != null && !data.isEmpty()) {
			for (MessageInfo bean : data) {
				// The isRecycled check keeps a bitmap from being recycled twice, and the field is
				// nulled so the record no longer holds the drawable.
				if (bean != null && bean.pic_drawable != null) {
					Bitmap bmp = bean.pic_drawable.getBitmap();
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
					bean.pic_drawable = null;
				}
			}
			// Clearing the shared list makes getCount return 0 afterwards.
			data.clear();
			System.gc();
		}
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {

			int vid = v.getId();
			// The ids come from the row layout, so the reply button and picture carry the same ids
			// on every row and comparing against the shared holder still tells them apart; both
			// branches only log, and only when debugging is on.
			if (vid == holder.replyButton.getId()) {
				if (Constant.DEBUG_STATUS) {
					Log.e("test", "show reply ");
				}

			} else if (vid == holder.contentIv.getId()) {
				if (Constant.DEBUG_STATUS) {
					Log.e("test", "image reply ");
				}

			}
		}
	}

}
