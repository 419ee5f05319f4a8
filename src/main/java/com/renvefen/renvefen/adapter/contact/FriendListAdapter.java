/*
 * Backs a friend-picker ListView with letter headers and check marks. The display name (nickname,
 * else name, else mobile) drives the list: sortData orders rows by its pinyin, getView shows a
 * header when its first char changes, and doIniWorks and getPositionForSection build and search
 * the letter index from it. data is the visible list and _data the base list searched by Filter1.
 * While a filter result is shown, the mutators apply each change to the entry with the same id in
 * _data, holding mLock, and the filter copies _data under that same lock. Checked ids are stored
 * apart from the rows, so a selection stays in place through filtering and re-sorting.
 */
package com.renvefen.renvefen.adapter.contact;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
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
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Trans2PinYin;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 说明：右边是字母，点击右边的字母，左边列表会快速的滚到其字母开头的位置。
 */
public class FriendListAdapter extends BaseAdapter implements SectionIndexer,
		Filterable {
	private ArrayList<FriendInfo> data;
	/**
	 * Unfiltered list used by Filter1. Each mutator applies the same change to it.
	 */
	private ArrayList<FriendInfo> _data;
	private Context context;
	ViewHolder holder = null;

	private List<String> m_sections = new ArrayList<String>();
	/**
	 * When false, getView still works out each header but then hides it.
	 */
	private Boolean m_section_header_show = true;

	Map<Integer, Integer> itemState;// 用map来保存item的显示状态

	/**
	 * Used for rows inflated after setItemLayout; the layout must contain every id getView looks
	 * up, including listitem_deli.
	 */
	private int m_item_layout = R.layout.quan_listview_item;

	private Filter1 mFilter = null;
	/**
	 * Held by the mutators and by Filter1 while it copies _data; Android runs performFiltering on
	 * a worker thread.
	 */
	private final Object mLock = new Object();

	/**
	 * 数据初始化并按拼音进行排序
	 */
	public FriendListAdapter(ArrayList<FriendInfo> data, Context context) {
		// The caller's list is kept and sorted in place; sortData makes _data the same list, and
		// the sections are built after sorting because they depend on row order.
		this.data = data;
		this.context = context;
		sortData();// 整理数据

		doIniWorks();
	}

	public void setSectionHeaderShow(Boolean value) {
		// Takes effect the next time rows are drawn; no refresh is triggered here.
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

	public FriendInfo getItemByIndex(int index) {
		return data.get(index);
	}

	public FriendInfo getItemById(String id) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getId().equals(id))
				return data.get(i);
		}
		return null;
	}

	public void setItem(int index, FriendInfo item) {
		synchronized (mLock) {
			FriendInfo old = data.set(index, item);
			if (_data != data) {
				// The full-list entry is found by the replaced item's id, so the new item may
				// carry a different id; if no entry matches, only the visible list changes.
				int findex = getFullPositionById(old.getId());
				if (findex != -1)
					_data.set(findex, item);
			}
		}
	}

	public void addItem(FriendInfo item) {
		synchronized (mLock) {
			data.add(item);
			if (_data != data)
				_data.add(item);
		}
	}

	public void setData(ArrayList<FriendInfo> items) {
		// Drops any filter result and makes both lists the given one; sorting and the letter index
		// are not redone.
		data = items;
		_data = data;
	}

	public ArrayList<FriendInfo> getData() {
		return data;
	}

	public Boolean removeItem(FriendInfo item) {
		// The position is looked up before the lock is taken; in the full list only the first
		// entry with that id is removed.
		int cindex = getPositionById(item.getId());
		if (cindex == -1)
			return false;

		synchronized (mLock) {
			data.remove(cindex);
			if (_data != data) {
				int findex = getFullPositionById(item.getId());
				if (findex != -1)
					_data.remove(findex);
			}
		}
		return true;
	}

	public Boolean replaceItem(FriendInfo item) {
		// Both lookups use the new item's id, so it replaces the visible row and the full-list
		// entry that carry the same id.
		int cindex = getPositionById(item.getId());
		if (cindex == -1)
			return false;

		synchronized (mLock) {
			data.set(cindex,item);
			if (_data != data) {
				int findex = getFullPositionById(item.getId());
				if (findex != -1)
					_data.set(findex, item);
			}
		}
		return true;
	}

	public int getPositionById(String id) {
		for (int i = 0; i < data.size(); i++) {
			FriendInfo crec = data.get(i);
			if (!crec.getId().equals(id))
				continue;
			
			return i;
		}

		return -1;
	}

	/**
	 * Searches the unfiltered list; the mutators call it only when a filter result is shown.
	 */
	private int getFullPositionById(String id) {
		for (int i = 0; i < _data.size(); i++) {
			if (_data.get(i).getId().equals(id))
				return i;
		}
		return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// parent must be a ListView or the cast throws; each call inflates a new row and stores
		// the holder under R.id.tag_holder.
		ListView lv = (ListView) parent;
		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(m_item_layout, null);
		holder.itembox = (LinearLayout) convertView.findViewById(R.id.item_box);
		holder.bg = (LinearLayout) convertView.findViewById(R.id.item_bglayout);
		holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
		holder.tvCount = (TextView) convertView.findViewById(R.id.item_count);
		holder.tvPname = (TextView) convertView.findViewById(R.id.item_pname);
		holder.tvDesc = (TextView) convertView.findViewById(R.id.item_desc);
		holder.ivIcon = (CircleImageView) convertView
				.findViewById(R.id.item_icon);
		holder.textHeader = (TextView) convertView
				.findViewById(R.id.sectionHeader);
		holder.ivCheck = (ImageView) convertView.findViewById(R.id.item_check);
		holder.ivHongdian = (ImageView) convertView
				.findViewById(R.id.item_hongdian);

		convertView.setTag(R.id.tag_holder, holder);

		if (position < data.size()) {
			// +=++=+=+=++= +=+= 记录部分
			FriendInfo rec = data.get(position);

			holder.itembox.setTag("itembox_" + rec.getId());

			// 头像
			holder.ivIcon.setVisibility(View.VISIBLE);
			AppFunc.setImageView("headicon", rec.getIcon(), holder.ivIcon, lv,
					100, 100);

			/* 名字 */
			String display_name = getDisplayName(rec);
			if (display_name.length() > 10) {
				if (display_name.length() > 20) {
					display_name = Utility.subString2(display_name, 19L) + "...";
				}

				Display display = ((Activity) context).getWindowManager()
						.getDefaultDisplay();
				int pw = display.getWidth();
				int name_w = (int) Math.floor(pw / 2);
				if (name_w > 80) {
					name_w = name_w - 80;
				}
				holder.tvName.setWidth(name_w);
			}
			holder.tvName.setText(display_name);
			
			holder.tvDesc.setText(rec.getName());
			holder.tvDesc.setVisibility(View.VISIBLE);

			/* 描述 */
			holder.tvCount.setVisibility(View.INVISIBLE);
			holder.tvPname.setVisibility(View.GONE);
			holder.tvPname.setText("");
			holder.tvDesc.setText("");

			holder.ivHongdian.setVisibility(View.GONE);
			// 最后一行不显示delim
			if (position == data.size() - 1) {
				convertView.findViewById(R.id.listitem_deli).setVisibility(
						View.GONE);
			}

			/* 标题显示 */
			String label=getDisplayName(data.get(position));
			// Header text comes from Utility.getFirstChar of the display name, while sorting and
			// the letter index use its pinyin.
			char current_c = Utility.getFirstChar(label);

			if (position == 0) {
				holder.textHeader.setVisibility(View.VISIBLE);

				holder.textHeader.setText(String.valueOf(current_c));
			} else {// 前后相比较，不然相同首字母的标题就重复显示了
				char pre_c = Utility.getFirstChar(getDisplayName(data.get(position - 1)));

				if (!(current_c == pre_c)) {
					holder.textHeader.setVisibility(View.VISIBLE);
					holder.textHeader.setText(String.valueOf(current_c));
				} else {
					holder.textHeader.setText("");
					holder.textHeader.setVisibility(View.GONE);
				}
			} // end
			
			if(!m_section_header_show){
				holder.textHeader.setVisibility(View.GONE);
			}
			
			/* 标题显示 end */
			holder.ivCheck
					.setImageResource(isChecked(rec.getId()) ? 
							R.drawable.checked2_yes: R.drawable.checked2_no);
		}

		return convertView;
	}

	public void destroy() {
		if ((data != null) && (!data.isEmpty())) {
			data.clear();
			System.gc();
		}

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	private String getDisplayName(FriendInfo rec){
		// Each fallback applies when the previous value is null or empty; the mobile is returned
		// as it is, even when it is empty.
		String display_name=rec.getNickname();
		if(TextUtils.isEmpty(display_name))
			display_name =rec.getName();
		
		if(TextUtils.isEmpty(display_name))
			display_name =rec.getMobile();
		
		return display_name;
	}

	/**
	 * 按显示名称的拼音排序数据
	 */
	public void sortData() {
		Collections.sort(data, new Comparator<FriendInfo>() {
			@Override
			public int compare(FriendInfo user1, FriendInfo user2) {
				// Plain String.compareTo on the converted text orders by char code, so digits sort
				// before upper-case letters and those before lower-case ones.
				int r = 0;

				String name1 = getDisplayName(user1);
				String name2 = getDisplayName(user2);
				String pinyin1 = Trans2PinYin.getInstance().convertAll(name1);
				String pinyin2 = Trans2PinYin.getInstance().convertAll(name2);
				r = pinyin1.compareTo(pinyin2);

				return r;
			}
		});
		// After sorting, data and _data are one list, so the next filter searches the list just
		// sorted.
		_data = data;
	}

	public final class ViewHolder { // 自定义控件集合
		public LinearLayout itembox;
		public LinearLayout bg;
		public TextView tvName;
		public TextView tvCount;
		public TextView tvDesc;
		public TextView tvPname;
		public CircleImageView ivIcon;
		public TextView textHeader;
		public ImageView ivCheck;
		public ImageView ivHongdian;
	}

	@Override
	public Object[] getSections() {
		return m_sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Matches on the pinyin of the display name, with an empty label counted as 'Z'. Returns the first
		// row whose letter equals the section's char code, or -1.
		for (int i = 0; i < data.size(); i++) {
			// 按字母索引 顺位
			String label = getDisplayName(data.get(i));

			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();
			char firstchar;
			if (!TextUtils.isEmpty(label)) {
				firstchar = label.charAt(0);
			} else {
				firstchar = "Z".charAt(0);
			}

			/*
			 * 以索引字母命名
			 */
			if (firstchar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Section letters come from the upper-cased pinyin of the display name, the sort key. A letter
	 * is added whenever it differs from the previous record's.
	 */
	private void doIniWorks() {
		m_sections.clear();

		for (int i = 0; i < data.size(); i++) {
			/*
			 * 初始化字母列表
			 */
			FriendInfo rec = data.get(i);
			String label = getDisplayName(rec);

			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();
			char firstchar;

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
				FriendInfo pre_rec = data.get(i - 1);
				String pre_label = getDisplayName(pre_rec);

				pre_label = Trans2PinYin.getInstance()
						.convertAll(pre_label).toUpperCase();
				char pre_firstchar;
				if (!TextUtils.isEmpty(pre_label)) {
					pre_firstchar = pre_label.charAt(0);
				} else {
					pre_firstchar = "Z".charAt(0);
				}

				// Example: initials A, A, B, A give [A, B, A]. A row with an empty label adds ""
				// but compares as 'Z'.
				if (!(firstchar == pre_firstchar)) {
					if (!TextUtils.isEmpty(label)) {
						m_sections.add(label.substring(0, 1));
					} else {
						m_sections.add("");
					}
				}

			}
		}
	}

	public class Filter1 extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults Result = new FilterResults();
			// An empty query returns _data itself, so once it is published data and _data are one
			// list and the mutators stop mirroring.
			if (constraint.length() == 0) {
				Result.values = _data;
				Result.count = _data.size();
			} else {
				ArrayList<FriendInfo> ray = new ArrayList<FriendInfo>();
				String filterString = constraint.toString().toLowerCase();

				ArrayList<FriendInfo> full;
				synchronized (mLock) {
					// The copy is made under the lock so that mutators running on the UI thread
					// cannot change the list during the loop below.
					full = new ArrayList<FriendInfo>(_data);
				}
				for (int i = 0; i < full.size(); i++) {
					FriendInfo rec = full.get(i);

					/* 优先找名称 */
					String name = rec.getName();

					/*
					 * 筛选条件1、名称
					 */
					if (name.toLowerCase().contains(filterString)) {
						// Name and nickname are matched case-insensitively, the mobile as a plain
						// substring.
						ray.add(rec);
					} else {
						/*
						 * 筛选条件2、昵称
						 */
						if (rec.getNickname().toLowerCase().contains(filterString)) {
							ray.add(rec);
						} else if (rec.getMobile().contains(filterString)) {
							/*
							 * 筛选条件3、手机号
							 */
							ray.add(rec);
						}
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
			// The letter index is not rebuilt here, while getPositionForSection scans the new
			// list.
			data = (ArrayList<FriendInfo>) results.values;
			notifyDataSetChanged();
		}
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter1();
		}

		return mFilter;
	}

	// ==++===++==+=+=+=+=+ 选择部分
	private Boolean m_check_mode_single = true;
	/**
	 * Ids in the order they were checked; in single mode setChecked leaves at most one.
	 */
	private ArrayList<String> m_checked_ids = new ArrayList<String>();

	public void setCheckModeSingle(Boolean is_single) {
		m_check_mode_single = is_single;
	}

	public Boolean isCheckModeSingle() {
		return m_check_mode_single;
	}

	public void setChecked(String id, Boolean check) {
		// Single mode clears every other id before adding, and multi mode skips ids already
		// present; nothing is redrawn here, getView reads the list on the next draw.
		if (check) {
			if (m_check_mode_single) {
				clearChecked();
				m_checked_ids.add(id);
			} else {
				if (!m_checked_ids.contains(id))
					m_checked_ids.add(id);
			}
		} else {
			if (m_checked_ids.contains(id))
				m_checked_ids.remove(id);
		}
	}

	public Boolean isChecked(String id) {
		return m_checked_ids.contains(id);
	}

	/**
	 * Returns the live list, so changes made by the caller affect isChecked.
	 */
	public ArrayList<String> getCheckedIds() {
		return m_checked_ids;
	}

	public void clearChecked() {
		m_checked_ids.clear();
	}

	// ==++===++==+=+=+=+=+ 选择部分 end

}
