/*
 * Lists the device's video folders in a grid, one cell per folder (bucket), and returns the chosen
 * bucket id and name to the calling activity as its result. onCreate shows the layout and defers
 * init by 100 ms. init runs one grouped query for the folders. For each folder it builds a
 * CustomGalleryCatalogInfo with a micro thumbnail, the folder's video count and the folder's
 * modification time, then sorts the list newest folder first and attaches ImageAdapter. The back
 * button and back key return RESULT_OK with null values, and taps on a cell's image or count
 * return that cell's bucket.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.obj.CustomGalleryCatalogInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomVideoCatalogActivity extends BaseActivity {
	private ImageAdapter imageAdapter;
	/**
	 * Number of rows from the grouped query; ImageAdapter.getCount returns it, so it has to equal
	 * the size of mArrayList.
	 */
	private int count;
	ProgressBar progressbar = null;

	/**
	 * Filled by init and then reordered by sortData; adapter positions index into this list after
	 * sorting.
	 */
	ArrayList<CustomGalleryCatalogInfo> mArrayList = new ArrayList<CustomGalleryCatalogInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom_gallery_catalog);
		progressbar = (ProgressBar) findViewById(R.id.pbHorizontal);
		// The Handler is bound to the main thread's looper, so init still runs on the UI thread;
		// the delay lets the layout and progress bar draw before the queries and thumbnail loads
		// block it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				init();
			}
		}, 100);
		
		/*--------------返回按钮--------------------*/
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(getResources().getString(R.string.video_catalog));
		this.findViewById(R.id.btn_back).setOnClickListener(listener);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Both keys are put as null, so the caller still receives RESULT_OK with a bucket
				// extra of null rather than a cancelled result.
				Bundle bundle = new Bundle();
				bundle.putString("bucket", null);
				bundle.putString("bucket_name", null);
				Intent backintent = new Intent();
				backintent.putExtras(bundle);
				setResult(RESULT_OK,backintent); 
				finish();
				break;
			}
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The event's action is not checked, so this branch runs for both the press and the
		// release of the back key, and the event is still passed on to super afterwards.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			Bundle bundle = new Bundle();
			bundle.putString("bucket", null);
			bundle.putString("bucket_name", null);
			Intent backintent = new Intent();
			backintent.putExtras(bundle);
			setResult(RESULT_OK, backintent);
			finish();
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	private void init() {
		final String[] columns = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_ID };
		//个人专属目录过滤
		final String orderBy = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
		// The provider wraps the selection in parentheses, so the ")" closes that group and "-- ("
		// comments out the trailing one. This appends GROUP BY and returns one row per bucket,
		// leaving out paths under /renvefen/.
		String selection = "" + MediaStore.Video.Media.DATA
		+ " not like \"%/renvefen/%\" and 1=1) group by "
		+ MediaStore.Video.Media.BUCKET_ID
		+ " -- (";
		// Rows come back ordered by folder display name; managedQuery ties the cursor to the
		// activity's lifecycle.
		Cursor imagecursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, selection, null, orderBy);
		int image_column_index = imagecursor.getColumnIndex(MediaStore.Video.Media._ID);
		count = imagecursor.getCount();
		for (int i = 0; i < count; i++) {
			imagecursor.moveToPosition(i);
			int id = imagecursor.getInt(image_column_index);
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Video.Media.DATA);
			int bucketColumnIndex = imagecursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumnIndex = imagecursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
			// The thumbnail can be null when none can be made; getView then shows a placeholder
			// instead.
			Bitmap thumbnails = MediaStore.Video.Thumbnails.getThumbnail(
					getApplicationContext().getContentResolver(), id,
					MediaStore.Video.Thumbnails.MICRO_KIND, null);
			String arrPath = imagecursor.getString(dataColumnIndex);
			String thumbtitle = imagecursor.getString(bucketColumnIndex);
			String bucketids = imagecursor.getString(bucketIdColumnIndex);
			// Counts every video in this bucket by its id, without the /renvefen/ filter.
			String[] selectedids = { imagecursor.getString(bucketIdColumnIndex) };
			final String[] imagescolumns = { MediaStore.Video.Media._ID };
			// This second query runs once per folder row, so the load time grows with the number
			// of folders.
			Cursor imagescursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imagescolumns, MediaStore.Video.Media.BUCKET_ID + "=?", selectedids, null);
			String thumbcount = ""+imagescursor.getCount();
			CustomGalleryCatalogInfo mList = new CustomGalleryCatalogInfo();
			mList.setthumbNails(thumbnails);
			mList.setBucketID(bucketids);
			mList.setImagePath(arrPath);
			mList.setThumbCount(thumbcount);
			mList.setThumbTitle(thumbtitle);
			
			/*----------相册排序-------------------*/
			String bucketPath = arrPath.replace((new File(arrPath)).getName(),
							"");
			File bucketFile = new File(bucketPath);
			// Stored as a decimal string of milliseconds; File.lastModified gives 0 when the
			// folder cannot be read.
			mList.setBucketModifyTime("" + bucketFile.lastModified());
			mArrayList.add(mList);
			/*------------------------------*/
			
			imagescursor.close();
		}
		//相册排序
		sortData();
		GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		imageAdapter = new ImageAdapter();
		imagegrid.setAdapter(imageAdapter);
		// Only pre-14 platforms close the managed cursor here; on newer ones it stays open under
		// the activity's management.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			imagecursor.close();
		}
		progressbar.setVisibility(View.GONE);
	}
	
	/*--------------根据相册最后修改时间排序------------------*/
	private void sortData() {
		Collections.sort(mArrayList, new Comparator<CustomGalleryCatalogInfo>() {
			@Override
			public int compare(CustomGalleryCatalogInfo object1, CustomGalleryCatalogInfo object2) {
				String name1 = object1.getBucketModifyTime();
				String name2 = object2.getBucketModifyTime();
				// Arguments are swapped to sort in descending order, comparing as strings: for
				// equal-length values "1700" sorts before "1600", so the newest folder comes
				// first.
				return name2.compareTo(name1);
			}
		});
	}

	/**
	 * Cached on each recycled cell through setTag, so findViewById runs only when a cell is first
	 * inflated.
	 */
	class ViewHolder {
		ImageView imageview;
		TextView imagetile;
		TextView imagecount;
		int id;
	}

	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImageAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebinds a recycled cell each time it is shown, because the same view can come back for a
		 * different position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate( R.layout.gallery_catalog_item, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
				holder.imagetile = (TextView) convertView.findViewById(R.id.thumbTitle);
				holder.imagecount = (TextView) convertView.findViewById(R.id.media_files_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is stored as the view's id so that the click handler, which only
			// receives the view, can find the mArrayList entry; it is reset on every bind for
			// recycled cells.
			holder.imageview.setId(position);
			holder.imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					Bundle bundle = new Bundle();
					bundle.putString("bucket", mArrayList.get(id).getBucketID());
					bundle.putString("bucket_name", mArrayList.get(id).getThumbTitle());
					Intent backintent = new Intent();
					backintent.putExtras(bundle);
					setResult(RESULT_OK, backintent);
					finish();
				}
			});
			// The count label carries the same position id and returns the same result as the
			// image, so either one selects the folder.
			holder.imagecount.setId(position);
			holder.imagecount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
					{
						int id = v.getId();
						Bundle bundle = new Bundle();
						bundle.putString("bucket", mArrayList.get(id).getBucketID());
						bundle.putString("bucket_name", mArrayList.get(id).getThumbTitle());
						Intent backintent = new Intent();
						backintent.putExtras(bundle);
						setResult(RESULT_OK, backintent);
						finish();
					}
			});
			
			Bitmap thumb_bmp = mArrayList.get(position).getthumbNails();
			if(thumb_bmp != null){
				holder.imageview.setImageBitmap(thumb_bmp);
			}
			else{
				// The placeholder is set as the background, which leaves any bitmap from a
				// previous use of this recycled view in place.
				holder.imageview.setBackgroundResource(R.drawable.unload_photo);
			}	
			holder.imagetile.setText(mArrayList.get(position).getThumbTitle());
			holder.imagecount.setText(mArrayList.get(position).getThumbCount());
			holder.id = position;
			return convertView;
		}
	}
}
