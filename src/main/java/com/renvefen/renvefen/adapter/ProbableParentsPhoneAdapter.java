package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.KwwLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows are maps with the keys "name", "phone_number", "phone_label" and "checked", as built by
 * ProbableParentsAdapter.
 */
public class ProbableParentsPhoneAdapter extends BaseAdapter {
    private class ViewHolder {
		TextView    tvLabel;
		TextView    tvNumber;
		ImageView   ivCheck;
	}

    private Context m_context;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> m_data = new ArrayList<>();

    /**
     * Keeps the caller's list, so setItem and external edits change the same maps.
     */
    public ProbableParentsPhoneAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        inflater = LayoutInflater.from(context);
        m_context = context;
        m_data = data;
    }

    @Override
    public int getCount() {
        return m_data == null ? 0 : m_data.size();
    }

    @Override
    public Object getItem(int position) {
        return m_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 修改ListView的某条记录
    public void setItem(int index, HashMap<String, Object> item) {
        // Replaces the entry but does not refresh the view. Callers must call
        // notifyDataSetChanged.
        m_data.set(index, item);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        HashMap<String, Object> PL = m_data.get(position);

		// The first inflation stores the views in a tag. Recycled rows reuse them instead of
		// searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pp_listview_item_phoneitem, null);
			holder.tvLabel = (TextView) convertView
					.findViewById(R.id.phone_label);
			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.phone_number);
			holder.ivCheck = (ImageView) convertView
					.findViewById(R.id.phone_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		KwwLog.i("pp", "            " + (String)PL.get("phone_label") + ":" + (String)PL.get("phone_number") );
		holder.tvLabel.setText((String)PL.get("phone_label"));
		holder.tvNumber.setText((String)PL.get("phone_number"));
		holder.ivCheck.setImageResource(Boolean.TRUE.equals(PL.get("checked")) ? R.drawable.checked_yes : R.drawable.checked_no);

		return convertView;
    }

}
