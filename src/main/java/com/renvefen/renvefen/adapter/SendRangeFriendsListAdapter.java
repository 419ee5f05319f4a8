/*
 * Renders a list of recipients. Each row shows a name and a head icon, loaded through AppFunc or
 * replaced by a default drawable when the icon is empty. A state label appears only for items
 * whose is_receipt is true. Rows are inflated fresh on every call, the arrow view is always
 * hidden, and the divider line is hidden on the last row so the list ends without a separator.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.model.SendRangeFriendsListItem;
import com.renvefen.renvefen.util.AppFunc;

import java.util.List;

public class SendRangeFriendsListAdapter extends BaseAdapter {
	private List<SendRangeFriendsListItem> data;
	private ViewHolder holder = null;
	private Context context;

	public SendRangeFriendsListAdapter(List<SendRangeFriendsListItem> data,Context mContext) {
		this.data = data;
		context = mContext;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ListView lv = (ListView) parent;
		holder = new ViewHolder();
		// Inflating with the parent and false applies the list's layout params without attaching
		// the row, since the adapter view attaches it.
		convertView = LayoutInflater.from(context).inflate(R.layout.send_range_item, parent, false);
		holder.nameTV = (TextView) convertView.findViewById(R.id.name);
		holder.mStateTv = (TextView) convertView.findViewById(R.id.state);
		holder.mHeadIv = (ImageView) convertView.findViewById(R.id.head);
		holder.line = convertView.findViewById(R.id.divider_line);
		holder.arrow = convertView.findViewById(R.id.arrow);
		holder.arrow.setVisibility(View.GONE);

		// A null or empty list, or an out-of-range position, leaves the inflated row with its
		// layout defaults.
		if (data != null && !data.isEmpty()) {
			if (position < data.size()) {
				SendRangeFriendsListItem mRecordItem = data.get(position);
				holder.nameTV.setText(mRecordItem.getName());
				holder.mHeadIv.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(mRecordItem.getIcon())){
					holder.mHeadIv.setImageResource(R.drawable.wwt);
				}else{
					holder.mHeadIv.setTag(mRecordItem.getIcon());
					AppFunc.setImageView("headicon", mRecordItem.getIcon(), holder.mHeadIv, lv, 100, 100);
				}
				if(mRecordItem.is_receipt()){
					holder.mStateTv.setVisibility(View.VISIBLE);
				}else{
					holder.mStateTv.setVisibility(View.GONE);
				}
				if(position==getCount()-1){
					holder.line.setVisibility(View.GONE);
				}else{
					holder.line.setVisibility(View.VISIBLE);
				}			
			}
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView nameTV,mStateTv;
		public ImageView mHeadIv;
		public View line,arrow;
	}
}
