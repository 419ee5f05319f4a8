/*
 * Shows circle members with an icon, a name and a dial button, on top of CommonAdapter, which
 * supplies mDatas, mInflater and mContext. Row views are reused through a ViewHolder kept in the
 * view tag. By default a header shows a nickname's first character when it differs from the
 * previous row. An iCustomSectionHeader hook can replace that rule and report its result through
 * static fields of SectionHeaderData. sortData orders members by role, highest first, and compares
 * pinyin names only when both roles are equal and not positive.
 */
package com.renvefen.renvefen.adapter.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.CommonAdapter;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Trans2PinYin;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuanMemberAdapter extends CommonAdapter<QuanMemberInfo> implements
		SectionIndexer {
	/**
	 * Holds the same list as mDatas; it is set in the constructor and again by sortData.
	 */
	private List<QuanMemberInfo> _data;

	public QuanMemberAdapter(Context mContext, List<QuanMemberInfo> mDatas) {
		super(mContext, mDatas);
		_data = mDatas;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		// A recycled view already carries its holder in its tag, so inflation and lookups run only
		// for new rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.quan_member_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 利用默认的方式实现
		if (mICustomSectionHeader == null) {
			String label = mDatas.get(position).getNickname();
			char current_c = Utility.getFirstChar(label);
			if (position == 0) {
				viewHolder.textHeader.setVisibility(View.VISIBLE);
				viewHolder.textHeader.setText(String.valueOf(current_c));
			} else {
				char pre_c = Utility.getFirstChar(mDatas.get(position - 1)
						.getNickname());
				if (current_c != pre_c) {
					viewHolder.textHeader.setVisibility(View.VISIBLE);
					viewHolder.textHeader.setText(String.valueOf(current_c));
				} else {
					viewHolder.textHeader.setText("");
					viewHolder.textHeader.setVisibility(View.GONE);
				}
				;
			}
			;
		} else {
			// The hook's return value is ignored. Text and visibility are read from the static
			// SectionHeaderData fields, so the hook must set them before returning, and those
			// fields are shared by every adapter instance.
			mICustomSectionHeader.sectionHeader(mDatas, position);
			viewHolder.textHeader.setText(SectionHeaderData.text);
			viewHolder.textHeader.setVisibility(SectionHeaderData.visible);
		}

		final QuanMemberInfo quanMemberInfo = mDatas.get(position);
		AppFunc.setImageView("headicon", quanMemberInfo.getIcon(),
				viewHolder.mImage, convertView, 100, 100);
		viewHolder.mName.setText(quanMemberInfo.getName());
		// A new listener is attached on each bind and captures this position's member, so a
		// recycled row dials the member it currently shows.
		viewHolder.mDial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.dailPhoneNumber(mContext, quanMemberInfo.getMobile());
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView textHeader;
		CircleImageView mImage;
		TextView mName;
		ImageView mDial;

		public ViewHolder(View view) {
			textHeader = (TextView) view.findViewById(R.id.sectionHeader);
			mImage = (CircleImageView) view.findViewById(R.id.icon);
			mName = (TextView) view.findViewById(R.id.name);
			mDial = (ImageView) view.findViewById(R.id.dial);
		}
	}

	private List<String> m_sections = new ArrayList<String>();
	private iCustomSectionHeader mICustomSectionHeader = null;
	private iCustomSortData mICustomSortData = null;

	@Override
	public Object[] getSections() {
		return m_sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Always returns 0, whatever the section.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	public void sortData() {
		// For roles 2 and 0 the result is -1, so role 2 comes first. Equal positive roles return
		// 0, and because Collections.sort is stable those rows keep their existing order. Equal
		// roles of 0 or below compare by pinyin name.
		Collections.sort(mDatas, new Comparator<QuanMemberInfo>() {
			public int compare(QuanMemberInfo ifo1, QuanMemberInfo ifo2) {
				int _type1 = ifo1.getRole();
				int _type2 = ifo2.getRole();
				int r = 0;
				if (_type1 > _type2) {
					r = -1;
				} else {
					if (_type1 < _type2) {
						r = 1;
					} else {
						if (_type1 > 0 || _type2 > 0) {
							r = 0;
						} else {
							String name1 = ifo1.getName();
							String name2 = ifo2.getName();
							String pinyin1 = Trans2PinYin.getInstance()
									.convertAll(name1);
							String pinyin2 = Trans2PinYin.getInstance()
									.convertAll(name2);
							r = pinyin1.compareTo(pinyin2);
						}
					}
				}
				return r;
			}
		});
		_data = mDatas;
	}

	public void setmICustomSectionHeader(iCustomSectionHeader value) {
		mICustomSectionHeader = value;
	}

	public void setmICustomSortData(iCustomSortData value) {
		mICustomSortData = value;
	}

	public interface iCustomSectionHeader {
		public SectionHeaderData sectionHeader(List<QuanMemberInfo> datas,
				int position);
	}

	/**
	 * The static fields hold one header result at a time, set by the custom hook just before
	 * getView reads them.
	 */
	public static class SectionHeaderData {
		public static String text;
		public static int visible;
	}

	public interface iCustomSortData {
		public void sortData(List<QuanMemberInfo> datas);
	}
}
