/*
 * Marker class with no fields; receivers act on the type alone.
 */
package com.renvefen.renvefen.event;

//该事件比用户信息更新事件更加轻量级，不传递任何数据参数，而是仅仅告诉关注当前用户的对象去获取用户的数据
public class CurrentUserInfoUpdateEvent {
	
	public CurrentUserInfoUpdateEvent() {}
}
