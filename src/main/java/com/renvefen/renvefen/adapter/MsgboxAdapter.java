/*
 * Backs a ListView of message-box rows held in an ArrayList of MsgboxInfo, filling sender, text,
 * icon and time for each row. The record's type number picks how the right-hand area is filled:
 * topic types go through showTopicInfo, picture types parse the record's JSON data, and any other
 * type leaves the layout as inflated. The holder field is shared state: getView assigns it and
 * showTopicInfo then writes into it, so showTopicInfo only makes sense when called from inside
 * getView. Lookup and edit helpers find records by id with a linear scan, and setItemState fills
 * itemState with a corner style for each position.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.Expressions;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.MsgboxInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgboxAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MsgboxInfo> data;
	private ImageLoader imageLoader;
	public static final String ROUND_TEXT_1 = "text1";
	/**
	 * Corner style codes that setItemState writes into itemState, keyed by row position.
	 */
	final Integer TOP_CAP = 1;
	final Integer BOTTOM_CAP = 2;
	final Integer NO_CAP = 3;
	final Integer TOP_AND_BOTTOM = 4;
	ViewHolder holder = null;
	private String mUseBy = "";
	Map<Integer, Integer> itemState;
	List<String>itemHeader;
	/**
	 * Keeps the passed list itself rather than a copy, so changes made by the caller, by the edit
	 * helpers or by destroy all act on the same list; headers and use_by are only stored.
	 */
	public MsgboxAdapter(ArrayList<MsgboxInfo> data, Context context,List<String>headers,String use_by) {
		mUseBy=use_by;
		this.data = data;
		this.context = context;
		itemState = new HashMap<Integer, Integer>();
		itemHeader=headers;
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
	public long getItemId(int id) {
		return id;
	}

	public MsgboxInfo getItemByIndex(int index) {
		return data.get(index);

	}

	/**
	 * Scans from the front and returns the first record whose id equals the argument, or null when
	 * nothing matches or the list is empty.
	 */
	public MsgboxInfo getItemById(String id) {
		for (int i = 0; i < this.data.size(); i++) {
			if (this.data.get(i).getId().equals(id)) {
				return this.data.get(i);
			}
		}
		return null;

	}

	public void setItem(int index, MsgboxInfo obj) {
		this.data.set(index, obj);
	}

	public void addItem(MsgboxInfo msgboxInfo) {
		data.add(msgboxInfo);
	}

	public void setData(ArrayList<MsgboxInfo> msgboxInfos) {
		data = msgboxInfos;
	}

	public ArrayList<MsgboxInfo> getData() {
		return this.data;
	}

	/**
	 * Matches by id rather than by object identity, so whichever stored record has the same id is
	 * removed; returns false and leaves the list alone when no id matches. None of the edit
	 * helpers call notifyDataSetChanged, so the caller must call it for the ListView to redraw.
	 */
	public Boolean removeItem(MsgboxInfo obj) {
		int index = this.getPositionById(obj.getId());
		if (index == -1) {
			return false;
		}

		this.data.remove(index);
		return true;

	}

	public Boolean replaceItem(MsgboxInfo obj) {
		int index = this.getPositionById(obj.getId());
		if (index == -1) {
			return false;
		}

		this.data.set(index, obj);
		return true;
	}

	/**
	 * Linear search for the index of the first matching id; removeItem and replaceItem treat the
	 * -1 result as "absent".
	 */
	public int getPositionById(String id) {
		for (int i = 0; i < this.data.size(); i++) {

			if (this.data.get(i).getId().equals(id)) {

				return i;
			}
		}
		return -1;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListView lv = (ListView) parent;
		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.msgboxlist_item, parent, false);
				holder.tvFromName = (TextView) convertView.findViewById(R.id.tv_fromname);
				holder.tvRight = (TextView) convertView.findViewById(R.id.tv_right);
				holder.ivRight = (ImageView) convertView.findViewById(R.id.iv_right);
				holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tvTheTime = (TextView) convertView.findViewById(R.id.tv_thetime);
				holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.rl_topic_text);
				holder.picLayout = (RelativeLayout) convertView.findViewById(R.id.rl_topic_icon);
				holder.line =  convertView.findViewById(R.id.divider_line);
		convertView.setTag(holder);
		// Guards against a position past the end, which can happen if the list shrank before the
		// ListView refreshed; such a row is returned unfilled.
		if (position < data.size()) {

			MsgboxInfo rec = data.get(position);
			String[] arrayType = KwwApp.getContext().getResources().getStringArray(R.array.quantypename);
			int type = rec.getTheType();

			holder.tvFromName.setText(rec.getFromName());
			holder.tvText.setText(rec.getText());

			String str_icon = rec.getIcon();
			// Tags the ImageView with the URL it should show before AppFunc loads it into that
			// view with the ListView passed along.
			if (!TextUtils.isEmpty(str_icon)) {
				holder.ivIcon.setTag(str_icon);
				AppFunc.setImageView("topicimage", str_icon, holder.ivIcon, lv, 100, 100);
			}
			String str_thetime = Utility.transDate(rec.getTheTime());
			holder.tvTheTime.setText(str_thetime);

			// 101 also renders expression spans in the main text; 121, 122 and 142 use a picture
			// from the JSON data; types not listed leave both right-hand layouts as inflated.
			switch (type) {

			case 101:
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, rec.getText(),
						Expressions.expressionZhengze());
				holder.tvText.setText(spannableString);
				showTopicInfo(lv, rec);
				break;
			case 111: {
				showTopicInfo(lv, rec);
			}
				break;
			case 142:
			case 121:
			case 122:

				// Expects data shaped like {"pics":{"pics":[url,...]}} and shows only the first
				// URL. A missing key or malformed JSON throws JSONException, which is caught and
				// leaves the layouts unchanged.
				String data = rec.getData();
				try {
					JSONObject picsobj = new JSONObject(data);

					JSONObject objobj = picsobj.getJSONObject("pics");
					JSONArray pics = objobj.getJSONArray("pics");

					if (pics!=null&&pics.length() > 0) {
						String picurl = pics.getString(0);
						holder.textLayout.setVisibility(View.GONE);
						holder.picLayout.setVisibility(View.VISIBLE);
						holder.ivRight.setTag(picurl);
						AppFunc.setImageView("topicimage", picurl, holder.ivRight, lv, 100, 100);
					} else {
						holder.picLayout.setVisibility(View.GONE);
						holder.textLayout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			}

			// Hides the divider under the last row only.
			if (position==getCount()-1) {
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}

	/**
	 * Hides both right-hand layouts first so that a parse failure leaves neither visible. It then
	 * shows the topic's first picture, or, when there is none, its text.
	 */
	private void showTopicInfo(ListView lv, MsgboxInfo rec) {
		holder.textLayout.setVisibility(View.GONE);
		holder.picLayout.setVisibility(View.GONE);

		String data = rec.getData();
		try {
			JSONObject picsobj = new JSONObject(data);
			JSONObject objobj = picsobj.getJSONObject("topic");
			String topic_text = objobj.getString("text");
			String topic_pics = objobj.getString("pic");
			String first_pic = "";
			// For a pic value of "a.jpg,b.jpg" the split gives first_pic "a.jpg"; an empty value
			// keeps first_pic empty and falls through to the text branch.
			if (!TextUtils.isEmpty(topic_pics)) {
				String[] pics = topic_pics.split(",");
				first_pic = pics[0];
			}

			if (!TextUtils.isEmpty(first_pic)) {
				holder.picLayout.setVisibility(View.VISIBLE);
				holder.ivRight.setTag(first_pic);
				// Unlike the picture types in getView, this branch resolves the cache folder
				// through Constant.getKwwSubFolder.
				AppFunc.setImageView(Constant.getKwwSubFolder(context, "topicimage"), first_pic, holder.ivRight, lv, 100, 100);
			} else {
				holder.picLayout.setVisibility(View.GONE);
				if (topic_text!=null) {
					holder.textLayout.setVisibility(View.VISIBLE);
					// Passes 20 together with the expression pattern so the topic text is
					// shortened before it goes into tvRight.
					SpannableString ss = ExpressionUtil.getCutExpressionString(context,
							topic_text, Expressions.expressionZhengze(),20);
					holder.tvRight.setText(ss);
				} else
					holder.textLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final class ViewHolder {
		public TextView tvFromName;
		public TextView tvText;
		public ImageView ivIcon;
		public TextView tvRight;
		public TextView tvTheTime;
		public ImageView  ivRight;
		public RelativeLayout textLayout;
		public RelativeLayout picLayout;
		public TextView textHeader;
		public View line;
	}

	/**
	 * Clears the shared list in place, which also empties the list held by whoever passed it in.
	 */
	public void destroy() {
		if (data != null) {
			if (!data.isEmpty()) {
				data.clear();

				System.gc();
			}
		}

	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	/*
	 * itemState:记录item所处于的状态
	 * TOP_CAP:顶部有边框
	 * NO_CAP:没有顶部和底部边框
	 * BOTTOM_CAP:底部有边框
	 * TOP_AND_BOTTOM:上下都有边框
	 */
	public void setItemState() {// 设置圆角
		if(this.itemState==null)return;
		int group = 1;  //控件分组粒度
		if(group==0)return;
		int nums = 0;
		for (int k = 0; k < group; k++) {
			int length = data.size() ;
			for (int i = 0; i < length; i++) {
				if (nums == data.size()) {
					break;
				}
				if (i == 0 && length == 1) {
					this.itemState.put(nums, TOP_AND_BOTTOM);
					nums++;
					break;
				} else {
					if (i == 0) {
						this.itemState.put(nums, TOP_CAP);
						nums++;
					} else if (i == length - 1) {
						this.itemState.put(nums, BOTTOM_CAP);
						nums++;
					} else {
						this.itemState.put(nums, NO_CAP);
						nums++;
					}
				}
				System.out.println(nums +"_这周");
			}
			
				break;
			
		
		}
		// An empty data list leaves nums at 0 and returns here, before nums - 1 would be -1.
		if (this.itemState.size()==0||nums==0)return;
		// The last written style is promoted to TOP_AND_BOTTOM only if it is TOP_CAP or NO_CAP.
		// After the full pass above it is BOTTOM_CAP or TOP_AND_BOTTOM, so it stays as it is.
		int s = this.itemState.get(nums - 1);
		boolean isShangBian = true;
		if (s == TOP_CAP ||s==NO_CAP) {
			this.itemState.put(nums - 1, TOP_AND_BOTTOM);
			isShangBian = false;
		}
 		int length = data.size()-nums ;
		if (nums < data.size()) {
			for (int i = 0; i < length; i++) {
				if (length == 1) {
					this.itemState.put(nums, TOP_AND_BOTTOM);
					nums++;
					break;
				}
				if (i == 0 && isShangBian) {
					
					this.itemState.put(nums, TOP_CAP);
					nums++;
				} else if (i == length - 1) {
					this.itemState.put(nums, BOTTOM_CAP);
					nums++;
				} else {
					this.itemState.put(nums, NO_CAP);
					nums++;
				}
				System.out.println(nums +"_这周");
			}
		
		}



	}

}
