/*
 * Holds one reply to a feed post as a Serializable bean: ids, two users, time, pictures, text,
 * group ids and delete or block state. Text fields start null and booleans false, and accessors
 * keep values as given without checks.
 */
package com.renvefen.renvefen.model;

import java.io.Serializable;

public class ReplyInfo implements Serializable {

    private String id;//回复ID
    /**
     * uid and uname form one pair, and to_uid and to_uname another. Each field is set separately,
     * so one may be null while its partner is set.
     */
    private String uid;
    private String topic_id;//圈内信息主消息ID
    private String thetime;
    private String pic;
    private String pic_big;
    private String text;
    private String to_uid;
    /**
     * A single string despite the plural name; any splitting is left to callers.
     */
    private String quan_ids;
    /**
     * is_delete is text and show_delete a boolean, and the two are set independently.
     */
    private String is_delete;
    private String uname;
    private String to_uname;

    private String is_block;//屏蔽回复
    /**
     * A boolean kept apart from the text is_block above; setting either leaves the other
     * unchanged.
     */
    private boolean show_block;
    private boolean show_delete;//删除回复
    /**
     * Returns the text as set, which may be null.
     */
    public String getIs_block() {
        return is_block;
    }

    public void setIs_block(String is_block) {
        this.is_block = is_block;
    }

    /**
     * False until setShow_delete(true) is called.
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


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getThetime() {
        return thetime;
    }

    public void setThetime(String thetime) {
        this.thetime = thetime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * pic and pic_big are set separately; neither is filled from the other.
     */
    public String getPic_big() {
        return pic_big;
    }

    public void setPic_big(String pic_big) {
        this.pic_big = pic_big;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getQuan_ids() {
        return quan_ids;
    }

    public void setQuan_ids(String quan_ids) {
        this.quan_ids = quan_ids;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTo_uname() {
        return to_uname;
    }

    public void setTo_uname(String to_uname) {
        this.to_uname = to_uname;
    }

    /**
     * Prints twelve text fields in quotes, leaving out is_block, show_block and show_delete. Null
     * fields print as null.
     */
    @Override
    public String toString() {
        return "ReplyInfo{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", thetime='" + thetime + '\'' +
                ", pic='" + pic + '\'' +
                ", pic_big='" + pic_big + '\'' +
                ", text='" + text + '\'' +
                ", to_uid='" + to_uid + '\'' +
                ", quan_ids='" + quan_ids + '\'' +
                ", is_delete='" + is_delete + '\'' +
                ", uname='" + uname + '\'' +
                ", to_uname='" + to_uname + '\'' +
                '}';
    }
}
