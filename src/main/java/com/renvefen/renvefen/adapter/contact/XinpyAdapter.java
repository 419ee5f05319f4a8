/*
 * Backs a list of pending invitations, both to contacts and to groups, sorted by the pinyin of
 * each name and shown with letter section headers. The constructor sorts the list and records the
 * section letters. getView then builds each row, choosing status text and an accept or redo action
 * from the record's type and inviter flag, and a click on that action goes to the registered
 * RowFuncCallBack. Two list fields are kept: data is what the list shows and _data is the full
 * set, and they are the same object until a filter publishes a narrower list. Row mutators are
 * synchronized with the filter's copy of _data.
 */
package com.renvefen.renvefen.adapter.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.contact.XinpyInfo;
import com.renvefen.renvefen.util.Trans2PinYin;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class XinpyAdapter extends BaseAdapter implements SectionIndexer, Filterable {
	
	/**
	 * Points to the holder of the row built most recently; lvButtonListener reads only its action
	 * view's resource id, which all rows from one layout share.
	 */
	ViewHolder holder = null;
	Map<Integer, Integer> itemState;
	/**
	 * Section letters in sorted order, filled once by doIniWorks from the list passed to the
	 * constructor.
	 */
	private List<String> m_sections = new ArrayList<String>();
	
	private Context context; //上下文
	/**
	 * Rows currently shown; after a non-empty filter this is a new list holding only the matches.
	 */
	private ArrayList<XinpyInfo> data ;
	/**
	 * The full set of rows that an empty filter restores; it is the same object as data until a
	 * filter publishes a narrower list.
	 */
	private ArrayList<XinpyInfo> _data;
	
	private RowFuncCallBack mRowFuncCallBack;
	
	private Boolean m_section_header_show = true;
	private int m_item_layout = R.layout.xinpylist_item;
	
	private Filter1 mFilter = null;
	
	/**
	 * In single mode setChecked keeps at most one id; otherwise it keeps any number of distinct
	 * ids.
	 */
	private Boolean m_action_mode_single = true;
	private ArrayList<String> m_actioned_ids = new ArrayList<String>();

	/**
	 * Sorts the given list in place before building the section letters, so doIniWorks sees the
	 * rows in pinyin order.
	 */
	public XinpyAdapter(ArrayList<XinpyInfo> data,Context context) {
		super();
		this.data = data;
		this.context = context;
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
	
	public XinpyInfo getItemByIndex(int position) {
		return data.get(position);
	}
	
	/**
	 * Linear scan returning the first shown row with an equal id, or null; rows hidden by a filter
	 * are not found.
	 */
	public XinpyInfo getItemById(String id) {
		for (int i = 0; i < data.size(); i++) {   
			if (data.get(i).getId().equals(id)) {
				return data.get(i);
			}			
		}   		
		return null;
	}
	
	/**
	 * Replaces the shown row at pos; when a filter is active, the same old object is found in the
	 * full list by indexOf and swapped there too.
	 */
	public synchronized void setItem(int pos,XinpyInfo item) {
		XinpyInfo old = data.set(pos, item);
		// Every mutator also updates _data, the full list, so a later empty filter shows all rows.
		if (data != _data) _data.set(_data.indexOf(old), item);
		return;
	}
	
	public synchronized void addItem(XinpyInfo item) {
		data.add(item);
		if (data != _data) _data.add(item);
		return;
	}
	
	/**
	 * Makes the given list both the shown and the full list, without sorting it or rebuilding the
	 * section letters.
	 */
	public synchronized void setData(ArrayList<XinpyInfo> items) {
		data = items;
		this._data = data;
		return;
	}
	
	public ArrayList<XinpyInfo> getData() {
		return data;
	}
	
	/**
	 * Finds the row by id in the shown list and returns false when it is absent; otherwise it
	 * removes the row from both lists.
	 */
	public synchronized Boolean removeItem(XinpyInfo item) {
		int index = getPositionById(item.getId());
		if (index == -1) {
			return false;
		} else {
			XinpyInfo old = data.remove(index);
			if (data != _data) _data.remove(old);
			return true;
		}
	}
	
	public synchronized Boolean replaceItem(XinpyInfo item) {
		int index = getPositionById(item.getId());
		if (index == -1) {
			return false;
		} else {
			XinpyInfo old = data.set(index, item);
			if (data != _data) _data.set(_data.indexOf(old), item);
			return true;
		}
	}
	
	public int getPositionById(String Id) {
		for (int i = 0; i < data.size(); i++) {   
			if (data.get(i).getId().equals(Id)) {
				return i;
			}			
		}   	
		return -1;
	}

	/**
	 * Inflates a fresh row view on every call instead of reusing convertView, fills a new holder,
	 * and stores it under tag_holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListView lv = (ListView)parent;
		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(m_item_layout, null);
		holder.itembox = (LinearLayout)convertView.findViewById(R.id.item_box);
        holder.bg = (LinearLayout)convertView.findViewById(R.id.item_bglayout);
        holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
        holder.itemdeli = convertView.findViewById(R.id.item_deli);
		holder.ivIcon = (CircleImageView)convertView.findViewById(R.id.item_icon);
		holder.tvName = (TextView)convertView.findViewById(R.id.item_name);
		holder.tvStatus = (TextView)convertView.findViewById(R.id.item_status);
		holder.tvAction = (TextView)convertView.findViewById(R.id.item_action);
		convertView.setTag(R.id.tag_holder, holder);
        
		if (position < data.size()) {
			XinpyInfo rec = data.get(position);
			holder.itembox.setTag("itembox_" + rec.getId());
			
			char c = Utility.getFirstChar(rec.getI_name());;
			//字母分类,首个不需要对比
			if (position == 0) {
				holder.textHeader.setVisibility(View.VISIBLE);
				holder.textHeader.setText(String.valueOf(c));
			} else {
				char pre_c = Utility.getFirstChar(data.get(position - 1).getI_name());;
				// For example, if getFirstChar yields a, b, b for three rows, rows 0 and 1 show
				// headers a and b and row 2 hides its header.
				if (c != pre_c) {
					holder.textHeader.setText(String.valueOf(c));
		            holder.textHeader.setVisibility(View.VISIBLE);
				} else {
					holder.textHeader.setText("");
					holder.textHeader.setVisibility(View.GONE);
				}
			}
			
			// Only the last row hides its divider line.
			if ((position == data.size() - 1) || (data.size() == 1)) {
				holder.itemdeli.setVisibility(View.GONE);
			} else {
				holder.itemdeli.setVisibility(View.VISIBLE);
			}
			
			// When headers are turned off, this overrides the choice made above.
			if (m_section_header_show == false) {
				holder.textHeader.setVisibility(View.GONE);
			}
			
			String display_name = rec.getI_name();
			String mobile = rec.getI_mobile();
			// With a mobile number the name shows as name(mobile), for example Li(123); without
			// one, the name shows alone, or as empty text when the name is empty.
			if (TextUtils.isEmpty(mobile))
				holder.tvName.setText(TextUtils.isEmpty(display_name) ? "" : display_name);
			else
				holder.tvName.setText(display_name + "(" + mobile + ")");

			//显示联系人头像
			if (!TextUtils.isEmpty(rec.getI_icon())) { 
				KwwApp.getImageLoader().loadImage("headicon",rec.getI_icon(), holder.ivIcon, lv, 100, 100);
			}
			
			// Type 1 rows are groups; the action tag set below, redo or accept, is what
			// lvButtonListener passes to the callback.
			if (rec.getType() == 1) {
				//群组
				if (rec.is_inviter()) {
					String x = context.getResources().getString(R.string.xinpy_status_t1_i1);
					// In {QUAN_NAME}, the inviter branch puts the record's own name and the other
					// branch puts the group's name.
					x = x.replace("{QUAN_NAME}", rec.getI_name());
					if (TextUtils.isEmpty(rec.getI_name()))
						holder.tvStatus.setText(context.getResources().getString(R.string.xinpy_status_t1_i0));
					else
						holder.tvStatus.setText(x);
					holder.tvAction.setText(context.getResources().getString(R.string.xinpy_action_redo));
					holder.tvAction.setTag(R.id.tag_action,"redo");
					holder.tvAction.setTextColor(context.getResources().getColor(R.color.text_color_btn));
					holder.tvAction.setBackgroundResource(R.drawable.xinpy_reinvite);
				} else {
					String x = context.getResources().getString(R.string.xinpy_status_t1_i1);
					x = x.replace("{QUAN_NAME}", rec.getQuanInfo().getQuan_name());
					holder.tvStatus.setText(x);
					holder.tvAction.setText(context.getResources().getString(R.string.xinpy_action_accept));
					holder.tvAction.setTag(R.id.tag_action,"accept");
					holder.tvAction.setTextColor(context.getResources().getColor(R.color.text_color_white));
					holder.tvAction.setBackgroundResource(R.drawable.xinpy_reception);
				}
			} else {
				//普通联系人
				if (rec.is_inviter()) {
					//我发出的邀请
					holder.tvAction.setTextColor(context.getResources().getColor(R.color.text_color_btn));
					holder.tvAction.setBackgroundResource(R.drawable.xinpy_reinvite);
					// Both branches set the redo action; only the status text depends on whether
					// I_is_reg is 1.
					if (rec.getI_is_reg().equals("1")) {
						//已注册,邀请后没回复
						holder.tvStatus.setText(context.getResources().getString(R.string.xinpy_status_t1_i0_r1));
						holder.tvAction.setText(context.getResources().getString(R.string.xinpy_action_redo));
						holder.tvAction.setTag(R.id.tag_action,"redo");
					} else {
						//未注册邀请
						holder.tvStatus.setText(context.getResources().getString(R.string.xinpy_status_t1_i0_r0));
						holder.tvAction.setText(context.getResources().getString(R.string.xinpy_action_redo));
						holder.tvAction.setTag(R.id.tag_action,"redo");
					}
				} else {
					//需要我确认加入好友
					holder.tvStatus.setText(context.getResources().getString(R.string.xinpy_status_t0_i1));
					holder.tvAction.setText(context.getResources().getString(R.string.xinpy_action_accept));
					holder.tvAction.setTag(R.id.tag_action,"accept");
					holder.tvAction.setTextColor(context.getResources().getColor(R.color.text_color_white));
					holder.tvAction.setBackgroundResource(R.drawable.xinpy_reception);
				}
			}
			//绑定事件
			holder.tvAction.setOnClickListener(new lvButtonListener(position));
		}

		return convertView;
	}

	/**
	 * Empties the shown list in place; when it is the same object as _data, the full list is
	 * emptied too.
	 */
	public synchronized void destroy(){
		if (data != null && !data.isEmpty()){
			data.clear();
			System.gc();
		}
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	//排序
	public synchronized void sortData() {
		// Compares the full pinyin conversion of each name, so rows sort by romanized spelling.
		// The list is sorted in place and then becomes _data as well, so a later empty filter
		// restores it.
		Collections.sort(data,new Comparator<XinpyInfo>(){
			public int compare(XinpyInfo user1, XinpyInfo user2) {
				String name1 = user1.getI_name();
				String name2 = user2.getI_name();
				String pinyin1 = Trans2PinYin.getInstance().convertAll(name1);
				String pinyin2 = Trans2PinYin.getInstance().convertAll(name2);
				return pinyin1.compareTo(pinyin2);
			}
		});		
		this._data = data;
	}

	public Object[] getSections() {
		return m_sections.toArray();
	}

	/**
	 * Scans the shown rows, upper-casing each name's pinyin and taking its first character, or Z
	 * when the conversion is empty, and returns the first index whose character code equals
	 * section, or -1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < data.size(); i++) {
			String label = data.get(i).getI_name();
			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();
			char firstchar;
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
	 * Adds a letter for row 0 and again each time the first character changes from the previous
	 * row, giving one entry per run; an empty name adds an empty string instead of its letter.
	 */
	private void doIniWorks(){
		//初始化已有的首字母
		m_sections.clear();
		for (int i = 0; i < data.size(); i++) {
			XinpyInfo rec = data.get(i);
			String label = rec.getI_name();
			char firstchar = Utility.getFirstChar(label);

			// 如果当前首字母和上一条数据首字母不同，则该item新的分类，需要显示首字母标签
			if (i == 0) {
				if (!TextUtils.isEmpty(label)) {
					m_sections.add(String.valueOf(firstchar));
				} else {
					m_sections.add("");
				}
			} else {
				XinpyInfo pre_rec = data.get(i - 1);
				String pre_label = pre_rec.getI_name();
				char pre_firstchar = Utility.getFirstChar(pre_label);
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

	public final class ViewHolder {
		public LinearLayout itembox;
        public LinearLayout bg;
        public View itemdeli;
        public TextView textHeader;
		public CircleImageView ivIcon;
		public TextView tvName;
		public TextView tvStatus;
		public TextView tvAction;
	}
	
	/**
	 * Creates one Filter1 on first use and reuses it for every later call.
	 */
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter1();
		}
		
		return mFilter;
	}
	
	public class Filter1 extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence cs) {
			
	        // Runs on the filter's worker thread. An empty query returns the full list object
	        // itself, while a non-empty one scans a copy taken under the adapter lock, so the
	        // synchronized mutators cannot change it mid-scan.
	        FilterResults Result = new FilterResults();
            if(cs.length() == 0){
            	Result.values = _data;
            	Result.count = _data.size();
            }else{
                 ArrayList<XinpyInfo> ray = new ArrayList<XinpyInfo>();
                 String filterString = cs.toString().toLowerCase();
                 ArrayList<XinpyInfo> src;
                 synchronized (XinpyAdapter.this) {
                	 src = new ArrayList<XinpyInfo>(_data);
                 }
                 for (int i = 0; i < src.size(); i++) {
                	 XinpyInfo rec = src.get(i);
                	 // Groups match on group name ignoring case, or on group id; other rows match
                	 // on name ignoring case, or on mobile. The id and mobile are not lower-cased,
                	 // so the lowered query matches them only as typed digits or lower-case text.
                	 // For example, query AB becomes ab and matches name Abby. continue keeps a
                	 // row from being added twice.
                	 if (rec.getType() == 1) {
                		 if (rec.getQuanInfo().getQuan_name().toLowerCase().contains(filterString)){
                			 ray.add(rec);
                			 continue;
                		 }
                		 
                		 if (rec.getQuanInfo().getQuan_id().contains(filterString)){
                			 ray.add(rec);
                		 }
                	 } else {
                		 if (rec.getI_name().toLowerCase().contains(filterString)){  
                			 ray.add(rec);
                			 continue;
                		 }
                		 
                		 if (rec.getI_mobile().contains(filterString)){  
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
			// Swaps the shown list for the result, which is _data itself after an empty query;
			// with no matches the list is also invalidated.
			data = (ArrayList<XinpyInfo>) results.values;
			notifyDataSetChanged();
			if (results.count == 0){
				notifyDataSetInvalidated();
			}
		}
	}
	
	
	public void setCheckModeSingle(Boolean is_single){
		m_action_mode_single = is_single;
	}
	
	public Boolean isCheckModeSingle(){
		return m_action_mode_single;
	}    
	
	//选中效果处理 
	public void setChecked(String id, Boolean action){
		// Checking in single mode clears all ids first; in multi mode an id is added only if
		// absent; unchecking removes the id.
		if (action == true){
			if (m_action_mode_single == true){
				clearChecked();
				m_actioned_ids.add(id);
			} else {
				if (m_actioned_ids.contains(id) == false)
					m_actioned_ids.add(id);
			}
		} else {
			if (m_actioned_ids.contains(id))
				m_actioned_ids.remove(id);
		}
	}
	
	public Boolean isChecked(String id){
		return m_actioned_ids.contains(id);
	}		
	
	/**
	 * Returns the live list, so changes made by the caller alter the checked state.
	 */
	public ArrayList<String> getCheckedIds(){
		return m_actioned_ids;
	}
	
	public void clearChecked(){
		m_actioned_ids.clear();
	}
	
	public void setRowFuncCallBack(RowFuncCallBack callback) {
		this.mRowFuncCallBack = callback;
	}
	
	public interface RowFuncCallBack{
		void onActionClick(String action,XinpyInfo info,int pos);
    }
	
    /**
     * Keeps the row position from bind time and looks the row up in the current shown list when
     * clicked, so a filter published after binding changes which record is reported.
     */
    class lvButtonListener implements View.OnClickListener{		
		private int position;
		
		lvButtonListener(int pos){
			position = pos;
		}
		
		public void onClick(View v){
			int vid = v.getId();
			if(vid == holder.tvAction.getId()){
				XinpyInfo ifo = getItemByIndex(position);
				String action = (String)v.getTag(R.id.tag_action);
				if (mRowFuncCallBack != null)
					mRowFuncCallBack.onActionClick(action, ifo, position);
			}
			
		}
	}
    
}
