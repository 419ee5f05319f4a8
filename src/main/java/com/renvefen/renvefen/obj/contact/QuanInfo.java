/*
 * Holds one circle (圈子) record and moves it between three forms: plain fields, a JSONObject and an
 * Android Parcel. setDataByJSONObect fills the fields from a JSON reply, accepting legacy key
 * names and keeping any identity field that is already set; toJSONObject writes the fields back
 * out through the getters under its own key set. writeToParcel and CREATOR carry every field, _id
 * included, in one fixed order. The id-like getters and setters turn "0" into "", and getPname can
 * fill a missing parent name by looking the parent up through LocalQuan and saving the result, so
 * even a getter may touch local storage.
 */
package com.renvefen.renvefen.obj.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.ldb.LocalQuan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 圈子实体
 * 
 *
 */
public class QuanInfo implements Parcelable{

	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: the long _id first, then
	 * the strings and ints in turn. Adding, removing or reordering a field on one side but not the
	 * other shifts every later read onto the wrong value.
	 */
	public static final Parcelable.Creator<QuanInfo> CREATOR = new Parcelable.Creator<QuanInfo>() {
		@Override
		public QuanInfo createFromParcel(android.os.Parcel source) {
			QuanInfo ifo = new QuanInfo();

			ifo._id = source.readLong();
			ifo.id = source.readString();
			ifo.pid = source.readString();
			ifo.pids = source.readString();
			ifo.pname = source.readString();
			ifo.uid = source.readString();
			ifo.uname = source.readString();
			ifo.thetype = source.readInt();
			ifo.is_current = source.readInt();
			ifo.is_personal = source.readInt();
			ifo.name = source.readString();
			ifo.createtime = source.readString();
			ifo.author_code = source.readInt();
			ifo.huanxin_id = source.readString();
			ifo.member_count = source.readInt();
			ifo.member_max = source.readInt();
			ifo.extra_newkgtcontent = source.readInt();
			ifo.extra_newclasscontent = source.readInt();
			ifo.qrcode = source.readString();
			
			ifo.my_nickname = source.readString();
			ifo.my_nodisturb = source.readInt();
			ifo.home_page = source.readString();
			ifo.summary_page = source.readString();
			
			ifo.mailbox_page = source.readString();
			ifo.baoming_page = source.readString();
			ifo.manage_speak_status = source.readInt();

			return ifo;
		}

		@Override
		public QuanInfo[] newArray(int size) {
			return new QuanInfo[size];
		}
	};
	
	/**
	 * Local row id, separate from the server id in the field below; it travels through Parcel but
	 * through neither JSON method.
	 */
	private long _id = 0;
	/**
	 * String fields start as "" rather than null, because the id-like getters call equals on the
	 * field directly.
	 */
	private String id = "";
	private String pid = "";
	private String pids = "";
	private String pname = "";
	private String uid = "";
	private String uname = "";
	private int thetype = -1;//类型 * 1为年级组 * 2为普通班级 * 3为会议讨论(同时支持年级组和班级)
	private int is_current = 0;//是否为当前圈子 1为是 0为否
	private int is_personal = 0;//1为个人的圈子 0其他圈子
	private String name = "";
	private String createtime = "";
	private int author_code = 0;// 圈子权限代码 1为创建人 2为管理员 0为普通员工
	private String huanxin_id="";
	private int member_count=0;
	private int member_max=0;
	private int extra_newkgtcontent=0;//校园公告
	private int extra_newclasscontent=0;//班务信息
	
	private String qrcode = "";
	/** 用户 在 圈子中的呢称 */
	private String my_nickname = "";
	private int my_nodisturb=0;
	private String home_page="";
	private String summary_page="";
	private String mailbox_page="";
	
	private String baoming_page="";
	
	private int manage_speak_status = 0;
	
	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getMy_nickname() {
		return my_nickname;
	}

	public void setMy_nickname(String my_nickname) {
		this.my_nickname = my_nickname;
	}

	public int getMy_nodisturb() {
		return my_nodisturb;
	}

	public void setMy_nodisturb(int my_nodisturb) {
		this.my_nodisturb = my_nodisturb;
	}

	public String getHome_page() {
		return home_page;
	}

