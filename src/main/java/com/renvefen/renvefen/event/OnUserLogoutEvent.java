/*
 * Carries nothing; the empty constructor leaves no state.
 */
package com.renvefen.renvefen.event;

//当前用户退出事件通知
public class OnUserLogoutEvent {
	
	public OnUserLogoutEvent() {
		
	}
}
