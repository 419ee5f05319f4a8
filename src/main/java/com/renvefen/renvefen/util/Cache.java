/*
 * Holds process-wide login and profile state in static fields. Some of these fields live only in
 * memory, and others are mirrored to Android SharedPreferences or to the ACache store so they
 * survive a restart. USERINFO is the main part. Its getters first call readFromLocalData, which
 * copies every non-empty stored value from the "userinfo" preferences back over the fields. Its
 * setters commit a single key, and most of them also update the field. setData fills many fields
 * at once from a JSON object and persists the keys it found, while clear resets the fields and
 * wipes the "userinfo" and "data" preference files. TypeByUser lazily loads one cached JSON
 * object, and QuanPrivileges is a memory-only map from circle id to privilege ids.
 */
package com.renvefen.renvefen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.engine.ACache;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Cache {
	/**
	 * Reached only through setMd5Pwd and getMd5Pwd; like the public fields below, it is held in
	 * memory only and is gone when the process ends.
	 */
	private static String MD5_PWD = "";

	/**
	 * These public fields are plain memory holders with no persistence, and any class may read or
	 * overwrite them directly.
	 */
	public static String PWD = "";

	public static JSONObject CHALLENGE = null;

	public static String CLIENT_ID = "";

	public static String INVITE_TPL_SMS = null;
	
	public static String FORUPDATE_CURRENT_QUANID="";
	
	public static void setMd5Pwd(String value) {
		MD5_PWD = value;
	}

	public static String getMd5Pwd() {
		return MD5_PWD;
	}
	
	/**
	 * 设置注册时的角色信息
	 */
	public static void setRegRole(int regrole){
		// Saves the role as its decimal string under "reg_role" in the "data" store so that
		// getRegRole can parse it back; for example, 2 is saved as "2".
		AppFunc.setSpKV("reg_role", String.valueOf(regrole),"data");
	}
	
	/**
	 * 获取注册用户的角色信息
	 */
	public static int getRegRole(){
		// Falls back to "-1" when nothing was saved, so an unset role reads as -1; a stored value
		// that is not a decimal integer makes Integer.valueOf throw NumberFormatException.
		String regRoleStr= AppFunc.getSpKV("reg_role","-1","data");
		int regRole= Integer.valueOf(regRoleStr);
		return regRole;
	}

	
	/**
	 * 缓存的 typebyuser 数据
	 */
	public static final class TypeByUser {
		/**
		 * Memoized copy of the "typebyuser" ACache entry, where null means it has not been loaded.
		 */
		private  static JSONObject m_typebyuser = null;
		
		public static JSONObject get() {
			// Goes to ACache only while the field is null, so after one successful load every
			// later call returns the same object without disk access.
			if (m_typebyuser == null) {
				m_typebyuser = ACache.get(KwwApp.getContext()).getAsJSONObject("typebyuser");
			}
			return m_typebyuser;
		}
		
		@SuppressLint("CommitPrefEdits")
		public static void set(JSONObject jsondat) {
			// Updates memory and ACache together, so a later get sees the same object in this
			// process and, through ACache, in a new one.
			m_typebyuser = jsondat;
			ACache cache=ACache.get(KwwApp.getContext());
			cache.put("typebyuser", jsondat);
		}
	}
	
	/**
	 * 按圈子id缓存权限id
	 */
	public static class QuanPrivileges{
		/**
		 * Keyed by circle id and kept only in memory; nothing here persists it, so it starts empty
		 * in each new process.
		 */
		public static HashMap<String, String> data = new HashMap<String, String>();
		
		public static void set(String quan_id,String privilege_ids){
			// A null or empty privilege string is stored as "", which lets get tell a known circle
			// with no privileges ("") from an unknown circle (null); a repeated quan_id replaces
			// the earlier value.
			if(TextUtils.isEmpty(privilege_ids)){
				privilege_ids = "";
			}
			data.put(quan_id, privilege_ids);
		}
		
		public static String get(String quan_id){
			return data.containsKey(quan_id)? data.get(quan_id):null;
		}
	}
	
	
	/**
	 * 用户个人信息静态类
	 * 
	 */
	@SuppressLint("CommitPrefEdits")
	public static final class USERINFO {
		/**
		 * Becomes true once setData parses successfully or readFromLocalData finds a non-empty
		 * mobile; clear() leaves this flag unchanged.
		 */
		public static Boolean initialized = false;
		
		// 用户ID
		private static String id = "";
		
		// 手机号
		private static String mobile = "";

		// 用户角色
		private static int role = -1;

		// 姓名
		private static String name = "";

		// 性别
		private static int gender = -1;

		// 生日
		private static String birthday = "";

		// 省份
		private static String province = "";

		// 城市
		private static String city = "";

		// 区县
		private static String district = "";

		// 头像(缩略)
		private static String icon = "";

		// 头像(大)
		private static String icon_big = "";

		// 注册时间
		private static int reg_time = 0;

		// 宝宝名
		private static String baby_name = "";

		// 你和宝宝的关系
		private static String baby_relation = "";

		// 所在幼儿园
		private static String kindergarten = "";

		// 所在班级
		private static String _class = "";

		// 圈子id
		private static String quan_id = "";

		// 圈子名称
		private static String quan_name = "";

		// 圈子职称
		private static String job_title = "";

		// 用户二维码
		private static String user_qrcode = "";

		// 是否屏蔽全部消息提示声音
		private static String whole_disturb = "";

		// 是否屏蔽环信消息
		private static String huanxin_disturb = "";

		// 说明书URL
		private static String manuals_url = "";

		// 是否有宝宝
		private static int hasBaby = -1;

		/**
		 * All state is static, so constructing an instance only reloads the fields from
		 * preferences.
		 */
		public USERINFO() {
			readFromLocalData();
		}

		/**
		 * Resets every field to its default and then commits synchronously. The whole "userinfo"
		 * and "data" preference files are emptied, but only the two friend-visibility keys are
		 * removed from the default preferences, so other keys there remain.
		 */
		public static void clear() {
			id = "";
			mobile = "";
			role = -1;
			name = "";
			gender = -1;
			birthday = "";
			province = "";
			city = "";
			district = "";
			icon = "";
			icon_big = "";
			reg_time = 0;
			baby_name = "";
			baby_relation = "";
			kindergarten = "";
			_class = "";
			quan_id = "";
			quan_name = "";
			job_title = "";
			user_qrcode = "";
			huanxin_disturb = "";
			whole_disturb = "";
			manuals_url = "";
			hasBaby = -1;

			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor sped = sp.edit();
				sped.clear();
				sped.commit();
			}

			SharedPreferences sp1 = KwwApp.getContext().getSharedPreferences("data",
					Activity.MODE_PRIVATE);
			if (sp1 != null) {
				SharedPreferences.Editor sped = sp1.edit();
				sped.clear();
				sped.commit();
			}

			SharedPreferences sp2 = PreferenceManager
					.getDefaultSharedPreferences(KwwApp.getContext());
			if (sp2 != null) {
				SharedPreferences.Editor sped = sp2.edit();
				sped.remove("kww_friend_visible_def_id_key");
				sped.remove("kww_friend_visible_def_name_key");
				sped.commit();
			}
		}
		
		//获取用户ID
		public static String getId() {
			// Each getter follows this pattern: reload all keys from preferences, then return the
			// field.
			readFromLocalData();
			return id;
		}
		
		//设置用户ID
		public static void setId(String value) {
			// commit() writes to disk before returning, so a getter called right after reads the
			// new value back through readFromLocalData.
			id = value;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("id",id);
			sped.commit();
		}
		
		//获取用户二维码值
		public static String getUser_qrcode() {
			readFromLocalData();
			return user_qrcode;
		}
		
		//设置用户二维码值
		public static void setUser_qrcode(String user_qrcode) {
			// Writes only the preference, not the field; the field picks up the value on the next
			// getter call through readFromLocalData, provided the value is not empty.
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("user_qrcode",user_qrcode);
			sped.commit();
		}
		
		//获取用户绑定的手机号
		public static String getMobile() {
			// Once the field is non-empty it is returned without touching preferences; only an
			// empty field triggers a reload.
			if(!TextUtils.isEmpty(mobile))
				return mobile;
			readFromLocalData();
			if (TextUtils.isEmpty(mobile)) {
				SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
						Activity.MODE_PRIVATE);
				mobile = sp.getString("mobile", "");
			}
			return mobile;
		}
		
		//设置用户绑定的手机号
		public static void setMobile(String vmobile) {
			mobile = vmobile;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("mobile", mobile);
			sped.commit();
		}
		
		//设置班级值
		public static void setClass(String value) {
			_class = value;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("class", _class);
			sped.commit();
		}
		
		public static void setQuanId(String value) {
			// A circle id of "0" is kept as "" both in memory and in preferences; a null value
			// throws NullPointerException at equals.
			quan_id = value.equals("0") ? "" : value;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("quan_id", quan_id);
			sped.commit();
		}
		
		//用户角色
		public static int getRole() {
			readFromLocalData();
			return role;
		}
		//设置用户角色
		public static void setRole(int role) {
			// Like setName, setProvince, setCity and setDistrict, this leaves the field alone, and
			// the new role reaches it on the next readFromLocalData; a role of -1 is stored, but
			// readFromLocalData treats it as absent.
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putInt("role",role);
			sped.commit();
		}
		
		//获取用户名
		public static String getName() {
			readFromLocalData();
			return name;
		}

		//设置用户名
		public static void setName(String name) {
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("name",name);
			sped.commit();
		}
		
		//用户性别
		public static int getGender() {
			readFromLocalData();
			return gender;
		}
		//获取用户生日
		public static String getBirthday() {
			readFromLocalData();
			return birthday;
		}
		
		//获取用户所在省份
		public static String getProvince() {
			readFromLocalData();
			return province;
		}
		//设置用户所在省份
		public static void setProvince(String province) {
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("province",province);
			sped.commit();
		}
		
		//获取用户城市
		public static String getCity() {
			readFromLocalData();
			return city;
		}
		//设置用户城市
		public static void setCity(String city) {
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("city",city);
			sped.commit();
		}
		
		//获取用户所在地区
		public static String getDistrict() {
			readFromLocalData();
			return district;
		}
		
		//设置用户所在地区
		public static void setDistrict(String district) {
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("district",district);
			sped.commit();
		}
		
		//获取头像
		public static String getIcon() {
			readFromLocalData();
			return icon;
		}
		
		/**
		 * Returns the same value as getIcon, because no separate value is kept for this.
		 */
		public static String getCircleIcon() {
			return getIcon();
		}
		
		//设置头像
		public static void setIcon(String vicon) {
			icon = vicon;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("icon",icon);
			sped.commit();
		}
		
		//用户大头像
		public static String getIconBig() {
			readFromLocalData();
			return icon_big;
		}
		
		//设置用户大头像
		public static void setIconBig(String vicon_big) {
			icon_big = vicon_big;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("icon_big",icon_big);
			sped.commit();
		}
		
		public static int getRegTime() {
			readFromLocalData();
			return reg_time;
		}
		
		public static String getBabyName() {
			readFromLocalData();
			return baby_name;
		}
		
		public static String getBabyRelation() {
			readFromLocalData();
			return baby_relation;
		}
		
		public static String getKindergarten() {
			readFromLocalData();
			return kindergarten;
		}
		
		public static void setKindergarten(String value) {
			kindergarten = value;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("kindergarten",kindergarten);
			sped.commit();
		}
		
		public static String getclass() {
			readFromLocalData();
			return _class;
		}
		
		public static String getQuanId() {
			readFromLocalData();
			// Also turns a stored "0", such as one written by setData, into "". The preference
			// still holds "0", so each call reloads it and normalizes it again.
			if (quan_id.equals("0"))
				quan_id = "";
			return quan_id;
		}
		
		public static String getQuanName() {
			readFromLocalData();
			return quan_name;
		}
		
		public static String getJobTitle() {
			readFromLocalData();
			return job_title;
		}
		
		public static String getHuanxin_disturb() {
			readFromLocalData();
			return huanxin_disturb;
		}
		
		public static void setHuanxin_disturb(String value) {
			huanxin_disturb = value;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("huanxin_disturb",huanxin_disturb);
			sped.commit();
		}
		
		public static String getWhole_disturb() {
			readFromLocalData();
			return whole_disturb;
		}
		
		public static void setWhole_disturb(String value) {
			whole_disturb = value;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("whole_disturb",whole_disturb);
			sped.commit();
		}
		
		public static String getManuals_url() {
			readFromLocalData();
			return manuals_url;
		}
		
		public static void setManuals_url(String value) {
			manuals_url = value;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putString("manuals_url",manuals_url);
			sped.commit();
		}
		
		public static int getHasBaby() {
			readFromLocalData();
			return hasBaby;
		}
		
		public static void setHasBaby(int value) {
			hasBaby = value;
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();
			sped.putInt("hasBaby",hasBaby);
			sped.commit();
		}
		
		//解析本地已保存的用户信息,并赋值到各个变量
		public static void readFromLocalData() {
			
			// Every getter calls this, so each read fetches all keys from the "userinfo"
			// preferences again.
			SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);

			// Stored ints of -1 and stored strings of "" count as absent and never overwrite a
			// field, so a value already in memory survives. For example, after setName("") the
			// preference holds "", but name keeps its earlier value until clear().
			int i = sp.getInt("role", -1);
			if (i != -1)
				role = i;
			String s = sp.getString("mobile", "");
			if (!s.equals(""))
				mobile = s;
			s = sp.getString("name", "");
			if (!s.equals(""))
				name = s;
			i = sp.getInt("gender", -1);
			if (i != -1)
				gender = i;
			s = sp.getString("birthday", "");
			if (!s.equals(""))
				birthday = s;
			s = sp.getString("province", "");
			if (!s.equals(""))
				province = s;
			s = sp.getString("city", "");
			if (!s.equals(""))
				city = s;
			s = sp.getString("district", "");
			if (!s.equals(""))
				district = s;
			s = sp.getString("icon", "");
			if (!s.equals(""))
				icon = s;
			s = sp.getString("icon_big", "");
			if (!s.equals(""))
				icon_big = s;
			i = sp.getInt("reg_time", -1);
			if (i != -1)
				reg_time = i;
			s = sp.getString("baby_name", "");
			if (!s.equals(""))
				baby_name = s;
			s = sp.getString("baby_relation", "");
			if (!s.equals(""))
				baby_relation = s;
			s = sp.getString("kindergarten", "");
			if (!s.equals(""))
				kindergarten = s;
			s = sp.getString("class", "");
			if (!s.equals(""))
				_class = s;
			s = sp.getString("quan_id", "");
			if (!s.equals(""))
				quan_id = s;
			s = sp.getString("quan_name", "");
			if (!s.equals(""))
				quan_name = s;
			s = sp.getString("job_title", "");
			if (!s.equals(""))
				job_title = s;
			s = sp.getString("id", "");
			if (!s.equals(""))
				id = s;
			s = sp.getString("user_qrcode", "");
			if (!s.equals(""))
				user_qrcode = s;
			s = sp.getString("huanxin_disturb", "");
			if (!s.equals(""))
				huanxin_disturb = s;
			s = sp.getString("whole_disturb", "");
			if (!s.equals(""))
				whole_disturb = s;
			s = sp.getString("manuals_url", "");
			if (!s.equals(""))
				manuals_url = s;
			i = sp.getInt("hasBaby", -1);
			if (i != -1)
				hasBaby = i;
			
			// Only a non-empty mobile marks the profile as loaded; the other keys do not affect
			// initialized.
			if(mobile!=null && !mobile.equals("")){
				initialized = true;
			}
		}
		
		//将用户信息数据保存至应用本地
		public static void setData(JSONObject ufo) {
			// The first phase copies each key present in ufo into its field. A value that getInt
			// or getString cannot read throws JSONException; for example, with
			// {"name":"A","gender":"x"}, name is updated, gender throws, nothing is written to
			// preferences and initialized is not set.
			try {
				if (ufo.has("id"))
					id = ufo.getString("id");
				
				if (ufo.has("mobile"))
					mobile = ufo.getString("mobile");
				
				if (ufo.has("role"))
					role = ufo.getInt("role");
				
				if (ufo.has("name"))
					name = ufo.getString("name");
				
				if (ufo.has("gender"))
					gender = ufo.getInt("gender");
				
				if (ufo.has("birthday"))
					birthday = ufo.getString("birthday");

				if (ufo.has("province"))
					province = ufo.getString("province");
				
				if (ufo.has("city"))
					city = ufo.getString("city");
				
				if (ufo.has("district"))
					district = ufo.getString("district");
				
				if (ufo.has("icon"))
					icon = ufo.getString("icon");
				
				if (ufo.has("icon_big"))
					icon_big = ufo.getString("icon_big");
				
				if (ufo.has("reg_time"))
					reg_time = ufo.getInt("reg_time");
				
				if (ufo.has("baby_name"))
					baby_name = ufo.getString("baby_name");
				
				if (ufo.has("baby_relation"))
					baby_relation = ufo.getString("baby_relation");
				
				if (ufo.has("kindergarten"))
					kindergarten = ufo.getString("kindergarten");
				
				if (ufo.has("class"))
					_class = ufo.getString("class");
				
				if (ufo.has("quan_id"))
					quan_id = ufo.getString("quan_id");
				
				if (ufo.has("quan_name"))
					quan_name = ufo.getString("quan_name");
				
				if (ufo.has("job_title"))
					job_title = ufo.getString("job_title");
				
				if (ufo.has("user_qrcode"))
					user_qrcode = ufo.getString("user_qrcode");
				
				if (ufo.has("huanxin_disturb"))
					huanxin_disturb = ufo.getString("huanxin_disturb");
				
				if (ufo.has("manuals_url"))
					manuals_url = ufo.getString("manuals_url");
				
				// The JSON key is "has_baby", but it is persisted under "hasBaby", the key that
				// readFromLocalData and setHasBaby use.
				if (ufo.has("has_baby"))
					hasBaby = ufo.getInt("has_baby");

				// The second phase persists only the keys that ufo contained, so stored values for
				// other keys stay as they were; whole_disturb is not taken from the JSON at all,
				// and every put goes out in one synchronous commit.
				SharedPreferences sp = KwwApp.getContext().getSharedPreferences("userinfo",
						Activity.MODE_PRIVATE);
				if (sp != null) {
					SharedPreferences.Editor sped = sp.edit();

					if (ufo.has("id"))
						sped.putString("id", id);

					if (ufo.has("mobile"))
						sped.putString("mobile", mobile);
					
					if (ufo.has("role"))
						sped.putInt("role", role);
					
					if (ufo.has("name"))
						sped.putString("name", name);
					
					if (ufo.has("gender"))
						sped.putInt("gender", gender);
					
					if (ufo.has("birthday"))
						sped.putString("birthday", birthday);
					
					if (ufo.has("province"))
						sped.putString("province", province);
					
					if (ufo.has("city"))
						sped.putString("city", city);
					
					if (ufo.has("district"))
						sped.putString("district", district);
					
					if (ufo.has("icon"))
						sped.putString("icon", icon);
					
					if (ufo.has("icon_big"))
						sped.putString("icon_big", icon_big);
					
					if (ufo.has("reg_time"))
						sped.putInt("reg_time", reg_time);
					
					if (ufo.has("baby_name"))
						sped.putString("baby_name", baby_name);
					
					if (ufo.has("baby_relation"))
						sped.putString("baby_relation", baby_relation);
					
					if (ufo.has("kindergarten"))
						sped.putString("kindergarten", kindergarten);
					
					if (ufo.has("class"))
						sped.putString("class", _class);
					
					if (ufo.has("quan_id"))
						sped.putString("quan_id", quan_id);
					
					if (ufo.has("quan_name"))
						sped.putString("quan_name", quan_name);
					
					if (ufo.has("job_title"))
						sped.putString("job_title", job_title);
					
					if (ufo.has("user_qrcode"))
						sped.putString("user_qrcode", user_qrcode);
					
					if (ufo.has("huanxin_disturb"))
						sped.putString("huanxin_disturb", huanxin_disturb);
					
					if (ufo.has("manuals_url"))
						sped.putString("manuals_url", manuals_url);
					
					if (ufo.has("has_baby"))
						sped.putInt("hasBaby", hasBaby);

					sped.commit();
				}

				// Set after any complete parse, even when ufo holds no mobile.
				initialized = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
