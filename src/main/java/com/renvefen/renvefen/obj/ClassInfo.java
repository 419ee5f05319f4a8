/*
 * Parcelable record for one class entry: a numeric local key, a string id, a name, a kindergarten,
 * a creation time and an is-current flag. setId and getId both turn a string id of "0" into an
 * empty string. writeToParcel and CREATOR must move the same six fields in the same order (long,
 * string, string, int, string, string), or a restored object gets values in the wrong fields.
 */
package com.renvefen.renvefen.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassInfo implements Parcelable {

	private long _id = 0;
	private String id = "";
	private String name = "";
	private String kindergarten = "";
	private String createtime = "";
	/**
	 * ClassesAdapter shows the current-class label only when this equals 1; any other value shows
	 * an empty description.
	 */
	private int is_current = 0;
	
	public long get_Id() { return _id; }
	public void set_Id(long value) { _id = value; }
	
	/**
	 * Rewrites the field in place when it holds "0", which catches a "0" that createFromParcel
	 * assigned directly without going through setId.
	 */
	public String getId() {
		if ( id.equals("0") )
			id = "";
		return id; 
	}
	public void setId(String value) { 
		// The value must not be null, since equals is called on it.
		this.id = value.equals("0") ? ""  : value; 
	}
	public String getName() { return name; }
	public void setName(String value) { name = value; }
	public String getKindergarten() { return kindergarten; }
	public void setKindergarten(String value) { kindergarten = value; }
	public String getCreateTime() { return createtime; }
	public void setCreateTime(String value) { createtime = value; }
	public int getIsCurrent() { return is_current; }
	public void setIsCurrent(int value) { is_current = value; }
	
	public static final Parcelable.Creator<ClassInfo> CREATOR = new Creator<ClassInfo>(){  
        
        @Override  
        public ClassInfo createFromParcel(Parcel source) {  
            ClassInfo obj = new ClassInfo();  
            obj._id = source.readLong();
            obj.id= source.readString();
            obj.createtime = source.readString();
            obj.is_current = source.readInt();
            obj.kindergarten = source.readString();
            obj.name = source.readString();
            return obj;  
        }  
  
        @Override  
        public ClassInfo[] newArray(int size) {  
            return new ClassInfo[size];  
        }     
    }; 
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		
		parcel.writeLong(_id);
		parcel.writeString(id);
		parcel.writeString(createtime);
		parcel.writeInt(is_current);
		parcel.writeString(kindergarten);
		parcel.writeString(name);
	}
}
