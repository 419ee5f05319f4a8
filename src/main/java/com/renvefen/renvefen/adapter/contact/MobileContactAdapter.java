/*
 * Shows a phone-contact list sorted by the pinyin of each name, with a letter header above the
 * first row of each run of equal first characters, and tracks which contact ids are checked in
 * single or multi mode. Two list fields work together: _data is the full list the filter searches,
 * and data is what the list displays. After a filter publishes results, data becomes a new subset
 * list while _data keeps the full set, so the edit methods copy each change into _data whenever
 * the two differ. The constructor sorts, then builds section labels; sortData and setData both
 * make _data the same list as data.
 */
package com.renvefen.renvefen.adapter.contact;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.contact.MobileContactInfo;
import com.renvefen.renvefen.util.Trans2PinYin;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MobileContactAdapter extends BaseAdapter implements SectionIndexer, Filterable {
	Map<Integer, Integer> itemState;
	ViewHolder holder = null;
	private Context context;
	private ArrayList<MobileContactInfo> data;
	/**
	 * Full list searched by Filter1; it is the same object as data until a filter publishes a
	 * narrower result.
	 */
	private ArrayList<MobileContactInfo> _data;
	/**
	 * First-character labels built by doIniWorks, one per run of rows that share a first
	 * character; getSections returns them.
	 */
	private List<String> m_sections = new ArrayList<String>();
	private Boolean m_section_header_show = true;
	private int m_item_layout = R.layout.mobilecontactlist_item;
	private Filter1 mFilter = null;
	private Boolean m_check_mode_single = true; // 是否单选
	/**
	 * Ids in the order they were checked; in single mode it holds at most one id.
	 */
	private ArrayList<String> m_checked_ids = new ArrayList<String>();

	public MobileContactAdapter(ArrayList<MobileContactInfo> list, Context c) {
		data = list;
		context = c;
		// Section labels come from adjacent rows, so data must be sorted before doIniWorks runs or
		// equal letters could be split into repeated sections.
		sortData();
		doIniWorks();
	}

	public void setSectionHeaderShow(Boolean value) {
		m_section_header_show = value;
	}

	public void setItemLayout(int value) {
		m_item_layout = value;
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

	public MobileContactInfo getItemByIndex(int position) {
		return data.get(position);
	}

	/**
	 * Linear scan that returns the first match or null; it searches only the displayed list, so a
	 * contact hidden by the filter is not found.
	 */
	public MobileContactInfo getItemById(String id) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getId().equals(id)) {
				return data.get(i);
			}
		}
		;
		return null;
	}

	public void setItem(int position, MobileContactInfo item) {
		MobileContactInfo old = data.set(position, item);
		// _data gets the same change when it is a separate list, so the filter keeps searching
		// the full list.
		if (_data != data) {
			int j = _data.indexOf(old);
			if (j != -1)
				_data.set(j, item);
		}
	}

	public void addItem(MobileContactInfo item) {
		data.add(item);
		if (_data != data)
			_data.add(item);
	}

	/**
	 * Makes both fields the same list, which drops any filtered subset; later filters search this
	 * list. It neither rebuilds sections nor notifies the view.
	 */
	public void setData(ArrayList<MobileContactInfo> items) {
		data = items;
		_data = data;
	}

	public ArrayList<MobileContactInfo> getData() {
		return data;
	}

	/**
	 * Looks the item up by id in the displayed list, so it returns false for a contact that exists
	 * only in the unfiltered list; the removed object is also taken out of _data when that is a
	 * separate list.
	 */
	public Boolean removeItem(MobileContactInfo item) {
		int i = this.getPositionById(item.getId());
		if (i == -1) {
			return false;
		} else {
			MobileContactInfo removed = data.remove(i);
			if (_data != data)
				_data.remove(removed);
			return true;
		}
	}

	public Boolean replaceItem(MobileContactInfo item) {
		int i = this.getPositionById(item.getId());
		if (i == -1) {
			return false;
		} else {
			MobileContactInfo old = data.set(i, item);
			if (_data != data) {
				int j = _data.indexOf(old);
				if (j != -1)
					_data.set(j, item);
			}
			return true;
		}
	}

	public int getPositionById(String id) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getId().equals(id)) {
				return i;
			}
		}
		;
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the shared holder
		// field always points at the most recently built row.
		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(m_item_layout, null);
		holder.itembox = (LinearLayout) convertView.findViewById(R.id.item_box);
		holder.bg = (LinearLayout) convertView.findViewById(R.id.item_bglayout);
		holder.textHeader = (TextView) convertView
				.findViewById(R.id.sectionHeader);
		holder.itemdeli = convertView.findViewById(R.id.item_deli);
		holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
		holder.tvPhoneNumber = (TextView) convertView
				.findViewById(R.id.item_phonenumber);
		holder.ivCheck = (ImageView) convertView.findViewById(R.id.item_check);
		convertView.setTag(R.id.tag_holder, holder);
		// A position past the end of data yields an inflated row with nothing bound.
		if (position >= data.size()) {
		} else {
			MobileContactInfo rec = data.get(position);
			holder.itembox.setTag("itembox_" + rec.getId());
			char c = Utility.getFirstChar(rec.getName());
			// The header shows only when the first character differs from the previous row: for
			// rows whose first characters are A, A, B, rows 0 and 2 show a header and row 1 hides
			// it.
			if (position == 0) {
				holder.textHeader.setVisibility(View.VISIBLE);
				holder.textHeader.setText(String.valueOf(c));
			} else {
				char pre_c = Utility.getFirstChar(data.get(position - 1)
						.getName());
				if (c != pre_c) {
					holder.textHeader.setText(String.valueOf(c));
					holder.textHeader.setVisibility(View.VISIBLE);
				} else {
					holder.textHeader.setText("");
					holder.textHeader.setVisibility(View.GONE);
				}
				;
			}
			;

			// 底部分隔符设置，同标题一致
			if (position < data.size() - 1) {
				char next_c = Utility.getFirstChar(data.get(position + 1)
						.getName());
				if (c != next_c) {
					holder.itemdeli.setVisibility(View.GONE);
				} else {
					holder.itemdeli.setVisibility(View.VISIBLE);
				}
				;
			}
			;
			// Turning headers off overrides the decision made above, after it is made.
			if (!m_section_header_show)
				holder.textHeader.setVisibility(View.GONE);
			String display_name = rec.getName();
			// Names over 10 characters get a fixed width of half the screen minus 80 px when half
			// exceeds 80, for example 720 px wide gives 280. Names over 20 characters are cut by
			// subString2 to 19 and get "..." appended. This path requires the context to be an
			// Activity, because of the cast.
			if (display_name.length() > 10) {
				if (display_name.length() > 20) {
					display_name = Utility.subString2(display_name, 19) + "...";
				}
				;
				int pw = ((Activity) this.context).getWindowManager()
						.getDefaultDisplay().getWidth();
				int name_w = (int) Math.floor(pw / 2);
				if (name_w > 80)
					name_w = name_w - 80;
				holder.tvName.setWidth(name_w);
			}
			;
			holder.tvName.setText(display_name);
			holder.tvPhoneNumber.setText(rec.getMobiles());
			holder.ivCheck
					.setImageResource(isChecked(rec.getId()) ? R.drawable.checked2_yes
							: R.drawable.checked2_no);
		}
		;
		return convertView;

	}

	public final class ViewHolder {
		public LinearLayout itembox;
		public LinearLayout bg;
		public TextView textHeader;
		public View itemdeli;
		public TextView tvName; // 联系人
		public TextView tvPhoneNumber; // 联系人手机号
		public ImageView ivCheck; // 多选模式选择
	}

	/**
	 * Clearing data also empties _data when both fields hold the same list.
	 */
	public void destroy() {
		if (data != null && !data.isEmpty()) {
			data.clear();
			System.gc();
		}
		;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	public void sortData() {
		// Each comparison converts both names to pinyin and compares the strings with
		// case-sensitive String.compareTo.
		Collections.sort(data, new Comparator<MobileContactInfo>() {
			public int compare(MobileContactInfo user1, MobileContactInfo user2) {
				String name1 = user1.getName();
				String name2 = user2.getName();
				String pinyin1 = Trans2PinYin.getInstance()
						.convertAll(name1);
				String pinyin2 = Trans2PinYin.getInstance()
						.convertAll(name2);
				return pinyin1.compareTo(pinyin2);
			}
		});
		_data = data;
	}

	@Override
	public Object[] getSections() {
		return m_sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		char firstchar;
		for (int i = 0; i < data.size(); i++) {
			String label = data.get(i).getName();
			label = Trans2PinYin.getInstance().convertAll(label)
					.toUpperCase();
			if (!TextUtils.isEmpty(label)) {
				firstchar = label.charAt(0);
			} else {
				firstchar = "Z".charAt(0);
			}
			if (firstchar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always returns 0 for every position.
		return 0;
	}

	/**
	 * Adds a label each time a row's first character differs from the previous row's, and adds an
	 * empty label when the name is empty; for A, A, B the result is ["A", "B"].
	 */
	private void doIniWorks() {
		m_sections.clear();
		for (int i = 0; i < data.size(); i++) {
			MobileContactInfo rec = data.get(i);
			char firstchar;
			String label = rec.getName();
			firstchar = Utility.getFirstChar(label);
			if (i == 0) {
				if (!TextUtils.isEmpty(label)) {
					m_sections.add(String.valueOf(firstchar));
				} else {
					m_sections.add("");
				}

			} else {
				MobileContactInfo pre_rec = data
						.get(i - 1);
				char pre_firstchar;
				String pre_label = pre_rec.getName();
				pre_firstchar = Utility.getFirstChar(pre_label);
				if (firstchar != pre_firstchar) {
					if (!TextUtils.isEmpty(label)) {
						m_sections.add(String.valueOf(firstchar));
					} else {
						m_sections.add("");
					}
				}
			}
		}
	}

	@Override
	public Filter getFilter() {

		// A single filter instance is created on first use and reused afterwards.
		if (mFilter == null) {
			mFilter = new Filter1();
		}

		return mFilter;
	}

	public class Filter1 extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			// An empty constraint yields the full _data list itself rather than a copy.
			if (constraint.length() == 0) {
				result.values = _data;
				result.count = _data.size();
			} else {
				ArrayList<MobileContactInfo> ray = new ArrayList<MobileContactInfo>();
				// The match is a case-insensitive substring test on the mobile numbers first, then
				// on the name; the else branch keeps a contact from being added twice.
				String filterString = constraint.toString().toLowerCase();

				for (int i = 0; i < _data.size(); i++) {
					MobileContactInfo rec = _data.get(i);
					if (rec.getMobiles().toLowerCase().contains(filterString)) {
						ray.add(rec);
					} else {
						if (rec.getName().toLowerCase().contains(filterString)) {
							ray.add(rec);
						}
						;
					}
				}
				;
				result.values = ray;
				result.count = ray.size();
			}
			;

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces the displayed list with the result. After an empty constraint it is _data
			// again, so later edits no longer need mirroring.
			data = (ArrayList<MobileContactInfo>) results.values;
			MobileContactAdapter.this.notifyDataSetChanged();
			if (results.count == 0)
				MobileContactAdapter.this.notifyDataSetInvalidated();
		}

	}

	public void setCheckModeSingle(Boolean is_single) {
		m_check_mode_single = is_single;
	}

	public Boolean isCheckModeSingle() {
		return m_check_mode_single;
	}

	/**
	 * In single mode, checking an id first clears the previous one. Unchecking removes the id the
	 * same way in either mode.
	 */
	public void setChecked(String id, Boolean check) {
		if (check) {
			if (m_check_mode_single) {
				// 单选增加时会先清空其它ID
				clearChecked();
				m_checked_ids.add(id);
			} else {
				// 如果为多选则判断原来是否已经存在，不存在的话则增加到选择列表
				if (!m_checked_ids.contains(id))
					m_checked_ids.add(id);
			}
		} else {
			// 删除选择因为都是同一ID所以不用区分单选还是多选都只需要删除选择一个即可
			if (m_checked_ids.contains(id))
				m_checked_ids.remove(id);
		}
		;
	}

	public Boolean isChecked(String id) {
		return m_checked_ids.contains(id);
	}

	/**
	 * Returns the adapter's own list, so changes made by the caller affect isChecked.
	 */
	public ArrayList<String> getCheckedIds() {
		return m_checked_ids;
	}

	public void clearChecked() {
		m_checked_ids.clear();
	}
}
