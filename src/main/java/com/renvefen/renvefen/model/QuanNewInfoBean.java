/*
 * Holds a set of counters as a Serializable bean: six Normal entries with a number, a Msg with a
 * number and icon, and three lists of Quan entries that each pair a quan_id with a number. Each
 * field starts null until set. The accessors store and return objects as given, so changes made
 * through a returned object show in this bean.
 */
package com.renvefen.renvefen.model;

import java.io.Serializable;
import java.util.List;

public class QuanNewInfoBean implements Serializable {
    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * without the accessors.
     */
    Normal topic_dinamic;
    Normal topic_notice;
    Normal topic_all;
    Normal quan_change;
    Normal friend_change;
    Normal new_friend;
    Msg msg_box;
    /**
     * Lists stay null until set, and setters keep the caller's list itself, not a copy.
     */
    List<Quan> quan_members_change;
    List<Quan> yuanzhang_mailbox;
    List<Quan> baoming_info;

    public Normal getTopic_dinamic() {
        return topic_dinamic;
    }

    public void setTopic_dinamic(Normal topic_dinamic) {
        this.topic_dinamic = topic_dinamic;
    }

    public Normal getTopic_notice() {
        return topic_notice;
    }

    public void setTopic_notice(Normal topic_notice) {
        this.topic_notice = topic_notice;
    }

    public Normal getTopic_all() {
        return topic_all;
    }

    public void setTopic_all(Normal topic_all) {
        this.topic_all = topic_all;
    }

    public Normal getQuan_change() {
        return quan_change;
    }

    public void setQuan_change(Normal quan_change) {
        this.quan_change = quan_change;
    }

    public Normal getFriend_change() {
        return friend_change;
    }

    public void setFriend_change(Normal friend_change) {
        this.friend_change = friend_change;
    }

    public Normal getNew_friend() {
        return new_friend;
    }

    public void setNew_friend(Normal new_friend) {
        this.new_friend = new_friend;
    }

    public Msg getMsg_box() {
        return msg_box;
    }

    public void setMsg_box(Msg msg_box) {
        this.msg_box = msg_box;
    }

    public List<Quan> getQuan_members_change() {
        return quan_members_change;
    }

    public void setQuan_members_change(List<Quan> quan_members_change) {
        this.quan_members_change = quan_members_change;
    }

    public List<Quan> getYuanzhang_mailbox() {
        return yuanzhang_mailbox;
    }

    public void setYuanzhang_mailbox(List<Quan> yuanzhang_mailbox) {
        this.yuanzhang_mailbox = yuanzhang_mailbox;
    }

    public List<Quan> getBaoming_info() {
        return baoming_info;
    }

    public void setBaoming_info(List<Quan> baoming_info) {
        this.baoming_info = baoming_info;
    }

    /**
     * Static, so a Normal can be created without an enclosing QuanNewInfoBean.
     */
    public static class Normal implements Serializable {
        /**
         * num is public and also has accessors. Both reach the same field, which starts at 0.
         */
        public int num;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }


    /**
     * An inner class, so creating a Msg needs an enclosing instance, as in outer.new Msg().
     * Serializing a Msg also writes that enclosing bean.
     */
    public class Msg implements Serializable{
        public int num;
        public String icon;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * Also an inner class, so the same rule applies; each Quan pairs a quan_id string with an int
     * num.
     */
    public class Quan implements Serializable{
        public String quan_id;
        public int num;

        public String getQuan_id() {
            return quan_id;
        }

        public void setQuan_id(String quan_id) {
            this.quan_id = quan_id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
