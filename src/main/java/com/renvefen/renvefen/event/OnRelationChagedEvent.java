/*
 * Field-less marker; receivers react to its type only.
 */
package com.renvefen.renvefen.event;

//本地关系信息发生变化时发送
public class OnRelationChagedEvent {
	
	
	
	public OnRelationChagedEvent() {
		
	}
}
