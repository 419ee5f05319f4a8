/*
 * List adapter that shows ClassInfo entries as rows, each inflated from quan_listview_item with
 * the class name, a member count and a current-class label. The adapter works on the caller's own
 * ArrayList, so addItem, setItem, setData and destroy all act on that list object. Callers then
 * call notifyDataSetChanged, which sorts the rows by the pinyin form of their names and recomputes
 * each position's cap state in itemState. The use_by string given at construction decides whether
 * the count is shown.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Trans2PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassesAdapter extends BaseAdapter {

	private Context context;
	

	private ArrayList<ClassInfo> data;

	private LayoutInflater inflater;

	final Integer TOP_CAP = 1;
	final Integer BOTTOM_CAP = 2;
	final Integer NO_CAP = 3;
	final Integer TOP_AND_BOTTOM = 4;

	public static final String ROUND_TEXT_1 = "text1";
	/**
	 * Maps each position to one of the four cap constants; entries are only ever overwritten, not
	 * removed, so keys past the current size can linger after the list shrinks.
	 */
	Map<Integer, Integer> itemState;
	ViewHolder hoder = null;
	List<String> itemHeader;
	private String mUseBy = "";

	public ClassesAdapter(ArrayList<ClassInfo> data,
			LayoutInflater inflate, Context context,
			List<String> itemHeader , String use_by) {
		// use_by must not be null, since getView calls equals on it.
		this.mUseBy = use_by;
		this.data = data;
		this.inflater = inflate;
		this.context = context;
		itemState = new HashMap<Integer, Integer>();
		this.itemHeader = itemHeader ;
		setItemState();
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

	public ClassInfo getItemById(String id) {
		// Linear scan returning the first entry whose normalised id equals the argument; because
		// getId turns "0" into "", searching for "0" finds nothing, and a null argument also finds
		// nothing.
		for (int i = 0; i < data.size(); i++) {
			if ( data.get(i).getId().equals(id) ) 
				return data.get(i);
		}
		return null;
	}
	
	public void setItem(int position, ClassInfo item) {
		data.set(position, item);
	}
	
	public void addItem(ClassInfo item) {
		data.add(item);
	}
	
	public void setData(ArrayList<ClassInfo> items) {
		this.data = items;
	}
	
	public int getPositionById(String id) {
		for (int i = 0; i < data.size(); i++) {
			if ( data.get(i).getId().equals(id) ) 
				return i;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (Constant.DEBUG_STATUS)
			Log.i("classes adapter", "do getView");
		// Inflates a fresh row on every call and ignores convertView; the holder goes into the
		// shared hoder field and is set as the row's tag.
		hoder = new ViewHolder();
        View converView = null;
        converView = LayoutInflater.from(context).inflate(
				R.layout.quan_listview_item, null);
       hoder.bg = (LinearLayout) converView.findViewById(R.id.item_bglayout);
        hoder.tvName = (TextView) converView.findViewById(R.id.item_name);
        hoder.tvCount = (TextView) converView.findViewById(R.id.item_count);
        hoder.tvDesc = (TextView) converView.findViewById(R.id.item_desc);
        hoder.textHeader = (TextView) converView.findViewById(R.id.sectionHeader);
        
        converView.setTag(hoder);
        // Positions at or past the list size keep the inflated row's default texts but still get
        // the background and margins set below.
        if ( position < data.size() )
        {
            ClassInfo rec = data.get(position);
            // The count is queried with the same empty argument for every row, so within one pass
            // all rows show the same number, such as "(12)".
            int member_count = new LocalFriend(context).getCount("");
            String member_count_des = "("+String.valueOf( member_count )+")";
            hoder.tvName.setText( rec.getName());
            // In the baby_choose_class mode the count is made INVISIBLE rather than GONE, so it
            // still takes up its space in the row.
            if ( this.mUseBy.equals("baby_choose_class") )
        			hoder.tvCount.setVisibility(View.INVISIBLE);
            else
            {
        		hoder.tvCount.setVisibility(View.VISIBLE);
            		hoder.tvCount.setText( member_count_des );
            }
            hoder.tvDesc.setText( rec.getIsCurrent() == 1 ? context.getResources().getString(R.string.class_current) : "" );
        }
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setMargins(0, -2, 0, 0);
        hoder.bg.setBackgroundResource(R.drawable.no_round);
        hoder.bg.setLayoutParams(layout);

		return converView;
	}

	public final class ViewHolder {
		public LinearLayout  bg;
		public TextView textHeader;
		public TextView tvCount;
		public TextView tvDesc;
		public TextView tvName;
	}

	public void destroy() {
		if (data != null && !data.isEmpty()) {
			data.clear();
			System.gc();
		}
	}
	
    @Override  
    public void notifyDataSetChanged() {  
    	super.notifyDataSetChanged();
    	sortData();
    	setItemState();
    }  

	
	/**
	 * 根据header前的数量为一组设置item的组状态
	**/
	public void setItemState()
	{

			if (itemState == null) {
				return;
			}
			// With group fixed at 1 the outer loop runs once over the whole list: 3 items give {0:
			// TOP_CAP, 1: NO_CAP, 2: BOTTOM_CAP}, and 1 item gives {0: TOP_AND_BOTTOM}.
			int group = 1;
			int index = 0;
			if (group != 0)
			{
				for (int i = 0; i < group; i++)
				{
					int subItem;
					subItem = data.size();
					for (int j = 0; j < subItem; j++)
					{
						if ( index == data.size() )
							break;
						// 只有一个元素
						if (j == 0 && subItem == 1) {
							itemState.put(index++, TOP_AND_BOTTOM);
							break;
						} else if (j == 0) {
							itemState.put(index++, TOP_CAP);
						} else if (j == subItem - 1) {
							itemState.put(index++, BOTTOM_CAP);
						} else {
							itemState.put(index++, NO_CAP);
						}
						System.out.println(index+"_"+"这周");
					}
					
					

				}
				// An empty list returns here, before itemState.get(index-1) would look up key -1
				// and unbox a null.
				if ( index == 0 )
					return;
				int lastItem = this.itemState.get( index-1 );
				boolean setRoundTop = true;
				if ( lastItem == TOP_CAP || lastItem == NO_CAP )
				{
					itemState.put(index-1, TOP_AND_BOTTOM);
					setRoundTop = false;
				}
				// This tail runs only when fewer than data.size() positions were filled above; it
				// caps the remaining positions the same way, and a single leftover position gets
				// TOP_AND_BOTTOM.
				int pos = data.size() - index;
				if ( index < data.size() )
				{
					for (int j = 0; j < pos; j++) 
					{
						if ( pos == 1 )  {
							itemState.put(index++, TOP_AND_BOTTOM);
							return;
						}
						if (j == 0 && setRoundTop == true) {
							itemState.put(index++, TOP_CAP);
						} else if (j ==  pos - 1) {
							itemState.put(index++, BOTTOM_CAP);
						} else {
							itemState.put(index++, NO_CAP);
						}
						System.out.println(index+"_"+"这周");
					}
				}
			}
		}
	
	
	public void sortData() {
		if (Constant.DEBUG_STATUS)
			Log.i("classes adapter", "do sort data");
		// Orders by String.compareTo on the output of Trans2PinYin.convertAll for each name, which
		// compares UTF-16 code units, so upper and lower case sort apart; the conversion runs
		// again on every comparison.
		Collections.sort(data, new Comparator<ClassInfo>() {
			@Override
			public int compare(ClassInfo user, ClassInfo otherUser) {
				String user_content = user.getName();
				String otherUser_content = otherUser.getName();
				
				String user_pinyin = Trans2PinYin.getInstance()
						.convertAll(user_content);
				String otherUser_pinyin = Trans2PinYin.getInstance()
						.convertAll(otherUser_content);

				return user_pinyin.compareTo(otherUser_pinyin);

			}
		});
	}
}
