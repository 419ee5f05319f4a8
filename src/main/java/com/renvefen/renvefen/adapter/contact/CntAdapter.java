/*
 * Backs a sectioned contact ListView. Records are sorted by type, highest first, and rows of type
 * zero or below are also sorted by the pinyin of their names. getView draws a header whenever the
 * type changes from the previous row, labelled from a string array indexed by type + 1. data is
 * the list on screen; Filter1 searches _data and publishes its result into data, and each item
 * mutator changes data by position and copies the change into _data when the two lists differ. The
 * letter index m_sections is built once, after sorting in the constructor, from rows whose
 * getTheType is -1.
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
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.CntInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Trans2PinYin;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：右边是字母，点击右边的字母，左边列表会快速的滚到其字母开头的位置。
 */
public class CntAdapter extends BaseAdapter implements SectionIndexer,
		Filterable {
	private LayoutInflater inflater;
	private ArrayList<CntInfo> data;
	/**
	 * Filter1 searches _data, while data is the list on screen. setData sets _data to whatever data
	 * holds at that moment; the item mutators and sortData also apply each change to _data.
	 */
	private ArrayList<CntInfo> _data;
	private Context context;
	/**
	 * Overwritten on every getView call, so it only refers to the most recently built row.
	 */
	ViewHolder holder = null;

	/**
	 * Letters returned by getSections, in row order, one entry per run of consecutive rows that
	 * share the same initial; only doIniWorks fills it.
	 */
	private List<String> m_sections = new ArrayList<String>();

	Map<Integer, Integer> itemState;// 用map来保存item的显示状态
	List<String> itemHeader;

	/**
	 * Created lazily by getFilter and then reused, so every query goes through the same Filter1.
	 */
	private Filter1 mFilter = null;

	/**
	 * 数据初始化并按类别、拼音进行排序
	 */
	public CntAdapter(ArrayList<CntInfo> data, Context context,
			List<String> itemHeader, String use_by) {
		// The caller's list is kept by reference and sorted in place below, so its order changes
		// too; since _data is still null, sortData makes it the same list as data.
		this.data = data;
		this.context = context;
		itemState = new HashMap<Integer, Integer>();

		this.itemHeader = itemHeader;
		sortData();// 整理数据

		// Must run after sortData, because section letters are taken from consecutive rows of the
		// sorted list.
		doIniWorks();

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

	public CntInfo getItemByIndex(int index) {
		return data.get(index);
	}

	/**
	 * Scans only the visible list, so a record hidden by the current filter returns null.
	 */
	public CntInfo getItemById(String id) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getId().equals(id))
				return data.get(i);
		}
		return null;
	}

	public void setItem(int index, CntInfo item) {
		CntInfo old = data.set(index, item);
		// The replaced object is found in the full list via indexOf; if it is not there, only the
		// visible list changes.
		if (_data != data && _data.indexOf(old) >= 0)
			_data.set(_data.indexOf(old), item);
	}

	public void addItem(CntInfo item) {
		data.add(item);
		if (_data != data)
			_data.add(item);
	}
	
	public void setData(ArrayList<CntInfo> items){
		// Any filter result is dropped and both lists become the given one; neither the sort order
		// nor the letter index is recomputed here.
		data = items;
		_data = data;
	}
	
	public ArrayList<CntInfo> getData() {
		return data;
	}

	public Boolean removeItem(CntInfo item) {
		// Lookup goes through getPositionById with the item's own type, so an item of type 2 can
		// match another non -1 record with the same id; returns false when no visible row matches.
		int cindex = getPositionById(item.get_Type(), item.getId());
		if (cindex == -1)
			return false;

		CntInfo old = data.remove(cindex);
		if (_data != data)
			_data.remove(old);
		return true;
	}

	public Boolean removeItem(int cindex) {
		// cindex must be a valid position in the visible list, otherwise ArrayList throws.
		CntInfo old = data.remove(cindex);
		if (_data != data)
			_data.remove(old);
		return true;
	}

	public Boolean replaceItem(CntInfo item) {
		int cindex = getPositionById(item.get_Type(), item.getId());
		if (cindex == -1)
			return false;

		CntInfo old = data.set(cindex, item);
		if (_data != data && _data.indexOf(old) >= 0)
			_data.set(_data.indexOf(old), item);
		return true;
	}

	public int getPositionById(int type, String id) {
		// Returns the first visible row with the id whose type equals type, or, when type is 2,
		// any type except -1. Example: rows (a, 0), (a, -1): query (2, a) gives 0, query (-1, a)
		// gives 1.
		for (int i = 0; i < data.size(); i++) {
			CntInfo crec = data.get(i);
			if (!crec.getId().equals(id))
				continue;

			if (crec.get_Type() == type) {
				return i;
			}
			
			// type 为 2 时，只要类别不是 -1 就算找到，不判断具体 type
			if (type == 2 && crec.get_Type() != -1) {
				return i;
			}
		}

		return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View lv = parent;
		holder = new ViewHolder();
		// A new row is inflated on every call; the incoming convertView is replaced, not reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.cnt_listview_item, null);
		holder.itembox = (LinearLayout) convertView.findViewById(R.id.item_box);
		holder.bg = (LinearLayout) convertView.findViewById(R.id.item_bglayout);
		holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
		holder.tvPname = (TextView) convertView.findViewById(R.id.item_pname);
		holder.tvCount = (TextView) convertView.findViewById(R.id.item_count);
		holder.tvDesc = (TextView) convertView.findViewById(R.id.item_desc);
		holder.ivIcon = (CircleImageView) convertView.findViewById(R.id.item_icon);
		holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
		holder.itemdeli = convertView.findViewById(R.id.item_deli);
		convertView.setTag(holder);

		// Header and separator state depend on the neighbouring rows' types, so the order set by
		// sortData decides where headers appear.
		if (position < data.size()) {
			// +=++=+=+=++= +=+= 记录部分
			CntInfo rec = data.get(position);

			holder.itembox.setTag("itembox_" + rec.getId());

			holder.tvCount.setText("");
			holder.tvCount.setVisibility(View.INVISIBLE);
			holder.tvPname.setText("");
			holder.tvPname.setVisibility(View.GONE);
			holder.tvDesc.setText("");
			holder.tvDesc.setVisibility(View.GONE);

			String[] sectionlabels = KwwApp
					.getContext()
					.getResources()
					.getStringArray(R.array.cnt_list_section_labels);

			// 内置分区
			int current_thetype = rec.get_Type();
			if (position == 0) {
				holder.textHeader.setVisibility(View.VISIBLE);
				holder.textHeader.setText("");
				// The label is set only when type + 1 is a valid index, otherwise the header shows
				// empty. Example: type -1 uses sectionlabels[0], type 2 uses sectionlabels[3].
				if (rec.get_Type() >= -1
						&& rec.get_Type() + 1 < sectionlabels.length)
						holder.textHeader
								.setText(sectionlabels[current_thetype + 1]);

			} else {// 前后相比较，不然同一分区的标题就重复显示了
				int pre_thetype = data.get(position - 1).get_Type();
				if (!(current_thetype == pre_thetype)) {
					holder.textHeader.setVisibility(View.VISIBLE);
					holder.textHeader.setText(sectionlabels[current_thetype + 1]);// yes:第一个元素要+1
				} else {
					holder.textHeader.setText("");
					holder.textHeader.setVisibility(View.GONE);
				}
			} // end

			// On the last row this block is skipped and the separator keeps its layout default.
			if (position < data.size() - 1) {
				int next_flag = data.get(position + 1).get_Type();
				if (!(current_thetype == next_flag)) { // 分区最后一项之后的分隔线不显示
					holder.itemdeli.setVisibility(View.GONE);
				} else {
					holder.itemdeli.setVisibility(View.VISIBLE);
				}
			}

			/* 名字 */
			String display_name = rec.getName();
			// Names over 20 chars are cut with Utility.subString2 and an ellipsis is added; names
			// over 10 chars get a width of half the screen minus 80 px. Example: 1080 px gives 540
			// - 80 = 460. context must be an Activity, or the cast throws.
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
			
			// Only type -1 rows show the self-named name; for other types the description stays
			// visible but empty.
			holder.tvDesc.setText((rec.get_Type() == -1) ? rec
					.getSelfnamed_name() : "");
			holder.tvDesc.setVisibility(View.VISIBLE);

			/* 头像 */
			int thetype = rec.getTheType();
			// Icons use getTheType, not get_Type: -1 loads a head icon through AppFunc, 0, 1, 2
			// and 4 use bundled drawables, and other values keep the layout's image.
			switch (thetype) {
			case -1:
				AppFunc.setImageView("headicon", rec.getIcon(), holder.ivIcon,
						lv, 100, 100);
				break;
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

		}

		return convertView;
	}

	public void destroy() {
		// Clears data in place, which also empties the caller's list and, when no filter result is
		// shown, _data.
		if ((data != null) && (!data.isEmpty())) {
			data.clear();
			System.gc();
		}

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 按类别排序数据
	 */
	public void sortData() {
		/*
		 * 按类别从大到小排序，类别都不大于 0 时同类别再按拼音排序
		 */
		Comparator<CntInfo> comparator = new Comparator<CntInfo>() {
			@Override
			public int compare(CntInfo ifo1, CntInfo ifo2) {
				int r = 0;

				int _type1 = ifo1.get_Type();
				int _type2 = ifo2.get_Type();

				// Ties between two types that are both 0 or below compare by pinyin; ties between
				// equal positive types return 0 and keep their order, since Collections.sort is
				// stable. Example: types [0, 2, -1, 2] sort to [2, 2, 0, -1].
				if (_type1 > _type2) {
					r = -1;
				} else if (_type1 < _type2) {
					r = 1;
				} else {
					if (_type1 <= 0 && _type2 <= 0) {
						String name1 = ifo1.getName();
						String name2 = ifo2.getName();
						String pinyin1 = Trans2PinYin.getInstance().convertAll(
								name1);
						String pinyin2 = Trans2PinYin.getInstance().convertAll(
								name2);
						r = pinyin1.compareTo(pinyin2);
					}
				}

				return r;
			}
		};
		Collections.sort(data, comparator);
		// While a search is shown, the full list is sorted as well and stays the filter's base.
		if (_data != null && _data != data)
			Collections.sort(_data, comparator);
		else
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
		public View itemdeli;
	}

	@Override
	public Object[] getSections() {
		return m_sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Only getTheType -1 rows are checked. An empty name on a type -1 row falls back to the
		// mobile, and an empty pinyin label counts as 'Z'. The upper-case first letter is compared
		// with section as a char code, and the first match or -1 is returned.
		for (int i = 0; i < data.size(); i++) {
			// 按字母索引 顺位
			if (data.get(i).getTheType() == -1) {
				String label = data.get(i).getName();

				if (label.length() == 0 && data.get(i).get_Type() == -1) {
					label = data.get(i).getMobile();// 名称为空时，显示手机号
				}
				label = Trans2PinYin.getInstance().convertAll(label)
						.toUpperCase();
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
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter1();
		}

		return mFilter;
	}

	private void doIniWorks() {
		// Each row's letter is compared with the immediately preceding row's, whatever that row's
		// type, and a letter is added on every change. Example: initials A, A, B, A give [A, B,
		// A]. An empty label adds "" but compares as 'Z'.
		m_sections.clear();

		for (int i = 0; i < data.size(); i++) {
			/*
			 * 初始化字母列表
			 */
			CntInfo rec = data.get(i);
			if (data.get(i).getTheType() == -1) {
				String label = rec.getName();

				if (label.length() == 0
						&& rec.get_Type() == -1) {
					label = rec.getMobile();// 名称为空时，显示手机号
				}
				label = Trans2PinYin.getInstance().convertAll(label)
						.toUpperCase();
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
					CntInfo pre_rec = data.get(i - 1);
					String pre_label = pre_rec.getName();
					if (pre_label.length() == 0
							&& pre_rec.get_Type() == -1) {
						pre_label = pre_rec.getMobile();// 名称为空时，显示手机号
					}

					pre_label = Trans2PinYin.getInstance().convertAll(
							pre_label).toUpperCase();
					char pre_firstchar;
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
			} // 字母列表
		}
	}

	public class Filter1 extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults Result = new FilterResults();
			if (constraint.length() == 0) {
				// An empty query returns _data itself, not a copy, so once it is published data
				// and _data are one list again and the mutators stop mirroring.
				Result.values = _data;
				Result.count = _data.size();
			} else {
				ArrayList<CntInfo> ray = new ArrayList<CntInfo>();
				String filterString = constraint.toString().toLowerCase();

				for (int i = 0; i < _data.size(); i++) {
					CntInfo rec = _data.get(i);
					/*
					 * 先找名称；类别为 -1 的再找自定义名称和手机号，其余找 id
					 */
					String name = rec.getName();

					// The name is matched case-insensitively. Type -1 rows then try the self-named
					// name and the mobile, and other rows their id, each against the lower-cased
					// query without further case folding.
					if (name.toLowerCase().contains(filterString)) {
						ray.add(rec);
					} else {
						if (rec.get_Type() == -1) {
							if (rec.getSelfnamed_name().contains(filterString)) {
								ray.add(rec);
							} else if (rec.getMobile().contains(filterString)) {
								ray.add(rec);
							}
						} else {
							if (rec.getId().contains(filterString)) {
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
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// From here on, data is the filtered list. Item mutators called afterwards also
			// update the filter's base list.
			data = (ArrayList<CntInfo>) results.values;
			notifyDataSetChanged();
		}
	}

}
