/*
 * Holds one group member and moves it between an Android Parcel and a JSON object. Every String
 * getter returns "" in place of null, while the setters store whatever they receive, null
 * included. writeToParcel and CREATOR copy the fields directly. toJSONObject and
 * setDataByJSONObect go through the accessors, so JSON output never holds a null string.
 */
package com.renvefen.renvefen.obj;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanMemberInfo implements Parcelable {
    /**
     * Numeric id kept apart from the string id below; defaults to 0.
     */
    private long _id = 0;
    
    /**
     * String fields start as "", so a fresh object reads as empty without relying on the getters'
     * null guards.
     */
    private String id = "";
    private String quan_id = "";
    private String baby_name = "";
    private String baby_relation = "";
    private String birthday = "";
    private String city = "";
    private String _class = "";
    private String class_id = "";
    private String icon = "";
    private String icon_big = "";
    /**
     * The is_ fields default to 0, while role alone starts at -1.
     */
    private int is_friend = 0;
    private int is_master = 0;
    private int is_registered = 0;
    private String job_title = "";
    private String kindergarten = "";
    private String mobile = "";
    private String name = "";
    private String nickname = "";
    private String province = "";
    private String remarks = "";
    /**
     * Setting -1 here lets setDataByJSONObect keep -1 when the JSON has no "role" key.
     */
    private int role = -1;
    
    /**
     * @return 记录ID
     */
    public long get_Id() {
        return _id;
    }
    /**
     * 设置记录ID
     * @param v 记录ID
     */
    public void set_Id(long v) {
        _id = v;
    }
    
    public String getId() {
        // A null id, as setId(null) would store, reads back as ""; the other String getters follow
        // the same rule.
        return id == null ? "" : id;
    }
    /**
     * Stores the value unchanged, null included; only the getter replaces null.
     */
    public void setId(String v) {
        id = v;
    }
    
    public String getQuanId() {
        return quan_id == null ? "" : quan_id;
    }
    public void setQuanId(String v) {
        quan_id = v;
    }
    
    public String getBabyName() {
        return baby_name == null ? "" : baby_name;
    }
    public void setBabyName(String v) {
        baby_name = v;
    }
    
    public String getBabyRelation() {
        return baby_relation == null ? "" : baby_relation;
    }
    public void setBabyRelation(String v) {
        baby_relation = v;
    }
    
    public String getBirthday() {
        return birthday == null ? "" : birthday;
    }
    public void setBirthday(String v) {
        birthday = v;
    }
    
    public String getCity() {
        return city == null ? "" : city;
    }
    public void setCity(String v) {
        city = v;
    }
    
    /**
     * Spelled _class because class is a Java keyword and getClass is already final on Object.
     */
    public String get_Class() {
        return _class == null ? "" : _class;
    }
    public void set_Class(String v) {
        _class = v;
    }

    public String getClass_Id() {
        return class_id == null ? "" : class_id;
    }
    public void setClass_Id(String v) {
        class_id = v;
    }
    
    public String getIcon() {
        return icon == null ? "" : icon;
    }
    public void setIcon(String v) {
        icon = v;
    }
    
    public String getIconBig() {
        return icon_big == null ? "" : icon_big;
    }
    public void setIconBig(String v) {
        icon_big = v;
    }
    
    public int getIs_friend() {
        return is_friend;
    }
    public void setIs_friend(int v) {
        is_friend = v;
    }
    
    public int getIs_master() {
        return is_master;
    }
    public void setIs_master(int v) {
        is_master = v;
    }
    
    public int getIs_registered() {
        return is_registered;
    }
    public void setIs_registered(int v) {
        is_registered = v;
    }

    public String getKindergarten() {
        return kindergarten == null ? "" : kindergarten;
    }
    public void setKindergarten(String v) {
        kindergarten = v;
    }

    public String getJobTitle() {
        return job_title == null ? "" : job_title;
    }
    public void setJobTitle(String v) {
        job_title = v;
    }
    
    public String getMobile() {
        return mobile == null ? "" : mobile;
    }
    public void setMobile(String v) {
        mobile = v;
    }
    
    public String getName() {
        return name == null ? "" : name;
    }
    public void setName(String v) {
        name = v;
    }
    
    public String getNickname() {
        return nickname == null ? "" : nickname;
    }
    public void setNickname(String v) {
        nickname = v;
    }
    
    public String getProvince() {
        return province == null ? "" : province;
    }
    public void setProvince(String v) {
        province = v;
    }
    
    public String getRemarks() {
        return remarks == null ? "" : remarks;
    }
    public void setRemarks(String v) {
        remarks = v;
    }
    
    /**
     * Returns the raw int with no normalisation; -1 is its starting value.
     */
    public int getRole() {
        return role;
    }
    public void setRole(int v) {
        role = v;
    }
    
    /**
     * Leaves every field at its declared default; CREATOR and setDataByJSONObect fill fields in
     * afterwards.
     */
    public QuanMemberInfo() {
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A Parcel holds values by position, with no names, so CREATOR must read them back in
        // exactly this order. A new field has to go in at the same place in both.
        parcel.writeString(id);
        parcel.writeString(quan_id);
        parcel.writeString(baby_name);
        parcel.writeString(baby_relation);
        parcel.writeString(birthday);
        parcel.writeString(city);
        parcel.writeString(_class);
        parcel.writeString(class_id);
        parcel.writeString(icon);
        parcel.writeString(icon_big);
        parcel.writeInt(is_friend);
        parcel.writeInt(is_master);
        parcel.writeInt(is_registered);
        parcel.writeString(job_title);
        parcel.writeString(kindergarten);
        parcel.writeString(mobile);
        parcel.writeString(name);
        parcel.writeString(nickname);
        parcel.writeString(province);
        parcel.writeString(remarks);
        parcel.writeInt(role);
    }
    
    public static final Parcelable.Creator<QuanMemberInfo> CREATOR = new Creator<QuanMemberInfo>() {
        public QuanMemberInfo createFromParcel(Parcel source) {
            // Assigns fields directly, so a null string written to the parcel comes back as null
            // in the field and is hidden only by the getters.
            QuanMemberInfo bfo = new QuanMemberInfo();
            bfo.id = source.readString();
            bfo.quan_id = source.readString();
            bfo.baby_name = source.readString();
            bfo.baby_relation = source.readString();
            bfo.birthday = source.readString();
            bfo.city = source.readString();
            bfo._class = source.readString();
            bfo.class_id = source.readString();
            bfo.icon = source.readString();
            bfo.icon_big = source.readString();
            bfo.is_friend = source.readInt();
            bfo.is_master = source.readInt();
            bfo.is_registered = source.readInt();
            bfo.job_title = source.readString();
            bfo.kindergarten = source.readString();
            bfo.mobile = source.readString();
            bfo.name = source.readString();
            bfo.nickname = source.readString();
            bfo.province = source.readString();
            bfo.remarks = source.readString();
            bfo.role = source.readInt();
            
            return bfo;
        }
        
        // Required by the Parcelable.Creator contract for building typed arrays.
        public QuanMemberInfo[] newArray(int size) {
            return new QuanMemberInfo[size];
        }
    };
    
    /**
     * Uses the getters, so a null string field is written as "" and each listed key is present. On
     * JSONException the trace is printed and null is returned, so callers must check for null.
     */
    public JSONObject toJSONObject() {
        JSONObject svbody = new JSONObject();
        try {
            svbody.put("id", getId());
            svbody.put("quan_id", getQuanId());
            svbody.put("baby_name", getBabyName());
            svbody.put("baby_relation", getBabyRelation());
            svbody.put("birthday", getBirthday());
            svbody.put("city", getCity());

            svbody.put("icon", getIcon());
            svbody.put("icon_big", getIconBig());
            svbody.put("is_registered", getIs_registered());
            svbody.put("job_title", getJobTitle());
            svbody.put("kindergarten", getKindergarten());
            svbody.put("mobile", getMobile());
            svbody.put("name", getName());
            svbody.put("nickname", getNickname());
            svbody.put("province", getProvince());
            svbody.put("remarks", getRemarks());
            svbody.put("role", getRole());
        } catch (JSONException e) {
            e.printStackTrace();
            svbody = null;
        }
        return svbody;
    }
    /**
     * Each key falls back to the current field value, so keys missing from jo leave their fields
     * as they were. Android's optString turns non-string values into text, so a numeric id of 15
     * is stored as "15".
     */
    public void setDataByJSONObect(JSONObject jo) {
        setId(jo.optString("id", id));
        setQuanId(jo.optString("quan_id", quan_id));
        setBabyName(jo.optString("baby_name", baby_name));
        setBabyRelation(jo.optString("baby_relation", baby_relation));
        setBirthday(jo.optString("birthday", birthday));
        setCity(jo.optString("city", city));

        setIcon(jo.optString("icon", icon));
        setIconBig(jo.optString("icon_big", icon_big));
        // optInt also accepts a numeric string, so "1" is stored as 1. A value it cannot read as a
        // number falls back to the current field.
        setIs_registered(jo.optInt("is_registered", is_registered));
        setJobTitle(jo.optString("job_title", job_title));
        setKindergarten(jo.optString("kindergarten", kindergarten));
        setMobile(jo.optString("mobile", mobile));
        setName(jo.optString("name", name));
        setNickname(jo.optString("nickname", nickname));
        setProvince(jo.optString("province", province));
        setRemarks(jo.optString("remarks", remarks));
        setRole(jo.optInt("role", role));
    }
}
