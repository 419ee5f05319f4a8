/*
 * Holds an int status given at construction and changeable afterwards through setQuanStatus.
 */
package com.renvefen.renvefen.event;

public class OnQuanSwitch {
	
	private int quanStatus = -1;
	
	public OnQuanSwitch(int quanStatus) {
		this.quanStatus=quanStatus;
	}
	
	public int getQuanStatus() {
		return quanStatus;
	}
	
	public void setQuanStatus(int quanStatus) {
		this.quanStatus = quanStatus;
	}
	
}
