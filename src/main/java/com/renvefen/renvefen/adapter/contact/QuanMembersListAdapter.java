/*
 * Adapter that lists group members for an Android ListView, with letter section headers, check
 * marks and a text filter. The constructor sorts the list and then builds the section letters from
 * it, so both describe the same order. getView draws each row from the current list, and a check
 * mark shows when the row's id is in the checked-id list. The filter searches the full list _data
 * and publishes a matching subset as data. While a filter result is showing, the item mutators
 * apply each change to both lists.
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
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Trans2PinYin;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QuanMembersListAdapter extends BaseAdapter implements SectionIndexer, Filterable {

	/**
	 * Optional hook that decides a row's header; it reports its answer through SectionHeaderData
	 * rather than through its return value.
	 */
	public interface iCustomSectionHeader {
		public SectionHeaderData sectionHeader(ArrayList<QuanMemberInfo> data, int position);
	}
	/**
	 * getView calls the hook and then reads these static fields straight after, so the hook must
	 * set both. Because they are static, every adapter instance shares them.
	 */
	public static class SectionHeaderData {
		public static String text;
		public static int visible;
	}
	public interface iCustomSortData {
		public void sortData(ArrayList<QuanMemberInfo> data);
	}

	/**
	 * Overwritten with a new holder on every getView call; it only refers to the row drawn last.
	 */
	ViewHolder holder = null;
	private Context context;
	private String defalutIds;
	private ArrayList<QuanMemberInfo> data;
	Map<Integer,Integer> itemState;
	/**
	 * First letters built by doIniWorks, one entry per run of rows that share a letter;
	 * getSections returns them.
	 */
	private List<String> m_sections = new ArrayList<String>();
	private Boolean m_section_header_show = true;
	private int m_item_layout = R.layout.quan_listview_item_parentselect;
	private int m_res_checked_yes = R.drawable.checked2_yes;
	private int m_res_checked_no = R.drawable.checked2_no;
	/**
	 * This is the base list that the filter searches. After a filter has published, data is the
	 * filtered list, so the item mutators below also apply their change to this list.
	 */
	private ArrayList<QuanMemberInfo> _data; // full data used by the filter

	private Filter1 mFilter = null;
	private Boolean m_check_mode_single = true;
	private ArrayList<String> m_checked_ids = new ArrayList<String>();
	private iCustomSectionHeader mICustomSectionHeader = null;
	private iCustomSortData mICustomSortData = null;

	/**
	 * The sort runs before any setmICustomSortData call is possible, so the constructor always
	 * uses the default role-then-pinyin order.
	 */
	public QuanMembersListAdapter(ArrayList<QuanMemberInfo> data, Context context) {
		this.data = data;
		this.context = context;
		sortData();
		doIniWorks();
	}
	public void setSectionHeaderShow(Boolean value){
		m_section_header_show = value;
	}
	public void setItemLayout(int value){
		m_item_layout = value;
	}
	public void setM_res_checked_yes(int value){
		m_res_checked_yes = value;
	}
	public void setM_res_checked_no(int value){
		m_res_checked_no = value;
	}
	public int getM_res_checked_yes(){
		return m_res_checked_yes;
	}
	public int getM_res_checked_no(){
		return m_res_checked_no;
	}
	/**
	 * Adds each comma-separated id without clearing earlier ones, so "a,b" adds "a" and "b", and
	 * an id listed twice is stored twice.
	 */
	public void setDefalutChecked(String defalutIds){
		this.defalutIds = defalutIds;
		String[] arr = defalutIds.split(",");
		for (int i = 0; i < arr.length; i++) {
			m_checked_ids.add(arr[i]);
		}

		notifyDataSetChanged();
	}
	/**
	 * 数据集合的大小
	 */
	@Override
	public int getCount() {
		return data.size();
	}
	/**
	 * 数据集合中的某一个员素
	 */
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * 每一个数据的index
	 */
	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change whenever the list is re-sorted or
		// filtered.
		return position;
	}
	public QuanMemberInfo getItemByIndex(int position){
		QuanMemberInfo rec = data.get(position);
		return rec;
	}
	/**
	 * Linear scan of the visible list that returns the first id match, or null; rows hidden by a
	 * filter are not found.
	 */
	public QuanMemberInfo getItemById(String id) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getId().equals(id)) {
				return data.get(i);
			}
		}
		return null;
	}
	public void setItem(int position, QuanMemberInfo item){
		QuanMemberInfo old = data.set(position, item);
		replaceInBase(old, item);
	}
	/**
	 * Appends to the end without sorting or rebuilding sections; synchronized with removeItem and
	 * the filter loop, which locks the same adapter.
	 */
	public synchronized void addItem(QuanMemberInfo item){
		data.add(item);
		if (_data != data) _data.add(item);
	}
	/**
	 * When a filter is showing, the old object is found in the base list by indexOf and swapped
	 * there too; if it is absent the base list is left as it is.
	 */
	private void replaceInBase(QuanMemberInfo old, QuanMemberInfo item) {
		if (_data == data) return;
		int j = _data.indexOf(old);
		if (j != -1) _data.set(j, item);
	}
	/**
	 * Both lists become the same list. The new items are not sorted and the sections are not
	 * rebuilt.
	 */
	public void setData(ArrayList<QuanMemberInfo> items){
		data = items;
		_data = data;
	}
	public ArrayList<QuanMemberInfo> getData(){
		return data;
	}
	public synchronized Boolean removeItem(QuanMemberInfo item) {
		// The id is looked up in the visible list, and the object removed there is also removed
		// from the base list.
		int i = getPositionById(item.getId());
		if (i==-1) return false;
		QuanMemberInfo old = data.remove(i);
		if (_data != data) _data.remove(old);
		return true;
	}

	public Boolean replaceItem(QuanMemberInfo item) {
		int i = getPositionById(item.getId());
		if (i==-1) return false;
		QuanMemberInfo old = data.set(i, item);
		replaceInBase(old, item);
		return true;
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
	 * 每一个数据项的显示视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent must be a ListView; it is passed on to the image loader.
		ListView lv = (ListView) parent;

		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(m_item_layout, null);
		holder.itembox = (LinearLayout) convertView
				.findViewById(R.id.item_box);
		holder.bg = (LinearLayout) convertView
				.findViewById(R.id.item_bglayout);
		holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
		holder.tvCount = (TextView) convertView.findViewById(R.id.item_count);
		holder.tvPname = (TextView) convertView.findViewById(R.id.item_pname);
		holder.tvDesc = (TextView) convertView.findViewById(R.id.item_desc);
		holder.ivIcon = (CircleImageView) convertView.findViewById(R.id.item_icon);
		holder.textHeader = (TextView)convertView.findViewById(R.id.sectionHeader);
		holder.ivCheck = (ImageView)convertView.findViewById(R.id.item_check);
		holder.ivHongdian = (ImageView)convertView.findViewById(R.id.item_hongdian);
		holder.ivRight1 = (ImageView)convertView.findViewById(R.id.item_rigt_icon1);
		convertView.setTag(R.id.tag_holder,holder);

		// Rows past the end of data are returned inflated but unfilled.
		if (position<this.data.size()) {
			QuanMemberInfo rec = this.data.get(position);

			holder.itembox.setTag("itembox_" + rec.getId());

			// Default header: the first character of the nickname is shown only when it differs
			// from the row above. For nicknames Anna, Alex, Bo the headers are A, hidden, B.
			if (mICustomSectionHeader==null) {
				String label = this.data.get(position).getNickname();
				char current_c = Utility.getFirstChar(label);
				if (position == 0) {
					holder.textHeader.setVisibility(View.VISIBLE);
					holder.textHeader.setText(String.valueOf(current_c));
				} else {
					char pre_c = Utility.getFirstChar(this.data.get(position - 1).getNickname());
					if (current_c != pre_c) {
						holder.textHeader.setVisibility(View.VISIBLE);
						holder.textHeader.setText(String.valueOf(current_c));
					} else {
						holder.textHeader.setText("");
						holder.textHeader.setVisibility(View.GONE);
					}
				}
			} else {
				mICustomSectionHeader.sectionHeader(this.data, position);
				holder.textHeader.setText(SectionHeaderData.text);
				holder.textHeader.setVisibility(SectionHeaderData.visible);
			}
			// Turning headers off overrides both the default and the custom result.
			if (!m_section_header_show) {
				holder.textHeader.setVisibility(View.GONE);
			}
			holder.ivIcon.setVisibility(View.VISIBLE);
			AppFunc.setImageView("headicon", rec.getIcon(), holder.ivIcon, lv, 100, 100);
			String display_name = getDisplayName(rec);
			int charlen = 10;
			// Names over 10 characters get a fixed width, and names over 20 are cut to 19 plus
			// "...". On a 1080-pixel screen, half is 540 and the width is 540 - 80 = 460. The
			// context must be an Activity on this path.
			if (display_name.length()>charlen) {
				if (display_name.length() > 20) {
					display_name = Utility.subString2(display_name, 19) + "...";
				}
				int pw = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
				int name_w = (int) Math.floor((pw / 2));
				if (name_w > 80) {
					name_w = name_w - 80;
				}
				holder.tvName.setWidth(name_w);
			}
			holder.tvName.setText(display_name);

			holder.tvDesc.setText(rec.getName());
			holder.tvDesc.setVisibility(View.VISIBLE);
			holder.tvCount.setVisibility(View.INVISIBLE);
			holder.tvPname.setVisibility(View.GONE);
			holder.tvPname.setText("");
			holder.tvDesc.setText("");
			holder.ivHongdian.setVisibility(View.GONE);
			// The last row hides its divider line.
			if (position == this.data.size()-1) {
				View v = convertView.findViewById(R.id.listitem_deli);
				v.setVisibility(View.GONE);
			}

			// The mark is picked each time the row is drawn, so a check change shows only after
			// notifyDataSetChanged.
			holder.ivCheck.setImageResource(isChecked(rec.getId())?m_res_checked_yes:m_res_checked_no);
		}
		return convertView;
	}

	public void destroy() {
		if (data!=null&&!data.isEmpty()) {
			data.clear();
			System.gc();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public final class ViewHolder {
		public LinearLayout itembox;
		public TextView tvName;
		public TextView tvCount;
		public TextView tvPname;
		public TextView tvDesc;
		public CircleImageView ivIcon;
		public TextView textHeader;
		public ImageView ivRight1;
		public LinearLayout bg;
		public ImageView ivCheck;
		public ImageView ivHongdian;
	}

	/**
	 * Falls back from nickname to name to mobile, using the first that is not empty.
	 */
	public String getDisplayName(QuanMemberInfo rec) {
		String display_name = rec.getNickname();
		if (TextUtils.isEmpty(display_name)) {
			display_name = rec.getName();
		}
		if (TextUtils.isEmpty(display_name)) {
			display_name = rec.getMobile();
		}
		return display_name;
	}


	public void sortData() {
		if (mICustomSortData==null) {
			Collections.sort(data, new Comparator<QuanMemberInfo>() {
				@Override
				public int compare(QuanMemberInfo user1, QuanMemberInfo user2) {
					// Higher role sorts first, so role 2 comes before role 1. Equal roles are
					// ordered by the pinyin of the display name.
					int _role1 = user1.getRole();
					int _role2 = user2.getRole();
					int r = 0;
					if (_role1 > _role2) {
						r = -1;
					} else {
						if (_role1 < _role2) {
							r = 1;
						} else {
							String name1 = getDisplayName(user1);
							String name2 = getDisplayName(user2);

							String pinyin1 = Trans2PinYin.getInstance().convertAll(name1);
							String pinyin2 = Trans2PinYin.getInstance().convertAll(name2);
							r = pinyin1.compareTo(pinyin2);
						}
					}
					return r;
				}
			});
		} else {
			mICustomSortData.sortData(data);
		}
		// After sorting, the base list is the sorted list itself, which ends any filtered state.
		_data = data;
	}

	@Override
	public Object[] getSections() {
		return m_sections.toArray();
	}

	/**
	 * The section value is compared with the first character of the uppercased pinyin of each
	 * name, and the first matching index is returned. For 'B' (66) that is the first name whose
	 * pinyin starts with B. An empty name counts as 'Z', and -1 means there is no match.
	 */
	public int getPositionForSection(int section) {
		for (int i=0; i < data.size(); i++) {
			String label;
			char firstchar;
			QuanMemberInfo rec = data.get(i);
			label = rec.getName();
			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();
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

	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * A letter is added each time it differs from the previous row's letter, so a letter can
	 * appear twice if its rows are not adjacent. An empty label adds "" but is compared as 'Z'.
	 */
	private void doIniWorks(){
		m_sections.clear();
		for (int i=0; i < data.size(); i++) {
			String label;
			char firstchar;
			QuanMemberInfo rec = data.get(i);
			label = rec.getNickname();
			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();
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
				QuanMemberInfo pre_rec = data.get(i - 1);
				String pre_label;
				char pre_firstchar;
				pre_label = pre_rec.getNickname();
				pre_label = Trans2PinYin.getInstance().convertAll(pre_label).toUpperCase();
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
	public Filter getFilter(){
		// Created once and reused on later calls.
		if (mFilter==null)
			mFilter = new Filter1();
		return mFilter;
	}
	/**
	 * Sets the check mode to use for the list
	 */
	public void setCheckModeSingle(Boolean is_single) {
		m_check_mode_single = is_single;
	}
	public Boolean isCheckModeSingle() {
		return m_check_mode_single;
	}
	/**
	 * In single mode, checking clears all other ids first. In multi mode, an id that is already
	 * checked is not added again. No redraw is triggered here.
	 */
	public void setChecked(String id,Boolean check){
		if (check) {
			if (m_check_mode_single) {
				clearChecked();
				m_checked_ids.add(id);
			} else {
				if (!m_checked_ids.contains(id)) {
					m_checked_ids.add(id);
				}
			}
		} else {
			if (m_checked_ids.contains(id)) {
				m_checked_ids.remove(id);
			}
		}
	}
	public Boolean isChecked(String id){
		return m_checked_ids.contains(id);
	}
	/**
	 * Returns the live list, so changes the caller makes to it change the check state.
	 */
	public ArrayList<String> getCheckedIds(){
		return m_checked_ids;
	}
	public void clearChecked(){
		m_checked_ids.clear();
	}

	public void setmICustomSectionHeader(iCustomSectionHeader value) {
		mICustomSectionHeader = value;
	}
	public void setmICustomSortData(iCustomSortData value) {
		mICustomSortData = value;
	}

	public class Filter1 extends Filter {
		@Override
		protected Filter.FilterResults performFiltering(CharSequence cs) {
			Filter.FilterResults Result = new Filter.FilterResults();

			// An empty constraint publishes the base list itself, which makes data and _data the
			// same list again.
			if(cs.length() == 0) {
				Result.values = _data;
				Result.count = _data.size();
			} else {
				ArrayList<QuanMemberInfo> ray = new ArrayList<QuanMemberInfo>();

				String filterString = cs.toString().toLowerCase();

				// Holds the adapter lock so addItem and removeItem cannot change _data during the
				// scan on the filter's worker thread.
				synchronized (QuanMembersListAdapter.this) {
				for(int i=0;i<_data.size();i++) {
					QuanMemberInfo rec = _data.get(i);
					String name = rec.getName();
					// The name and nickname are lowercased before matching. The mobile is matched
					// as it is against the lowercased text.
					if (name.toLowerCase().contains(filterString)) {
						ray.add(rec);
					} else {
						if (rec.getNickname().toLowerCase().contains(filterString)) {
							ray.add(rec);
						} else if (rec.getMobile().contains(filterString)) {
							ray.add(rec);
						}
					}
				}
				}
				Result.values = ray;
				Result.count = ray.size();
			}

			return Result;
		}
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The Filter class runs this on the UI thread. It replaces the visible list and leaves
			// the base list unchanged.
			data = (ArrayList<QuanMemberInfo>) results.values;
			notifyDataSetChanged();
		}

	}
}
