/*
 * Parcelable contact entry that stands for either a friend or a quan, told apart by _type, with
 * int code constants for _type, thetype, author_code and relations. The two static factories build
 * an instance from a QuanInfo or a FriendInfo by copying fields onto a fresh object. The string id
 * is normalised so that "0" and empty both read as an empty string. writeToParcel and CREATOR move
 * the same eleven fields in one fixed order.
 */
package com.renvefen.renvefen.obj;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;

public class CntInfo implements Parcelable{

	private long _id = 0;
	private String id = "";
	private String name = "";
	private String mobile = "";
	private String selfnamed_name = "";
	/**
	 * A fresh object reads as a friend: thetype starts at -1 and _type at TYPE_FRIEND, which is
	 * also -1.
	 */
	private int thetype = -1;
	private int _type = TYPE_FRIEND;
	private String icon = "";
	private String icon_big = "";
	private int author_code = AUTHORCODE_MEMBER;
	private String huanxin_id = "";
	
	/**------好友----------**/
	public final static int TYPE_FRIEND = -1;
	public final static int THETYPE_FRIEND = -1;
	
	
	/**----------圈类型------------**/
	public final static int TYPE_QUAN_PERSONAL = 0;
	public final static int TYPE_QUAN_WORK = 1;
	public final static int THETYPE_QUAN_PERSONAL = 0;
	public final static int THETYPE_QUAN_YUAN = 2;
	public final static int THETYPE_QUAN_BAN = 1;
	public final static int THETYPE_QUAN_JITUAN = 4;
		
	/**---------权限-----------**/
	public final static int AUTHORCODE_MEMBER = 0;	// 普通成员
	public final static int AUTHORCODE_ASSISTANT = 1;	// 助手
	public final static int AUTHORCODE_ADMIN = 2;	// 创建者
	/**---------与我的关系---------**/
	public final static int RELATIONS_STRANGER = 0;	// 陌生人
	public final static int RELATIONS_FRIEND = 1;	// 好友
	public final static int RELATIONS_IINVITED = 2;	// 我邀请的
	public final static int RELATIONS_INVITEDME = 3;	// 邀请我的
	public final static int RELATIONS_ME = 4;	// 自已
	
	public long get_Id() { return _id; }
	public void set_Id(long value) { _id = value; }

	public String getId() {
		// Normalises the stored field in place, which catches a "0" that createFromParcel assigned
		// without going through setId.
		if ( id.equals("0") )
			id = "";
		if ( TextUtils.isEmpty(id) )
			id = "";
		return id; 
	}
	public void setId(String value) { 
		// The value must not be null, because equals runs before the isEmpty check; "0" becomes an
		// empty string.
		this.id = value.equals("0") ? ""  : value; 
		if ( TextUtils.isEmpty(id) )
			this.id = "";
	}
	public int get_Type() { return _type; }
	public void set_Type(int value) { _type = value; }
	public int getTheType() { return thetype; }
	public void setTheType(int value) { thetype = value; }
	public String getIcon() { return icon; }
	public void setIcon(String value) { icon = value; }
	public String getIconBig() { return icon_big; }
	public void setIconBig(String value) { icon_big = value; }
	public String getMobile() { return mobile; }
	public void setMobile(String value) { mobile = value; }
	public String getSelfnamed_name() { return selfnamed_name; }
	public void setSelfnamed_name(String value) { selfnamed_name = value; }
	public String getName() { return name; }
	public void setName(String value) { name = value; }
	public int getAuthorCode() { return author_code; }
	public void setAuthorCode(int value) { author_code = value; }
	public String getHuanxinId() { return huanxin_id; }
	public void setHuanxinId(String value) { huanxin_id = value; }
	
    public static CntInfo getInstanceFromQuan( QuanInfo ifo )
    {
    		CntInfo c = new CntInfo();
    		c.setByQuan(ifo);
    		return c;
    }
    
    public static CntInfo getInstanceFromFriend( FriendInfo ifo )
    {
    		CntInfo c = new CntInfo();
    		c.setByFriend(ifo);
    		return c;
    }
	public static final Parcelable.Creator<CntInfo> CREATOR = new Creator<CntInfo>(){  
        
        @Override  
        public CntInfo createFromParcel(Parcel source) {  
            CntInfo obj = new CntInfo();  
            // Reads in the same order writeToParcel writes: long, string, int, three strings, int,
            // two strings, int, string; changing one side without the other shifts every later
            // field.
            obj._id = source.readLong();
            obj.id= source.readString();
            obj._type = source.readInt();
            obj.name = source.readString();
            obj.mobile = source.readString();
            obj.selfnamed_name = source.readString();
            obj.thetype = source.readInt();
            obj.icon = source.readString();
            obj.icon_big = source.readString();
            obj.author_code = source.readInt();
            obj.huanxin_id = source.readString();
            return obj;  
        }  
  
        @Override  
        public CntInfo[] newArray(int size) {  
            return new CntInfo[size];  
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
		parcel.writeInt(_type);
		parcel.writeString(name);
		parcel.writeString(mobile);
		parcel.writeString(selfnamed_name);
		parcel.writeInt(thetype);
		parcel.writeString(icon);
		parcel.writeString(icon_big);
		parcel.writeInt(author_code);
		parcel.writeString(huanxin_id);
	}
	
	// from QuanInfo
	public void setByQuan( QuanInfo ifo )
	{
		// Fields the quan does not supply, such as mobile, icon and selfnamed_name, are left
		// untouched, so on a reused object they keep their earlier values.
		this.setId( ifo.getId());
		this.setName( ifo.getName() );
		// Only getIsPersonal() == 1 gives TYPE_QUAN_PERSONAL (0); 0 or any other value gives
		// TYPE_QUAN_WORK (1).
		this.set_Type( ifo.getIsPersonal() == 1 ? TYPE_QUAN_PERSONAL : TYPE_QUAN_WORK);
		this.setTheType( ifo.getTheType());
		this.setAuthorCode( ifo.getAuthorCode());
		this.setHuanxinId(ifo.getHuanxinId());
	}
	public void setByFriend( FriendInfo ifo )
	{
		this.setId( ifo.getId() );
		this.setMobile( ifo.getMobile() );
		this.set_Type( TYPE_FRIEND );
		// thetype is set with TYPE_FRIEND, whose value -1 equals THETYPE_FRIEND.
		this.setTheType( TYPE_FRIEND );
		// The huanxin id takes the friend's id as returned, without the "0" normalisation that
		// setId applies to this.id.
		this.setHuanxinId(ifo.getId());
		this.setSelfnamed_name( ifo.getName() );
		this.setIcon( ifo.getIcon() );
		this.setIconBig( ifo.getIconBig() );
		// The display name falls back in order from nickname to name to baby relation to mobile,
		// keeping the first non-empty one; for example, an empty nickname and a name of "x" give
		// "x", and if the first three are all empty the name ends as the mobile value.
		this.setName( ifo.getNickname());
		if ( TextUtils.isEmpty(this.getName()))
			this.setName( ifo.getName() );
		if ( TextUtils.isEmpty(this.getName()))
			this.setName( ifo.getBabyRelation() );
		if ( TextUtils.isEmpty(this.getName()))
			this.setName( ifo.getMobile() );
	}
}
