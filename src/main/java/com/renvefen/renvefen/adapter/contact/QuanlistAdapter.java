/*
 * Shows a list of QuanInfo records as list rows, with section headers by type, a text filter and a
 * set of checked ids. The constructor sorts the caller's list by the pinyin of each name and
 * collects the initials used for section indexing. Two lists are kept: data is what the rows show,
 * and _data is the unfiltered source. Filtering points data at a subset of _data, and each mutator
 * writes to both lists when they differ. Checked state is stored by id rather than position, so it
 * survives filtering and re-sorting.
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

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Trans2PinYin;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QuanlistAdapter extends BaseAdapter implements SectionIndexer, Filterable {

	/**
	 * Overwritten on every getView call, so it only ever refers to the holder of the row built
	 * last.
	 */
	ViewHolder holder = null;
	private Context context;
	private ArrayList<QuanInfo> data;
	/**
	 * Filled by doIniWorks, which only the constructor calls, so setData, addItem and filtering
	 * leave these initials as they were at construction.
	 */
	private List<String> m_sections = new ArrayList<String>();
	private Boolean m_section_header_show = true;
	private int m_item_layout = R.layout.quan_listview_item;
	private int m_res_checked2_yes = R.drawable.checked2_yes;
	private int m_res_checked2_no = R.drawable.checked2_no;
	private int m_res_checked_yes = R.drawable.checked_yes;
	private int m_res_checked_no = R.drawable.checked_no;
	private Filter1 mFilter = null;
	/**
	 * True makes setChecked clear all other ids before adding one, and picks the checked_yes/no
	 * icon pair instead of checked2_yes/no.
	 */
	private Boolean m_check_mode_single = true;
	private ArrayList<String> m_checked_ids = new ArrayList<String>();

	/**
	 * Collections.sort reorders the caller's list in place, because data is that same list;
	 * sortData also sets _data to it, since _data is still null here.
	 */
	public QuanlistAdapter(ArrayList<QuanInfo> data, Context context) {
		this.data = data;
		this.context = context;

		sortData();
		doIniWorks();
	}

	/**
	 * Applies to rows built after the call, because getView reads this flag each time it builds a
	 * row.
	 */
	public void setSectionHeaderShow(Boolean value) {
		m_section_header_show = value;
	}

	public void setItemLayout(int value) {
		m_item_layout = value;
	}

	public void setM_res_checked_yes(int value) {
		m_res_checked_yes = value;
	}

	public void setM_res_checked_no(int value) {
		m_res_checked_no = value;
	}

	/**
	 * Splits on commas and appends each part to the current checked ids without removing any, so
	 * "a,b" adds "a" and "b". A null or empty string changes nothing and skips the refresh.
	 */
	public void setOriginalIds(String originalIds) {
		this.originalIds = originalIds;
		if (!TextUtils.isEmpty(originalIds)) {
			String[] arr = originalIds.split(",");
			for (int i = 0; i < arr.length; i++) {
				m_checked_ids.add(arr[i]);
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Indexes the shown list, so positions refer to the filtered view while a filter is active.
	 */
	public QuanInfo getItemByIndex(int position) {

		return data.get(position);
	}

	/**
	 * Linear search over the shown list that returns the first match, or null; records hidden by a
	 * filter are not found.
	 */
	public QuanInfo getItemById(String id) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getId().equals(id)) {
				return data.get(i);
			}
		}
		return null;
	}

	/**
	 * Position is taken in the shown list, and the old id is read before the replacement so it can
	 * be found in _data. For example, with the filter leaving [B], setItem(0, B2) replaces B in
	 * both lists.
	 */
	public void setItem(int position, QuanInfo item) {

		String id = this.data.get(position).getId();
		this.data.set(position, item);
		if (_data != data) {
			int j = indexOfId(_data, id);
			if (j != -1) {
				_data.set(j, item);
			}
		}
	}

	/**
	 * Appends at the end without re-sorting, so the new item is out of pinyin order and the
	 * section initials stay as before.
	 */
	public void addItem(QuanInfo item) {
		this.data.add(item);
		if (_data != data) {
			_data.add(item);
		}
	}

	/**
	 * Points both lists at the given list, which drops any active filter; nothing is sorted.
	 */
	public void setData(ArrayList<QuanInfo> items) {
		this.data = items;
		this._data = data;
	}

	public ArrayList<QuanInfo> getData() {
		return this.data;
	}

	/**
	 * Looks the id up in the shown list, so an item hidden by the filter returns false even though
	 * _data holds it.
	 */
	public Boolean removeItem(QuanInfo item) {
		int i = getPositionById(item.getId());
		if (i == -1) {
			return false;
		} else {
			this.data.remove(i);
			if (_data != data) {
				int j = indexOfId(_data, item.getId());
				if (j != -1) {
					_data.remove(j);
				}
			}
			return true;
		}
	}

	public Boolean replaceItem(QuanInfo item) {
		int i = getPositionById(item.getId());
		if (i == -1) {
			return false;
		} else {
			this.data.set(i, item);
			if (_data != data) {
				int j = indexOfId(_data, item.getId());
				if (j != -1) {
					_data.set(j, item);
				}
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
		return -1;
	}

	/**
	 * Same search as getPositionById but on any list; the mutators use it to find the matching
	 * entry in _data.
	 */
	private static int indexOfId(ArrayList<QuanInfo> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is never reused, so no state from an
		// earlier row can carry over.
		holder = new ViewHolder();
		convertView = LayoutInflater.from(this.context).inflate(m_item_layout,
				null);
		holder.itembox = (LinearLayout) convertView
				.findViewById(R.id.item_box);
		holder.bg = (LinearLayout) convertView
				.findViewById(R.id.item_bglayout);
		holder.tvName = (TextView) convertView
				.findViewById(R.id.item_name);
		holder.tvCount = (TextView) convertView
				.findViewById(R.id.item_count);
		holder.tvPname = (TextView) convertView
				.findViewById(R.id.item_pname);
		holder.tvDesc = (TextView) convertView
				.findViewById(R.id.item_desc);
		holder.ivIcon = (ImageView) convertView.findViewById(R.id.item_icon);
		holder.textHeader = (TextView) convertView
				.findViewById(R.id.sectionHeader);
		holder.ivCheck = (ImageView) convertView.findViewById(R.id.item_check);
		holder.ivHongdian = (ImageView) convertView
				.findViewById(R.id.item_hongdian);

		convertView.setTag(R.id.tag_holder, holder);

		// A position past the end returns the freshly inflated row with nothing bound to it.
		if (position < data.size()) {

			QuanInfo rec = data.get(position);

			// set Tag
			holder.itembox.setTag("itembox_" + rec.getId());

			// section header by quan type
			String[] quantypenames = KwwApp.getContext().getResources()
					.getStringArray(R.array.quantypename);
			int current_thetype = rec.getTheType();
			// The first row always shows a header, and only here is the type checked against the
			// name array; type 1 with a three-entry array shows quantypenames[1].
			if (position == 0) {
				holder.textHeader.setVisibility(View.VISIBLE);
				holder.textHeader.setText("");
				if (rec.getTheType() >= 0
						&& rec.getTheType() < quantypenames.length) {
					holder.textHeader.setText(quantypenames[current_thetype]);
				}
			} else {
				// A header appears only where the type differs from the row above, so one header
				// per type needs rows grouped by type, as sortDataV1 produces; sortData's name
				// order can repeat a type's header.
				int pre_thetype = data.get(position - 1).getTheType();
				if (current_thetype != pre_thetype) {
					holder.textHeader.setVisibility(View.VISIBLE);
					holder.textHeader.setText(quantypenames[current_thetype]);
				} else {
					holder.textHeader.setText("");
					holder.textHeader.setVisibility(View.GONE);
				}
			}
			// Applied last, so it hides the header whatever the type checks above decided.
			if (!m_section_header_show) {
				holder.textHeader.setVisibility(View.GONE);
			}

			// name
			String s = "";
			s = "( " + rec.getMemberCount() + " )";
			String display_name = rec.getName();

			// Names over 10 characters get a fixed width, and those over 20 are also cut to 19
			// plus "...". The width is half the display minus 80 when that half exceeds 80: a 1080
			// px display gives 540, then 460. The context must be an Activity here.
			if (display_name.length() > 10) {
				if (display_name.length() > 20) {
					display_name = Utility.subString2(display_name, 19)
							+ "...";
				}

				int pw = ((Activity) this.context).getWindowManager()
						.getDefaultDisplay().getWidth();
				int name_w = (int) Math.floor(pw / 2);
				if (name_w > 80) {
					name_w = name_w - 80;
				}
				holder.tvName.setWidth(name_w);
			}
			holder.tvName.setText(display_name);
			holder.tvCount.setVisibility(View.INVISIBLE);
			holder.tvPname.setText("");

			String pname = rec.getPname();
			if (!TextUtils.isEmpty(pname)) {
				String pname_display = rec.getPname();
				// Names over 9 characters are cut to 8 plus "..".
				if (pname_display.length() > 9) {
					pname_display = Utility.subString2(pname_display, 8)
							+ "..";
				}
				holder.tvPname.setText(pname_display);
			} else {
				if (rec.getTheType() == 1) {
					holder.tvPname.setText(this.context.getResources()
							.getString(R.string.yuanzxx_nokgt_classremark));
				}
			}
			// desc
			holder.tvDesc.setText(rec.getUname());

			// icon
			int thetype = rec.getTheType();
			// Any type other than 0, 1, 2 or 4 keeps whatever icon the layout sets.
			switch (thetype) {
			case 0:
				holder.ivIcon.setImageResource(R.drawable.cnt_listicon_0);
				break;
			case 1:
				holder.ivIcon.setImageResource(R.drawable.cnt_listicon_1);
				break;
			case 2:
				holder.ivIcon.setImageResource(R.drawable.cnt_listicon_2);
				break;
			case 4:
				holder.ivIcon.setImageResource(R.drawable.cnt_listicon_4);
				break;
			}
			// The red dot starts hidden. A record flagged with new content shows it, except a type
			// 2 record that has child rows with its id as pid in the local store. Quotes in the id
			// are doubled so the SQL literal stays intact.
			holder.ivHongdian.setVisibility(View.GONE);
			if (rec.getExtraNewKgtContent() == 1) {
				Boolean v = true;
				if (rec.getTheType() == 2) {

					LocalQuan lq = new LocalQuan(context);
					ArrayList<QuanInfo> children = lq.getList(0, 0, "*", "",
							"pid='" + rec.getId().replace("'", "''") + "'");
					if (children.size() > 0) {
						v = false;
					}

				}
				holder.ivHongdian.setVisibility(v ? View.VISIBLE : View.GONE);
			}

			// Checked after the rule above, so for type 2 this flag shows the dot even when child
			// rows hid it.
			if (rec.getExtraNewClassContent() == 1) {

				if (rec.getTheType() == 2) {
					holder.ivHongdian.setVisibility(View.VISIBLE);
				}
			}

			// listitem_deli
			if (position == data.size() - 1) {
				// The last row hides its separator line.
				convertView.findViewById(R.id.listitem_deli).setVisibility(
						View.GONE);
			}

			// check icon
			if (m_check_mode_single) {
				holder.ivCheck.setImageResource(isChecked(rec.getId()) ? m_res_checked_yes
						: m_res_checked_no);
			} else {
				holder.ivCheck.setImageResource(isChecked(rec.getId()) ? m_res_checked2_yes
						: m_res_checked2_no);
			}
		}
		return convertView;
	}

	public final class ViewHolder {

		public LinearLayout itembox;
		public LinearLayout bg;
		public TextView tvName;
		public TextView tvCount;
		public TextView tvPname;
		public TextView tvDesc;
		public ImageView ivCheck;
		public ImageView ivIcon;
		public ImageView ivHongdian;
		public TextView textHeader;
	}

	/**
	 * When no filter is active, data is also _data and the caller's list, so all three are
	 * emptied.
	 */
	public void destroy() {
		if (data != null && !data.isEmpty()) {
			data.clear();
			System.gc();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Sorts ascending by the full pinyin of each name, converting both names on every comparison;
	 * _data is set only when it is still null, which is during construction.
	 */
	public void sortData() {

		Collections.sort(data, new Comparator<QuanInfo>() {
			public int compare(QuanInfo user1, QuanInfo user2) {
				String name1 = user1.getName();
				String name2 = user2.getName();

				String pinyin1 = Trans2PinYin.getInstance().convertAll(name1);
				String pinyin2 = Trans2PinYin.getInstance().convertAll(name2);
				return pinyin1.compareTo(pinyin2);
			}
		});
		if (_data == null) {
			this._data = data;
		}
	}

	/**
	 * Orders higher types first, then by pinyin within a type, so a type 2 record comes before
	 * every type 1 record.
	 */
	public void sortDataV1() {

		Collections.sort(data, new Comparator<QuanInfo>() {
			public int compare(QuanInfo ifo1, QuanInfo ifo2) {
				int quantype1 = ifo1.getTheType();
				int quantype2 = ifo2.getTheType();

				int r = 0;
				if (quantype1 > quantype2) {
					r = -1;
				} else if (quantype1 < quantype2) {
					r = 1;
				} else {
					String name1 = ifo1.getName();
					String name2 = ifo2.getName();
					String pinyin1 = Trans2PinYin.getInstance().convertAll(
							name1);
					String pinyin2 = Trans2PinYin.getInstance().convertAll(
							name2);
					r = pinyin1.compareTo(pinyin2);
				}
				return r;
			}
		});
		if (_data == null) {
			this._data = data;
		}
	}

	public Object[] getSections() {
		return m_sections.toArray();
	}

	/**
	 * The section number is compared as a character code with each row's first uppercase pinyin
	 * letter, and empty names count as 'Z'. Section 66 ('B') returns the first row whose pinyin
	 * starts with B, or -1 when none does.
	 */
	public int getPositionForSection(int section) {

		for (int i = 0; i < data.size(); i++) {
			String label = data.get(i).getName();
			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();
			char firstchar = 0;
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

	/**
	 * Always returns 0, whatever the position.
	 */
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Adds an initial each time a row's first pinyin letter differs from the row above. An empty
	 * name adds an empty string, even though it is compared as 'Z'.
	 */
	private void doIniWorks() {
		// collect the pinyin initials of the names as sections

		m_sections.clear();
		for (int i = 0; i < data.size(); i++) {
			QuanInfo rec = data.get(i);
			String label = rec.getName();

			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();

			char firstchar = 0;
			if (!TextUtils.isEmpty(label)) {
				firstchar = label.charAt(0);
			} else {
				firstchar = "Z".charAt(0);
			}

			if (i == 0) {
				if (!TextUtils.isEmpty(label)) {
					m_sections.add(label.substring(0, 1));
				} else {
					m_sections.add("");
				}
			} else {

				QuanInfo pre_rec = data.get(i - 1);
				String pre_label = pre_rec.getName();
				pre_label = Trans2PinYin.getInstance().convertAll(pre_label)
						.toUpperCase();
				char pre_firstchar = 0;
				if (!TextUtils.isEmpty(pre_label)) {
					pre_firstchar = pre_label.charAt(0);
				} else {
					pre_firstchar = "Z".charAt(0);
				}

				if (firstchar != pre_firstchar) {
					if (!TextUtils.isEmpty(label)) {
						m_sections.add(label.substring(0, 1));
					} else {
						m_sections.add("");
					}
				}
			}
		}

	}

	@Override
	public Filter getFilter() {
		// 必须重载此方法
		if (mFilter == null) {
			// Created once and reused on later calls.
			mFilter = new Filter1();
		}
		return mFilter;
	}

	private ArrayList<QuanInfo> _data;
	private String originalIds;

	public class Filter1 extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence cs) {
			FilterResults Result = new FilterResults();
			// 如果字符串长度为，就代表编辑框没有输入数据的时候，编辑框为空的时候显示所有数据
			if (cs.length() == 0) {
				// _data is the unfiltered source. Mutators keep it in step with the shown list,
				// setData replaces it, and the constructor's sortData sets it first.
				Result.values = _data;
				Result.count = _data.size();
			} else {
				// A non-empty query matches the name case-insensitively, or the id as a plain
				// substring of the lowercased query: "ab" matches name "LAB" and id "x1ab", but
				// not id "XAB".
				ArrayList<QuanInfo> ray = new ArrayList();
				String filterStr = cs.toString().toLowerCase();
				for (int i = 0; i < _data.size(); i++) {
					QuanInfo rec = _data.get(i);
					String name = rec.getName();
					if (name.toLowerCase().contains(filterStr)) {
						ray.add(rec);
					} else if (rec.getId().contains(filterStr)) {
						ray.add(rec);
					}
				}

				Result.values = ray;
				Result.count = ray.size();
			}
			return Result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// For an empty query the shown list becomes _data itself, so the mutators' identity
			// check sees the list as unfiltered again.
			data = (ArrayList<QuanInfo>) results.values;
			notifyDataSetChanged();
		}

	}

	Map<Integer, Integer> itemState;

	public void setCheckModeSingle(Boolean is_single) {
		this.m_check_mode_single = is_single;
	}

	public Boolean isCheckModeSingle() {
		return this.m_check_mode_single;
	}

	/**
	 * Does not refresh the list, so callers need notifyDataSetChanged to update the check icons.
	 */
	public void setChecked(String id, Boolean check) {
		if (check) {
			if (this.m_check_mode_single) {
				this.clearChecked();
				this.m_checked_ids.add(id);
			} else {
				if (!this.m_checked_ids.contains(id)) {
					this.m_checked_ids.add(id);
				}
			}
		} else {
			if (this.m_checked_ids.contains(id)) {
				this.m_checked_ids.remove(id);
			}
		}
	}

	public Boolean isChecked(String id) {
		return this.m_checked_ids.contains(id);
	}

	/**
	 * Returns the live list, so changes the caller makes to it change which rows count as checked.
	 */
	public ArrayList<String> getCheckedIds() {
		return this.m_checked_ids;
	}

	public void clearChecked() {
		this.m_checked_ids.clear();
	}

}
