/*
 * Wraps a themed Dialog that offers three invite buttons, each sharing a fixed invite message
 * through KwwShareSDK.directShare and then dismissing the dialog. Callers construct it, call
 * builder() to inflate the layout, wire the clicks and create the dialog, then chain setters and
 * call show. setTitle, setCancelable, setCanceledOnTouchOutside and show all use fields that
 * builder() sets. Only dismiss and isShow check for a missing dialog.
 */
package com.renvefen.renvefen.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 邀请好友对话框
 */
public class InviteDialog {

	Activity context;
	private Dialog dialog;
	TextView textView_title;
	View mWxInvite;
	View mQQInvite;
	View mSmsInvite;
	
	public InviteDialog(Activity context) {
		this.context = context;
	}

	/**
	 * Must run before the setters and show. It is the only place where the views and the dialog
	 * are created.
	 */
	public InviteDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.invite_dialog, null);
		initView(view);
		
		dialog = new Dialog(context, R.style.dialog_commen);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.mystyle);
		dialogWindow.setGravity(Gravity.CENTER);

		return this;
	}
	public void show(){
		dialog.show();
	}
	public void dismiss() {
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}

	public InviteDialog setTitle(String title) {
		textView_title.setVisibility(View.VISIBLE);
		// The title is passed as a format argument to a string resource, and the result is parsed
		// as HTML, so markup in the resource is rendered.
		textView_title.setText(Html.fromHtml(context.getResources().getString(R.string.unregister_hint_text, title)));
		return this;
	}
	/**
	 * Returns false before builder() has run.
	 */
	public boolean isShow(){
		boolean isShow=false;
		if(dialog!=null){
			isShow=dialog.isShowing();
		}
		return isShow;
	}

	public InviteDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public InviteDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	private void initView(View view) {
		textView_title = (TextView) view.findViewById(R.id.invite_text);
		mWxInvite = view.findViewById(R.id.box_topinviteby_weixin);   
		mQQInvite = view.findViewById(R.id.box_topinviteby_qq);          
		mSmsInvite = view.findViewById(R.id.box_topinviteby_sms);
		// Each handler shares first and then dismisses.
		mQQInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QQ and WEIXIN buttons use the same text resource; SMS uses a separate one.
				inviteByQQ(context.getString(R.string.invent_share_qq_wx_text));
				dialog.dismiss();
			}
		});
		mWxInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteByWeixin(context.getString(R.string.invent_share_qq_wx_text));
				dialog.dismiss();
			}
		});
		mSmsInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteBySMS(context.getString(R.string.invent_share_sms_text));
				dialog.dismiss();
			}
		});
	}
	
	private void inviteByWeixin(String content) {
			KwwShareSDK kwwShareSDK = new KwwShareSDK(context).builder();
			kwwShareSDK.setShareTitle(context.getString(R.string.invent_share_title_text))
			.setShareContent(content) //share text
			.setShareTargetUrl("http://app.invite-host.example")
			.directShare(SHARE_MEDIA.WEIXIN);
	}
	
	private void inviteByQQ(String content) {
			KwwShareSDK kwwShareSDK = new KwwShareSDK(context).builder();
			kwwShareSDK.setShareTitle(context.getString(R.string.invent_share_title_text))
			.setShareContent(content) //share text
			.setShareTargetUrl("http://app.invite-host.example")
			.directShare(SHARE_MEDIA.QQ);
	}
	
	/**
	 * The SMS invite sets only the content, with no title or target URL.
	 */
	private void inviteBySMS(String content) {
			KwwShareSDK kwwShareSDK = new KwwShareSDK(context).builder();
			kwwShareSDK.setShareContent(content)
			.directShare(SHARE_MEDIA.SMS);
	}
	
}