	public void setHome_page(String home_page) {
		this.home_page = home_page;
	}

	public String getSummary_page() {
		return summary_page;
	}

	public void setSummary_page(String summary_page) {
		this.summary_page = summary_page;
	}

	public String getMailbox_page() {
		return mailbox_page;
	}

	public void setMailbox_page(String mailbox_page) {
		this.mailbox_page = mailbox_page;
	}

	public String getBaoming_page() {
		return baoming_page;
	}
	
	public void setBaoming_page(String baoming_page) {
		this.baoming_page = baoming_page;
	}

	public int getManage_speak_status() {
		return manage_speak_status;
	}
	/**
	 * 0表示禁言，1表示允许发言
	 * */
	
	public void setManage_speak_status(int manage_speak_status) {
		this.manage_speak_status = manage_speak_status;
	}

	public long get_Id() {
		return _id;
	}

	public void set_Id(long _id) {
		this._id = _id;
	}

	/**
	 * Returns "" for both "0" and an empty value, and stores that normalized value back into the
	 * field. After the first call, a "0" id looks the same as no id to every other method.
	 */
	public String getId() {
		
		if( id.equals("0") )
			id = "";
		
		if(TextUtils.isEmpty(id))
			id = "";
		
		
		return id;
	}
	
	/**
	 * Maps "0" and empty to "" before storing. The argument must be non-null, because equals is
	 * called on it before the emptiness check.
	 */
	public void setId(String id) {
		
		if( id.equals("0") )
			id = "";		
	
		this.id = (TextUtils.isEmpty(id) ? "" : id);
	}

	public String getPid() {
		
		if( pid.equals("0") )
			pid = "";
		
		if(TextUtils.isEmpty(pid))
			pid = "";
		
		return pid;
	}
	
	public void setPid(String pid) {
		
		if( pid.equals("0") )
			pid = "";	
		
		this.pid = (TextUtils.isEmpty(pid) ? "" : pid);
	}
	
	public String getPids() {
		
		if( pids.equals("0") )
			pids = "";
		
		if(TextUtils.isEmpty(pids))
			pids = "";		
		
		return pids;
	}
	
	public void setPids(String pids) {
		
		if( pids.equals("0") )
			pids = "";		
		
		this.pids = (TextUtils.isEmpty(pids) ? "" : pids);
	}

	/**
	 * Only "0" is cleared here. Unlike setId, any other value, empty or not, is stored as given.
	 */
	public void setUid(String uid) {
		if( uid.equals("0") )
			this.uid = "";		
		else
		this.uid = uid;
	}
	
