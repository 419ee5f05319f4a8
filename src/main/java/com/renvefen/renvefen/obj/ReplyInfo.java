/*
 * Holds one reply: its id, text, picture and time as strings, plus a ReplyUserInfo for the person
 * who replied. All of these start as null.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.text.SpannableString;

import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.Expressions;

/**
 * 回复类
 */
public class ReplyInfo {

	private String replyId = null;//ID
	private String replyText = null;//回复文字
	private String replyPic  = null;//回复图片
	private String replyTime = null;//回复时间
	
	//用户回复实体类
	private ReplyUserInfo mReplyUserInfo = null;
	
	public String getReplyId() {
		return replyId;
	}
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
	public String getReplyText() {
		return replyText;
	}
	/**
	 * Builds a SpannableString from replyText using the pattern from
	 * Expressions.expressionZhengze, so expression markers can display as images. Nothing is
	 * cached, so each call rebuilds the string.
	 */
	public SpannableString getRickReplyText(Context context){
		SpannableString ss = ExpressionUtil.getExpressionString(
				context, replyText, Expressions.expressionZhengze());
		return ss;
	}
	public void setReplyText(String replyText) {
		this.replyText = replyText;
	}
	public String getReplyPic() {
		return replyPic;
	}
	public void setReplyPic(String replyPic) {
		this.replyPic = replyPic;
	}
	public String getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
	public ReplyUserInfo getmReplyUserInfo() {
		return mReplyUserInfo;
	}
	public void setmReplyUserInfo(ReplyUserInfo mReplyUserInfo) {
		this.mReplyUserInfo = mReplyUserInfo;
	}
	
}
