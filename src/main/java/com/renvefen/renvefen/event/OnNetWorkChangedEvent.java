/*
 * Carries an int network type code set at construction, with no setter.
 */
package com.renvefen.renvefen.event;

public class OnNetWorkChangedEvent {
	
	private int netType = -1;
	
	public OnNetWorkChangedEvent(int type) {
		netType = type;
	}
	
	public int getNetType() {
		return netType;
	}
}
