/*
 * Shows the values of a SparseArray as rows with a check mark and a rounded-corner background
 * chosen by each row's place in the list. Two position-keyed maps drive each row: itemState holds
 * the corner style computed by setItemState, and selection holds the checked flag set up by
 * iniSelected. Positions follow the array's index order, and getSelected maps checked positions
 * back to the original keys. notifyDataSetChanged recomputes corner styles before the redraw, but
 * selection is rebuilt only by iniSelected or replaced through setIsSelected.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  
 *	List of contactsgroup adapter
 *    
 */
public class SysContactsGroupAdapter extends BaseAdapter {
	private LayoutInflater inflater; 
	List<String> itemHeader;
	private ImageLoader loader;
	private SparseArray<String> data;
	private Context context;
	private HashMap<Integer, Boolean> selection;

	
	/**
	 * Corner styles stored in itemState and matched by the numbered cases in getView.
	 */
	final Integer TOP_CAP = 1;
	final Integer BOTTOM_CAP =2;
	final Integer NO_CAP = 3;
	final Integer TOP_AND_BOTTOM = 4 ;
	public static final String ROUND_TEXT_1="text1";
	Map<Integer, Integer>itemState;
	public SysContactsGroupAdapter(SparseArray<String> data, 
			LayoutInflater inflater,  Context context,List<String> itemHeader) {
		this.data = data;
		this.inflater = inflater;
		this.context = context;
		itemState = new HashMap<Integer, Integer>() ;
		this.itemHeader = itemHeader;
		setItemState() ;
		iniSelected();
	}	
	
	/**
	 * Marks every current index unchecked. getSelected and getView unbox these values, so the map
	 * must hold an entry for each index below data.size().
	 */
	public void iniSelected() {
		selection = new HashMap<Integer, Boolean>();
		for (int i = 0; i < data.size(); i++) {
			selection.put(i, false);
		}
	}
	
	public HashMap<Integer, Boolean> getSelection() {
		return selection;
	}
	
	public void setIsSelected(  HashMap<Integer, Boolean> selection) {
		this.selection  = selection;
	}
	
	/**
	 * For data {10:A, 20:B} and selection {0:false, 1:true}, the result is {20:B}, keyed by the
	 * original key rather than by position.
	 */
	public SparseArray<String> getSelected() {
		SparseArray<String> fds = new SparseArray<String>();
		for (int i = 0; i < data.size(); i++) {
			if (getSelection().get(i)) {
				fds.put(data.keyAt(i), data.valueAt(i));
			}
		}
		return fds;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.valueAt(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Reports a single section whose row count is the whole data size, so setItemState treats the
	 * list as one rounded block.
	 */
	public int getSections() {
		return 1; 
	}
	
	public int getSectionRows(int row) { 
	    return  data.size(); 
	}
	
	final public class ViewHolder {
		public RelativeLayout bg;
		public TextView tvGroupname;
		public ImageView ivChecked;
		public TextView textHeader;
		public TextView tvRemarks;
		public Button btnStatus;
	}

	@Override
	public View getView(int position,  View convertView,  ViewGroup parent) {
		ViewHolder hoder;
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.syscontactsgroup_item, null);
			hoder.bg = (RelativeLayout) convertView.findViewById(R.id.item_bglayout);
			hoder.tvGroupname = (TextView) convertView.findViewById(R.id.item_groupname);
			hoder.ivChecked = (ImageView) convertView.findViewById(R.id.item_checked);
			hoder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		// Relies on setItemState having stored a style for this position, because the switch
		// unboxes it.
		Integer state = itemState.get(position);
		if (position < data.size()) {
			hoder.tvGroupname.setText(data.valueAt(position));
			hoder.ivChecked.setVisibility( getSelection().get(position)  ? View.VISIBLE: View.INVISIBLE);
		}
		
		hoder.textHeader.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// By default each row is pulled up 2 pixels over the row above. Styles 1 and 4, which
		// start a block, reset the top margin to zero.
		layout.setMargins(0, -2, 0, 0);
		switch (state) {
		case 1:
			
			hoder.bg.setBackgroundResource(R.drawable.top_round);
			layout.setMargins(0, 0, 0, 0);
			hoder.bg.setLayoutParams(layout);
			break;
		case 2:
			hoder.bg.setBackgroundResource(R.drawable.bottom_round);
			hoder.bg.setLayoutParams(layout);
			break;
		case 3:
			hoder.bg.setBackgroundResource(R.drawable.no_round);
			hoder.bg.setLayoutParams(layout);
			break;
		case 4:
			hoder.bg.setBackgroundResource(R.drawable.bottom_and_top_round);
			layout.setMargins(0, 0, 0, 0);
			hoder.bg.setLayoutParams(layout);
			break;
		default:
			break;
		}
		return convertView;

	}
		
	/**
	 * Clears the very array passed to the constructor, so the caller's SparseArray is emptied as
	 * well.
	 */
	public void destroy() {
		if (loader != null) {
			loader.abort();
		}
		if (data != null && data.size() > 0) {
			data.clear();
			System.gc();
		}
	}
	
	/**
	 * Walks each section and tags its first row TOP_CAP, its last row BOTTOM_CAP, middle rows
	 * NO_CAP and a lone row TOP_AND_BOTTOM. With 3 items, position 0 gets 1, position 1 gets 3 and
	 * position 2 gets 2; with 1 item, position 0 gets 4. Entries are overwritten but never
	 * removed, and an empty array leaves the map unchanged.
	 */
	public void setItemState(){
		if (data.size() != 0) {
			int sections = getSections();
			if (sections == 0)
				return;
			
			// Corresponds to the position of all data
			int position = 0;
			for (int i = 0 ; i < sections; i++) {
				int rows = getSectionRows(i);

				for (int j = 0; j < rows; j++) {
					if(position==data.size()){
						break;
					}
					if (j == 0 && rows == 1) {
						itemState.put(position++, TOP_AND_BOTTOM);
					} else {
						if (j == 0) {
							itemState.put(position++, TOP_CAP);
						} else if (j == rows - 1) {
							itemState.put(position++, BOTTOM_CAP);
						} else {
							itemState.put(position++, NO_CAP);
						}
						System.out.println(position+"_"+"这周");
					}
				}
			}
			
			// a last item left open at the bottom gets both corners rounded
			int  temp=itemState.get(position -1) ;
			boolean isBottom = true;
			if(temp==TOP_CAP||temp==NO_CAP){
				itemState.put(position -1, TOP_AND_BOTTOM);
				isBottom = false;
			}
			
			int remainder = data.size() - position;
			if(position<data.size()){	
				for (int j =0; j < remainder; j++) {
					if(remainder == 1) {
						itemState.put(position, TOP_AND_BOTTOM);
						return;
					}
					if (j == 0&&isBottom) {
						itemState.put(position++, TOP_CAP);
					} else if (j == remainder - 1) {
						itemState.put(position++, BOTTOM_CAP);
					} else {
						itemState.put(position++, NO_CAP);
					}
					System.out.println(position+"_"+"这周");
				}
			}
		}
		
}
	
	@Override
    public void notifyDataSetChanged() {   
		setItemState() ;
        super.notifyDataSetChanged(); 
     }  

}
