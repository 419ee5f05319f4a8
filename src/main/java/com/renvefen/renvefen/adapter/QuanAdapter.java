package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.obj.contact.QuanInfo;

import java.util.List;

public class QuanAdapter extends CommonAdapter<QuanInfo> {

	/**
	 * Static, so it is shared by every QuanAdapter. It holds a position, and -1 matches no row.
	 */
	public static int CHECKEDITEM = -1;
	private QuanNewInfoBean quanNewInfoBean;

	public QuanAdapter(Context mContext, List<QuanInfo> mDatas) {
		super(mContext, mDatas);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;

		if (view == null) {
			view = mInflater.inflate(R.layout.quan_item, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) view.getTag();

		// Both branches set the background and icon, because a recycled view may still show the
		// other state.
		if (i == CHECKEDITEM) {
			view.setBackgroundColor(Color.parseColor("#baede6"));
			viewHolder.mStatus.setImageResource(R.drawable.checked_yes);
		} else {
			viewHolder.mStatus.setImageResource(R.drawable.checked_no);
			view.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		QuanInfo quanInfo = mDatas.get(i);
		viewHolder.mName.setText(quanInfo.getName());

		// The dot is changed only after setQuanNewInfoBean has supplied data.
		if (quanNewInfoBean != null) {
			if (getQuanNewById(quanInfo.getId())) {
				viewHolder.mDot.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mDot.setVisibility(View.GONE);
			}
		}
		return view;
	}

	class ViewHolder {

		TextView mName;

		ImageView mStatus;

		ImageView mDot;// 有没有园长信箱或者报名信息

		public ViewHolder(View view) {
			mName = (TextView) view.findViewById(R.id.item_name);
			mStatus = (ImageView) view.findViewById(R.id.item_check);
			mDot = (ImageView) view.findViewById(R.id.redDot);
		}
	}

	/**
	 * 设置园长信箱和报名信息
	 *
	 * @param quanNewInfoBean
	 */
	public void setQuanNewInfoBean(QuanNewInfoBean quanNewInfoBean) {
		this.quanNewInfoBean = quanNewInfoBean;
		notifyDataSetChanged();
	}

	/**
	 * Needs a non-null quanNewInfoBean. Returns true if any mailbox or sign-up entry for quanId
	 * has a count above 0.
	 */
	public boolean getQuanNewById(String quanId) {
		// 园长信箱
		for (int i = 0; i < quanNewInfoBean.getYuanzhang_mailbox().size(); i++) {
			if (quanId.equals(quanNewInfoBean.getYuanzhang_mailbox().get(i).getQuan_id())
					&& quanNewInfoBean.getYuanzhang_mailbox().get(i).getNum() > 0) {
				return true;
			}
		}
		// 报名信息
		for (int i = 0; i < quanNewInfoBean.getBaoming_info().size(); i++) {
			if (quanId.equals((quanNewInfoBean.getBaoming_info().get(i).getQuan_id()))
					&& quanNewInfoBean.getBaoming_info().get(i).getNum() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The id is a list position, not a quan id.
	 */
	public void updateView(int id) {
		CHECKEDITEM = id;
		notifyDataSetChanged();
	}
}
