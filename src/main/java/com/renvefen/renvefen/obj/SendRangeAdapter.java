/*
 * Binds a list of SendRangeItem entries to list rows. Each row shows the item's user name, a
 * leading icon chosen by the item's numeric type, and a divider line that is hidden only on the
 * last row. The list is held by reference, so later changes to it show up once the list redraws.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvefen.renvefen.R;

import java.util.ArrayList;

public class SendRangeAdapter extends BaseAdapter {
	private ArrayList<SendRangeItem> data;
	private Context context;
	private ViewHolder holder = null;
	
	public SendRangeAdapter(ArrayList<SendRangeItem> data,
			LayoutInflater inflater, Context mContext) {
		this.data = data;
		this.context = mContext;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row and holder on every call and never reuses convertView, so nothing
		// carries over from a recycled row; the holder field only points at the latest row's
		// views.
		holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.send_range_item, parent, false);
		holder.nameTV = (TextView) view.findViewById(R.id.name);
		holder.line = view.findViewById(R.id.divider_line);
		view.setTag(holder);
		
		if (data != null && !data.isEmpty()) {
			if (position < data.size()) {
				SendRangeItem mRecordItem = data.get(position);

				holder.nameTV.setText(mRecordItem.getUserName());

				// The type is parsed to an int. Values 0, 1, 2 and 4 each set an icon, while 3 or
				// any other value sets none.
				int type = Integer.valueOf(mRecordItem.getTheType());
				switch (type) {
				case 0:
					holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kww_feed_family_icon, 0, 0, 0);
					break;
				case 1:
					holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kww_feed_class_icon, 0, 0, 0);
					break;
				case 2:
					holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kww_feed_kindergarten_icon, 0, 0, 0);
					break;
				case 4:
					holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kww_feed_group_icon, 0, 0, 0);
					break;
				default:
					break;
				}

				// With 3 items, position 2 equals getCount() - 1 and hides its divider, while
				// positions 0 and 1 show theirs.
				if (position == this.getCount() - 1) {
					holder.line.setVisibility(View.GONE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}

			}

		}

		return view;

	}

	public final class ViewHolder {
		public TextView nameTV;
		public View line;

	}

}
