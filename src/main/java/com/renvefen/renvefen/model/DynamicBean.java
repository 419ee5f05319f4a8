/*
 * Carries one feed post as a Serializable bean: its author, counters, media, location, sharing
 * data and list of replies. Most fields are Strings, even counts, flags and coordinates, so
 * readers parse and null-check them themselves. Boolean fields start false, the int starts at 0,
 * and object fields start null. Every accessor stores or returns the value as given, with no
 * checks, and toString prints most fields for logs.
 */
package com.renvefen.renvefen.model;

import java.io.Serializable;
import java.util.List;

public class DynamicBean implements Serializable{
    private String id;
    /**
     * A flag kept as text. Nothing here limits its values, so callers compare the string as set.
     */
    private String  user_is_creater;
    private String uid;
    private String topic_id;
    private String topic_uid;
    private String topic_time;
    private String thetime;
    private String is_sys_auto;
    private String quan_id;
    /**
     * is_delete and is_block are text, while show_delete and show_block below are booleans. The
     * pairs are set separately, and nothing here keeps them in agreement.
     */
    private String is_delete;
    private String is_block;
    private String type;
    /**
     * Text, unlike show_revertible, which is a boolean; setting one never changes the other.
     */
    private String revertible;
    /**
     * A second count field beside count_reply. Each has its own setter, and neither is derived
     * from the other.
     */
    private String reply_count;
    private String pic;
    private String pic_big;
    private String pics_ori;
    /**
     * Stored as a String, so a reader decides how to interpret it; the bean does not parse it.
     */
    private String pics_isvideo;
    private String text;
    private String thetype;
    private String thedata;
    private String count_reply;
    private String count_o_reply;
    private String count_o_favpics;
    private String count_o_favquanpics;
    private String push_status;
    /**
     * Counts such as count_zan are Strings, so parse them before doing arithmetic and expect null
     * when unset.
     */
    private String count_zan;
    private String position;
    /**
     * Coordinates kept as text. Parsing, and the null or empty case, fall to the reader.
     */
    private String longitude;
    private String latitude;
    private String user_name;
    private String user_role;
    private String user_icon;
    private String user_icon_big;
    private boolean is_manager;
    /**
     * ShareData must itself be Serializable, or serializing a DynamicBean that holds one fails
     * with NotSerializableException.
     */
    private ShareData share_data;
    private String share_url;
    private boolean is_receipt;//判断是否已读回执

    private boolean is_ad;                //广告是为true
    /**
     * Has only is_zan() and setIs_zan, not a get-style reader.
     */
    private boolean is_zan;

    private boolean show_delete;
    private boolean show_block;
    private boolean show_revertible;//设置消息是否可回复
    private boolean show_publish_range;
    /**
     * setReply stores the caller's list itself, not a copy, so later changes to that list show
     * through getReply. The field is null until set.
     */
    private List<ReplyInfo> reply;
    /**
     * Defaults to 0 when never set.
     */
    private int share_type;
    private String source_topic_id;

    /**
     * source_topic_id is read and written here but is not part of toString.
     */
    public String getSource_topic_id() {
        return source_topic_id;
    }

    public void setSource_topic_id(String source_topic_id) {
        this.source_topic_id = source_topic_id;
    }

    /**
     * Reads is_manager without a get or is prefix; the matching writer is setIs_manager.
     */
    public boolean is_manager() {
        return is_manager;
    }

    public void setIs_manager(boolean is_manager) {
        this.is_manager = is_manager;
    }

    public int getShare_type() {
        return share_type;
    }

    public void setShare_type(int share_type) {
        this.share_type = share_type;
    }




    /**
     * Returns the stored ShareData itself, so changes made through it alter this bean.
     */
    public ShareData getShare_data() {
        return share_data;
    }

    public void setShare_data(ShareData share_data) {
        this.share_data = share_data;
    }

