/*
 * Extends the gallery grid adapter for videos by adding a visible duration box to each cell from
 * the parent, with text from Utility.getVideoDisplayLength. After setDurationLimit sets a positive
 * maximum, cells whose duration is over that maximum or equal to zero have the parent holder's
 * imgGou hidden. Durations are read by position from the constructor's list, so it must line up
 * with urls and ids.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;

public class CustomVideoThumbAdapter extends CustomGalleryImageAdapter
		implements AbsListView.OnScrollListener {

	private ArrayList<Long> mDurations = new ArrayList<Long>();
	private long m_duration_max = 0;
	private String m_duration_max_overmsg = "";
	private String m_duration_zeromsg = "";

	public CustomVideoThumbAdapter(Context context, String video_image,
			int base_count, ArrayList<String> urls,  ArrayList<Long> ids,
			ArrayList<Long> durations, GridView photoWall,
			View.OnClickListener clicklistener) {
		super(context, video_image, base_count, urls, ids, photoWall,
				clicklistener);
		// The caller's list replaces the initial empty one; later changes the caller makes are
		// seen here.
		mDurations = durations;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		long duration = mDurations.get(position);

		// The parent's holder is read from the R.id.tag_holder tag. The video holder is rebuilt on
		// each call and never stored.
		ViewHolder gridHolder = (ViewHolder) view.getTag(R.id.tag_holder);
		VideoViewHolder holder = new VideoViewHolder();

		holder.boxDuration = (FrameLayout) view.findViewById(R.id.box_duration);
		holder.tvDuration = (TextView) view.findViewById(R.id.video_duration);

		holder.boxDuration.setVisibility(View.VISIBLE);

		String length_string = Utility.getVideoDisplayLength(duration);
		holder.tvDuration.setText(length_string);
		// A limit of 0 means no limit; with a limit of 60000, a 75000 ms clip or a 0 ms clip loses
		// imgGou, while a 30000 ms clip keeps it.
		if (m_duration_max > 0 && (duration > m_duration_max || duration == 0)) {
			// 超出时长上限或时长为0
			gridHolder.imgGou.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * The limit is in milliseconds and applies to cells bound after this call.
	 */
	public void setDurationLimit(long max_millisecond, String max_overmsg,
			String duration_zeromsg) {

		m_duration_max = max_millisecond;
		m_duration_max_overmsg = max_overmsg;
		m_duration_zeromsg = duration_zeromsg;
	}

	protected static class VideoViewHolder extends ViewHolder {
		public FrameLayout boxDuration;
		public TextView tvDuration;
		public ImageView iconDuration;
	}

}
