/*
 * Feeds a GridView with thumbnails for an array of image URLs, each cell sized to the width and
 * height given to the constructor. getView sizes the cell, shows a play icon for entries flagged
 * "1", tags the image view with its URL and passes loading to setImageView. setImageView tries the
 * loader's memory cache, then a cached or local file, then the network. Each ImageLoader callback
 * finds its target view in the grid by that URL tag. When not every image is shown, the ninth cell
 * shows a "more" drawable instead of its image.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.ImageLoader;

import java.util.ArrayList;

public class TopicImageAdapter extends BaseAdapter {
    private static final String TAG = "TopicImageAdapter";

    private Context mContext;
    private LayoutInflater inflater;
    private String[] mImages = {};
    /**
     * Parallel to mImages: when non-empty it is indexed by the same position, so it must be at
     * least as long as mImages; an empty array means no cell gets a play icon.
     */
    private String[] mImageIsVideos = {};

    /*GridView 中一个格子的宽度和高度
     * m_item_width,m_item_height
     */
    private int m_item_width = 0;
    private int m_item_height = 0;
    private boolean mIsAllShowImg;// 是否全部显示9张图，false的话只显示8张+1张加载图片

    /**
     * URLs that getView has started binding; entries are only added, never removed, so it grows
     * with each distinct URL bound.
     */
    private ArrayList<String> mImageBeenTried = new ArrayList<String>();

    private ImageLoader mImgLoader;
    private GridView mGridView;

    /**
     * images must not be null because getCount reads its length; image_isvideos may be null and
     * then stays the empty array.
     */
    public TopicImageAdapter(boolean isAllShowImg, GridView gridview, Context context, String[] images, String[] image_isvideos, int item_width, int item_height) {
        super();

        mContext = context;
        mGridView = gridview;
        mImages = images;
        mIsAllShowImg = isAllShowImg;
        if (image_isvideos != null) {
            mImageIsVideos = image_isvideos;
        }

        m_item_width = item_width;
        m_item_height = item_height;

        mImgLoader = KwwApp.getImageLoader(Constant.getKwwSubFolder(mContext, "topicimage"));
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void cancelTask() {
    }

    public int getCount() {
        return mImages.length;
    }

    /**
     * Returns the position itself, not the URL at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.topic_grid_item, null);
        }

        int max_width = m_item_width;
        int max_height = m_item_height;

        FrameLayout box = (FrameLayout) convertView.findViewById(R.id.thumbbox);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.thumbimage);
        TextView tvBG = (TextView) convertView.findViewById(R.id.thumbimage_bgcolor);
        tvBG.setVisibility(View.GONE);

        ImageView ivPlay = (ImageView) convertView.findViewById(R.id.thumbimage_play);
        // Both overlays are hidden before binding so a recycled cell does not keep a play icon or
        // background from its previous item.
        ivPlay.setVisibility(View.GONE);

        // The thumbnail box is forced to the fixed cell size, which assumes its parent in the item
        // layout is a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(max_width, max_height);
        box.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp2);
        tvBG.setLayoutParams(lp2);

        // With several images the thumbnail is cropped to fill the cell; a lone image is stretched
        // to the box with FIT_XY.
        if (mImages.length > 1) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imageView.setMaxWidth(max_width);
        imageView.setMaxHeight(max_height);
        imageView.setAdjustViewBounds(false);

        DebugLog.d(TAG, "mImageIsVideos.length" + mImageIsVideos.length + "," + "position" + position);
        if (mImageIsVideos.length > 0 && (mImageIsVideos[position].equals("1"))) {
            ivPlay.setVisibility(View.VISIBLE);
        }

        //超过8张图片
        Object shownUrl = imageView.getTag();
        imageView.setTag(mImages[position]);
        // The URL tag set above lets async callbacks find the cell with findViewWithTag. A
        // recycled cell that now shows another URL is then not overwritten. A URL tried before is
        // bound again when this cell showed another one.
        if (!mImageBeenTried.contains(mImages[position]) || !mImages[position].equals(shownUrl)) {
            mImageBeenTried.add(mImages[position]);
            // Position 8 is the ninth cell; when mIsAllShowImg is false that cell always shows the
            // "more" drawable rather than its image.
            if (position == 8 && !mIsAllShowImg) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.wawa_dynamic_mroe);
                imageView.setImageDrawable(drawable);
            } else {
                //设置img
                setImageView(mImages[position], imageView, max_width, max_height);
            }
        }


        return convertView;
    }

    private void setImageView(final String imageUrl, final ImageView imageView, final int width, final int height) {

        // Decided once per call; it picks the cache-file path below and whether a failed decode
        // may be fetched again.
        final Boolean isRemote = mImgLoader.isRemoteUri(imageUrl);

        int max_width = width;
        int max_height = height;

        Bitmap bitmap = mImgLoader.getBitmapFromMemCache(imageUrl, max_width, max_height);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Placeholder stays until a callback below replaces it, or for good when no source
            // succeeds.
            imageView.setImageResource(R.drawable.wawa_dynamic_placeholder);

            // A remote URL maps to a file in the loader's network cache folder; a local URI is
            // itself the file path.
            final String localuri = isRemote ? mImgLoader.getNetCacheFolder() + mImgLoader.url2filename(imageUrl) : imageUrl;
            final int max_width2 = max_width;
            final int max_height2 = max_height;
            final Boolean localfile_exists = mImgLoader.fileUtils.isFileExists(localuri);

            if (localfile_exists) {
                mImgLoader.loadImageFile(imageUrl, max_width, max_height, new ImageLoader.onImageLoaderListener() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String url) {

                        // Looks up by the captured imageUrl; a null result means the cell was
                        // rebound to another URL, so the bitmap is dropped.
                        ImageView iv = (ImageView) mGridView.findViewWithTag(imageUrl);
                        if (iv != null) {
                            if (iv != null && bitmap != null) {
                                iv.setImageBitmap(bitmap);
                            } else {

                                // A null bitmap counts as a decode failure; for a local,
                                // non-remote file nothing more is tried and the placeholder stays.
                                if (isRemote) {
                                    //解码失败，删除缓存文件后从服务器重新取图到imageview中

                                    mImgLoader.fileUtils.deleteFile(localuri);
                                    mImgLoader.loadImageUrl(imageUrl, max_width2, max_height2, new ImageLoader.onImageLoaderListener() {

                                        @Override
                                        public void onImageLoader(Bitmap bitmap, String url) {
                                            // This lookup uses the url the loader passes back
                                            // rather than the captured imageUrl.
                                            ImageView iv = (ImageView) mGridView.findViewWithTag(url);
                                            if (iv != null && bitmap != null) {
                                                iv.setImageBitmap(bitmap);

                                            }
                                        }

                                    });
                                }

                            }
                        }

                    }

                });
            } else {
                //文件不存在就去远程取图
                if (mImgLoader.isRemoteUri(imageUrl)) {

                    mImgLoader.loadImageUrl(imageUrl, max_width, max_height, new ImageLoader.onImageLoaderListener() {
                        @Override
                        public void onImageLoader(Bitmap bitmap, String url) {
                            ImageView iv = (ImageView) mGridView.findViewWithTag(url);
                            if (iv != null && bitmap != null) {
                                iv.setImageBitmap(bitmap);

                            }
                        }

                    });
                }

            }
        }
    }

}
