/*
 * Carries a message count fixed at construction, returned by getNewMsgCount.
 */
package com.renvefen.renvefen.event;

public class OnMsgCountChanged {
	
	private int newMsgCount = 0;
	
	public OnMsgCountChanged(int newMsgCount){
		this.newMsgCount=newMsgCount;
	}
	
	public int getNewMsgCount(){
		return newMsgCount;
	}
}
