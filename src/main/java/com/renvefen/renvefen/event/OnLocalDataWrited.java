/*
 * No data travels with it; the type itself is the signal.
 */
package com.renvefen.renvefen.event;

//该事件用来通知更新本地数据后，相关对象需要重新获取本地数据并刷新UI的动作
public class OnLocalDataWrited {
	
	public OnLocalDataWrited() {
		
	}
}
