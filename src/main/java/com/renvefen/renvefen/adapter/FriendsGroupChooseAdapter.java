/*
 * Binds a list of contact groups as check rows. Checking or unchecking a row, through its checkbox
 * or a tap anywhere on the row, clears every other item, refreshes the list and reports
 * isAllChecked and the position to the registered OnCheckedChangeListener. Each row gets an icon
 * from the group's numeric type and a green background for the default group. isAllChecked and
 * isHasChecked read the same item list that the rows edit.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.interfaces.OnCheckedChangeListener;
import com.renvefen.renvefen.model.GroupContactItem;

import java.util.List;

/**
 * 发布朋友圈，选择谁可见适配器
 */
public class FriendsGroupChooseAdapter extends CommonAdapter<GroupContactItem> {

    /**
     * Same list handed to the base adapter; check state lives on its items, not in the views.
     */
    private List<GroupContactItem> mDatas;
    private OnCheckedChangeListener mCheckListener;

    public FriendsGroupChooseAdapter(Context mContext, List<GroupContactItem> datas) {
        super(mContext, datas);
        mDatas = datas;
    }

    public void setOnCheckedListener(OnCheckedChangeListener listener){
        mCheckListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no listener or
        // drawable carries over from another position.
        HoldView holdView = new HoldView();
        View view = mInflater.inflate(R.layout.friends_visible_list_item, parent, false);
        holdView.nameTv = (TextView) view.findViewById(R.id.friend_group_name);
        holdView.checkBox = (CheckBox) view.findViewById(R.id.friend_group_checkbox);
        holdView.line =  view.findViewById(R.id.friend_group_line);
        // The divider is hidden under the last row only.
        if(position == getCount()-1){
            holdView.line.setVisibility(View.GONE);
        }
        else{
            holdView.line.setVisibility(View.VISIBLE);
        }
        final GroupContactItem info = mDatas.get(position);
        holdView.nameTv.setText(info.getInfo().getName());
        /**kww_feed_family_icon	亲属圈（家里）
         kww_feed_class_icon	班级圈
         kww_feed_kindergarten_icon	园级圈
         kww_feed_group_icon	微群
         */
        int type = Integer.valueOf(info.getInfo().getThetype());
        // Values parsed from getThetype: 0, 1, 2 and 4 pick an icon, and any other value,
        // including 3, leaves the name without one.
        switch (type){
            case 0:{
                holdView.nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kww_feed_family_icon,0,0,0);
                break;
            }
            case 1:{
                holdView.nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kww_feed_class_icon,0,0,0);
                break;
            }
            case 2:{
                holdView.nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kww_feed_kindergarten_icon,0,0,0);
                break;
            }
            case 4:{
                holdView.nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kww_feed_group_icon,0,0,0);
                break;
            }
            default:
                break;
        }
        if(info.isDef()){
            view.setBackgroundColor(mContext.getResources().getColor(R.color.base_list_select_green));
        }
        else{
            view.setBackgroundColor(mContext.getResources().getColor(R.color.base_color_white));
        }
        // The state is set before the listener is attached, so binding does not fire the change
        // handler.
        holdView.checkBox.setChecked(info.isChecked());

        holdView.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: with three groups, checking the second unchecks the other two and
                // reports false from isAllChecked; only a one-group list can report true.
                // mCheckListener must be set through setOnCheckedListener before any row is
                // touched, since it is called directly.
                info.setIsChecked(isChecked);
                clearOtherSelect(info);
                mCheckListener.onCheckedChangeListener(isAllChecked(), position);
            }
        });
        final HoldView finalHoldView = holdView;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox runs the same change handler as a direct tap on it.
                finalHoldView.checkBox.setChecked(!info.isChecked());
            }
        });
        return view;
    }

    private void clearOtherSelect(GroupContactItem info){
        for(GroupContactItem tempItem : mDatas){
            if(tempItem != info){
                tempItem.setIsChecked(false);
            }
        }
        // Rebuilding the rows makes the cleared checkboxes show unchecked.
        notifyDataSetChanged();
    }

    /**
     * 所有分组是否被选中
     */
    public boolean isAllChecked(){
        // An empty list counts as all checked.
        boolean isAll = true;
        for(GroupContactItem item : mDatas){
            if(!item.isChecked()){
                isAll =  false;
                break;
            }
        }
        return isAll;
    }

    /**
     * 是否有选中项
     */
    public boolean isHasChecked(){
        // True as soon as one item is checked; false for an empty list.
        boolean isAll = false;
        for(GroupContactItem item : mDatas){
            if(item.isChecked()){
                isAll =  true;
                break;
            }
        }
        return isAll;
    }

    static class HoldView{
        TextView nameTv;
        CheckBox checkBox;
        View line;
    }
}
