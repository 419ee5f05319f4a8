/*
 * Fills each album cell of the picker from a CustomGalleryCatalogInfo: a ready thumbnail bitmap,
 * the album title and the image count text. Cells are recycled, their views found once through a
 * ViewHolder kept in the tag.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.CustomGalleryCatalogInfo;

import java.util.List;

/**
 * Album grid of the image picker: each cell shows the album's thumbnail, name and image count.
 */
public class CatalogAdapter extends CommonAdapter<CustomGalleryCatalogInfo> {

	public CatalogAdapter(Context context, List<CustomGalleryCatalogInfo> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A cell is inflated only when the grid has none to recycle; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gallery_catalog_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomGalleryCatalogInfo info = mDatas.get(position);
		// The thumbnail is a bitmap already held by the info object, so it is set directly, with
		// no loading step.
		holder.thumb.setImageBitmap(info.getthumbNails());
		holder.title.setText(info.getThumbTitle());
		holder.count.setText(info.getThumbCount());
		return convertView;
	}

	static class ViewHolder {
		ImageView thumb;
		TextView title;
		TextView count;

		ViewHolder(View view) {
			// gallery_catalog_item must contain views with ids thumbImage, thumbTitle and
			// media_files_count.
			thumb = (ImageView) view.findViewById(R.id.thumbImage);
			title = (TextView) view.findViewById(R.id.thumbTitle);
			count = (TextView) view.findViewById(R.id.media_files_count);
		}
	}
}
