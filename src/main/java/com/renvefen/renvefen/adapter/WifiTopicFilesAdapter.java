/*
 * Shows a list of upload files as fixed-size grid cells, each with a thumbnail and an overlay for
 * its upload or transcode status. getView reuses or inflates a cell and resets every overlay to
 * hidden. It then turns on the overlays that the file's status code selects and starts the image
 * load. The ImageView is tagged with the file path, and setImageView's async callback finds the
 * cell again through the GridView by that tag, so a finished load only reaches a cell still
 * showing that path. mImageBeenTried is kept across all getView calls and records which paths have
 * been requested.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;

public class WifiTopicFilesAdapter extends BaseAdapter {

	private GridView mGridView;
	private ArrayList<UploadFileInfo> mFilesInfo;
	private Context mContext;
	private LayoutInflater inflater;
	private com.renvefen.renvefen.util.ImageLoader mImgLoader;
	private int m_item_width   = 0;
	private int m_item_height  = 0;

	/**
	 * Grows by one entry per load request from the first block in getView and is never cleared, so
	 * a path can appear more than once.
	 */
	private ArrayList<String> mImageBeenTried       = new ArrayList<>();

	public WifiTopicFilesAdapter(GridView gridview, Context context,
			ArrayList<UploadFileInfo> files,int item_width,int item_height) {
		this.mContext = context;
		this.mGridView = gridview;
		this.mFilesInfo = files;
		// The default is used only when a dimension is passed as 0. With zero or one file it is
		// 300 (a single large cell), otherwise 100; e.g. files.size()==1 and item_width==0 gives
		// m_item_width 300.
		int default_wh = 100 * (files.size()<=1 ? 3 : 1);
		this.m_item_width = (item_width == 0 ? default_wh : item_width);
		this.m_item_height= (item_height== 0 ? default_wh : item_height);
		// The loader stores downloaded images in a "topicimage" subfolder supplied by Constant.
		mImgLoader = new com.renvefen.renvefen.util.ImageLoader(mContext,
				Constant.getKwwSubFolder(mContext,"topicimage"));
	}

	@Override
	public int getCount() {
		return mFilesInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the UploadFileInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The inflater is only fetched when a new cell must be inflated; recycled cells skip
			// this.
			inflater = (LayoutInflater) mContext
					.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.wifitopic_grid_item, null);
		}

		int max_width 		= m_item_width;
		int max_height 		= m_item_height;
		FrameLayout box = (FrameLayout) convertView.findViewById(R.id.thumbbox);
		RelativeLayout rLayout =  (RelativeLayout) convertView.findViewById(R.id.thumblayout);
		// The layout's tag is the file id, while the ImageView's tag is the file path; they are
		// separate lookups.
		rLayout.setTag(mFilesInfo.get(position).get_Id());

		ImageView imageView = (ImageView) convertView.findViewById(R.id.thumbimage);
		TextView  tvBG 				= (TextView)convertView.findViewById(R.id.thumbimage_bgcolor);
		TextView  tv 				= (TextView)convertView.findViewById(R.id.thumbimage_progress);
		TextView  tvStatus 	= (TextView)convertView.findViewById(R.id.thumbimage_status);
		ProgressBar psBar 	= (ProgressBar)convertView.findViewById(R.id.thumbimage_progressbar);
		psBar.setVisibility(View.GONE);
		TextView tvByte 		= (TextView)convertView.findViewById(R.id.thumbimage_byte);
		tvByte.setVisibility(View.GONE);
		ImageView ivPlay	= (ImageView)convertView.findViewById(R.id.thumbimage_play);
		ivPlay.setVisibility(View.GONE);

		//set framelayout size
		RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(max_width, max_height);
		box.setLayoutParams(lp);

		//set imageview size
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp2);
		tvBG.setLayoutParams(lp2);

		// Several files use crop scaling with smaller text; a lone file is stretched with FIT_XY
		// and gets larger text.
		if(mFilesInfo.size()>1){
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			tv.setTextSize(20);
			tvByte.setTextSize(11);
		}else{
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			tv.setTextSize(40);
			tvByte.setTextSize(14);
		}

		imageView.setMaxWidth(max_width);
		imageView.setMaxHeight(max_height);
		imageView.setAdjustViewBounds(false);

		UploadFileInfo fileinfo = mFilesInfo.get(position);
		// Every overlay is reset here because a recycled convertView still shows the previous
		// item's text, progress and visibility.
		tv.setText("");
		tv.setVisibility(View.INVISIBLE);
		tvByte.setText("");
		tvByte.setVisibility(View.INVISIBLE);
		tvStatus.setText("");
		tvStatus.setVisibility(View.INVISIBLE);
		psBar.setVisibility(View.INVISIBLE);
		psBar.setProgress(0);
		tvBG.setVisibility(View.VISIBLE);
		int status = fileinfo.getStatus();

		KwwLog.d("qiniudebug_fileadapter","FilesAdapter->getView->["+String.valueOf(position)+"] video is "+fileinfo.getFileVideo());
		KwwLog.d("qiniudebug_fileadapter","FilesAdapter->getView->["+String.valueOf(position)+"] status is "+String.valueOf(status));

		switch (status){
			case 200:	//转码成功
				if(AppFunc.isUploadFileVideo(fileinfo)){
					tvStatus.setText(mContext.getResources().getString(R.string.filestatus_transcode_success));
					tvStatus.setVisibility(View.VISIBLE);
				}else{
					tvStatus.setText("");
					tvStatus.setVisibility(View.INVISIBLE);
				}
				// The background overlay is hidden only for 200 and 101; uploading, failed, queued
				// and unknown states keep it visible behind their text.
				tvBG.setVisibility(View.INVISIBLE);
				break;
			case 101:	//转码中
				tv.setText(mContext.getResources().getString(R.string.filestatus_transcoding));
				tv.setVisibility(View.VISIBLE);
				KwwLog.d("qiniudebug_fileadapter","[P1] text set to "+  mContext.getResources().getString(R.string.filestatus_transcoding));
				tvBG.setVisibility(View.INVISIBLE);
				break;
			case 100:	//上传中，显示上传进度
				// Upload shows percent text, "current / total" bytes via FormatFileSize, and the
				// bar at the same percent.
				tv.setText(fileinfo.getProgress()+"%");
				tv.setVisibility(View.VISIBLE);
				tvByte.setText(Utility.FormatFileSize(fileinfo.getCurrent()) + " / "
						+ Utility.FormatFileSize(fileinfo.getTotal()));
				tvByte.setVisibility(View.VISIBLE);
				psBar.setVisibility(View.VISIBLE);
				psBar.setProgress(Integer.valueOf(fileinfo.getProgress()));
				break;
			case -1:	//失败
				tvStatus.setText(mContext.getResources().getString(R.string.filestatus_failed));
				tvStatus.setVisibility(View.VISIBLE);
				break;
			case 0:	//排队中
				tvStatus.setText(mContext.getResources().getString(R.string.filestatus_inqueue));
				tvStatus.setVisibility(View.VISIBLE);
				break;
			// Any code other than 200, 101, 100, -1 and 0 shows the literal "unknown".
			default:
				tvStatus.setText("unknown");
				tvStatus.setVisibility(View.VISIBLE);
				break;
		}

		// No else is needed because the play icon was already set to GONE above for every bind.
		if(!TextUtils.isEmpty(fileinfo.getFileVideo()))			//本地视频，显示播放icon
		{
			ivPlay.setVisibility(View.VISIBLE);
		}

		// 给ImageView设置一个Tag，保证异步加载图片时不会乱序
		Object shownFile = imageView.getTag();
		imageView.setTag(fileinfo.getFile());
		// A path is loaded here the first time this adapter sees it, and again when this cell
		// showed another path.
		if (mImageBeenTried.contains(fileinfo.getFile()) && fileinfo.getFile().equals(shownFile)) {
			KwwLog.i("ImageLoader", "相同文件正在加载或已加载");
		} else {
			mImageBeenTried.add(fileinfo.getFile());
			setImageView(fileinfo.getFile(), imageView,max_width,max_height);
		}
		// and then set an imageView which contains a bitmap in memory cache.
		String tag = (String) imageView.getTag();
		if (!TextUtils.isEmpty(tag) && tag.equals(fileinfo.getFile())) {
			KwwLog.i("ImageLoader", "相同文件正在加载或已加载");
		} else {
			imageView.setTag(fileinfo.getFile());
			setImageView(fileinfo.getFile(), imageView,max_width,max_height);
		}

		KwwLog.i("topicimagedebug","[GridView.getView] position is "+String.valueOf(position)+", childcount is "+String.valueOf(parent.getChildCount())+", imageurl is "+fileinfo.getFile());

		return convertView;
	}

	/**
	 * A memory-cache hit is shown synchronously and returns. Otherwise a cached placeholder is
	 * shown and loadImageFile runs with a callback. That callback sets the bitmap only if a view
	 * in the GridView still carries imageUrl as its tag; if the cell has been rebound to another
	 * path, findViewWithTag finds nothing and the result is dropped.
	 */
	private void setImageView(final String imageUrl,
			final ImageView imageView,int max_width,int max_height) {
		KwwLog.i("topicimagedebug", imageUrl + " setImageView ENTERED");
		// 有缓存的直接设置图片
		Boolean isRemote = mImgLoader.isRemoteUri(imageUrl);

		PicUtil.getPicAngle(imageUrl);
		Bitmap bitmap = mImgLoader.getBitmapFromMemCache(imageUrl,max_width,max_height);
		if (bitmap != null){
			imageView.setImageBitmap(bitmap);
			KwwLog.i("topicimagedebug", imageUrl + " get bitmap from MemCache");

			return;
		}else{
			// 先给一个默认图片
			Bitmap default_bmp = mImgLoader.getBitmapFromMemCache("_unload_photo",max_width,max_height);
			if (default_bmp == null) {	//内存缓存中没有默认图片
				default_bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.unload_photo);
				mImgLoader.addBitmapToMemoryCache("_unload_photo",default_bmp,max_width,max_height);
			}
			imageView.setImageBitmap(default_bmp);
			// 远程图片对应本地缓存文件路径，本地图片直接使用原路径
			String localuri;
			// Remote URLs map to the loader's net cache folder plus a filename from url2filename;
			// local paths are checked as they are. The result is only logged here.
			if(isRemote){
				localuri=mImgLoader.getNetCacheFolder()+mImgLoader.url2filename(imageUrl);
			}else{//local picture
				localuri=imageUrl;
			}

			Boolean localfile_exists = mImgLoader.fileUtils.isFileExists(localuri);
			KwwLog.i("topicimagedebug", imageUrl +" Check Local File: "+localuri+", exists: "+(localfile_exists?"TRUE":"false"));

			mImgLoader.loadImageFile(imageUrl, max_width, max_height, new com.renvefen.renvefen.util.ImageLoader.onImageLoaderListener() {
				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					// findViewWithTag matches tags with equals, so the lookup works on the path
					// string and not on view identity.
					ImageView iv = (ImageView)mGridView.findViewWithTag(imageUrl);
					if(iv != null){
						if (iv != null && bitmap != null) {
							iv.setImageBitmap(bitmap);
							KwwLog.i("topicimagedebug", imageUrl + " get bitmap from local file");

						}
					}
				}
			});
		}


	}

	public static void cancelTask() {
	}
}
