/*
 * Builds a grid of media-store image folders (buckets), skipping images whose path contains
 * "/renvefen/", and returns the tapped folder's bucket id and name to the caller. Each entry holds
 * a micro thumbnail, the folder name, the image count and the folder's modification time. onCreate
 * defers init; init fills mArrayList and count, sorts the list, then attaches ImageAdapter, which
 * reads both. The back button, the back key and a tap all finish with RESULT_OK, and only a tap
 * carries a non-null bucket.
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
import com.renvefen.renvefen.util.PicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomGalleryCatalogActivity extends BaseActivity {

	/**
	 * Shown while init runs on the main thread, then hidden at the end of init once the grid has
	 * its adapter.
	 */
	ProgressBar progressbar = null;
	/**
	 * One entry per bucket, kept in the order sortData leaves. Adapter positions and the view ids
	 * set in getView index straight into this list.
	 */
	ArrayList<CustomGalleryCatalogInfo> mArrayList = new ArrayList<CustomGalleryCatalogInfo>();

	private ImageAdapter imageAdapter;
	/**
	 * Row count of the grouped bucket query, which ImageAdapter.getCount returns. It matches
	 * mArrayList's size only because init adds exactly one entry per row.
	 */
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_gallery_catalog);

		progressbar = (ProgressBar) findViewById(R.id.pbHorizontal);
		
		// Runs init on the main thread about 100 ms after onCreate returns. The layout and its
		// progress bar are already set by then, before the query loop blocks.
		new Handler().postDelayed(
				new Runnable() {

					@Override
					public void run() {
						init();
					}
				}, 100);

		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.image_catalog));
		findViewById(R.id.btn_back).setOnClickListener(listener);
	}

	/**
	 * Handles only the title-bar back button. It reports RESULT_OK with null "bucket" and
	 * "bucket_name", so the caller gets a result with no folder in it rather than RESULT_CANCELED.
	 */
	View.OnClickListener listener=new View.OnClickListener(){

		 @Override
		 public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_back:
				
				Bundle bundle = new Bundle();
				bundle.putString("bucket", null);
				bundle.putString("bucket_name", null);


				Intent backintent = new Intent();
				backintent.putExtras(bundle);
				setResult(RESULT_OK, backintent);
				finish();
				
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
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

		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Runs on the main thread. One grouped query yields a row per bucket, and each row costs a
	 * thumbnail fetch, an orientation check, a second count query and a folder stat before it
	 * becomes an entry.
	 */
	private void init() {
		final String[] columns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.BUCKET_ID };

		// Skip the app's own images; the trailing clause makes the query return one row per bucket
		final String WHERE_CONDITION = MediaStore.Images.Media.DATA + " not like \"%/renvefen/%\" and 1=1) group by bucket_id -- (";

		// managedQuery ties the cursor to the activity lifecycle. The bucket-name ordering asked
		// for here is replaced later by sortData.
		final Cursor imagecursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				WHERE_CONDITION, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME );


		final int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
		this.count = imagecursor.getCount();

		for (int i = 0; i < this.count; i++) {

			imagecursor.moveToPosition(i);

			int id = imagecursor.getInt(image_column_index);
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

			int bucketColumnIndex = imagecursor.getColumnIndex(
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

			int bucketIdColumnIndex = imagecursor.getColumnIndex(
					MediaStore.Images.ImageColumns.BUCKET_ID);

			// The thumbnail comes from the image _ID on the row the group returns for that bucket,
			// so it shows that one image.
			Bitmap thumbbitmap = MediaStore.Images.Thumbnails.getThumbnail(
					getApplicationContext().getContentResolver(), id, 
					MediaStore.Images.Thumbnails.MICRO_KIND, null);

			final String imgpath = imagecursor.getString(dataColumnIndex);
			final int angle = PicUtil.getPicAngle(imgpath);
			if(angle != 0) {
				thumbbitmap = PicUtil.rotateImage(angle, thumbbitmap);
			}
			
			final String thumbtitle = imagecursor.getString(bucketColumnIndex);
			final String bucketids = imagecursor.getString(bucketIdColumnIndex);

			// Same bucket id as bucketids, passed as the bound "?" argument of the per-bucket
			// count query.
			final String[] selectionArgs= {imagecursor.getString(
					imagecursor.getColumnIndex(
							MediaStore.Images.ImageColumns.BUCKET_ID)) };

			// Count the images in this bucket
			final String[] imagescolumns = { MediaStore.Images.Media._ID };
			final Cursor imagescursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					imagescolumns, MediaStore.Images.Media.BUCKET_ID + "=?", selectionArgs, null);

			// Kept as text for the TextView, e.g. 12 rows in the bucket become "12".
			final String thumbcount = "" + imagescursor.getCount();

			CustomGalleryCatalogInfo mList = new CustomGalleryCatalogInfo();

			mList.setthumbNails(thumbbitmap);
			mList.setBucketID(bucketids);
			mList.setImagePath(imgpath);
			mList.setThumbCount(thumbcount);
			mList.setThumbTitle(thumbtitle);
			
			// Strips the file name to get the folder, e.g. "/sdcard/DCIM/a.jpg" becomes
			// "/sdcard/DCIM/". File.lastModified gives 0 when that folder does not exist.
			final String bucketPath = imgpath.replace(new File(imgpath).getName(), "");
			File bucketFile = new File(bucketPath);
			mList.setBucketModifyTime(bucketFile.lastModified() + "");

			mArrayList.add(mList);

			// Managed cursors are closed here only below API 14. From API 14 up they are left for
			// the activity to handle.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {

				imagescursor.close();
			}
		}

		sortData();
		final GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		imageAdapter = new ImageAdapter();
		imagegrid.setAdapter(imageAdapter);

		if (Integer.parseInt(Build.VERSION.SDK) < 14) {

			imagecursor.close();
		}

		progressbar.setVisibility(View.GONE);
	}


	// Newest bucket first
	private void sortData(){
		// Compares the time strings in reverse order, so "9" sorts before "8". Digit strings of
		// equal length therefore end up in descending numeric order.
		Collections.sort(mArrayList, new Comparator<CustomGalleryCatalogInfo>() { 

			public int compare(CustomGalleryCatalogInfo s1, CustomGalleryCatalogInfo s2) {

				String name1 = s1.getBucketModifyTime();
				String name2 = s2.getBucketModifyTime();
				return name2.compareTo(name1);

			}

		});
	}

	/**
	 * Reads mArrayList and count from the activity. It must be built after sortData so that
	 * positions match the sorted order.
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImageAdapter() {

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {

			return CustomGalleryCatalogActivity.this.count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gallery_catalog_item,
						null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImage);
				holder.imagetile = (TextView) convertView
						.findViewById(R.id.thumbTitle);
				holder.imagecount = (TextView) convertView
						.findViewById(R.id.media_files_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The view id is set to the position so the click handler can read back which entry
			// was tapped. Setting it on every bind keeps recycled cells pointing at their current
			// entry.
			holder.imageview.setId(position);

			holder.imageview.setOnClickListener(new View.OnClickListener() {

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

			// The count label gets the same position id and the same result as the thumbnail, so
			// tapping either picks the folder.
			holder.imagecount.setId(position);

			holder.imagecount.setOnClickListener(new View.OnClickListener() {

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

			holder.imageview.setImageBitmap(mArrayList.get(position).getthumbNails());
			holder.imagetile.setText(mArrayList.get(position).getThumbTitle());
			holder.imagecount.setText(mArrayList.get(position).getThumbCount());
			holder.id = position;

			return convertView;
		}
	}

	class ViewHolder {

		ImageView imageview;
		TextView imagecount;
		TextView imagetile;
		int id;
	}

}
