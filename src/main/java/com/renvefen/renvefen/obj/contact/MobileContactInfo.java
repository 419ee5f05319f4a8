package com.renvefen.renvefen.obj.contact;

/**
 * One phone number of a phone-book contact. id is the number itself, so it identifies the row
 * when several numbers of one contact are listed.
 */
public class MobileContactInfo {

	private String id;
	private String name;
	private String mobiles;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobiles() {
		return mobiles;
	}
	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}
}
