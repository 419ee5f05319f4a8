/*
 * Holds one message-box entry and moves it between an Android Parcel and a JSON object. Several
 * fields have two accessor pairs with different spellings, such as getThetype and getTheType, and
 * both pairs read and write the same field. The id and uid accessors turn the string "0" into ""
 * on both set and get. _id travels only through the parcel, and the JSON methods never touch it.
 */
package com.renvefen.renvefen.obj;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgboxInfo implements Parcelable {
    private long _id = 0;
    private String id = "";
    private String text = "";
    private String from_name = "";
    private String uid = "";
    /**
     * Defaults to -1, which setDataByJSONObect keeps when the JSON has no "thetype" key.
     */
    private int thetype = -1;
    private String icon = "";
    private int thetime = 0;
    private String from_uid = "";
    private String data = "";
    /**
     * Unlike the other strings, topic_id starts as null, so getTopic_id returns null until
     * something sets it.
     */
    private String topic_id;

    public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}

	public int getThetype() {
		return thetype;
	}

	public void setThetype(int thetype) {
		this.thetype = thetype;
	}

	public int getThetime() {
		return thetime;
	}

	public void setThetime(int thetime) {
		this.thetime = thetime;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long get_Id() {
        return _id;
    }
    public void set_Id(long v) {
        _id = v;
    }
    
    public String getId() {
        // The stored field itself is rewritten, so a "0" placed directly by createFromParcel is
        // cleared on the first read.
        if (id.equals("0")) id = "";
        if (TextUtils.isEmpty(id)) id = "";
        return id;
    }
    public void setId(String v) {
        // Example: setId("0") stores "", while setId("12") stores "12" unchanged.
        if (v.equals("0")) v = "";
        if (TextUtils.isEmpty(v)) v = "";
        id = v;
    }
    
    public String getUid() {
        if (uid.equals("0")) uid = "";
        return uid;
    }
    public void setUid(String v) {
        if (v.equals("0")) v = "";
        uid = v;
    }
    
    public int getTheType() {
        return thetype;
    }
    public void setTheType(int v) {
        thetype = v;
    }
    
    public int getTheTime() {
        return thetime;
    }
    public void setTheTime(int v) {
        thetime = v;
    }
    
    public String getText() {
        return text;
    }
    public void setText(String v) {
        text = v;
    }
    
    public String getFromName() {
        return from_name;
    }
    public void setFromName(String v) {
        from_name = v;
    }
    
    public String getFromUid() {
        return from_uid;
    }
    public void setFromUid(String v) {
        from_uid = v;
    }
    
    public String getData() {
        return data;
    }
    public void setData(String v) {
        data = v;
    }

    public String getIcon() {
        return icon;
    }
    public void setIcon(String v) {
        icon = v;
    }

    public MsgboxInfo() {
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Parcel values are read back by position, not by name, so this order must match
        // createFromParcel field for field.
        parcel.writeLong(_id);
        parcel.writeString(id);
        parcel.writeString(uid);
        parcel.writeString(text);
        parcel.writeInt(thetype);
        parcel.writeInt(thetime);
        parcel.writeString(icon);
        parcel.writeString(from_name);
        parcel.writeString(from_uid);
        parcel.writeString(data);
        parcel.writeString(topic_id);
    }
    
    public static final Parcelable.Creator<MsgboxInfo> CREATOR = new Creator<MsgboxInfo>() {
        // Fields are assigned directly, bypassing the setters, so the "0"-to-empty rule for id and
        // uid waits until their getters run.
        public MsgboxInfo createFromParcel(Parcel source) {
            MsgboxInfo sinfo = new MsgboxInfo();
            sinfo._id = source.readLong();
            sinfo.id = source.readString();
            sinfo.uid = source.readString();
            sinfo.text = source.readString();
            sinfo.thetype = source.readInt();
            sinfo.thetime = source.readInt();
            sinfo.icon = source.readString();
            sinfo.from_name = source.readString();
            sinfo.from_uid = source.readString();
            sinfo.data = source.readString();
            sinfo.topic_id = source.readString();
            return sinfo;
        }
        
        public MsgboxInfo[] newArray(int size) {
            return new MsgboxInfo[size];
        }
    };
    
    /**
     * Goes through the getters, so id and uid come out normalised. Android's JSONObject.put
     * removes the key for a null value, so a null topic_id leaves "topic_id" out of the result. On
     * JSONException the trace is printed and null is returned, so callers must check for null.
     */
    public JSONObject toJSONObject() {
        JSONObject svbody = new JSONObject();
        try {
            svbody.put("id", getId());
            svbody.put("uid", getUid());
            svbody.put("text", getText());
            svbody.put("thetype", getTheType());
            svbody.put("thetime", getTheTime());
            svbody.put("icon", getIcon());
            svbody.put("from_name", getFromName());
            svbody.put("from_uid", getFromUid());
            svbody.put("data", getData());
            svbody.put("topic_id", getTopic_id());

        } catch (JSONException e) {
            e.printStackTrace();
            svbody = null;
        }
        return svbody;
    }
    /**
     * Each key falls back to the field's current value, so a partial object changes only the keys
     * it contains. id and uid still pass through the "0"-to-empty setters, and _id is left as it
     * was.
     */
    public void setDataByJSONObect(JSONObject jo) {
        setId(jo.optString("id", id));
        setUid(jo.optString("uid", uid));
        setText(jo.optString("text", text));
        setTheType(jo.optInt("thetype", thetype));
        setTheTime(jo.optInt("thetime", thetime));
        setIcon(jo.optString("icon", icon));
        setFromName(jo.optString("from_name", from_name));
        setFromUid(jo.optString("from_uid", from_uid));
        setData(jo.optString("data", data));
        setTopic_id(jo.optString("topic_id", topic_id));
    }
}
