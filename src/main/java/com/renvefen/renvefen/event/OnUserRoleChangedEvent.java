/*
 * Empty marker class identified by type alone.
 */
package com.renvefen.renvefen.event;

public class OnUserRoleChangedEvent {
	
	public OnUserRoleChangedEvent() {
		
	}
}
