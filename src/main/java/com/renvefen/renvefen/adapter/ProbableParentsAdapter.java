package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.ProbableParentsActivity2;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each person in the list is [name, number1, label1, number2, label2, ...]. The selected numbers
 * and their owners' names are kept in two parallel lists, where index i of one matches index i of
 * the other.
 */
public class ProbableParentsAdapter extends BaseAdapter implements Filterable {
    private class ViewHolder {
		TextView    tvName;
		ListView    lvPhones;
	}

    private String m_class_id = "";
    private Context m_context;
    private LayoutInflater inflater;
    private ArrayList<ArrayList<String>> m_data = new ArrayList<>();
    /**
     * m_data is what the list shows and m_oridata is the full list. The constructor points both at
     * the same list, and clearing the filter points m_data back at m_oridata.
     */
    private ArrayList<ArrayList<String>> m_oridata = new ArrayList<>();
    private Boolean m_state_search = false;
    private ArrayList<String> m_sel_names = new ArrayList<>();
    private ArrayList<String> m_sel_mobiles = new ArrayList<>();

    private NameMobileFilter mFilter = null;

    public ProbableParentsAdapter(Context context, ArrayList<ArrayList<String>> data, Boolean autocheckfirst,
                                  ArrayList<String> sel_mobiles, ArrayList<String> sel_names) {
        inflater = LayoutInflater.from(context);
        m_context = context;
        m_data = data;
        m_oridata = data;
        // Non-null lists are kept by reference, so selection changes are visible to whoever passed
        // them in.
        if (sel_mobiles != null) m_sel_mobiles = sel_mobiles;
        if (sel_names != null) m_sel_names = sel_names;
        if (autocheckfirst) iniFirstSelected();

    }

    /**
     * Selects the first number of every person. Each person needs at least one number, or get(1)
     * throws.
     */
    private void iniFirstSelected() {
        for (int position=0; position<m_data.size(); position++) {
            ArrayList<String> person = m_data.get(position);
            String name = person.get(0);

            String phone_number = person.get(1);

            addToSelected(phone_number, name);
        }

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

    /****************************************************
     * 获取Filter对象
     */
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new NameMobileFilter();
        return mFilter;
    }

    /*******************************************************
     * 清除自定义删选器
     */
    public void clearFilter() {
        m_data = m_oridata;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ArrayList<String> person = m_data.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pp_listview_item, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.person_name);
			holder.lvPhones = (ListView) convertView
					.findViewById(R.id.person_phones);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		String name = person.get(0);
		holder.tvName.setText(name);
		holder.tvName.setOnClickListener(clickListener);

		KwwLog.i("pp", "name: " + name + "----------------------------------");
		ArrayList<HashMap<String, Object>> phone_labels = new ArrayList<>();
		// Walks the number/label pairs starting at index 1. An odd trailing element would make
		// get(n+1) throw.
		for (int n=1; n<person.size(); n+=2) {
			String phone_number = person.get(n);
			String phone_label = person.get(n+1);
			KwwLog.i("pp", "     phone: " + phone_label + " " + phone_number);
			// Labels longer than 3 characters are cut, e.g. "Mobile" becomes "Mob...".
			if (phone_label.length() > 3) {
				phone_label = phone_label.substring(0, 3) + "...";
			}
			HashMap<String, Object> rec = new HashMap<>();
			rec.put("name", name);
			rec.put("phone_number", phone_number);
			rec.put("phone_label", phone_label);
			// The checked state is read from the selection list, so a recycled row shows the
			// current selection.
			rec.put("checked", m_sel_mobiles.contains(phone_number));
			phone_labels.add(rec);
		}

