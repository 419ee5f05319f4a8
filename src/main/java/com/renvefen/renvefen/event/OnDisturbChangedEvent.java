/*
 * Carries one boolean flag set at construction and read through isOn.
 */
package com.renvefen.renvefen.event;

public class OnDisturbChangedEvent {
	
	private boolean isOn;
	
	public OnDisturbChangedEvent(boolean isOn) {
		this.isOn=isOn;
	}

	public boolean isOn() {
		return isOn;
	}
		
}
