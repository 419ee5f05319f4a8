/*
 * Shows local image files as square thumbnails in a three-column grid; each cell is sized from the
 * screen width and filled by Picasso, with a placeholder shown while loading and on error.
 */
package com.renvefen.renvefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 图片选择界面图片GridView的适配器
 */
public class ImageChooseAdapter extends CommonAdapter<String> {

    int m_item_size;

    public ImageChooseAdapter(Context mContext, List<String> mDatas) {
        super(mContext, mDatas);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: on a 1080-pixel-wide screen each side is 360 pixels minus Utility.getPix(4).
        // The cast means the context must be an Activity.
        m_item_size = dm.widthPixels / 3 - Utility.getPix(4);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_image_choose, null);
            holder = new ViewHolder(convertView);
            // The holder is stored under R.id.tag_holder, so the plain view tag stays free.
            convertView.setTag(R.id.tag_holder, holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag(R.id.tag_holder);
        }
        // The cast requires the image's parent in item_image_choose to be a LinearLayout; the size
        // is reapplied on every bind.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.mImage.getLayoutParams();
        params.width = m_item_size;
        params.height = m_item_size;
        holder.mImage.setLayoutParams(params);

        if(!TextUtils.isEmpty(mDatas.get(position))){
            // Picasso decodes the file scaled and center-cropped to the cell size; an empty path
            // skips loading entirely.
            Picasso.with(KwwApp.getContext())
                    .load(new File(mDatas.get(position)))
                    .placeholder(R.drawable.unload_photo)
                    .error(R.drawable.unload_photo)
                    .resize(m_item_size, m_item_size).centerCrop()
                    .into(holder.mImage);
        }
        return convertView;
    }

    public static class ViewHolder{
        public ImageView mImage;

        public ViewHolder(View view){
            mImage = (ImageView) view.findViewById(R.id.thumbImage) ;
        }
    }

}
