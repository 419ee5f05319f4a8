/*
 * Fills each baby-list row from a BabyInfo: the photo through PicUtil with the default avatar as
 * fallback, and the name. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.BabyInfo;
import com.renvefen.renvefen.util.PicUtil;

import java.util.List;

/**
 * Rows of the baby list: the baby's photo (the default avatar when it has none) and name.
 */
public class BabyAdapter extends CommonAdapter<BabyInfo> {

	public BabyAdapter(Context context, List<BabyInfo> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when none is recycled; the holder's views are found once and
		// reused through the tag.
		if (convertView == null) {
			// Reuses the chat-list row layout, which must contain views with ids icon and
			// to_chat_name.
			convertView = mInflater.inflate(R.layout.to_chat_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BabyInfo baby = mDatas.get(position);
		// reg_avatar is shown when the baby has no icon or it cannot be loaded.
		PicUtil.showPicture(holder.icon, baby.getIcon(), R.drawable.reg_avatar);
		holder.name.setText(baby.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;

		ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.to_chat_name);
		}
	}
}
