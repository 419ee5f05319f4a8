/*
 * Holds the replier's id, role, mobile number, small and large avatar, and display name. All are
 * strings that start as null and are stored and returned unchanged.
 */
package com.renvefen.renvefen.obj;

/**
 * 回复人的信息
 */
public class ReplyUserInfo {

	private String replyUserId = null;//用户ID
	/**
	 * Role is kept as a string here, unlike the int role in QuanMemberInfo.
	 */
	private String replyUserRole = null;//角色
	private String replyUserMobile = null;//用户电话
	private String replyUserIcon = null;//用户头像
	private String replyUserIconBig = null;//用户大头像
	
	/**
	 * Like the other fields, this has no default text, so getReplyUserDisplayName returns null
	 * until the name is set.
	 */
	private String replyUserDisplayName = null;

	public String getReplyUserRole() {
		return replyUserRole;
	}
	public void setReplyUserRole(String replyUserRole) {
		this.replyUserRole = replyUserRole;
	}
	public String getReplyUserId() {
		return replyUserId;
	}
	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}
	public String getReplyUserMobile() {
		return replyUserMobile;
	}
	public void setReplyUserMobile(String replyUserMobile) {
		this.replyUserMobile = replyUserMobile;
	}
	public String getReplyUserIcon() {
		return replyUserIcon;
	}
	public void setReplyUserIcon(String replyUserIcon) {
		this.replyUserIcon = replyUserIcon;
	}
	public String getReplyUserIconBig() {
		return replyUserIconBig;
	}
	public void setReplyUserIconBig(String replyUserIconBig) {
		this.replyUserIconBig = replyUserIconBig;
	}
	public String getReplyUserDisplayName() {
		return replyUserDisplayName;
	}
	public void setReplyUserDisplayName(String replyUserDisplayName) {
		this.replyUserDisplayName = replyUserDisplayName;
	}
}
