/*
 * Backs a member list with pinyin letter section headers, multi-select check marks and a
 * name-or-mobile search filter. setData stores one list both as the unfiltered source (_data) and
 * as the displayed list (data), then derives the section letters. The filter later swaps data for
 * a subset of _data, while the sections stay as setData derived them. Selection is a list of
 * member ids seeded from the preset ids, toggled through setChecked and read back against the
 * displayed list by getSelected. getView inflates each row fresh and checks the previous row to
 * decide whether to show a letter header.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Trans2PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuanMbrsListAdapter extends BaseAdapter implements SectionIndexer, Filterable{
	
	final Integer TOP_CAP = 1;
	final Integer BOTTOM_CAP = 2;
	final Integer NO_CAP = 3;
	final Integer TOP_AND_BOTTOM = 4;  
	private Context context;
	/**
	 * data is what the list shows and may be a filtered subset; _data keeps the full list passed
	 * to setData and is the only list the filter searches.
	 */
	private ArrayList<QuanMemberInfo> data, _data;

	private ImageLoader loader;
	private Request request;
	private String mUsedFor;
	private List<String> sections = new ArrayList<String>(); 
	private NameMobileFilter mFilter  = null;
	private ViewHolder holder = null;
	private EditText etSearch = null;
	/**
	 * m_pre_selids holds the preset ids that setData restores; m_selids is the live selection and
	 * holds each id at most once when changed through setChecked.
	 */
	private ArrayList<String> m_pre_selids = new ArrayList<String>();
	public ArrayList<String> m_selids = new ArrayList<String>();
	private Boolean m_preset_noclick = false;
	private Boolean m_check_show = true;
	
	/**
	 * pre_selids must not be null, since it is iterated. Its ids are copied into m_selids, so
	 * later toggles do not add to or remove from the preset list itself.
	 */
	public QuanMbrsListAdapter(Context ctx, Boolean check_show, ArrayList<String> pre_selids, Boolean preset_noclick) {
		context = ctx;
		m_check_show = check_show;
		m_pre_selids = pre_selids;
		for (String x : pre_selids)	m_selids.add(x);
		m_preset_noclick = preset_noclick;
	}
	
	public void setPresetNoClick(Boolean value){
		m_preset_noclick = value;
	}
	
	/**
	 * The same list object becomes both source and displayed list, so sorting or clearing through
	 * this adapter also changes the caller's list.
	 */
	public void setData(ArrayList<QuanMemberInfo> data){
		_data = data;
		this.data = data;
		doIniWorks();
	}
	
	/**
	 * Adds one section label per run of records whose uppercased converted label starts with the
	 * same character, so it groups correctly only if the list is already ordered; for example,
	 * labels starting A, B, B, C give the sections A, B, C. An empty label compares as 'Z' but
	 * adds an empty section string.
	 */
	private void doIniWorks(){
		sections.clear();
		for (int i = 0; i < data.size(); i++){
			QuanMemberInfo rec = data.get(i);
			// Resets the live selection to the preset ids, so earlier toggles are dropped whenever
			// setData runs on a non-empty list.
			m_selids.clear();
    		for (String preid : m_pre_selids) m_selids.add(preid);
    		
			String label = rec.getNickname();
			// A member with no nickname is grouped by mobile number instead.
			if (label.length() ==0) label = rec.getMobile();
			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();
			
			char firstchar;
			if (!TextUtils.isEmpty(label)) 
				firstchar = label.charAt(0);
			else
				firstchar = "Z".charAt(0);
			// The first record always opens a section.
			if (i == 0){
				if (!TextUtils.isEmpty(label)){
					sections.add(label.substring(0,1));	
				}else{
					sections.add("");
				}
				continue;
			}
			QuanMemberInfo pre_rec = data.get(i-1);
			String pre_label = pre_rec.getNickname();
			if (pre_label.length() ==0) pre_label = pre_rec.getMobile();
			pre_label = Trans2PinYin.getInstance().convertAll(pre_label).toUpperCase();
			
			char pre_firstchar;
			if (!TextUtils.isEmpty(pre_label)) 
				pre_firstchar = pre_label.charAt(0);
			else
				pre_firstchar = "Z".charAt(0);
			
			if ( firstchar != pre_firstchar){
				if (!TextUtils.isEmpty(label)){
					sections.add(label.substring(0,1));	
				}else{
					sections.add("");
				}								
			}
		}
	}
	
	public int getSelectedCount(){
		return m_selids.size();
	}
	
	/**
	 * Walks the displayed list, so selected members hidden by the current filter are left out,
	 * even though their ids still count in getSelectedCount.
	 */
	public ArrayList<QuanMemberInfo> getSelected(){
		ArrayList<QuanMemberInfo> sels = new ArrayList<QuanMemberInfo>();
		for (QuanMemberInfo qmb : data){
			if (m_selids.contains(qmb.getId())){
				sels.add(qmb);
			}
		}
		return sels;
	}
	
	public void setChecked(String id, Boolean checked){
		if (checked){
			addSelected(id);
		}else{
			removeSelected(id);
		}
	}
	
	private void addSelected(String id){
		if (!m_selids.contains(id)) m_selids.add(id);
	}
	
	private void removeSelected(String id){
		if (m_selids.contains(id)) m_selids.remove(id);
	}
	
	public Boolean isChecked(String id){
		return m_selids.contains(id);
	}
	
	public void clearSelected(){
		m_selids.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	public ArrayList<QuanMemberInfo> getData(){
		return data;
	}
	
	public QuanMemberInfo getAt(int position){
		return data.get(position);
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSearchInput(EditText et){
		etSearch = et;
	}

	/**
	 * Inflates a new row on every call instead of reusing convertView, then fills it from the
	 * record at position when one exists.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ListView lv = (ListView) parent;

		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.mbrlist_item, null);
		holder.bg = (LinearLayout) convertView.findViewById(R.id.item_bglayout);
		holder.ivHeadIcon = (ImageView) convertView.findViewById(R.id.item_icon);
		holder.ivChecked = (ImageView)convertView.findViewById(R.id.item_checked);
		holder.tvNickname = (TextView) convertView.findViewById(R.id.item_nickname);
		holder.tvInfo = (TextView) convertView.findViewById(R.id.item_info);
		holder.btnStatus = (Button) convertView.findViewById(R.id.item_status);
		holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
		holder.btnStatus.setVisibility(View.GONE);
		convertView.setTag(holder);
		
		if (position<data.size()){
			
			QuanMemberInfo rec = data.get(position);
			holder.ivChecked.setTag("iv_checked_" + rec.getId());			
			String label = rec.getNickname();
			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();
			char firstchar;
			if (!TextUtils.isEmpty(label)) 
				firstchar = label.charAt(0);
			else
				firstchar = "Z".charAt(0);
			
			// Unlike doIniWorks, the header uses the nickname alone, with no mobile fallback; an
			// empty nickname on this row or on the previous one hides the header.
			if (!TextUtils.isEmpty(label)){
				
				if (position==0){
				
	                // 添加listView的组标题
					holder.textHeader.setVisibility(View.VISIBLE);
	                holder.textHeader.setText(label.substring(0,1));			
					
				}else{
					
					// 与前一个item的首字母比较，确定是否要显示组标题
					String pre_label = data.get(position-1).getNickname();
					
					if (!TextUtils.isEmpty(pre_label)){
						pre_label = Trans2PinYin.getInstance().convertAll(pre_label).toUpperCase();
						char pre_firstchar;
						if (!TextUtils.isEmpty(pre_label)) 
							pre_firstchar = pre_label.charAt(0);
						else
							pre_firstchar = "Z".charAt(0);		
						// 需要显示组标题的情况
						if (firstchar != pre_firstchar) {
							holder.textHeader.setVisibility(View.VISIBLE);
	                        holder.textHeader.setText(label.substring(0,1));						
						} else{
							// 不需要显示组标题的情况
							holder.textHeader.setVisibility(View.GONE);
						}							
					}else{
						holder.textHeader.setVisibility(View.GONE);
					}

				}				
			}else{
				holder.textHeader.setVisibility(View.GONE);
			}
			
			
			holder.tvNickname.setText(rec.getNickname());
			holder.tvInfo.setVisibility(View.INVISIBLE);
			
			String iconurl = rec.getIcon();
			// The literal string "null" is treated like a missing icon URL and gets the default
			// avatar.
			if (!TextUtils.isEmpty(iconurl) && !"null".equals(iconurl)){
				holder.ivHeadIcon.setTag(iconurl);
				AppFunc.setImageView("headicon", iconurl, holder.ivHeadIcon, lv, 100, 100);
			}else{
				holder.ivHeadIcon.setImageResource(R.drawable.reg_avatar);
			}
			
			if (!m_check_show){
				holder.ivChecked.setVisibility(View.GONE);
			}else{
				holder.ivChecked.setVisibility(View.VISIBLE);
				// The check image reflects m_selids, so a call to notifyDataSetChanged after
				// setChecked is what redraws it.
				holder.ivChecked.setImageResource(m_selids.contains(rec.getId()) ? R.drawable.checked_yes : R.drawable.checked_no);
				if (m_selids.contains(rec.getId()) && m_preset_noclick){
					
				}
			}
			
			
		}
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The negative top margin of 2 pixels makes each row overlap the one above slightly.
		layout.setMargins(0, -2, 0, 0);
		holder.bg.setBackgroundResource(R.drawable.no_round);
		holder.bg.setLayoutParams(layout);

		
		return convertView;
	}
	
	class lvButtonListener implements View.OnClickListener {
		private int position;
		lvButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			v.getId();
		}
	}



	/**
	 * Aborts the loader and the request when they are set, and empties the displayed list. Because
	 * data can be the same object that was passed to setData, the caller's list is emptied too.
	 */
	public void destroy() {
		if (loader != null) loader.abort();
		if (request != null) request.destroy();
		if (data != null && !data.isEmpty()) {
			data.clear();
			System.gc();
		}
	}
	
	 public final class ViewHolder {
		 	public LinearLayout bg;
		    public ImageView ivHeadIcon, ivChecked;
		    public TextView tvNickname, tvInfo;
		    public Button btnStatus;
		    public TextView textHeader;
	}
	 
     
	@Override
	public Object[] getSections() {
        KwwLog.i("sidebar", "Sections.length is: " + String.valueOf(sections.size()));
        return sections.toArray();
	}
	
	@Override
	public Filter getFilter(){
		
		if (mFilter==null){
			mFilter = new NameMobileFilter();
		}
		return mFilter;
	}
	
	@Override
	public int getPositionForSection(int section) {
		for(int i=0; i<data.size(); i++) {  
		    String label = data.get(i).getNickname();
		    if (label.length() ==0) label = data.get(i).getMobile();
			label = Trans2PinYin.getInstance().convertAll(label).toUpperCase();
		    char firstchar;
			if (!TextUtils.isEmpty(label)) 
				firstchar = label.charAt(0);
			else
				firstchar = "Z".charAt(0);
		    if(firstchar == section) {   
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
	 * Sorts the displayed list in place by converted nickname with a case-sensitive comparison.
	 * Section letters are not rebuilt here, so sorting before setData keeps them consistent.
	 */
	public void sortData(){
		
		Collections.sort(data, new Comparator<QuanMemberInfo>() { 

		public int compare(QuanMemberInfo user1, QuanMemberInfo user2) { 

		String name1 = user1.getNickname();
		String name2 = user2.getNickname();

		String pinyin1 = Trans2PinYin.getInstance().convertAll(name1);
		String pinyin2 = Trans2PinYin.getInstance().convertAll(name2);

		return pinyin1.compareTo(pinyin2); 
  
		}
		});
	}
	
	 public class NameMobileFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence cs) {
    	   
			FilterResults Result = new FilterResults();
    	   
			if(cs.length() == 0) {
				Result.values = _data;
				Result.count = _data.size();    
			}else{       
				ArrayList<QuanMemberInfo> filtered_friends = new ArrayList<QuanMemberInfo>();
				String filterString = cs.toString().toLowerCase();
				for (int i = 0; i < _data.size(); i++) {
					QuanMemberInfo rec = _data.get(i);
					String name = rec.getNickname();
					if (name.toLowerCase().contains(filterString)) {
						filtered_friends.add(rec);
					} else if (rec.getMobile().contains(filterString)) {
						filtered_friends.add(rec); 
					} 
				}   
				Result.values = filtered_friends;
				Result.count = filtered_friends.size();         
			}
    	   
			return Result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the displayed list with the result and redraws. _data is never replaced, so
			// each new search starts from the full list.
			data = (ArrayList<QuanMemberInfo>) results.values;
			notifyDataSetChanged();
		}
	 }
         
}
