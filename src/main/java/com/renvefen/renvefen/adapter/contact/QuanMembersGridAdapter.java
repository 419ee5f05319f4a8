/*
 * Backs a grid of group members shown as round avatars with names, followed by an "add" entry and,
 * when removal is allowed, a "remove" entry. setData installs the list, sorts it and appends those
 * entries. sortData strips the trailing entries before sorting and re-appends them, so they stay
 * last. getView draws each entry, switching on the placeholder ids and on the role code: 2 shows
 * the master badge and 1 the assistant badge. A separate list of checked ids supports single or
 * multiple selection and never touches the rows.
 */
package com.renvefen.renvefen.adapter.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Trans2PinYin;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;
import com.renvefen.renvefen.widget.GridViewSurroundByListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QuanMembersGridAdapter extends BaseAdapter {
    private Context m_context;
    private LayoutInflater inflater;
    private ArrayList<QuanMemberInfo> m_data = new ArrayList<QuanMemberInfo>();
    /**
     * Delete mode. It is only changed through setIsShowDelete, which ignores calls unless
     * m_show_remove is true.
     */
    private boolean m_is_show_delete = false;
    /**
     * Decides whether a "remove" entry is appended. It also decides how many trailing entries
     * sortData strips before sorting.
     */
    private boolean m_show_remove = true;
    private boolean m_is_current_admin = false;
    private boolean m_is_current_assistant = false;

    /**
     * When true, setChecked keeps at most one checked id.
     */
    private Boolean m_check_mode_single = true;
    private ArrayList<String> m_checked_ids = new ArrayList<String>();

    public QuanMembersGridAdapter(Context context) {
        // Reads the field defaults, so this constructor means removal allowed, not admin and not
        // assistant.
        initialize(context, true, m_is_current_admin,m_is_current_assistant);
    }

    public QuanMembersGridAdapter(Context context, Boolean show_remove, boolean m_is_current_admin, boolean m_is_current_assistant) {
        initialize(context, show_remove, m_is_current_admin,m_is_current_assistant);
    }

    private void initialize(Context context, Boolean show_remove, boolean is_current_admin, boolean m_is_current_assistant) {
        inflater = LayoutInflater.from(context);
        m_context = context;
        m_show_remove = show_remove;
        m_is_current_admin = is_current_admin;
        this.m_is_current_assistant = m_is_current_assistant;
    }

    @Override
    public int getCount() {
        // Guards against a null list, since setData stores whatever reference it is given.
        return m_data == null ? 0 : m_data.size();
    }

    @Override
    public Object getItem(int position) {
        return m_data.get(position);
    }

    /**
     * Same lookup as getItem, without the cast the caller would otherwise need.
     */
    public QuanMemberInfo getItem2(int position) {
        return m_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent must be a GridViewSurroundByListView, or this cast throws. The grid is passed
        // on to AppFunc.setImageView.
        final GridViewSurroundByListView gv = (GridViewSurroundByListView) parent;
        QuanMemberInfo rec = m_data.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.quan_members_grid_item, null);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
            holder.display_name = (TextView) convertView.findViewById(R.id.display_name);
            holder.item_delete = (ImageView) convertView.findViewById(R.id.item_delete);
            holder.img_flag = (ImageView) convertView.findViewById(R.id.img_flag);
            holder.select_bg = (ImageView) convertView.findViewById(R.id.item_select_bg);
            // The holder is stored under a keyed tag because the plain tag is reset on every bind
            // to "itembox_" plus the member id.
            convertView.setTag(R.id.tag_holder, holder);

        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        }
        convertView.setTag("itembox_" + rec.getId());

        // Reset first, because a recycled view may still show the badge of the member it last
        // displayed.
        holder.img_flag.setVisibility(View.GONE);
        if (rec.getAuthor_code() == 2) {
            holder.img_flag.setImageResource(R.drawable.quan_member_jb_master);
            holder.img_flag.setVisibility(View.VISIBLE);
        }else if(rec.getAuthor_code() == 1){
            holder.img_flag.setImageResource(R.drawable.quan_member_jb_assistant);
            holder.img_flag.setVisibility(View.VISIBLE);
        }
        // "add" and "remove" are placeholder entries for the operation buttons
        if (m_data.get(position).getId().equals("add")) {
            holder.display_name.setText("");
            holder.icon.setBackgroundResource(R.drawable.btn_friend_operate_selector);
            holder.icon.setImageResource(R.drawable.ad_circle_add);
            holder.item_delete.setVisibility(View.GONE);
            holder.select_bg.setVisibility(View.GONE);
        }
        else if (m_data.get(position).getId().equals("remove")) {
            holder.display_name.setText("");
            Drawable drawable = m_context.getResources().getDrawable(R.drawable.ad_circle_delete);
            holder.icon.setBackgroundResource(R.drawable.btn_friend_operate_selector);
            holder.icon.setImageDrawable(drawable);
            holder.item_delete.setVisibility(View.GONE);
            holder.select_bg.setVisibility(View.GONE);

        } else {
            // Clears the button background a recycled placeholder cell may have left on the icon.
            holder.icon.setBackgroundResource(0);
            String dispname = rec.getNickname();
            // Only unregistered members with an empty nickname fall back to the not_registered
            // text. Registered members keep whatever nickname they have, even an empty one.
            if (rec.getIs_registered() == 0) {
                if(TextUtils.isEmpty(dispname))
                {
                    dispname = m_context.getResources().getString(R.string.not_registered);
                }
            }
            // Names whose Utility.calculateLength exceeds 5 are cut by Utility.subString2 to 4 and
            // given "..". A name measuring 5 is shown unchanged.
            if (Utility.calculateLength(dispname) > 5) {
                dispname = Utility.subString2(dispname, 4) + "..";
            }
            holder.display_name.setText(dispname);
            // Treats null, empty and the literal text "null" alike as no icon, showing the default
            // avatar.
            if (rec.getIcon() != null && !"null".equals(rec.getIcon()) && rec.getIcon().length() > 0) {
                if (Constant.DEBUG_STATUS) {
                    Log.i("mydev", Integer.toString(position) + "/" + Integer.toString(m_data.size()) + ", " + rec.getName() + ", " + rec.getIcon());
                }
                // The icon view is tagged with the icon value before being handed to
                // AppFunc.setImageView with a 100 by 100 size.
                holder.icon.setTag(rec.getIcon());
                AppFunc.setImageView("headicon", rec.getIcon(), holder.icon, gv, 100, 100);
            } else {
                holder.icon.setImageResource(R.drawable.reg_avatar);
            }

            // Delete markers follow delete mode, but a master (code 2) never gets one. For an
            // assistant (code 1), an admin viewer loses the badge and keeps the marker, while an
            // assistant viewer loses the marker and the selection background.
            holder.item_delete.setVisibility(m_is_show_delete ? View.VISIBLE : View.GONE);
            if (m_is_show_delete && rec.getAuthor_code() == 2) {
                holder.item_delete.setVisibility(View.GONE);
                holder.select_bg.setVisibility(View.GONE);
            }
            else if(m_is_show_delete&& rec.getAuthor_code() == 1)
            {
                if(m_is_current_admin)
                {
                    holder.img_flag.setVisibility(View.GONE);
                }
                if(m_is_current_assistant)
                {
                    holder.item_delete.setVisibility(View.GONE);
                    holder.select_bg.setVisibility(View.GONE);
                }
            }

        }

        return convertView;
    }




    private class ViewHolder {
        CircleImageView icon;
        TextView display_name;
        ImageView item_delete;
        ImageView select_bg;
        ImageView img_flag;
    }

    /**
     * Joins the ids of entries with role code 1, each followed by a comma, so two assistants give
     * "a,b,". With none it returns an empty string.
     */
    public String getAssistantIds() {
        StringBuffer stringBuffer = new StringBuffer();
        if (!m_data.isEmpty()) {
            for (int i = 0; i < m_data.size(); i++) {
                if (m_data.get(i).getAuthor_code() == 1)
                    stringBuffer.append(m_data.get(i).getId()).append(",");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * The old list is emptied before the reference is swapped. The caller's own list is then
     * sorted and gets the placeholder entries appended in place.
     */
    public void setData(ArrayList<QuanMemberInfo> data) {
        m_data.clear();
        m_data = data;
        sortData();
        QuanMemberInfo add_btn = new QuanMemberInfo();
        add_btn.setId("add");
        m_data.add(add_btn);
        if (m_show_remove) {
            QuanMemberInfo remove_btn = new QuanMemberInfo();
            remove_btn.setId("remove");
            m_data.add(remove_btn);
        }
    }

    public ArrayList<QuanMemberInfo> getData() {
        return m_data;
    }

    /**
     * Inserts at size minus two so the new member goes ahead of the two trailing entries. For
     * example, [A, add, remove] becomes [A, new, add, remove]. Lists with fewer than two entries
     * simply get it appended.
     */
    public void addData(QuanMemberInfo ifo) {
        if (m_data.size() >= 2)
            m_data.add(m_data.size() - 2, ifo);
        else
            m_data.add(ifo);
    }

    public void sortData() {
        if (m_data.size() == 0)
            return;

        Boolean jjremoved = false;
        // A trailing "add" or "remove" means the placeholders are present. One entry is stripped,
        // or two when m_show_remove is true, so the sort sees only members.
        String last_id = m_data.get(m_data.size() - 1).getId();
        if (last_id.equals("remove") || last_id.equals("add")) {
            if (m_show_remove)
                m_data.remove(m_data.size() - 1);
            m_data.remove(m_data.size() - 1);
            jjremoved = true;
        }

        // current user first, then registered members, then by pinyin of nickname
        Collections.sort(m_data, new Comparator<QuanMemberInfo>() {
            @Override
            public int compare(QuanMemberInfo ifo1, QuanMemberInfo ifo2) {
                // Whichever side has the current user's id (Cache.USERINFO) sorts first, before
                // any other rule is checked.
                if (ifo1.getId().equals(Cache.USERINFO.getId())) {
                    return -1;
                } else if (ifo2.getId().equals(Cache.USERINFO.getId())) {
                    return 1;
                } else {
                    String name1 = ifo1.getNickname();
                    String name2 = ifo2.getNickname();

                    // Equal registration status falls back to comparing the full pinyin of the
                    // nicknames as plain strings.
                    if (ifo1.getIs_registered() == ifo2.getIs_registered()) {
                        String pinyin1 = Trans2PinYin.getInstance().convertAll(name1);
                        String pinyin2 = Trans2PinYin.getInstance().convertAll(name2);

                        return pinyin1.compareTo(pinyin2);

                    } else {
                        // With differing status, the side whose value is 1 sorts first: ifo1 = 1
                        // and ifo2 = 0 gives -1. If neither value is 1, the pair compares equal.
                        int result = 0;
                        if (ifo1.getIs_registered() == 1)
                            result = -1;

                        if (ifo2.getIs_registered() == 1)
                            result = 1;

                        return result;
                    }
                }
            }
        });

        // Re-appends the placeholders only when they were stripped, so a list without them stays
        // without them.
        if (jjremoved) {
            QuanMemberInfo add_btn = new QuanMemberInfo();
            add_btn.setId("add");
            m_data.add(add_btn);

            if (m_show_remove) {
                QuanMemberInfo remove_btn = new QuanMemberInfo();
                remove_btn.setId("remove");
                m_data.add(remove_btn);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Flips delete mode and redraws. It does nothing when removal is not allowed.
     */
    public void setIsShowDelete() {
        if (m_show_remove) {
            m_is_show_delete = !m_is_show_delete;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets delete mode explicitly, under the same m_show_remove condition as the toggle.
     */
    public void setIsShowDelete(boolean m_is_show_check) {
        if (m_show_remove) {
            m_is_show_delete = m_is_show_check;
            notifyDataSetChanged();
        }
    }

    public Boolean getIsShowDelete() {
        return m_is_show_delete;
    }

    /**
     * Removes by index without redrawing, and so do the other removal and add methods. A
     * notifyDataSetChanged call must follow them for the grid to update.
     */
    public void removeItem(int position) {
        m_data.remove(position);
    }

    /**
     * Looks up the adapter's own entry with the same id, so an equal-id copy removes the stored
     * object. If no id matches, qmi itself is passed to remove.
     */
    public void removeItem2(QuanMemberInfo qmi) {
        for (QuanMemberInfo info : m_data) {
            if (info.getId().equals(qmi.getId())) {
                qmi = info;
                break;
            }
        }
        m_data.remove(qmi);
    }

    /**
     * When no id matches, the freshly created object is what gets passed to remove.
     */
    public void removeItem(String id) {
        QuanMemberInfo qmi = new QuanMemberInfo();
        for (QuanMemberInfo info : m_data) {
            if (info.getId().equals(id)) {
                qmi = info;
                break;
            }
        }
        m_data.remove(qmi);
    }

    public void setCheckModeSingle(Boolean is_single) {
        m_check_mode_single = is_single;
    }

    public Boolean isCheckModeSingle() {
        return m_check_mode_single;
    }

    /**
     * In single mode, checking clears the others first. In multiple mode, an id already present is
     * not added twice. Unchecking removes the id only if it is present.
     */
    public void setChecked(String id, Boolean check) {
        if (check) {
            if (m_check_mode_single) {
                clearChecked();
                m_checked_ids.add(id);
            } else if (!m_checked_ids.contains(id)) {
                m_checked_ids.add(id);
            }
        } else if (m_checked_ids.contains(id)) {
            m_checked_ids.remove(id);
        }
    }

    public Boolean isChecked(String id) {
        return m_checked_ids.contains(id);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it alter the checked state
     * directly.
     */
    public ArrayList<String> getCheckedIds() {
        return m_checked_ids;
    }

    public void clearChecked() {
        m_checked_ids.clear();
    }

}
