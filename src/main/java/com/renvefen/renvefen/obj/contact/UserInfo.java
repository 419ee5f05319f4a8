/*
 * Holds a user or contact record and converts it between fields, JSONObject and Parcel.
 * setDataByJSONObect copies each known key onto its field and keeps the current value when the key
 * is missing. toJSONObject writes a subset back out through the getters, most of which turn a null
 * string into "". Only the fields from id through role travel through a Parcel, so _id, relations,
 * invite_id, pics and author_code come back at their defaults. The creator builds FriendInfo
 * instances, and QuanMemberInfo appends its own data after these values.
 */
package com.renvefen.renvefen.obj.contact;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvefen.renvefen.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户、好友请求、奶爸、奶妈 实体
 *
 */
public class UserInfo implements Parcelable {
	
	/**
	 * Reads id through role in the order writeToParcel writes them and always returns a
	 * FriendInfo, even if a plain UserInfo was parcelled. A subclass that appends data needs its
	 * own creator, as QuanMemberInfo has.
	 */
	public static final Parcelable.Creator<FriendInfo> CREATOR = new Parcelable.Creator<FriendInfo>() {
		@Override
		public FriendInfo createFromParcel(android.os.Parcel source) {
			FriendInfo bfo = new FriendInfo();

			bfo.id = source.readString();
			bfo.friend_id = source.readString();
			bfo.baby_name = source.readString();
			bfo.baby_relation = source.readString();
			bfo.birthday = source.readString();			
			bfo.city = source.readString();					
			bfo.district = source.readString();
			
			bfo._class = source.readString();					
			bfo.icon = source.readString();
			bfo.icon_big = source.readString();		
			bfo.is_registered = source.readInt();
			bfo.job_title = source.readString();
			
			bfo.kindergarten = source.readString();					
			bfo.mobile = source.readString();
			bfo.name = source.readString();		
			bfo.nickname = source.readString();
			bfo.province = source.readString();
			
			bfo.remarks = source.readString();		
			bfo.remarks2 = source.readString();
			bfo.role = source.readInt();	
			

			return bfo;
		}

		@Override
		public FriendInfo[] newArray(int size) {
			return new FriendInfo[size];
		}
	};

	/**
	 * Set only through set_Id; it is part of neither Parcel nor JSON.
	 */
	private long _id = 0;
	protected String id = "";
	protected String friend_id = "";
	protected String baby_name = "";
	protected String baby_relation = "";
	protected String birthday = "";
	protected String city = "";
	protected String district = "";
	protected String _class = "";
	protected String icon = "";
	protected String icon_big = "";
	protected int is_registered = 0;
	protected String job_title = "";
	protected String kindergarten = "";
	protected String mobile = "";
	protected String name = "";
	protected String nickname = "";
	protected String province = "";
	protected String remarks = "";
	protected String remarks2 = "";	
	protected int role = -1;                 //注意：用户时，－1表示不起效
	
	/**
	 * relations, invite_id, pics and author_code are read from JSON but written to neither JSON
	 * nor Parcel.
	 */
	protected int relations = 0;
	

	protected String invite_id = "";
	protected String pics = "";
	protected int author_code = -1;
	
	
	public long get_Id() {
		return _id;
	}

	public void set_Id(long _id) {
		this._id = _id;
	}
	
	/**
	 * Returns "" when id is null, for example after setId(null).
	 */
	public String getId() {
		if(id==null) return "";
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}
	/**
	 * Returns id unchanged, without the null-to-"" replacement that getId applies.
	 */
	public String getHuanxinId() {
		
		return this.id;
	}

	public String getBabyName() {
		if(baby_name==null) return "";
		return baby_name;
	}

	public void setBabyName(String baby_name) {
		this.baby_name = baby_name;
	}

	public String getBabyRelation() {
		if(baby_relation==null) return "";
		return baby_relation;
	}

	public void setBabyRelation(String baby_relation) {
		this.baby_relation = baby_relation;
	}

