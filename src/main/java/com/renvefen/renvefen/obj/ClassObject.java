/*
 * Holds a name and a kindergarten string, both null until set, through plain getters and setters
 * that store values unchanged.
 */
package com.renvefen.renvefen.obj;

public class ClassObject {

	private String nameString = null;
	
	private String kindergarten = null;
	
	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}
	
	public String getKindergarten() {
		return kindergarten;
	}

	public void setKindergarten(String kindergarten) {
		this.kindergarten = kindergarten;
	}	

}
