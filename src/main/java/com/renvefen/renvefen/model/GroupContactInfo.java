/*
 * Holds one group-contact record as a plain bean, with ids, parent ids, owner, type, name, member
 * limits and counts, region fields and display names. Text fields start null and int fields start
 * 0. Accessors store and return values unchanged with no checks, and toString lists the fields for
 * logs.
 */
package com.renvefen.renvefen.model;

public class GroupContactInfo {

    /**
     * id_ori and id are two separate text ids; nothing here derives one from the other.
     */
    private String id_ori;
    private String id;
    /**
     * pid holds one value and pids another. The bean does not check that pid appears in pids, or
     * parse either.
     */
    private String pid;
    private String pids;
    private String uid;
    private String thetype;
    private String name;
    private String createtime;
    /**
     * Kept as one string even though the name is plural; any splitting is up to the caller.
     */
    private String assistant_uids;
    /**
     * member_max is text while member_count below is an int, so parse member_max before comparing.
     * Nothing here keeps member_count under it.
     */
    private String member_max;
    /**
     * is_deleted is text, while is_current, is_send_default and is_personal are ints, so callers
     * compare each type in its own way.
     */
    private String is_deleted;
    /**
     * province, city, district and area_code are stored separately; setting one does not update
     * the others.
     */
    private String province;
    private String city;
    private String district;
    private String area_code;
    private int is_current;
    private int member_count;
    /**
     * Defaults to 0 and, unlike the other fields, is not printed by toString.
     */
    private int is_send_default;


    /**
     * pname and uname are display names held apart from pid and uid. Nothing keeps them in step
     * when the ids change.
     */
    private String pname;
    private String uname;
    /**
     * An int code defaulting to 0, printed by toString as author_code.
     */
    private int author_code;
    //区分是不是个人通讯录
    private int is_personal;


    public int getIs_send_default() {
        return is_send_default;
    }

    public void setIs_send_default(int is_send_default) {
        this.is_send_default = is_send_default;
    }

    public String getId_ori() {
        return id_ori;
    }

    public void setId_ori(String id_ori) {
        this.id_ori = id_ori;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPids() {
        return pids;
    }

    public void setPids(String pids) {
        this.pids = pids;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getThetype() {
        return thetype;
    }

    public void setThetype(String thetype) {
        this.thetype = thetype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAssistant_uids() {
        return assistant_uids;
    }

    public void setAssistant_uids(String assistant_uids) {
        this.assistant_uids = assistant_uids;
    }

    public String getMember_max() {
        return member_max;
    }

    public void setMember_max(String member_max) {
        this.member_max = member_max;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public int getIs_current() {
        return is_current;
    }

    public void setIs_current(int is_current) {
        this.is_current = is_current;
    }

    /**
     * Returns the stored int; 0 may mean either an empty group or a count never set.
     */
    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getAuthor_code() {
        return author_code;
    }

    public void setAuthor_code(int author_code) {
        this.author_code = author_code;
    }

    public int getIs_personal() {
        return is_personal;
    }

    public void setIs_personal(int is_personal) {
        this.is_personal = is_personal;
    }

    /**
     * Strings print in quotes, ints bare, and null fields as null.
     */
    @Override
    public String toString() {
        return "GroupContactInfo{" +
                ", id_ori='" + id_ori + '\'' +
                ", id='" + id + '\'' +
                ", pid='" + pid + '\'' +
                ", pids='" + pids + '\'' +
                ", uid='" + uid + '\'' +
                ", thetype='" + thetype + '\'' +
                ", name='" + name + '\'' +
                ", createtime='" + createtime + '\'' +
                ", assistant_uids='" + assistant_uids + '\'' +
                ", member_max='" + member_max + '\'' +
                ", is_deleted='" + is_deleted + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", area_code='" + area_code + '\'' +
                ", is_current=" + is_current +
                ", member_count=" + member_count +
                ", pname='" + pname + '\'' +
                ", uname='" + uname + '\'' +
                ", author_code=" + author_code +
                ", is_personal=" + is_personal +
                '}';
    }
}
