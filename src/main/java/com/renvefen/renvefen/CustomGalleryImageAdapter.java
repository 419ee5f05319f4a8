/*
 * Feeds a GridView with image or video thumbnails, chosen by mVideoImage, and marks the positions
 * held in mSelectedMap. getView tags each ImageView with its path and hands loading to KwwApp's
 * image loader. As scroll listener it also starts a BitmapWorkerTask for each visible item missing
 * from the LRU cache once scrolling stops, and cancels the tasks while the grid moves. Each task
 * fetches a micro thumbnail by media id, rotates it, caches it by path and sets it on whichever
 * view still carries that path tag.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CustomGalleryImageAdapter  extends BaseAdapter implements AbsListView.OnScrollListener{
	/**
	 * Parallel to mIds: position i pairs this path with the media id at mIds index i.
	 */
	protected ArrayList<String> mUrls;
	protected ArrayList<Long> mIds;
	/**
	 * Selected positions stored as decimal strings, e.g. position 3 is "3". getView tests
	 * membership and getSelIds joins them.
	 */
	private ArrayList<String> mSelectedMap;
	protected Context mContext;
	protected View.OnClickListener mOnClickListener;
	private LayoutInflater mInflater;

	/**
	 * "image" makes tasks fetch image thumbnails; any other value takes the video thumbnail path.
	 */
	protected String mVideoImage = "";
	private int m_count_base = 0;
	/**
	 * The GridView showing the photos
	 */
	private GridView mPhotoWall;
	/**
	 * Memory cache of loaded thumbnails
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Thumbnail tasks still running
	 */
	private Set<BitmapWorkerTask> taskCollection;

	/**
	 * First visible item position
	 */
	private int mFirstVisibleItem;

	/**
	 * Number of visible items
	 */
	private int mVisibleItemCount;
	
	/**
	 * Whether the GridView is shown for the first time
	 */
	private boolean isFirstEnter = true;
	
	/**
	 * Applied in getView to both the thumbnail and the selection background, and passed as the
	 * target size to the image loader.
	 */
	private int mItemHeight = 200;
	
	public CustomGalleryImageAdapter(Context context, String video_image, int base_count, ArrayList<String> urls, ArrayList<Long> ids, GridView photoWall, View.OnClickListener clicklistener){

		mSelectedMap = new ArrayList<String>(); 
		mContext = context;
		mVideoImage = video_image;
		m_count_base = base_count;
		mIds = ids;
		mUrls = urls;
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPhotoWall = photoWall;
		taskCollection = new HashSet<BitmapWorkerTask>();
		
		// The cache limit is one eighth of maxMemory, e.g. 67108864 gives 8388608. It is measured
		// in whatever units Utility.getBitmapSize returns per entry.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Use 1/8 of the available memory for the cache
		int cacheSize = maxMemory / 8;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return Utility.getBitmapSize(bitmap);
				}
			};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.galleryitem, null);
			holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
			holder.imgBg = (ImageView) convertView.findViewById(R.id.photo_select_bg);
			holder.txtNum = (TextView) convertView.findViewById(R.id.txt_num);
			holder.imgGou = (ImageView) convertView.findViewById(R.id.img_gou);
			holder.layoutNum = (RelativeLayout) convertView.findViewById(R.id.layout_num);
		    // The holder is stored under the R.id.tag_holder key because the plain tag slot is
		    // overwritten with the position on the next line.
		    convertView.setTag(R.id.tag_holder, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
		}
		
		convertView.setTag(Integer.valueOf(position));
		
		final String path = (String) getItem(position);
		
		holder.imageview.setId(position);
		if(holder.imageview.getLayoutParams().height != mItemHeight) {
			holder.imageview.getLayoutParams().height = mItemHeight;
		}
		
		if(holder.imgBg.getLayoutParams().height != mItemHeight) {
			holder.imgBg.getLayoutParams().height = mItemHeight;
		}

		if(!TextUtils.isEmpty(path)) {
			// loadBitmaps and BitmapWorkerTask find views by this path tag. A recycled cell that
			// is re-tagged with a newer path no longer matches an older task's path, so a stale
			// bitmap is not applied to it.
			holder.imageview.setTag(path);
			KwwApp.getImageLoader().loadImage(null, path, holder.imageview, convertView, mItemHeight, mItemHeight);
		} else {
			holder.imageview.setBackgroundResource(R.drawable.unload_photo);
		}
		holder.id=position;

        // Membership is tested by string, matching how mSelectedMap stores positions.
        if(mSelectedMap.contains(String.valueOf(position))) {
        	holder.imgBg.setVisibility(View.VISIBLE);
        	holder.imgGou.setImageResource(R.drawable.checkbox_green);
        } else {
        	holder.imgBg.setVisibility(View.GONE);
			holder.imgGou.setImageResource(R.drawable.checkbox_gray);
        }
        
		return convertView;
	}

	/**
	 * Shows the cached bitmap for the url, or the placeholder image.
	 */
	private void setImageView(String imageUrl, ImageView imageView) {
		Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// The placeholder is decoded once and cached under "_unload_photo" in the same LRU
			// cache. It can be evicted like any thumbnail and is then decoded again.
			Bitmap default_bmp = getBitmapFromMemoryCache("_unload_photo");
			if (default_bmp == null) {
				default_bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.unload_photo);
				addBitmapToMemoryCache("_unload_photo", default_bmp);
			}
			imageView.setImageBitmap(default_bmp);
		}
	}
	
	/**
	 * Adds a bitmap to the LruCache unless the key is already present.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key; later puts for that key are ignored while it is
		// present.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
			return mMemoryCache.get(key);
	}
	
	/**
	 * Loads thumbnails when the GridView stops, cancels loading while it scrolls.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only once the grid is idle, using the range onScroll last recorded. Any
		// other state cancels pending tasks.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (Constant.DEBUG_STATUS) {
				Log.i("gallerydebug", "GridView静止，开始加载图片...");
			}
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		} else {
			if (Constant.DEBUG_STATUS) {
				Log.i("gallerydebug", "GridView滚动，取消所有图片加载任务");
			}
			cancelAllTasks();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// No scroll state change arrives on first display, so load the visible items here
        if (isFirstEnter && visibleItemCount > 0) {
        	int vic = getVisibleCountByScreenSize(view);
        	visibleItemCount = (vic < visibleItemCount) ? vic : visibleItemCount;
        	if (Constant.DEBUG_STATUS) {
        		Log.i("gallerydebug", "首次进入，开始加载图片...");
        	}
        	loadBitmaps(firstVisibleItem, visibleItemCount);
        	isFirstEnter = false;
        }
	}
	
	/**
	 * Estimates the on-screen items from the view width and the screen height. It returns 0 when
	 * the width is below one thumbnail plus spacing, e.g. width 0, and that cap then makes the
	 * first load cover nothing.
	 */
	private int getVisibleCountByScreenSize(AbsListView view) {
		int visible_item_count = 0;
		int mImageThumbSize = mContext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		int mImageThumbSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		
		int numColumns = (int) Math.floor(view.getWidth()
				/ (mImageThumbSize + mImageThumbSpacing));
		
		if (numColumns > 0) {
			int column_height = view.getWidth() / numColumns - mImageThumbSpacing;
			Point scr_size = Utility.getScreenSize(mContext);
			// Example: width 720, thumb 100, spacing 4 give 6 columns and a column_height of
			// 720/6-4=116. Screen height 1280 then gives 1280/116=11 by integer division, and
			// 3*11=33.
			visible_item_count = (int) (3 * Math.ceil(scr_size.y/column_height));
		}
		
		return visible_item_count;
	}

	/**
	 * Loads the thumbnails of the given range of items.
	 */
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		try {
			if (Constant.DEBUG_STATUS) {
				Log.i("gallerydebug", "firstVisibleItem: " + String.valueOf(firstVisibleItem) + ", visibleItemCount: " + String.valueOf(visibleItemCount));
			}
			// An index past the end of mUrls makes getItem throw. The catch then ends the loop,
			// leaving later indexes unloaded.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				String imageUrl = (String) getItem(i);
				final int position = i;
				Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
				if (bitmap == null) {
					BitmapWorkerTask task = new BitmapWorkerTask();
					taskCollection.add(task);
					// Below API 11 execute already runs tasks in parallel. From 11 up it runs them
					// one at a time, so the thread-pool executor is named to keep thumbnail loads
					// concurrent.
					if (Build.VERSION.SDK_INT < 11) {
						task.execute(String.valueOf(position));
					} else {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(position));
					}
				} else {
					ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				// cancel(false) does not interrupt a running doInBackground, so its bitmap may
				// still be cached. A cancelled task skips onPostExecute, so its bitmap is not set
				// on any view.
				task.cancel(false);
			}
		}
	}
	
	/**
	 * Loads the thumbnail of one item in the background.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String imageUrl;

		private int position = -1;
		
		private long imageId;

		@Override
		protected Bitmap doInBackground(String... params) {
			// The position arrives as a decimal string and is parsed back. The url and media id
			// are then read from the parallel lists at that index.
			position = Integer.parseInt(params[0]);
			imageUrl = (String) getItem(position);
			imageId = getItemId(position);
			KwwLog.i("thumbdebug", "imageId: " + String.valueOf(imageId) + ", imageUrl: " + imageUrl);
			Bitmap thumbbitmap = null;
				if(CustomGalleryImageAdapter.this.mVideoImage.equals("image")) {
					thumbbitmap = MediaStore.Images.Thumbnails.getThumbnail(
							mContext.getApplicationContext().getContentResolver(), imageId, 
							MediaStore.Images.Thumbnails.MICRO_KIND, null);
				} else {
					thumbbitmap = MediaStore.Video.Thumbnails.getThumbnail(
							mContext.getApplicationContext().getContentResolver(), imageId, 
							MediaStore.Video.Thumbnails.MICRO_KIND, null);
				}

			if (thumbbitmap != null) {
				// When no file exists at the path, the thumbnail is written there as a quality-100
				// JPEG before the orientation is read from that path.
				if (!new File(imageUrl).exists()) {
					PicUtil.saveBitmapToFile(Bitmap.CompressFormat.JPEG, imageUrl, thumbbitmap, 100);
				}
				final int angle = PicUtil.getPicAngle(imageUrl);
				if(angle != 0) {
					thumbbitmap = PicUtil.rotateImage(angle, thumbbitmap);
				}
				// Cached under the path after rotation, so later loads and findViewWithTag both
				// use the same path key.
				addBitmapToMemoryCache(imageUrl, thumbbitmap);
			} else {
				// The video fallback drawable is returned but not cached, so a later idle scroll
				// starts a new task for that item.
				if(CustomGalleryImageAdapter.this.mVideoImage.equals("video")) {
					thumbbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_1);
				}
			}
			return thumbbitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Only the view still tagged with this task's path receives the bitmap; a view
			// scrolled off or re-tagged is left alone.
			ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			// Removal happens only here, on the main thread, for tasks that were not cancelled.
			taskCollection.remove(this);
		}
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		long itemId = mIds.get(position);
		return itemId;
	}

	public int getSelCount() {
		return mSelectedMap.size();
	}
	
	public String getSelIds() {
		// Joins the stored positions with commas, e.g. "0" and "3" give "0,3".
		String sel_ids = TextUtils.join(",", mSelectedMap);
		Log.d("ssss", "sel_ids: " + sel_ids);
		return sel_ids;
	}
	
	public void setSelectedMap(ArrayList<String> numMap) {
		// Keeps the caller's list reference rather than copying it, so changes made by either side
		// are shared, and getView reads them on its next bind.
		mSelectedMap = numMap;
	}
	
	public ArrayList<String> getSelectedMap() {
		return mSelectedMap;
	}
	
	public void setItemHeight(int height) {
		// An unchanged height returns early; a new height redraws every cell through
		// notifyDataSetChanged.
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;
		notifyDataSetChanged();
	}
	
	protected static class ViewHolder {

		public ImageView imageview;
		public ImageView imgBg;
		public TextView txtNum;
		public ImageView imgGou;
		public RelativeLayout layoutNum;
		public int id;
		
		public TextView tvDuration;
		
		public ImageView iconDuration;
		
		public FrameLayout boxDuration;

	}
}
