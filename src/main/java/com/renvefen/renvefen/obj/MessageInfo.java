/*
 * Holds one message or topic parsed from server JSON: its text, pictures, author, counts and reply
 * data, plus drawables attached for display. setDataByJSONObect fills most fields, using "" or 0
 * for absent keys. Some fields are linked. uid and user_id are written together by either setter.
 * The pics getters fall back to the single-picture fields when the plural ones are empty, and
 * pics_ori falls back further to the big-picture value.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.Expressions;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageInfo {
    public BitmapDrawable pic_drawable = null;
    private String id = null;
    private String topic_time = null;
    private String last_reply_time = null;
    private String uid = "";
    private String thetime = null;
    private String pic = null;
    private String pic_big = null;
    private String pics_ori = null;
    private String pics_isvideo = null;
    /**
     * Replies shown with this message; it stays null until setReplyInfoList is called.
     */
    private ArrayList<ReplyInfo> replyInfoList = null;
    /**
     * Favourite counts read as ints from count_o_favpics and count_o_favquanpics.
     */
    private int count_o_favpics = 0;
    private int count_o_favquanpics = 0;

    private String user_display_name = null;
    private String text = null;
    public BitmapDrawable user_drawable = null;
    private String user_role = null;
    private String user_id = "";
    private String user_mobile = null;
    private String user_icon = null;

    private String icon_big = null;
    private String reply_count = null;
    private String revertible = null;

    public ReplyInfo geteReplyInfo() {
        return eReplyInfo;
    }

    public void seteReplyInfo(ReplyInfo eReplyInfo) {
        this.eReplyInfo = eReplyInfo;
    }

    /**
     * A single reply kept apart from replyInfoList and set only through seteReplyInfo.
     */
    private ReplyInfo eReplyInfo = null;

    public String getRevertible() {
        return revertible;
    }

    public void setRevertible(String revertible) {
        this.revertible = revertible;
    }

    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public ArrayList<ReplyInfo> getReplyInfoList() {
        return replyInfoList;
    }

    public void setReplyInfoList(ArrayList<ReplyInfo> replyInfoList) {
        this.replyInfoList = replyInfoList;
    }

    public String getPic_big() {
        return pic_big;
    }

    /**
     * Also overwrites pics_big. setDataByJSONObect calls setPics_big afterwards, so the JSON's
     * pics_big wins; if that is empty, getPics_big falls back to pic_big.
     */
    public void setPic_big(String pic_big) {
        pics_big = pic_big;
        this.pic_big = pic_big;
    }

    /**
     * Falls back through getPics_big. For example, with pics_ori and pics_big empty and pic_big
     * set to "b.jpg", it returns "b.jpg".
     */
    public String getPics_ori() {
        String ret;
        if (TextUtils.isEmpty(pics_ori))
            ret = getPics_big();
        else
            ret = pics_ori;
        return ret;
    }

    public void setPics_ori(String value) {
        pics_ori = value;
    }

    public String getPics_isvideo() {
        return pics_isvideo;
    }

    public void setPics_isvideo(String value) {
        pics_isvideo = value;
    }

    public String getIcon_big() {
        return icon_big;
    }

    public void setIcon_big(String icon_big) {
        this.icon_big = icon_big;
    }

    public int getCountOFavPics() {
        return count_o_favpics;
    }

    public void setCountOFavPics(int value) {
        count_o_favpics = value;
    }

    public int getCountOFavQuanPics() {
        return count_o_favquanpics;
    }

    public void setCountOFavQuanPics(int value) {
        count_o_favquanpics = value;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    /**
     * Replaces null with "" and stores it, so this getter never returns null.
     */
    public String getUser_id() {
        if (TextUtils.isEmpty(user_id))
            user_id = "";
        return user_id;
    }

    /**
     * Keeps uid in step; setUid mirrors it back the other way.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
        this.uid = user_id;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getUser_display_name() {
        return user_display_name;
    }

    public void setUser_display_name(String user_display_name) {
        this.user_display_name = user_display_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopic_time() {
        return topic_time;
    }

    public void setTopic_time(String topic_time) {
        this.topic_time = topic_time;
    }

    public String getLast_reply_time() {
        return last_reply_time;
    }

    public void setLast_reply_time(String last_reply_time) {
        this.last_reply_time = last_reply_time;
    }

    public String getUid() {
        if (TextUtils.isEmpty(uid))
            uid = "";
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
        this.user_id = uid;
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

    public String getText() {
        return text;
    }

    /**
     * Builds spans by matching text against the pattern from Expressions; text itself is not
     * changed.
     */
    public SpannableString getRichText(Context context) {
        SpannableString ss = ExpressionUtil.getExpressionString(context, text, Expressions.expressionZhengze());
        return ss;
    }

    public void setText(String text) {
        this.text = text;
    }

    private String pics = null;
    private String pics_big = null;

    /**
     * Returns pics when it is non-empty, otherwise pic.
     */
    public String getPics() {
        return !TextUtils.isEmpty(pics) ? pics : pic;
    }

    public void setPics(String pic) {
        pics = pic;
    }

    public String getPics_big() {
        return !TextUtils.isEmpty(pics_big) ? pics_big : pic_big;
    }

    public void setPics_big(String pic_big) {
        pics_big = pic_big;
    }

    /**
     * id keeps its current value when the key is absent, while the other fields reset to "" or 0.
     * revertible and reply_count are read as ints and stored as strings, so 3 becomes "3".
     * topic_uid feeds both uid and user_id. The display name, role, mobile, icon and thetime
     * fields are not read here.
     */
    public void setDataByJSONObect(JSONObject jo) {
        setRevertible(String.valueOf(jo.optInt("revertible", 0)));
        setId(jo.optString("id", id));
        setLast_reply_time(jo.optString("last_reply_time", ""));
        setPic(jo.optString("pic", ""));
        setText(jo.optString("text", ""));
        setPic_big(jo.optString("pic_big", ""));
        setReply_count(String.valueOf(jo.optInt("reply_count", 0)));
        setPics(jo.optString("pics", ""));
        setPics_big(jo.optString("pics_big", ""));
        setPics_ori(jo.optString("pics_ori", ""));
        setPics_isvideo(jo.optString("pics_isvideo", ""));
        setTopic_time(jo.optString("topic_time", ""));
        setUid(jo.optString("topic_uid", ""));
        setUser_id(jo.optString("topic_uid", ""));
        setCountOFavPics(jo.optInt("count_o_favpics", 0));
        setCountOFavQuanPics(jo.optInt("count_o_favquanpics", 0));
    }
}
