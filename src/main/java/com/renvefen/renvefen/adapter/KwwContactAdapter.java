/*
 * Adapts a flat list of ToChatViewType entries into a sectioned chooser, where each entry's
 * getType picks a section header row or a contact row. Contact rows are bound by kind: a friend
 * gets a head icon loaded by the app image loader, a circle gets a fixed icon, and a work group
 * gets an icon chosen by its theType. Section headers are disabled so they cannot be clicked.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.model.ToChatViewType;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;

import java.util.List;

/**
 * KWW主页中发送消息选择列表使用的适配器，包含联系人列表的逻辑
 */
public class KwwContactAdapter extends CommonAdapter<ToChatViewType> {

    /**
     * Row kinds matched against each entry's getType.
     */
    public static final int TYPE_FRIEND = 0;
    public static final int TYPE_QUAN = 1;
    public static final int TYPE_WORK = 2;
    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle section rows and
     * their convertView arrives as null.
     */
    public static final int TYPE_SECTION = -1;
    /**
     * getViewTypeCount must exceed every non-negative type getItemViewType returns; four leaves
     * room above TYPE_WORK.
     */
    public static final int TYPE_MAX_COUNT = 4;

    public KwwContactAdapter(Context mContext, List<ToChatViewType> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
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
    public boolean isEnabled(int position) {
        // Header rows report disabled, so they take no clicks or selection.
        return getItemViewType(position) == TYPE_SECTION ? false : super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ViewHolder viewHolder = null;
        ViewHolderSection viewHolderSection = null;
        // The holder kind follows the row type: sections get ViewHolderSection, and every other
        // type gets the shared contact layout with ViewHolder.
        if(convertView == null){
            switch (type){
                case TYPE_SECTION:{
                    convertView = mInflater.inflate(R.layout.view_section, null);
                    viewHolderSection = new ViewHolderSection(convertView);
                    convertView.setTag(viewHolderSection);
                    break;
                }
                default:{
                    convertView = mInflater.inflate(R.layout.to_chat_list_item, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
            }
        }
        else{
            switch(type){
                case TYPE_SECTION:{
                    viewHolderSection = (ViewHolderSection)convertView.getTag();
                    break;
                }
                default:{
                    viewHolder = (ViewHolder)convertView.getTag();
                }
            }
        }
        ToChatViewType toChatViewType = mDatas.get(position);
        // A type outside -1, 0, 1 and 2 still gets a contact row, but nothing is bound into it.
        switch(type){
            case TYPE_SECTION:{
                viewHolderSection.mSectionHeader.setText(toChatViewType.getBelong());
                break;
            }
            case TYPE_FRIEND:{
                // The icon URL is passed with the "headicon" argument and the row view, at a size
                // of Utility.getPix(47) in both directions.
                KwwApp.getImageLoader().loadImage("headicon", toChatViewType.getCntInfo().getIcon(), viewHolder.mImage, convertView, Utility.getPix(47), Utility.getPix(47));
                viewHolder.mName.setText(toChatViewType.getCntInfo().getName());
                break;
            }
            case TYPE_QUAN:{
                viewHolder.mImage.setImageResource(R.drawable.cnt_listicon_0);
                viewHolder.mName.setText(toChatViewType.getCntInfo().getName());
                break;
            }
            case TYPE_WORK:{
                int resId = -1;
                // theType 1, 2 and 4 select an icon; any other value leaves resId at -1.
                if (toChatViewType.getCntInfo().getTheType() == 1) {
                    resId = R.drawable.cnt_listicon_1;
                } else if (toChatViewType.getCntInfo().getTheType() == 2) {
                    resId = R.drawable.cnt_listicon_2;
                } else if (toChatViewType.getCntInfo().getTheType() == 4) {
                    resId = R.drawable.cnt_listicon_4;
                }
                viewHolder.mImage.setImageResource(resId);
                viewHolder.mName.setText(toChatViewType.getCntInfo().getName());
                break;
            }
        }
        return convertView;
    }

    class ViewHolderSection{
        TextView mSectionHeader;

        public ViewHolderSection(View view){
            mSectionHeader = (TextView) view.findViewById(R.id.sectionHeader);
        }
    }

    class ViewHolder{
        CircleImageView mImage;
        TextView mName;

        public ViewHolder(View view){
            mImage = (CircleImageView) view.findViewById(R.id.icon);
            mName = (TextView) view.findViewById(R.id.to_chat_name);
        }
    }
}
