/*
 * Extends the user record with the id of the circle the member belongs to. It adds quan_id to JSON
 * output, JSON parsing and Parcel, on top of what UserInfo already handles.
 */
package com.renvefen.renvefen.obj.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 圈子成员基本数据
 * 
 *
 */
public class QuanMemberInfo extends FriendInfo {
	
	/**
	 * Reads the 20 values that UserInfo.writeToParcel writes, in the same order, then quan_id.
	 * This class's writeToParcel appends quan_id last, after the superclass call.
	 */
	public static final Parcelable.Creator<QuanMemberInfo> CREATOR = new Parcelable.Creator<QuanMemberInfo>() {
		@Override
		public QuanMemberInfo createFromParcel(android.os.Parcel source) {
			QuanMemberInfo bfo = new QuanMemberInfo();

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
			
			bfo.quan_id = source.readString();
			
			return bfo;
		}

		@Override
		public QuanMemberInfo[] newArray(int size) {
			return new QuanMemberInfo[size];
		}
	};
	
	private String quan_id="";
	
	public String getQuan_id(){
		return quan_id;
	}
	
	public void setQuan_id( String quan_id ){
		this.quan_id = quan_id;
	}
	
	/**
	 * Adds quan_id to the object built by the superclass. A JSONException here also makes the
	 * whole result null.
	 */
	public JSONObject toJSONObject(){
	
		JSONObject svbody = super.toJSONObject();
		
		try {
			svbody.put("quan_id", getQuan_id() );
		} catch (JSONException e) {
			e.printStackTrace();
			svbody = null;
		}
		
		return svbody;
	}
	
	public void setDataByJSONObect(JSONObject jo){
		
		super.setDataByJSONObect(jo);
		

		// Runs after the superclass has set id from the "id" key. Only when that leaves id empty
		// does the member's uid become its id.
		if( TextUtils.isEmpty(id) )
			setId(jo.optString("uid", id) );
		
		setQuan_id(jo.optString("quan_id", quan_id) );
	}
	
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		
		parcel.writeString(quan_id);
	}
}
