/*
 * Keeps a grid of picked media thumbnails, with an optional trailing "+" entry that shows a camera
 * icon. mThumbs holds the thumbnail paths plus that entry, while mVideos holds one video path per
 * real thumbnail, empty for a still image. Both lists stay index-aligned while "+" remains last.
 * addItem and removeItem keep the "+" entry present only while getCurrentMax allows more items,
 * and getView shows a play badge on entries that have a video path.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;

public class SendPicImagesAdapter extends BaseAdapter {

	private GridView mGridView;
	private Context mContext;
	private LayoutInflater inflater;

	private int m_item_width = 0, m_item_height = 0;

	/**
	 * mThumbs may end with "+"; mVideos never holds an entry for it.
	 */
	private ArrayList<String> mThumbs = new ArrayList<String>();
	private ArrayList<String> mVideos = new ArrayList<String>();
	private ArrayList<String> mImageBeenTried = new ArrayList<String>();

	public SendPicImagesAdapter(GridView gridview, Context context) {
		mContext = context;
		mGridView = gridview;
		m_item_width = Utility.getPix(83);
		m_item_height = Utility.getPix(83);
	}
	
	public SendPicImagesAdapter(GridView gridview, Context context, int width, int height) {
		mContext = context;
		mGridView = gridview;
		m_item_width = width;
		m_item_height = height;
	}

	public int getCount() {
		return mThumbs.size();
	}
	
	/**
	 * Counts real media by leaving out a trailing "+".
	 */
	public int getImagesCount(){
		if (mThumbs.size() == 0){
			return 0;
		}else{
			if (mThumbs.get(mThumbs.size()-1).equals("+")){
				return mThumbs.size() - 1;
			}else{
				return mThumbs.size();
			}
		}
	}

	public Object getItem(int position) {
		return mThumbs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		GridView gv = (GridView) parent;
		ViewHolder holder = new ViewHolder();

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.sendpic_grid_item, null);

		// Item size
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(m_item_width, m_item_height);
		holder.imageview = (ImageView) convertView.findViewById(R.id.thumbimage);
		holder.imageview.setLayoutParams(layoutparams);
		holder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
		holder.ivPlay.setVisibility(View.GONE);

		convertView.setTag(holder);
		holder.id = position;

		String image_path = (String) getItem(position);
		holder.imageview.setId(position);
		holder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (image_path.equals("+")) {
			holder.imageview.setImageResource(R.drawable.kww_publish_cramer_icon);
			holder.imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			KwwLog.i("imagecachedebug", "set +++++++++++++");
		} else if (!TextUtils.isEmpty(image_path)) {
			
			String tag = (String) holder.imageview.getTag();
			
			if (TextUtils.isEmpty(tag) || !tag.equals(image_path)){
				holder.imageview.setTag(image_path);		
				AppFunc.setImageView(null, image_path, holder.imageview, gv, m_item_width, m_item_height);
				// Indexes mVideos by grid position, which relies on every real thumbnail coming
				// before "+".
				if (!TextUtils.isEmpty(mVideos.get(position))) {
					holder.ivPlay.setVisibility(View.VISIBLE);
				}
			}
			
		} else {
			holder.imageview.setBackgroundResource(R.drawable.unload_photo);
		}

		return convertView;
	}

	public static void cancelTask() {
	}

	public ArrayList<String> getData() {
		return mThumbs;
	}

	public ArrayList<String> getDataVideo() {
		return mVideos;
	}

	public void addItem(String filepath) {
		addItem(filepath, null);
	}

	/**
	 * When the size equals the limit, the last slot, normally "+", is replaced. Otherwise the file
	 * goes just before the last entry, and "+" is dropped once the real items reach the limit.
	 * Example with mixing off: starting from ["+"], adding a video gives ["v","+"]; the limit
	 * becomes 1 because only videos exist, so "+" is removed, leaving ["v"].
	 */
	public void addItem(String filepath, String videopath) {
		if (filepath.equals("+")) {
			mThumbs.add("+");
		} else {
			if (TextUtils.isEmpty(videopath))
				videopath = "";
			
			int max1 = getCurrentMax();
			if (mThumbs.size()== max1){
				mThumbs.remove(mThumbs.size()-1);
				mThumbs.add(filepath);
				mVideos.add(videopath);
			}else{
				int i = 0;
				if (mThumbs.size()>0){
					i = mThumbs.size()-1;
				}
				mThumbs.add(i, filepath);
				mVideos.add(videopath);
				int max2 = getCurrentMax();
				if (mThumbs.size()-1 == max2){
					mThumbs.remove(mThumbs.size()-1);
				}
			}
		}
	}

	/**
	 * Out-of-range indexes are ignored. After a removal, a "+" is appended when room remains and
	 * the last entry is not already "+", and an emptied list always gets a "+".
	 */
	public void removeItem(int index) {
		if (index <= mThumbs.size() - 1) {
			mThumbs.remove(index);
			if (index <= mVideos.size() - 1)
				mVideos.remove(index);
			
			int max = getCurrentMax();
			if (mThumbs.size()-1 < max){
				if (mThumbs.size()>0){
					if (!mThumbs.get(mThumbs.size() - 1).equals("+")) {
						mThumbs.add("+");
					}					
				}				
			}
			if (mThumbs.size() == 0) {
				mThumbs.add("+");
			}
		}
	}
	
	/**
	 * Returns {images, videos}, counting each mVideos entry as a video when it is non-empty and as
	 * an image otherwise.
	 */
	public int[] getCurrentMediaCount(){
		int i = 0, v = 0;
		for (int p = 0; p < getDataVideo().size(); p++) {
			if (!TextUtils.isEmpty(getDataVideo().get(p))) {
				v++;
			} else {
				i++;
			}
		}
		return new int[]{i,v};
	}
	
	/**
	 * With Constant.TOPIC_MEDIA_MIXED set, the limit is always 50. Otherwise it is 1 when only
	 * videos are present and 50 in every other case.
	 */
	public int getCurrentMax(){
		int max = 50;
		if (!Constant.TOPIC_MEDIA_MIXED){
			int[] ivnum = getCurrentMediaCount();
			if (ivnum[0] >0){
				max = 50;
			}else if (ivnum[1]>0){
				max = 1;
				if (max>50){
					max = 50;
				}
			}else{
				max = 50;
			}
		}
		return max;
	}

	private static class ViewHolder {
		public ImageView imageview;
		public ImageView ivPlay;
		public int id;
	}
	
}