		// The nested list gets one fixed 60-unit row per number, e.g. 3 numbers give 3 *
		// getPix(60) pixels of height.
		int lv_height = phone_labels.size() * Utility.getPix(60);
		// A width of 0 with weight 2 lets the parent LinearLayout share out the width by weight.
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0, lv_height, 2);
		holder.lvPhones.setLayoutParams(layoutparams);

        
		ProbableParentsPhoneAdapter ppp_adapter = new ProbableParentsPhoneAdapter(m_context, phone_labels);
		holder.lvPhones.setAdapter(ppp_adapter);
		holder.lvPhones.setOnItemClickListener(phoneitemClickListener);

		return convertView;
    }

	// 本类中提供了姓名点击事件，如果姓名里面有多个电话号码，则提醒选择
	private View.OnClickListener clickListener = new View.OnClickListener() {
		//更新UI
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.person_name:
					// This relies on the item layout placing the phone ListView as child 1 of the
					// name's parent.
					ViewGroup p = (ViewGroup) v.getParent();
					ListView lv = (ListView) p.getChildAt(1);
					// A name tap only toggles the number when there is exactly one. With several
					// numbers it shows a tip instead.
					if (lv.getAdapter().getCount() > 1) {
						CustomToast.showToast(KwwApp.getContext(), R.string.tip_probable_parents_nameclick_multiphonenumbers, 1000);
					}

					else {
						checkPhone(lv, 0);
					}
					break;
			}
		}
	};

	// 处理电话列表的点击
	private AdapterView.OnItemClickListener phoneitemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			checkPhone(parent, position);
		}
	};

	// 选中或取消选中某个号码
	private void checkPhone(AdapterView<?> listview, int position) {
		ProbableParentsPhoneAdapter ppp_adapter = (ProbableParentsPhoneAdapter)listview.getAdapter();
		// Unchecks every other number of this person, so at most one number per person stays
		// selected. delSelected does nothing for numbers that are not selected.
		for (int i=0; i<ppp_adapter.getCount(); i++) {
			if (i != position) {
				HashMap<String, Object> ppp1 = (HashMap<String, Object>)ppp_adapter.getItem(i);
				ppp1.put("checked", false);
				ppp_adapter.setItem(i, ppp1);
				delSelected((String)ppp1.get("phone_number"));
			}
		}
		HashMap<String, Object> ppp = (HashMap<String, Object>)ppp_adapter.getItem(position);
		Boolean pre_checked = (Boolean)ppp.get("checked");
		Boolean new_checked = !pre_checked;
		ppp.put("checked", new_checked);
		ppp_adapter.setItem(position, ppp);
		// setItem does not refresh the list, so one notify here covers every change above.
		ppp_adapter.notifyDataSetChanged();

		if (new_checked) {
			addToSelected((String)ppp.get("phone_number"), (String)ppp.get("name"));
		}
		else {
			delSelected((String)ppp.get("phone_number"));
		}

	}

	/**
	 * Appends without checking for an existing entry. delSelected removes only the first match.
	 */
	public void addToSelected(String mobile, String name) {
		m_sel_mobiles.add(mobile);
		m_sel_names.add(name);
		onPhoneChecked(true, mobile, name);
	}

	public void delSelected(String mobile) {
		int index = m_sel_mobiles.indexOf(mobile);
		if (index != -1) {
			String name = m_sel_names.get(index);
			m_sel_mobiles.remove(index);
			m_sel_names.remove(index);
			onPhoneChecked(false, mobile, name);
		}

	}

	public Boolean isSelected(String mobile) {
		return m_sel_mobiles.contains(mobile);
	}

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getSelMobiles() {
        return m_sel_mobiles;
    }

    public ArrayList<String> getSelNames() {
        return m_sel_names;
    }

	private void onPhoneChecked(Boolean checked, String mobile, String name) {
		// Only a ProbableParentsActivity2 context is told about changes. It receives the live
		// selection lists.
		if (m_context instanceof ProbableParentsActivity2) {
			ProbableParentsActivity2 pp_activity = (ProbableParentsActivity2)m_context;
			pp_activity.onPhoneChecked(checked, mobile, name, m_sel_mobiles, m_sel_names);
		}
	}

    /**************************************************
     * Filter类的过滤实现的方法
     */
    public class NameMobileFilter extends Filter {
        // 过滤搜索的方法在这里实现
        // 参数cs为输入的过滤字符串
        @Override
        protected FilterResults performFiltering(CharSequence cs) {
            // Each query starts from the full list, not from the previous result.
            ArrayList<ArrayList<String>> m_data = m_oridata;
            FilterResults Result = new FilterResults();
            // An empty query shows everyone.
            if (cs.length() == 0) {
                Result.values = m_data;
                Result.count = m_data.size();
            } else {
                m_state_search = true;
                ArrayList<ArrayList<String>> filtered_persons = new ArrayList<>();

                String filterString = cs.toString().toLowerCase();
                for (int i = 0; i < m_data.size(); i++) {
                    ArrayList<String> person = m_data.get(i);

                    String name = person.get(0);
                    if (name.toLowerCase().contains(filterString)) {
                        filtered_persons.add(person);
                        continue;
                    }
                    else if (filterString.equals("1")){
                        continue;
                    }

                    for (int n=1; n<person.size(); n+=2) {
                        String phone_number = person.get(n);
                        String phone_label = person.get(n+1);
                        // Numbers match by substring, so "138" matches any number containing it.
                        if (phone_number.contains(filterString)) {
                            filtered_persons.add(person);
                            break;
                        }
                    }
                }

                Result.values = filtered_persons;
                Result.count = filtered_persons.size();
            }
            return Result;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread after filtering, and swaps in the filtered list.
            m_data = (ArrayList<ArrayList<String>>) results.values;
            notifyDataSetChanged();
        }
    }

}
