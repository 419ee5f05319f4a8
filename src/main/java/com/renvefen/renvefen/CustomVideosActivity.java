/*
 * Shows the device's videos from MediaStore in a multi-select grid, optionally limited to one
 * bucket, and returns the chosen videos' paths to the caller as the activity result. onCreate
 * reads the count limits and calls listImages, which runs init on a worker thread to fill parallel
 * lists of thumbnails, paths, ids and durations; the main-thread handler then builds the adapter,
 * sizes the grid columns on layout and attaches the selection callback. mGridCallback enforces the
 * count and duration limits on each pick. In non-mixed mode the first valid pick finishes at once;
 * otherwise the OK button does. The back and setting buttons open a catalog activity with request
 * code 11, whose result either ends this screen or reloads the grid for the chosen bucket.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.MulitiSelectGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CustomVideosActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_gallery);
		mContext = this;
		
		TextView galleryTitle = (TextView) findViewById(R.id.title);
		galleryTitle.setText("");

		// count_base is how many items are already chosen and count_max is the total allowed, so
		// the grid accepts count_max - count_base more; the launching intent must carry extras,
		// otherwise getExtras yields null here.
		m_count_base = getIntent().getExtras().getInt("count_base");
		m_count_max = getIntent().getExtras().getInt("count_max");
		
		// Thumbnail size and spacing feed the column calculation in the layout listener set up by
		// the handler.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		
		imagegrid = (MulitiSelectGridView) findViewById(R.id.PhoneImageGrid);
		btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(listener);
		picNum = (Button) findViewById(R.id.picNum);
		picNum.setOnClickListener(listener);

		findViewById(R.id.btn_back).setOnClickListener(listener);
		Button cancleBtn = (Button) findViewById(R.id.btn_setting);
		cancleBtn.setText("取消");
		cancleBtn.setVisibility(View.VISIBLE);
		cancleBtn.setOnClickListener(listener);
		
		
		progressbar = (ProgressBar) this.findViewById(R.id.pbHorizontal);
		progressbar.setVisibility(View.GONE);
		
		ColorStateList csl = this.getBaseContext().getResources().getColorStateList(R.color.sendpic);
        if(csl!=null)btnOK.setTextColor(csl);
		
		// An empty param makes init read the bucket from the launching intent; onActivityResult
		// sets it to "yes" so init uses bucketbundle instead.
		m_listimages_param = "";
		listImages();
		
		videoMaxPrompt();
		
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the adapter's pending thumbnail tasks; the null check is needed because the
		// adapter exists only after the first load has reached the handler.
		destroyTask();
	}
	
	public void destroyTask() {
		if (imgAdapter != null) {
			imgAdapter.cancelAllTasks();
		}
	}
	
	/**
	 * At zero selected the badge is hidden and OK is disabled; otherwise the badge shows the
	 * adapter's count.
	 */
	public void showSelCount() {
		int count = imgAdapter.getSelCount();
		if (count > 0) {
			picNum.setText(String.valueOf(count));
			picNum.setVisibility(View.VISIBLE);
			btnOK.setEnabled(true);
		} else {
			picNum.setText("");
			picNum.setVisibility(View.GONE);
			btnOK.setEnabled(false);
		}
	}
	
	/**
	 * Stores "1" under prompt_anyone_needinvite_disable in the private "data" preferences with a
	 * synchronous commit, then builds the result and finishes.
	 */
	private void selectOK(){
		m_compress_index = 0;
		SharedPreferences sharedata = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedataEditor = sharedata.edit();
		sharedataEditor.putString("prompt_anyone_needinvite_disable", "1");
		sharedataEditor.commit();
		
		returnSelectedFilesPath();
	}
	
	ProgressBar progressbar = null;
	Button btnOK;
	Button picNum;
	
	private Context mContext;
	/**
	 * init refills the five lists from mThumbPath to mDurations together, adding one entry to each
	 * for every video it keeps, so a grid index refers to the same video in all of them.
	 */
	private ArrayList<Long> mThumbIds;
	private ArrayList<String> mThumbPath;
	private ArrayList<String> mVideoPath;
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private CustomVideoThumbAdapter imgAdapter;
	private MulitiSelectGridView imagegrid;
	private ArrayList<Long> mVideoIds;
	private ArrayList<Long> mDurations;

	private String[] savePath;
	private Bitmap[] thumbnails;
	private String mSels = "";
	private int fileCount = 0;
	
	/**
	 * Extras returned by the catalog activity; init reads the bucket from them once
	 * m_listimages_param is "yes".
	 */
	private Bundle bucketbundle = null;
	
	private int m_count_base = 0;
	private int m_count_max = 0;

	private String m_listimages_param;
	private int m_compress_index = 0;
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both buttons cancel pending tasks and open the bucket catalog; the counter and OK
			// are cleared so the old selection does not show while the grid reloads.
			case R.id.btn_back:
			case R.id.btn_setting:
				destroyTask();
				Intent intent = new Intent();
				intent.setClass(CustomVideosActivity.this, CustomVideoCatalogActivity.class);
				startActivityForResult(intent, 11);
				btnOK.setEnabled(false);
				picNum.setText("");
				picNum.setVisibility(View.GONE);
				break;
				
			// Returns RESULT_OK with a null "image_path" array, the same result the back key and a
			// bucket-less catalog result produce.
			case R.id.btn_cancel: {
	            destroyTask();
	            Bundle bundle = new Bundle(); 
	            String[] image_path = null;       
	            bundle.putStringArray("image_path", image_path);
	            Intent backintent = new Intent();
	            backintent.putExtras(bundle);
	            setResult(RESULT_OK, backintent); 
	            finish();
	        }break;

			case R.id.btn_ok:
			case R.id.picNum:
				selectOK();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Created while the activity is built, so it runs on the main thread; each message carries the
	 * title returned by init and applies the worker's freshly filled lists to the views.
	 */
	private Handler m_handler_listimage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			String result = (String) msg.obj;
			TextView galleryTitle = (TextView) findViewById(R.id.title);
			galleryTitle.setText(result);
			
			// The adapter receives the lists init has just replaced, so a new adapter is needed
			// after every reload.
			imgAdapter = new CustomVideoThumbAdapter(getBaseContext(), "video", m_count_base, mThumbPath, mVideoIds, mDurations, imagegrid, null);

			// Three minutes gives 1*3*60*1000 = 180000 ms, and {MINUTE} becomes 3 in the message;
			// mGridCallback uses the same limit, so both places must change together.
			long max_minute = 3;
			imgAdapter.setDurationLimit(
					1*max_minute*60*1000, 
					getResources().getString(R.string.topic_video_duration_max_overmsg).replace("{MINUTE}", String.valueOf(max_minute)), 
					getResources().getString(R.string.topic_video_duration_zeromsg));
			
			imagegrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Integer division already floors: a width of 1080 with size 200 and spacing
					// 10 gives 1080/210 = 5 columns and an item height of 1080/5 - 10 = 206.
					final int numColumns = (int) Math.floor(imagegrid
							.getWidth() / (mImageThumbSize + mImageThumbSpacing));
					// The listener is removed only once the width yields at least one column;
					// until then each layout pass sets the adapter again without sizing items.
					if (numColumns > 0) {
						final int columnWidth = (imagegrid.getWidth() / numColumns)
								- mImageThumbSpacing;
						imgAdapter.setItemHeight(columnWidth);
						imagegrid.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
					
					imagegrid.setAdapter(imgAdapter);
				}
			});
			
			// The callback is set on every reload along with the new adapter.
			imagegrid.setCallBack(mGridCallback);
			
			dismissWaitingDialog();
			progressbar.setVisibility(View.GONE);
		}
	};
	
	private Thread m_thread_listimage;
	private ArrayList<String> m_files = new ArrayList<String>();
	
	private MulitiSelectGridView.CallBack mGridCallback = new MulitiSelectGridView.CallBack() {
		@Override
		public void onSelectChange(Boolean selected_ori, Boolean selected_new, ViewGroup griditem, int item_index) {
			int position = item_index;
			
			// Only new selections are checked; deselections skip straight to the counter refresh.
			if(selected_new){
				int cnt = imgAdapter.getSelCount();
				// With max 9 and base 6 the allowance is 3, so a count of 4 undoes this pick; the
				// toast naming max, base and allowance appears only in mixed mode.
				if(cnt>(m_count_max-m_count_base)){
					imagegrid.setItemSelected(item_index, false);
					if(Constant.TOPIC_MEDIA_MIXED){
						String x = getResources().getString(R.string.tip_max_medias_in_topic);
						x = x.replace("{max}", String.valueOf(m_count_max));
						x = x.replace("{base}", String.valueOf(m_count_base));
						x = x.replace("{allow}", String.valueOf(m_count_max-m_count_base));
						CustomToast.showToast(mContext, x, 1000);
					}
				}else{
					// The duration is looked up by grid position, which works only because init
					// keeps mDurations aligned with the grid.
					long duration = mDurations.get(position);
					if(duration==0){
						CustomToast.showToast(mContext, R.string.topic_video_duration_zeromsg, 1500);
						imagegrid.setItemSelected(item_index, false);
						// After undoing the pick, the grid's selection map is copied into the
						// adapter so both agree; the early return skips showSelCount.
						imgAdapter.setSelectedMap(imagegrid.getSelectedMap());
						return; 
					}
					
					long max_minute = 3;
					// Durations above 180000 ms are refused with the same message text the adapter
					// was given.
					if(duration>1*max_minute*60*1000){
						CustomToast.showToast(mContext, getResources().getString( R.string.topic_video_duration_max_overmsg ).replace("{MINUTE}", String.valueOf(max_minute)), 1500);
						imagegrid.setItemSelected(item_index, false);
						imgAdapter.setSelectedMap(imagegrid.getSelectedMap());
						return; 
					}
					
					// Without mixed media a single valid video completes the selection
					// immediately.
					if(!Constant.TOPIC_MEDIA_MIXED){
						selectOK();
					}
				}
			}
			
			showSelCount();
		}
	};
	
	private void listImages() {
		// The progress bar stays visible until the handler hides it after the worker posts its
		// result.
		progressbar.setVisibility(View.VISIBLE);
		if(m_thread_listimage==null){
			m_thread_listimage = new Thread(new Runnable() {
				@Override
				public void run() {
					String x;
					if (m_listimages_param.equals("yes"))
						x = init(bucketbundle);
					else
						x = init(null);
					
					Message msg = m_handler_listimage.obtainMessage();
					msg.obj = x;
					msg.sendToTarget();
				}
			});
			m_thread_listimage.start();
		}else{
			// the thread was already started once; reuse its runnable on a new thread
			new Thread(m_thread_listimage).start();
		}
	}
	
 	
	private int count;
	
	/**
	 * Reads the bucket id and display name from the given bundle, or from the launching intent
	 * when none is given; with no bucket every external video is listed under the fixed default
	 * title.
	 */
	private String init(Bundle bundle) {
		
		String title = "视频";
		
		String bucket_id = "";
		if(bundle==null)bundle = getIntent().getExtras();
		if(bundle!=null){
			if (bundle.containsKey("bucket")) {
				bucket_id = bundle.getString("bucket");
			}
			if (bundle.containsKey("bucket_name")) {
				title = bundle.getString("bucket_name");
			}
		}
		
		Cursor videocursor;
		String[] videocolumns = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
				MediaStore.Video.Media.DURATION };
		
		String[] videocolumns_low = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION };
		
		// Only SDK 16 and above request WIDTH and HEIGHT; older versions query the shorter column
		// set.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			videocolumns = videocolumns;
		} else {
			videocolumns = videocolumns_low;
		}
		
		// The bucket id is bound through the "=?" placeholder; both queries sort by datetaken,
		// then date_modified, newest first.
		if (!TextUtils.isEmpty(bucket_id)) {
			videocursor = getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							videocolumns,
							MediaStore.Video.Media.BUCKET_ID + "=?",
							new String[] { bucket_id },
							"datetaken DESC,date_modified DESC");

		}else{
			videocursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videocolumns,
					null, null, "datetaken DESC,date_modified DESC");
		}
		
		String[] thumbcolumns = { MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.VIDEO_ID,
				MediaStore.Video.Thumbnails._ID };

		// The two equal sentinels mark the thumbnail column indices as unresolved; the first video
		// with a thumbnail sets them and later rows reuse them.
		int thumbPathColumnIndex = -999;
		int thumbIdColumnIndex = -999;

		count = videocursor.getCount();
		mThumbPath = new ArrayList<String>();
		mVideoPath = new ArrayList<String>();
		mVideoIds = new ArrayList<Long>();
		mDurations = new ArrayList<Long>();
		mThumbIds = new ArrayList<Long>();
		
		for (int i = 0; i < count; i++) {
			videocursor.moveToPosition(i);
			
			int videoIdColumnIndex;
			int videoPathColumnIndex;
			int videoWidthColumnIndex = -1;
			int videoHeightColumnIndex = -1;
			int videoDurationColumnIndex;
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				videoIdColumnIndex = videocursor
						.getColumnIndex(MediaStore.Video.Media._ID);
				videoPathColumnIndex = videocursor
						.getColumnIndex(MediaStore.Video.Media.DATA);
				videoDurationColumnIndex = videocursor.getColumnIndex(MediaStore.Video.Media.DURATION);
				
				videoWidthColumnIndex = videocursor
						.getColumnIndex(MediaStore.Video.Media.WIDTH);
				videoHeightColumnIndex = videocursor
						.getColumnIndex(MediaStore.Video.Media.HEIGHT);

			} else {
				videoIdColumnIndex = videocursor
						.getColumnIndex(MediaStore.Video.Media._ID);
				videoPathColumnIndex = videocursor
						.getColumnIndex(MediaStore.Video.Media.DATA);
				videoDurationColumnIndex = videocursor.getColumnIndex(MediaStore.Video.Media.DURATION);
			}
			
			int videotitleColumnIndex = videocursor
					.getColumnIndex(MediaStore.Video.Media.TITLE);
			
			String videopath = videocursor.getString(videoPathColumnIndex);
			// A row with an empty path or a missing file is skipped before anything is added,
			// which keeps the parallel lists aligned.
			if (TextUtils.isEmpty(videopath)
					|| !new File(videopath).exists())
				continue;
			String debugstr = "";
			long video_id = videocursor.getLong(videoIdColumnIndex);
			long videoduration = videocursor.getLong(videoDurationColumnIndex);
			String videotitle = videocursor.getString(videotitleColumnIndex);
			debugstr += "[TITLE]"+videotitle+", [VIDEO]"+videopath;
				
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				int videowidth = videocursor.getInt(videoWidthColumnIndex);
				int videoheight = videocursor.getInt(videoHeightColumnIndex);
				debugstr += ", [WH]"+videowidth+" x "+videoheight;
			}

			String thumbPath = "";
			// One thumbnail query runs per kept video, matched on VIDEO_ID.
			Cursor thumbCursor = getContentResolver().query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					thumbcolumns, MediaStore.Video.Thumbnails.VIDEO_ID + "="
							+ video_id, null, null);
			if (thumbCursor.moveToFirst()) {
				if (thumbPathColumnIndex == thumbIdColumnIndex) {
					thumbPathColumnIndex = thumbCursor
							.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
					thumbIdColumnIndex = thumbCursor
							.getColumnIndex(MediaStore.Video.Thumbnails._ID);
				}
				thumbPath = thumbCursor.getString(thumbPathColumnIndex);
				long thumb_id = thumbCursor.getLong(thumbIdColumnIndex);
				mThumbPath.add(thumbPath);
				mThumbIds.add(thumb_id);
				
				debugstr += ", [THUMB]"+thumbPath+"[ID]"+video_id+"-"+thumb_id;
			}else{
				// A video without a thumbnail still gets an entry, "" and id 0, so indices stay
				// aligned.
				mThumbPath.add("");
				mThumbIds.add(0l);
			}

			// The thumbnail cursor is closed after each video.
			thumbCursor.close();
			MediaStore.Video.Thumbnails.getThumbnail(
						getContentResolver(), video_id,
						MediaStore.Video.Thumbnails.MICRO_KIND, null);
			
			// When MediaStore reports a duration of zero or less, element 2 of the array from
			// Utility.getVideoWHD is used instead.
			if(videoduration<=0){
				videoduration = Utility.getVideoWHD(mContext, videopath, true)[2];
			}
			
			debugstr += ", [DURATION]"+String.valueOf(videoduration);
			DebugLog.d("video_whd", debugstr);
			
			mVideoPath.add(videopath);
			mVideoIds.add(video_id);
			mDurations.add(videoduration);
		}
		
		videocursor.close();
		this.hideWaitingDialog();
		// The returned title becomes msg.obj and is shown as the grid title by the handler.
		return title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 is the bucket catalog opened by the back and setting buttons.
		switch (requestCode) {
		case 11:
			bucketbundle = data.getExtras();
			String bucket_id = bucketbundle.getString("bucket");
			// No bucket in the result ends this screen with the same null "image_path" result as
			// cancel.
			if (bucket_id == null) {
				Bundle bundle = new Bundle();

				String[] image_path = null;

				bundle.putStringArray("image_path", image_path);

				Intent backintent = new Intent();
				backintent.putExtras(bundle);
				setResult(RESULT_OK, backintent);

				finish();
			} else {
				// The grid is detached before reloading so it does not show the old adapter while
				// init replaces the lists.
				imagegrid.setAdapter(null);
				m_listimages_param = "yes";
				listImages();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Caps the longer side at 852 pixels. width/height is integer division, so it is 1 or more
	 * only when width is at least height; 1920x1080 scales by 852/1920 to about 852x479, while
	 * 1080x1920 gives 0 and scales by height. Images under 852 keep a scale of 1.
	 */
	public Bitmap zoomImage(Bitmap bitmapOrg) {

		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();

		int newWidth = 852;
		int newHeight = 852;
		
		float scaleWidth = 1;
		
		if(width/height>=1){
			if(width>=newWidth){
				scaleWidth = (float) newWidth / width;
			}
		}else{
			if(height>=newHeight){
				scaleWidth = (float) newHeight / height;
			}
		}
		
		float scaleHeight = scaleWidth;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
				height, matrix, true);

		return resizedBitmap;
	}

	/**
	 * Decodes the bounds first, then decodes again with inSampleSize set to the power of two
	 * nearest to max side/640. A 3000-pixel side gives log2(3000/640) ≈ 2.23, which rounds to 2,
	 * so the scale is 4 and the result is about 750 pixels.
	 */
	private Bitmap loadPrescaledBitmap(String filename) throws IOException {
		File file = new File(filename);

		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;

		FileInputStream fis = new FileInputStream(file);
		BitmapFactory.decodeStream(fis, null, opts);
		fis.close();

		int resizeScale = 1;

		if (opts.outHeight > 640 || opts.outWidth > 640) {
			resizeScale = (int) Math.pow(
					2,
					(int) Math.round(Math.log(640
							/ (double) Math.max(opts.outHeight, opts.outWidth))
							/ Math.log(0.5)));
		}

		BitmapFactory.Options opts1 = new BitmapFactory.Options();
		opts1.inSampleSize = resizeScale;

		FileInputStream fis1 = new FileInputStream(file);
		Bitmap bmp = BitmapFactory.decodeStream(fis1, null, opts1);
		fis1.close();

		return bmp;
	}
	
	/**
	 * Deletes the file at savePath[pos] if it exists; savePath must hold that index.
	 */
	private void delete(int pos) {
		
		File delfile = new File(savePath[pos]);
		if (delfile.exists()) {
			delfile.delete();
		}
	}

	/**
	 * A missing path returns at once, and a plain file is deleted directly.
	 */
	public void deleteFiles(File dirPath){
        if(!dirPath.exists()) return;
        if(dirPath.isFile()){
            dirPath.delete();
        }else if(dirPath.isDirectory()){
            File[] files = dirPath.listFiles();
            for(int i=0;i<files.length;i++) {
                deleteFile(files[i]);
            }
        }
    }
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:
	        	Bundle bundle = new Bundle();
	
				String[] image_path = null;
	
				bundle.putStringArray("image_path", image_path);
	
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
	 * The adapter returns selected grid indices as comma-separated text, and each index is looked
	 * up in mThumbPath and mVideoPath. "0,3" yields entries 0 and 3 of both, so "images_path" and
	 * "videos_path" share one order; a thumbnail path may be "" for a video without a thumbnail.
	 */
	private void returnSelectedFilesPath(){
		mSels = imgAdapter.getSelIds();
		String[] selidy = mSels.split(",");
		if(selidy.length==0){
			CustomToast.showToast(mContext, R.string.tip_atleast_one_image, 1000);
		}else{
			ArrayList<String> filespath = new ArrayList<String>();
			ArrayList<String> videospath = new ArrayList<String>();
			for (int i = 0; i < selidy.length; i++){
				int indexOfSelected = Integer.valueOf(selidy[i]);
				
				String filepath = mThumbPath.get(indexOfSelected);
				
				String videopath = mVideoPath.get(indexOfSelected);
				
				filespath.add(filepath);
				videospath .add(videopath);
			}
			
			String[] imgspath = filespath.toArray(new String[filespath.size()]);
			String[] vdospath = videospath.toArray(new String[videospath.size()]);
			
			Bundle bundle = new Bundle();
			bundle.putStringArray("images_path", imgspath);
			bundle.putStringArray("videos_path", vdospath);
			
			
			Intent backintent = new Intent();
			backintent.putExtras(bundle);
			setResult(RESULT_OK, backintent);
			finish();			
		}
	}

	private void videoMaxPrompt(){
		if(AppFunc.getSPFlag("topic_video_duation_max_prompt", "0").equals("1")){
		}
	}
}
