/*
 * Shows a settings screen with buttons for several social sharing accounts and a user label beside
 * each. onCreate wires the back button and the account buttons to one shared click listener and
 * clears each account label. setBtnBind styles a button for the bound or unbound state. Each of
 * the three prompt methods shows a confirmation dialog that calls the matching logout method when
 * OK is pressed.
 */
package com.renvefen.renvefen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;

public class ShareSettingsActivity extends BaseActivity {
	private static final String ImageView = null;
	Button btnSinaWeibo;
	TextView tvSinaWeiboUser;
	Button btnQQWeibo;
	TextView tvQQWeiboUser;
	Button btnQQZone;
	TextView tvQQZoneUser;
	Button btnWeixinCircle;
	TextView tvWeixinCircleUser;
	Context mContext;
	/**
	 * Only the back button's id has a case here: it closes the screen and plays a
	 * slide-out-to-the-right transition.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				// The transition is requested right after finish() so that it applies to this
				// activity's closing animation.
				ShareSettingsActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_settings);
		mContext = this;

		((Button) findViewById(R.id.btn_back)).setOnClickListener(listener); // 回退按钮

		btnSinaWeibo = (Button) findViewById(R.id.btn_sinaweibo);
		btnSinaWeibo.setOnClickListener(listener);
		tvSinaWeiboUser = (TextView) findViewById(R.id.tv_sinaweibo_user);
		// Account labels start empty each time the screen is created.
		tvSinaWeiboUser.setText("");

		btnQQWeibo = (Button) findViewById(R.id.btn_qqweibo);
		btnQQWeibo.setOnClickListener(listener);
		tvQQWeiboUser = (TextView) findViewById(R.id.tv_qqweibo_user);
		tvQQWeiboUser.setText("");

		btnQQZone = (Button) findViewById(R.id.btn_qqzone);
		btnQQZone.setOnClickListener(listener);
		tvQQZoneUser = (TextView) findViewById(R.id.tv_qqzone_user);
		tvQQZoneUser.setText("");

		// Runs last, after every button and label has been looked up, so all of them are available
		// to it.
		iniShareStatus();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


	}

	// 设置绑定按钮效果
	private void setBtnBind(Boolean is_bind, Button btn) {
		// is_bind is unboxed for each ternary, so it must not be null. true gives the common
		// background, the bind label and white text; false gives the gray background, the unbind
		// label and black text.
		btn.setBackgroundResource(is_bind ? R.drawable.button_common : R.drawable.button_common_gray);
		btn.setText(is_bind ? R.string.socialshare_bind : R.string.socialshare_unbind);
		btn.setTextColor(is_bind ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
	}


	private void startQQZone()
	{

	}


	private void startQQWeibo()
	{

	}

	private void startSinaWeibo()
	{

	}

	private void startSinaWeiboLogout()
	{

	}
	

	private void startQQWeiboLogout()
	{

	}
	
	private void startQQZoneLogout()
	{

	}
	

	@SuppressLint("CommitPrefEdits")
	private void promptSinaWeiboLogout()
	{    
		 // The dialog is built on the parent activity, so this screen has to be running as a child
		 // of another activity for the builder to get a context.
		 final  AlertDialog theDialog = new AlertDialog.Builder(this.getParent()).create();  
		 // show() runs before the content is replaced, so the dialog's window exists when the
		 // custom dialog_normal layout is set into it.
		 theDialog.show();
		 Window window = theDialog.getWindow();
		 window.setContentView(R.layout.dialog_normal);
		 
		 TextView alerttile = (TextView)window.findViewById(R.id.dialog_title);
		 alerttile.setText("提示");
		 alerttile.setVisibility(View.VISIBLE);
		 
		 TextView alerttext = (TextView)window.findViewById(R.id.dialog_text);
		 alerttext.setText(getResources().getString(R.string.socialshare_sina_exit_confirm)); 
		 Button confirm = (Button)window.findViewById(R.id.btn_ok);
		 confirm.setText(getResources().getString(R.string.ok));
		 confirm.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v)
			 {
				 // The dialog is cancelled first, so the logout runs with the prompt already
				 // closed.
				 theDialog.cancel();
				 startSinaWeiboLogout();
			 }
		 });
		 
		 Button cancel = (Button)window.findViewById(R.id.btn_cancel);
		 cancel.setVisibility(View.VISIBLE);
		 cancel.setText(getResources().getString(R.string.cancel));
		 cancel.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v)
			 {
				 // Cancel only closes the dialog; no logout is started.
				 theDialog.cancel();
			 }
		 });
	}
	

	@SuppressLint("CommitPrefEdits")
	private void promptQQWeiboLogout()
	{    
		 // Same dialog flow as promptSinaWeiboLogout, with the Tencent weibo confirmation text and
		 // startQQWeiboLogout on OK.
		 final  AlertDialog theDialog = new AlertDialog.Builder(this.getParent()).create();  
		 theDialog.show();
		 Window window = theDialog.getWindow();
		 window.setContentView(R.layout.dialog_normal);
		 
		 TextView alerttile = (TextView)window.findViewById(R.id.dialog_title);
		 alerttile.setText("提示");
		 alerttile.setVisibility(View.VISIBLE);
		 
		 TextView alerttext = (TextView)window.findViewById(R.id.dialog_text);
		 alerttext.setText(getResources().getString(R.string.socialshare_tecent_exit_confirm)); 
		 Button confirm = (Button)window.findViewById(R.id.btn_ok);
		 confirm.setText(getResources().getString(R.string.ok));
		 confirm.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v)
			 {
				 theDialog.cancel();
				 startQQWeiboLogout();
			 }
		 });
		 
		 Button cancel = (Button)window.findViewById(R.id.btn_cancel);
		 cancel.setVisibility(View.VISIBLE);
		 cancel.setText(getResources().getString(R.string.cancel));
		 cancel.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v)
			 {
				 theDialog.cancel();
			 }
		 });
	}
	

	@SuppressLint("CommitPrefEdits")
	private void promptQQZoneLogout()
	{    
		 // Same dialog flow again, with the QQ Zone confirmation text and startQQZoneLogout on OK.
		 final  AlertDialog theDialog = new AlertDialog.Builder(this.getParent()).create();  
		 theDialog.show();
		 Window window = theDialog.getWindow();
		 window.setContentView(R.layout.dialog_normal);
		 
		 TextView alerttile = (TextView)window.findViewById(R.id.dialog_title);
		 alerttile.setText("提示");
		 alerttile.setVisibility(View.VISIBLE);
		 
		 TextView alerttext = (TextView)window.findViewById(R.id.dialog_text);
		 alerttext.setText(getResources().getString(R.string.socialshare_qqzone_exit_confirm)); 
		 Button confirm = (Button)window.findViewById(R.id.btn_ok);
		 confirm.setText(getResources().getString(R.string.ok));
		 confirm.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v)
			 {
				 theDialog.cancel();
				 startQQZoneLogout();
			 }
		 });
		 
		 Button cancel = (Button)window.findViewById(R.id.btn_cancel);
		 cancel.setVisibility(View.VISIBLE);
		 cancel.setText(getResources().getString(R.string.cancel));
		 cancel.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v)
			 {
				 theDialog.cancel();
			 }
		 });
	}
	
	private void userinfo(String accessToken, TextView tv)
	{


	}
	

	private void iniShareStatus(){

	}

	
}
