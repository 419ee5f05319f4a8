/*
 * Binds work-card entries to grid or list cells. Each cell shows a title with an optional drawable
 * above it and a "new" badge, and a click on the title runs the card's own listener. CommonAdapter
 * supplies mContext, mInflater and mDatas. A ViewHolder stored in each cell's tag avoids repeated
 * view lookups. setIsNew and getIsNew read and change the badge flag by position.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.model.WorkCardBean;

import java.util.List;

public class WorkCardAdapter extends CommonAdapter<WorkCardBean> {

    public WorkCardAdapter(Context mContext, List<WorkCardBean> mDatas) {
        super(mContext, mDatas);
    }

    /**
     * Created once per inflated cell and kept as its tag, so later binds fetch the two views from
     * here.
     */
    class ViewHolder {

        TextView  title;
        ImageView mNew;

        public ViewHolder(View view) {

            this.title = (TextView)view.findViewById(R.id.card);
            this.mNew = (ImageView)view.findViewById(R.id.imageView_new);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if(convertView == null ) {

            convertView = mInflater.inflate(R.layout.work_card_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder)convertView.getTag();

        }

        final WorkCardBean workCardBean =  mDatas.get(position);
        boolean isNew = workCardBean.isNew();
        // Both branches set visibility because a recycled cell may still show the badge from
        // another card.
        if(isNew){

            viewHolder.mNew.setVisibility(View.VISIBLE);

        } else {

            viewHolder.mNew.setVisibility(View.GONE);

        }
        viewHolder.title.setText(workCardBean.getTitle());
        setDrawable(viewHolder.title, workCardBean.getDrawableId());
        // A new listener is set on every bind so a recycled title runs the current card's
        // callback, not that of the card it showed before.
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                workCardBean.getOnWorkCardClickListener().click();

            }
        });

        return convertView;

    }

    public void setDrawable(TextView textView, int top) {

        Drawable drawable_top = null;
        // Ids of 0 or below mean no icon; passing null then removes any top drawable left from a
        // recycled cell.
        if (top > 0) {

            drawable_top = mContext.getResources().getDrawable(top);
            drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());

        }
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable_top, null, null);

    }

    public void setIsNew(int position, boolean isNew) {

        try {

            // An out-of-range position throws, is printed and ignored, and the list is still
            // refreshed.
            mDatas.get(position).setIsNew(isNew);

        } catch(Exception e) {

            e.printStackTrace();

        }
        this.notifyDataSetChanged();

    }

    public boolean getIsNew(int position) {

        // Returns false when the position is out of range or the lookup throws.
        boolean isNew = false;
        try {

            isNew = mDatas.get(position).isNew();

        } catch(Exception e) {

            e.printStackTrace();

        }

        return isNew;

    }

}
