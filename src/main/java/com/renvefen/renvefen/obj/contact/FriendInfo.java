package com.renvefen.renvefen.obj.contact;

/**
 * 
 * 奶爸、奶妈 实体
 *
 */
public class FriendInfo extends UserInfo{


}