	/**
	 * Like getId, this writes the normalized "" back into the field when it holds "0".
	 */
	public String getUid() {
		
		if( uid.equals("0") )
			uid = "";
		
		return uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
	
	public String getUname() {
		return uname;
	}

	public void setTheType(int type) {
		this.thetype = type;
	}
	
	public int getTheType() {
		return thetype;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setCreateTime(String createtime) {
		this.createtime = createtime;
	}
	
	public String getCreateTime() {
		return createtime;
	}
	
	public void setIsCurrent(int isCurrent) {
		this.is_current = isCurrent;
	}
	
	public int getIsCurrent() {
		return is_current;
	}

	public void setAuthorCode(int authorCode) {
		this.author_code = authorCode;
	}
	
	public int getAuthorCode() {
		return author_code;
	}
		
	public void setIsPersonal(int isPersonal) {
		this.is_personal = isPersonal;
	}
	
	public int getIsPersonal() {
		return is_personal;
	}
	
	public void setMemberCount(int memberCount) {
		this.member_count = memberCount;
	}
	
	public int getMemberCount() {
		return member_count;
	}
	
	public void setMemberMax(int memberMax) {
		this.member_max = memberMax;
	}
	
	public int getMemberMax() {
		return member_max;
	}
	
	/**
	 * When pname is empty and pid is set, the parent circle is looked up by pid in LocalQuan. Its
	 * name is cached in pname, and this whole record is written back with lq.update, keyed by this
	 * circle's own id. For example, pid "5" with a stored parent named "A" yields "A" and saves
	 * it, so later calls skip the lookup. If no parent is found, pname stays "" and the next call
	 * queries again.
	 */
	public String getPname() {
		
		if( TextUtils.isEmpty(pname) )
		{
			if( !TextUtils.isEmpty(pid) ){
				
				LocalQuan lq = new LocalQuan(KwwApp.getContext());
				
				QuanInfo pfo = lq.getById(pid);
				
				if( pfo != null ){
					this.pname = pfo.getName();
					
					// This write runs on every path that reaches getPname, including toJSONObject,
					// so serializing a circle can update local storage.
					lq.update(id, this);
				}
				else
					this.pname = "";				
				
			}			
		}
		
		if( TextUtils.isEmpty(pname) )
			pname = "";
		
		return pname;
	}
	
	public void setPname(String pname) {
		this.pname = pname;
	}
	
	public void setExtraNewKgtContent(int b){
		this.extra_newkgtcontent = b;
	}	
	public int getExtraNewKgtContent(){
		return this.extra_newkgtcontent;
	}
	
	public void setExtraNewClassContent(int b){
		this.extra_newclasscontent = b;
	}	
	public int getExtraNewClassContent(){
		return this.extra_newclasscontent;
	}
	
	public void setHuanxinId(String id){
		this.huanxin_id = id;
	}
	
	public String getHuanxinId(){
		return huanxin_id;
	}
	
	
	/**
	 * Writes all 26 fields straight from the fields, not through the getters. The "0"
	 * normalization and the pname lookup therefore do not happen when parcelling.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(_id);
		parcel.writeString(id);
		parcel.writeString(pid);
		parcel.writeString(pids);
		parcel.writeString(pname);
		parcel.writeString(uid);
		parcel.writeString(uname);
		parcel.writeInt(thetype);
		parcel.writeInt(is_current);
		parcel.writeInt( is_personal );
		parcel.writeString(name);
		parcel.writeString(createtime);
		parcel.writeInt(author_code);
		parcel.writeString(huanxin_id);
		parcel.writeInt(member_count);
		parcel.writeInt(member_max);
		parcel.writeInt(extra_newkgtcontent);
		parcel.writeInt(extra_newclasscontent);
		
		parcel.writeString(qrcode);
		parcel.writeString(my_nickname);
		parcel.writeInt(my_nodisturb);
		parcel.writeString(home_page);
		parcel.writeString(summary_page);
		
		parcel.writeString(mailbox_page);
		parcel.writeString(baoming_page);
		
		parcel.writeInt(manage_speak_status);

	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values go through the getters, so id, pid, pids and uid come out with "0" replaced by "",
	 * and getPname may query and update LocalQuan. _id is left out. On a JSONException the result
	 * is null rather than a partial object, so callers must check for null.
	 */
	public JSONObject toJSONObject(){
		
		JSONObject svbody = new JSONObject();
		
		try {
	
			svbody.put("id", this.getId());
			svbody.put("pid", this.getPid());
			svbody.put("pids", this.getPids());
			svbody.put("pname", this.getPname());
			svbody.put("uid", this.getUid());
			svbody.put("uname", this.getUname());						
			
			svbody.put("thetype", this.getTheType());
			svbody.put("is_current", this.getIsCurrent());
			svbody.put("is_personal", this.getIsPersonal());
			svbody.put("name", this.getName());
			svbody.put("createtime",  this.getCreateTime());
			
			svbody.put("author_code",  this.getAuthorCode());
			svbody.put("huanxin_id",  this.getHuanxinId());
			// These keys differ from the ones setDataByJSONObect reads: qr_code here versus
			// quan_qrcode there, and reginfo_page holds the baoming_page field.
			svbody.put("qr_code", this.getQrcode());
			svbody.put("my_nickname", this.getMy_nickname());
			svbody.put("my_nodisturb", this.getMy_nodisturb());
			svbody.put("home_page", this.getHome_page());
			svbody.put("summary_page", this.getSummary_page());
			
			svbody.put("mailbox_page", this.getMailbox_page());
			svbody.put("reginfo_page", this.getBaoming_page());
			
			svbody.put("manage_speak_status",this.getManage_speak_status());
			
			svbody.put("member_count", this.getMemberCount() );
			svbody.put("member_max", this.getMemberMax() );
			svbody.put("extra_newkgtcontent", this.getExtraNewKgtContent() );
			svbody.put("extra_newclasscontent", this.getExtraNewClassContent() );
			

		} catch (JSONException e) {
			e.printStackTrace();
			svbody = null;
		}
		
		return svbody;
	}
	
	/**
	 * Identity fields (id, pid, pids, pname, uid, uname, name) are filled only while still empty,
	 * so values already on the object win over the JSON. Each tries the current key first, then a
	 * legacy one. Every other field is overwritten whenever its key is present and kept otherwise,
	 * since each optX call falls back to the current value.
	 */
	public void setDataByJSONObect(JSONObject jo){
		
		if( TextUtils.isEmpty(id) )
			setId(jo.optString("id", id) );
					
		// Example: with id empty and JSON {"quan_id":"12"}, the first call gets "" for the missing
		// "id" key, so id stays empty and this call takes "12". A JSON id of "0" also leaves id
		// empty through setId, which lets the legacy key be tried.
		if( TextUtils.isEmpty(id) )
			setId(jo.optString("quan_id", id) ); //兼容老接口字段
					
		if( TextUtils.isEmpty(pid) )
			setPid(jo.optString("pid", pid) );
					
		// quan_parent is the legacy key for both pid and pname, so the same value can land in both
		// fields when the newer keys are missing.
		if( TextUtils.isEmpty(pid) )
			setPid(jo.optString("quan_parent", pid) ); //兼容老接口字段
		
		if( TextUtils.isEmpty(pids) )
			setPids(jo.optString("quan_pids", pids) ); //兼容老接口字段
		
		if( TextUtils.isEmpty(pname) )
			setPname(jo.optString("pname", pname) );
		
		if( TextUtils.isEmpty(pname) )
			setPname(jo.optString("quan_parent", pname) ); //兼容老接口字段
		
		if( TextUtils.isEmpty(uid) )
			setUid(jo.optString("uid", uid) );
					
		if( TextUtils.isEmpty(uid) )
			setUid(jo.optString("quan_uid", uid) ); //兼容老接口字段
		
		if( TextUtils.isEmpty(uname) )
			setUname(jo.optString("uname", uname) );
		
		if( TextUtils.isEmpty(uname) )
			setUname(jo.optString("quan_uname", uname) ); //兼容老接口字段
	
			// The type, current and personal flags are refreshed on every call and are not guarded
			// by emptiness like the identity fields above.
			setTheType(jo.optInt("thetype", thetype) );
	
			setIsCurrent(jo.optInt("is_current", is_current) );
			
			setIsPersonal( jo.optInt("is_personal", is_personal) );		
		

		if( TextUtils.isEmpty(name) )
			setName(jo.optString("name", name) );
					
		if( TextUtils.isEmpty(name) )
			setName(jo.optString("quan_name", name) ); //兼容老接口字段
						
		setCreateTime(jo.optString("createtime", createtime));
			
		setAuthorCode(jo.optInt("author_code",author_code));
			
		// The JSON keys read here differ from those toJSONObject writes. groupid is written back
		// as huanxin_id, nickname as my_nickname and no_disturb as my_nodisturb.
		setHuanxinId(jo.optString("groupid", huanxin_id));
			
		setQrcode(jo.optString("quan_qrcode", qrcode) );
		setMy_nickname(jo.optString("nickname", my_nickname) );
		setMy_nodisturb( jo.optInt("no_disturb", my_nodisturb) );
		setHome_page( jo.optString("home_page", home_page) );
		setSummary_page( jo.optString("summary_page", summary_page) );
		setMailbox_page( jo.optString("mailbox_page", mailbox_page) );
		setBaoming_page( jo.optString("reginfo_page", baoming_page) );
		
		setManage_speak_status(jo.optInt("manage_speak_status",manage_speak_status));	
		
		setMemberCount( jo.optInt("member_count", member_count) );	
		setMemberMax( jo.optInt("member_max", member_max ) );
		setExtraNewKgtContent( jo.optInt("extra_newkgtcontent", extra_newkgtcontent ) );
		setExtraNewClassContent( jo.optInt("extra_newclasscontent", extra_newclasscontent ) );	
	}
}