    /**
     * Reads is_receipt, which stays false until setIs_receipt(true) is called.
     */
    public boolean is_receipt() {
        return is_receipt;
    }

    public void setIs_receipt(boolean is_receipt) {
        this.is_receipt = is_receipt;
    }

    /**
     * Returns the id text as set; no accessor here converts or checks ids.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_is_creater() {
        return user_is_creater;
    }

    public void setUser_is_creater(String user_is_creater) {
        this.user_is_creater = user_is_creater;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_uid() {
        return topic_uid;
    }

    public void setTopic_uid(String topic_uid) {
        this.topic_uid = topic_uid;
    }

    public String getTopic_time() {
        return topic_time;
    }

    public void setTopic_time(String topic_time) {
        this.topic_time = topic_time;
    }

    public String getThetime() {
        return thetime;
    }

    public void setThetime(String thetime) {
        this.thetime = thetime;
    }

    public String getIs_sys_auto() {
        return is_sys_auto;
    }

    public void setIs_sys_auto(String is_sys_auto) {
        this.is_sys_auto = is_sys_auto;
    }

    /**
     * A single text value, unlike ReplyInfo, which keeps quan_ids.
     */
    public String getQuan_id() {
        return quan_id;
    }

    public void setQuan_id(String quan_id) {
        this.quan_id = quan_id;
    }

    /**
     * Returns the text as set, possibly null; it is not tied to isShow_delete.
     */
    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getIs_block() {
        return is_block;
    }

