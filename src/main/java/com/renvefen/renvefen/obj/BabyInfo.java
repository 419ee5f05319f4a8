/*
 * Holds one baby's profile and class data in plain fields that fastjson fills through the setters,
 * and moves them between screens as a Parcel. The private Parcel constructor and writeToParcel
 * must handle the same fields in the same order with the same types, because a Parcel holds only
 * the values in sequence. Android reaches that constructor through CREATOR when an Intent extra is
 * read back.
 */
package com.renvefen.renvefen.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A baby: the profile babyparent/get_list_by_parent sends (parsed by fastjson; gender 0 girl,
 * 1 boy; birthday in unix seconds; relation is the user's relation to the baby) and the class
 * record columns of the local baby table (LocalBaby). Parcelable so BabyInfoActivity can receive
 * it in an Intent.
 */
public class BabyInfo implements Parcelable {
	/**
	 * A long, unlike the string server id below; it has a setter but no getter, so it leaves this
	 * object only through writeToParcel.
	 */
	private long _id;
	private String id;
	private String name;
	private int gender;
	/**
	 * Kept as a string; nothing here turns it into a number or a date.
	 */
	private String birthday;
	private String zodiac;
	private String constellation;
	private String province;
	private String city;
	private String district;
	private String hobbies;
	private String allergic;
	private String relation;
	private String address;
	private String classId;
	private String studentId;
	private String icon;
	private String iconBig;
	private String father;
	private String mobileF;
	private String remarkF;
	private String mother;
	private String mobileM;
	private String remarkM;
	private String emergencyCall;
	private String forte;
	private String remark;

	/**
	 * The public no-argument constructor lets fastjson create an empty instance before it calls
	 * the setters.
	 */
	public BabyInfo() {
	}

	/**
	 * Each read must match the write at the same place in writeToParcel. For example, a field
	 * written between name and gender but not read here would be read as the gender int, and every
	 * later value would land one field off.
	 */
	private BabyInfo(Parcel in) {
		_id = in.readLong();
		id = in.readString();
		name = in.readString();
		// Read as an int because it was written with writeInt; reading it as a string would put
		// every later field out of step.
		gender = in.readInt();
		birthday = in.readString();
		zodiac = in.readString();
		constellation = in.readString();
		province = in.readString();
		city = in.readString();
		district = in.readString();
		hobbies = in.readString();
		allergic = in.readString();
		relation = in.readString();
		address = in.readString();
		classId = in.readString();
		studentId = in.readString();
		icon = in.readString();
		iconBig = in.readString();
		father = in.readString();
		mobileF = in.readString();
		remarkF = in.readString();
		mother = in.readString();
		mobileM = in.readString();
		remarkM = in.readString();
		emergencyCall = in.readString();
		forte = in.readString();
		remark = in.readString();
	}

	/**
	 * Android finds this field by reflection, so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<BabyInfo> CREATOR = new Parcelable.Creator<BabyInfo>() {
		@Override
		public BabyInfo createFromParcel(Parcel in) {
			return new BabyInfo(in);
		}

		@Override
		public BabyInfo[] newArray(int size) {
			// The array comes back full of nulls; the system fills it when it rebuilds an array of
			// these objects.
			return new BabyInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero, because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the parcel format: one long, then strings with one int,
		// gender, fourth.
		dest.writeLong(_id);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(gender);
		dest.writeString(birthday);
		dest.writeString(zodiac);
		dest.writeString(constellation);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(hobbies);
		dest.writeString(allergic);
		dest.writeString(relation);
		dest.writeString(address);
		dest.writeString(classId);
		dest.writeString(studentId);
		dest.writeString(icon);
		dest.writeString(iconBig);
		dest.writeString(father);
		dest.writeString(mobileF);
		dest.writeString(remarkF);
		dest.writeString(mother);
		dest.writeString(mobileM);
		dest.writeString(remarkM);
		dest.writeString(emergencyCall);
		dest.writeString(forte);
		// A new field has to be added both here and in the Parcel constructor, at the same
		// position.
		dest.writeString(remark);
	}

	/**
	 * The only way to set _id outside the parcel; no getter is shown.
	 */
	public void set_Id(long _id) {
		this._id = _id;
	}
	public String getId() {
		return id;
	}
	/**
	 * The string id from the server, kept apart from the long _id.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getGender() {
		return gender;
	}
	/**
	 * Stores whatever number it is given; nothing here checks it against 0 and 1.
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getZodiac() {
		return zodiac;
	}
	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}
	public String getConstellation() {
		return constellation;
	}
	public void setConstellation(String constellation) {
		this.constellation = constellation;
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
	public String getHobbies() {
		return hobbies;
	}
	public void setHobbies(String hobbies) {
		this.hobbies = hobbies;
	}
	public String getAllergic() {
		return allergic;
	}
	public void setAllergic(String allergic) {
		this.allergic = allergic;
	}
	public String getRelation() {
		return relation;
	}
	/**
	 * A plain string from the server; nothing in this class checks it.
	 */
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getClassId() {
		return classId;
	}
	/**
	 * Kept with studentId as one of the class record fields of the local baby table.
	 */
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIconBig() {
		return iconBig;
	}
	public void setIconBig(String iconBig) {
		this.iconBig = iconBig;
	}
	public String getFather() {
		return father;
	}
	public void setFather(String father) {
		this.father = father;
	}
	public String getMobileF() {
		return mobileF;
	}
	public void setMobileF(String mobileF) {
		this.mobileF = mobileF;
	}
	public String getRemarkF() {
		return remarkF;
	}
	public void setRemarkF(String remarkF) {
		this.remarkF = remarkF;
	}
	public String getMother() {
		return mother;
	}
	public void setMother(String mother) {
		this.mother = mother;
	}
	public String getMobileM() {
		return mobileM;
	}
	public void setMobileM(String mobileM) {
		this.mobileM = mobileM;
	}
	public String getRemarkM() {
		return remarkM;
	}
	public void setRemarkM(String remarkM) {
		this.remarkM = remarkM;
	}
	public String getEmergencyCall() {
		return emergencyCall;
	}
	public void setEmergencyCall(String emergencyCall) {
		this.emergencyCall = emergencyCall;
	}
	public String getForte() {
		return forte;
	}
	public void setForte(String forte) {
		this.forte = forte;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
