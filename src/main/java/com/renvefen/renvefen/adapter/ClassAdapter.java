/*
 * Binds a list of ClassBean records to rows of the to_chat_list_item layout. Each row shows an
 * icon chosen by the record's type and the record's quan_name text. Rows are recycled: a newly
 * inflated view gets a ViewHolder stored as its tag, and a reused view reads that holder back, so
 * the view lookups run only once per inflated row. mDatas and mInflater are inherited from
 * CommonAdapter.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.model.ClassBean;
import com.renvefen.renvefen.widget.CircleImageView;

import java.util.List;

public class ClassAdapter extends CommonAdapter<ClassBean> {

    public ClassAdapter(Context mContext, List<ClassBean> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * bean.getType() must not be null, because each branch calls equals on it.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (view == null) {
            view = mInflater.inflate(R.layout.to_chat_list_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Only types 0, 1, 2, 4 and 8 set an icon; any other type clears the icon of a reused row.
        ClassBean bean = mDatas.get(position);

        // 按类型显示不同的图标
        if (bean.getType().equals("0")){
            viewHolder.mImage.setImageResource(R.drawable.cnt_listicon_0);
        }else if (bean.getType().equals("1")){
            viewHolder.mImage.setImageResource(R.drawable.cnt_listicon_1);
        }else if (bean.getType().equals("2")){
            viewHolder.mImage.setImageResource(R.drawable.cnt_listicon_2);
        }else if (bean.getType().equals("4")){
            viewHolder.mImage.setImageResource(R.drawable.cnt_listicon_4);
        }else if (bean.getType().equals("8")){
            viewHolder.mImage.setImageResource(R.drawable.class_dynamic);
        }else {
            viewHolder.mImage.setImageDrawable(null);
        }

        viewHolder.mName.setText(bean.getQuan_name());



        return view;
    }

    /**
     * Holds the icon and name views that were found once, when the row was inflated.
     */
    class ViewHolder {

        CircleImageView mImage;
        TextView mName;

        public ViewHolder(View view) {
            mImage = (CircleImageView)view.findViewById(R.id.icon);
            mName = (TextView)view.findViewById(R.id.to_chat_name);
        }
    }
}