	public String getBirthday() {
		if(birthday==null) return "";
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		if(city==null) return "";
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		if(district==null) return "";
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String get_Class() {
		if(_class==null) return "";
		return _class;
	}

	public void set_Class(String _class) {
		this._class = _class;
	}

	public String getIcon() {
		if(icon==null) return "";
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconBig() {
		if(icon_big==null) return "";
		return icon_big;
	}

	public void setIconBig(String icon_big) {
		this.icon_big = icon_big;
	}
	//是否注册， 1－ 已注册，0－未注册
	public int getIs_registered() {
		return is_registered;
	}

	//是否注册， 1－ 已注册，0－未注册
	public void setIs_registered(int is_registered) {
		this.is_registered = is_registered;
	}

	public String getKindergarten() {
		
		if(kindergarten==null) return "";
		
		return kindergarten;
	}

	public void setKindergarten(String kindergarten) {
		this.kindergarten = kindergarten;
	}
	
	public String getJobTitle() {
		if(job_title==null) return "";
		return job_title;
	}

	public void setJobTitle(String job_title) {
		this.job_title = job_title;
	}

	public String getMobile() {
		if(mobile==null) return "";
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		if(name==null) return "";
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		if(nickname==null) return "";
		return nickname;
	}

	public void setNickname(String nickname) {
		
		this.nickname = nickname;
	}

	/**
	 * The province, remarks and remarks2 getters return the field as is, so they can return null
	 * where the other string getters return "". toJSONObject passes that null to put, which on
	 * Android's JSONObject drops the key instead of storing it.
	 */
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getRemarks2() {
		return remarks2;
	}

	public void setRemarks2(String remarks) {
		this.remarks2 = remarks;
	}
	
	public int getRole(){
		return role;
	}
	
	/**
	 * role is used directly as the index into the role_des string array. Call this only when role
	 * holds a valid index for that array, which excludes the default -1.
	 */
	public String get_RoleDes(Context context){
		
		return context.getResources().getStringArray(R.array.role_des)[role];
		
	}
	
	public void setRole(int r){
		this.role = r;
	}
	
	public int getRelations(){
		return relations;
	}
	
	public void setRelations(int r){
		this.relations = r;
	}

	
	public String getInvite_id() {
		return invite_id;
	}

	public void setInvite_id(String invite_id) {
		this.invite_id = invite_id;
	}
	
	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}
	
	public int getAuthor_code() {
		return author_code;
	}

	public void setAuthor_code(int mAuthor_code) {
		this.author_code = mAuthor_code;
	}
	

	/**
	 * Writes the fields directly, not through the null-safe getters. Both creators read back this
	 * exact order, and QuanMemberInfo appends its data after the final role int.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		
		parcel.writeString(id);		
		parcel.writeString(friend_id);
		parcel.writeString(baby_name);
		parcel.writeString(baby_relation);
		parcel.writeString(birthday);
		parcel.writeString(city);
		parcel.writeString(district);
		parcel.writeString(_class);
		parcel.writeString(icon);
		parcel.writeString(icon_big);
		parcel.writeInt(is_registered);
		parcel.writeString(job_title);
		parcel.writeString(kindergarten);
		parcel.writeString(mobile);
		parcel.writeString(name);
		parcel.writeString(nickname);
		parcel.writeString(province);
		parcel.writeString(remarks);
		parcel.writeString(remarks2);
		parcel.writeInt(role);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Emits 19 keys through the getters; _class is not among them even though it is parcelled. If
	 * any put throws, the method returns null instead of a partial object.
	 */
	public JSONObject toJSONObject(){
		
		JSONObject svbody = new JSONObject();
		
		try {
	
			svbody.put("id", this.getId());
			svbody.put("friend_id", this.getFriend_id());
			svbody.put("baby_name", this.getBabyName());
			svbody.put("baby_relation", this.getBabyRelation());			
			svbody.put("birthday", this.getBirthday());			
			svbody.put("city", this.getCity());
			svbody.put("district", this.getDistrict());
			svbody.put("icon", this.getIcon());
			svbody.put("icon_big", this.getIconBig());
			svbody.put("is_registered", this.getIs_registered());
			svbody.put("job_title", this.getJobTitle());
			svbody.put("kindergarten", this.getKindergarten());
			svbody.put("mobile", this.getMobile());
			svbody.put("name", this.getName());
			svbody.put("nickname", this.getNickname());
			svbody.put("province", this.getProvince());
			svbody.put("remarks", this.getRemarks());
			svbody.put("remarks2", this.getRemarks2());
			svbody.put("role", this.getRole());
			

		} catch (JSONException e) {
			e.printStackTrace();
			svbody = null;
		}
		
		return svbody;
	}
	
	/**
	 * Each field takes the JSON value, or keeps its own when the key is absent. id is overwritten
	 * whenever an "id" key exists, so the uid fallback in QuanMemberInfo only applies without one.
	 * _class is not read here.
	 */
	public void setDataByJSONObect(JSONObject jo){
		
		setId(jo.optString("id",id) );
	
		setFriend_id(jo.optString("friend_id",friend_id) );	
	
		setBabyName( jo.optString("baby_name", baby_name) );
		setBabyRelation( jo.optString("baby_relation", baby_relation) );
		setBirthday( jo.optString("birthday", birthday) );
		
		setCity( jo.optString("city", city) );
		setDistrict( jo.optString("district", district) );
		setIcon( jo.optString("icon", icon) );
		setIconBig( jo.optString("icon_big", icon_big) );

		// optInt also accepts a numeric string such as "1" and yields 1. It keeps the current
		// value when the key is missing or not a number.
		setIs_registered( jo.optInt("is_registered", is_registered) );
		
		setJobTitle( jo.optString("job_title", job_title) );
		setKindergarten( jo.optString("kindergarten", kindergarten) );
		setMobile( jo.optString("mobile", mobile) );
		setName( jo.optString("name", name) );
		setNickname( jo.optString("nickname", nickname) );
		setProvince( jo.optString("province", province) );
		setRemarks( jo.optString("remarks", remarks) );
		setRemarks2( jo.optString("remarks2", remarks2) );
		setRole( jo.optInt("role", role) );	
		setRelations( jo.optInt("relations", relations) );
		setInvite_id( jo.optString("invite_id", invite_id) );	
		setPics( jo.optString("pics", pics) );	
		setAuthor_code( jo.optInt("author_code", author_code) );			
	}
	
}