    public void setIs_block(String is_block) {
        this.is_block = is_block;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The boolean counterpart is isShow_revertible; the two are independent.
     */
    public String getRevertible() {
        return revertible;
    }

    public void setRevertible(String revertible) {
        this.revertible = revertible;
    }

    /**
     * Independent of getCount_reply, so a caller showing a count must pick which one it reads.
     */
    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic_big() {
        return pic_big;
    }

    public void setPic_big(String pic_big) {
        this.pic_big = pic_big;
    }

    public String getPics_ori() {
        return pics_ori;
    }

    public void setPics_ori(String pics_ori) {
        this.pics_ori = pics_ori;
    }

    /**
     * Returned unparsed. A null result means it was never set or was set to null.
     */
    public String getPics_isvideo() {
        return pics_isvideo;
    }

    public void setPics_isvideo(String pics_isvideo) {
        this.pics_isvideo = pics_isvideo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThetype() {
        return thetype;
    }

    public void setThetype(String thetype) {
        this.thetype = thetype;
    }

    public String getThedata() {
        return thedata;
    }

    public void setThedata(String thedata) {
        this.thedata = thedata;
    }

    public String getCount_reply() {
        return count_reply;
    }

    public void setCount_reply(String count_reply) {
        this.count_reply = count_reply;
    }

    public String getCount_o_reply() {
        return count_o_reply;
    }

    public void setCount_o_reply(String count_o_reply) {
        this.count_o_reply = count_o_reply;
    }

    public String getCount_o_favpics() {
        return count_o_favpics;
    }

    public void setCount_o_favpics(String count_o_favpics) {
        this.count_o_favpics = count_o_favpics;
    }

    public String getCount_o_favquanpics() {
        return count_o_favquanpics;
    }

    public void setCount_o_favquanpics(String count_o_favquanpics) {
        this.count_o_favquanpics = count_o_favquanpics;
    }

    /**
     * Text as set; no list of allowed values is kept here.
     */
    public String getPush_status() {
        return push_status;
    }

    public void setPush_status(String push_status) {
        this.push_status = push_status;
    }

    public String getCount_zan() {
        return count_zan;
    }

    public void setCount_zan(String count_zan) {
        this.count_zan = count_zan;
    }

    /**
     * position is text beside the separate longitude and latitude strings, and none is derived
     * from another.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    /**
     * user_icon and user_icon_big are set separately; neither falls back to the other when null.
     */
    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getUser_icon_big() {
        return user_icon_big;
    }

    public void setUser_icon_big(String user_icon_big) {
        this.user_icon_big = user_icon_big;
    }

    /**
     * Same field as is_ad(), so either reader returns the value last passed to setIs_ad.
     */
    public boolean getIs_ad() {
        return is_ad;
    }

    public void setIs_ad(boolean is_ad) {
        this.is_ad = is_ad;
    }

    /**
     * May return null when no replies were set. An empty list and null are distinct cases for
     * callers.
     */
    public List<ReplyInfo> getReply() {
        return reply;
    }

    public void setReply(List<ReplyInfo> reply) {
        this.reply = reply;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * A second reader of is_ad, alongside getIs_ad.
     */
    public boolean is_ad() {
        return is_ad;
    }

    public boolean is_zan() {
        return is_zan;
    }

    public void setIs_zan(boolean is_zan) {
        this.is_zan = is_zan;
    }


    /**
     * The show_ booleans default to false, so each reads false until its setter is called.
     */
    public boolean isShow_delete() {
        return show_delete;
    }

    public void setShow_delete(boolean show_delete) {
        this.show_delete = show_delete;
    }

    public boolean isShow_block() {
        return show_block;
    }

    public void setShow_block(boolean show_block) {
        this.show_block = show_block;
    }

    /**
     * Unlike getRevertible, returns a boolean that is false until set.
     */
    public boolean isShow_revertible() {
        return show_revertible;
    }

    public void setShow_revertible(boolean show_revertible) {
        this.show_revertible = show_revertible;
    }

    /**
     * Reads show_publish_range, false by default.
     */
    public boolean isShow_publish_range() {
        return show_publish_range;
    }

    public void setShow_publish_range(boolean show_publish_range) {
        this.show_publish_range = show_publish_range;
    }


    /**
     * Prints each String inside single quotes and booleans bare. Null fields print as null, and
     * reply prints through the list's and ReplyInfo's toString. is_manager, share_data,
     * is_receipt, share_type and source_topic_id are left out.
     */
    @Override
    public String toString() {
        return "DynamicBean{" +
                "id='" + id + '\'' +
                ", user_is_creater='" + user_is_creater + '\'' +
                ", uid='" + uid + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", topic_uid='" + topic_uid + '\'' +
                ", topic_time='" + topic_time + '\'' +
                ", thetime='" + thetime + '\'' +
                ", is_sys_auto='" + is_sys_auto + '\'' +
                ", quan_id='" + quan_id + '\'' +
                ", is_delete='" + is_delete + '\'' +
                ", is_block='" + is_block + '\'' +
                ", type='" + type + '\'' +
                ", revertible='" + revertible + '\'' +
                ", reply_count='" + reply_count + '\'' +
                ", pic='" + pic + '\'' +
                ", pic_big='" + pic_big + '\'' +
                ", pics_ori='" + pics_ori + '\'' +
                ", pics_isvideo='" + pics_isvideo + '\'' +
                ", text='" + text + '\'' +
                ", thetype='" + thetype + '\'' +
                ", thedata='" + thedata + '\'' +
                ", count_reply='" + count_reply + '\'' +
                ", count_o_reply='" + count_o_reply + '\'' +
                ", count_o_favpics='" + count_o_favpics + '\'' +
                ", count_o_favquanpics='" + count_o_favquanpics + '\'' +
                ", push_status='" + push_status + '\'' +
                ", count_zan='" + count_zan + '\'' +
                ", position='" + position + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_role='" + user_role + '\'' +
                ", user_icon='" + user_icon + '\'' +
                ", user_icon_big='" + user_icon_big + '\'' +
                ", share_url='" + share_url + '\'' +
                ", is_ad=" + is_ad +
                ", is_zan=" + is_zan +
                ", show_delete=" + show_delete +
                ", show_block=" + show_block +
                ", show_revertible=" + show_revertible +
                ", show_publish_range=" + show_publish_range +
                ", reply=" + reply +
                '}';
    }
}
