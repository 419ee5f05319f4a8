/*
 * Shows one message taken from a static holder in Constant: the author name, the text, a relative
 * post time, an optional picture sized from dimensions encoded in its URL, the author's head icon
 * and the list of replies. onCreate fills every view once. A reply goes from showReply's dialog to
 * doSendMessage, which posts a "send_message" request. Only on success does afterSendMessage write
 * the reply into the local database and update a per-message reply count.
 */
package com.renvefen.renvefen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.DBAdatper;
import com.renvefen.renvefen.obj.LazyImageLoader;
import com.renvefen.renvefen.obj.MessageInfo;
import com.renvefen.renvefen.obj.MsgInfoAdapter;
import com.renvefen.renvefen.obj.ReplyInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.ImageCacheInterface;
import com.renvefen.renvefen.util.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends BaseActivity {
	Button preBtn;
	Button replyBtn;
	ImageView headIV;
	ImageView contentIV;
	RelativeLayout mRelativeLayout;
	Context mContext;

	TextView nameTextView;
	TextView contentTextView;
	TextView replyTimeTextView;
	ListView replyListView;
	private ArrayList<ReplyInfo> replyInfoList;
	/**
	 * Id of the shown message; every reply sent from this screen uses it as reply_to_msgid.
	 */
	String msg_id;
	LazyImageLoader imageLoader;
	/**
	 * Small and large head icon URLs; the small one is drawn in headIV, and both go to
	 * showBigImage when the icon is tapped.
	 */
	String headUrl;
	String headBigUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.message_detail);
		mContext=this;
		preBtn=(Button)findViewById(R.id.detail_btn_pre);
		replyBtn=(Button)findViewById(R.id.detail_msg_reply_btn);
		headIV=(ImageView)findViewById(R.id.detail_head_icon);
		contentIV=(ImageView)findViewById(R.id.detail_content_img);
		mRelativeLayout=(RelativeLayout)findViewById(R.id.detail_add_contents);
		preBtn.setOnClickListener(listener);
		replyBtn.setOnClickListener(listener);
		nameTextView=(TextView)findViewById(R.id.detail_user_id);
		contentTextView=(TextView)findViewById(R.id.detail_msg_text);
		replyTimeTextView=(TextView)findViewById(R.id.detail_msg_time);
		replyListView=(ListView)findViewById(R.id.detail_reply_list);        
		imageLoader=new LazyImageLoader(mContext);
		// The message comes from a static holder in Constant, not from the Intent, so it must
		// already be set when this screen starts.
		MessageInfo messageInfo = Constant.getmMessageInfo();
		msg_id=messageInfo.getId();
		replyInfoList = messageInfo.getReplyInfoList();
		if(messageInfo != null){
			String nameString=messageInfo.getUser_display_name();
			// A display name of "我" ("me") marks the current user, so the cached user's own name
			// is shown instead.
			if(nameString.equals("我")){
				nameTextView.setText(Cache.USERINFO.getName());
			}else{
				nameTextView.setText(nameString);
			}				
			contentTextView.setText(messageInfo.getText());
			String timeString=messageInfo.getTopic_time();
			if(timeString!=null){
				// transDate expects seconds since the epoch as a decimal string; Long.parseLong
				// throws on anything else.
				String realTime= transDate(timeString);
				replyTimeTextView.setText(realTime);
			}
			String picUrl = messageInfo.getPic();
			// Null, the empty string and the literal text "null" all count as no picture, and the
			// image view is then removed from the layout.
			if (picUrl != null && !picUrl.equals("")  && !picUrl.equals("null")) {

				ImageCacheInterface.IMAGE_SD_CACHE.get(picUrl, contentIV);
				AppFunc.setImageView("topicimage", picUrl,
						contentIV, null, 200, 200);
				// 图片尺寸编码在地址中："-size<宽>x<高>."
				int posA=picUrl.indexOf("-size")+5;
				int posB=picUrl.lastIndexOf(".");
				// Example: "a-size640x480.jpg" puts posA just past "-size" and posB at the last
				// dot, giving "640x480", so width 640 and height 480; a URL without that pattern
				// makes the parse throw.
				String pathSize=picUrl.substring(posA, posB);
				String[] picSize=pathSize.split("x");
				int picWidth=Integer.parseInt(picSize[0]);
				int picHeight=Integer.parseInt(picSize[1]);
				// Wider than tall counts as horizontal, and a square picture does not; the flag is
				// text because getImgWidth compares strings.
				String horizontal=picHeight < picWidth ? "true" : "false";
				contentIV.setMinimumWidth(getImgWidth(mContext,horizontal));
				// The height keeps the aspect ratio: on a 720px screen a horizontal 640x480
				// picture gets width 528 and height 528*480/640 = 396, multiplying before the
				// integer division.
				contentIV.setMinimumHeight((getImgWidth(mContext,horizontal))*picHeight/picWidth);
				DisplayMetrics dm = new DisplayMetrics();
				MsgDetailActivity mActivity = (MsgDetailActivity)mContext;
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				// On screens under 480px the same size also becomes the upper bound, and
				// adjustViewBounds lets the picture shrink to fit it.
				if (width < 480) {
					contentIV.setAdjustViewBounds(true);
					contentIV.setMaxWidth(getImgWidth(mContext, horizontal));
					contentIV.setMaxHeight(getImgWidth(mContext, horizontal)*picHeight/picWidth);
				}
			}else {
				contentIV.setVisibility(View.GONE);
			}
			
			headUrl = messageInfo.getUser_icon();
			headBigUrl=messageInfo.getIcon_big();
			if (headUrl != null && !headUrl.equals("")){
				AppFunc.setImageView("headicon", headUrl,
						headIV, null, 100, 100);
			}
		}
		// Replies come with the message; with none, the whole reply area is hidden rather than
		// showing an empty list.
		if( replyInfoList != null && replyInfoList.size() > 0){
			LayoutInflater inflater = getLayoutInflater();
			MsgInfoAdapter mMsgInfoAdapter=new MsgInfoAdapter(replyInfoList, inflater,mContext);
			replyListView.setAdapter(mMsgInfoAdapter);
		}else {
			mRelativeLayout.setVisibility(View.GONE);
		}
		headIV.setOnClickListener(listener);
	}

	/**
	 * 显示回复对话框
	 */
	public void showReply() {
		// Shows a short centered toast, then a dialog from reply_dialog; its OK button sends the
		// trimmed text of etname as a reply to msg_id.
		Toast toast = Toast.makeText(mContext, "reply show 1", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.reply_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		final AlertDialog replyAD = new AlertDialog.Builder(mContext)
				.setView(layout).show();
		Button replyButton = (Button) layout.findViewById(R.id.reply_ok_btn);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText nameET = (EditText) layout.findViewById(R.id.etname);
				String contentString = nameET.getText().toString().trim();
				doSendMessage(msg_id,contentString);
				// The dialog closes as soon as the request starts, without waiting for the
				// server's answer.
				replyAD.cancel();
			}
		});
	}
	/**
	 * 发送回复
	 * @param reply_to_msgid
	 * @param text
	 */
	private void doSendMessage(final String reply_to_msgid,final String text) {

		// The body holds the reply text and the id it answers; a success response goes to
		// afterSendMessage with the same two values, while cancel and complete add nothing beyond
		// the base Request.
		try {
			JSONObject svbody = new JSONObject();
			svbody.put("text", text);
			svbody.put("reply_to_msgid", reply_to_msgid);

			Request request = new Request(mContext) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterSendMessage(resp, text,reply_to_msgid);
				}

				@Override
				public void onRequestCancelled() {
				}

				public void onRequestComplete(String resp) {
					super.onRequestComplete(resp);
				}

			};
			request.setWaitingCanCanceledTouchOutSide(false);
			request.request("send_message", svbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存回复
	 * @param resp
	 * @param text
	 * @param reply_to_msgid
	 */
	private void afterSendMessage(JSONObject resp, String text,String reply_to_msgid){  
		// All response fields are read before the database opens, so a JSONException shows an
		// error toast and stores nothing. The stored reply combines the server's msgid, text and
		// thetime with the cached user's fields, no picture, and a success flag of "1".
		try {
			JSONObject svbody = resp.getJSONObject("svbody");
			String r_id = svbody.getString("msgid");
			String r_urole =Cache.USERINFO.getRole()+"";
			String r_pic ="";
			String r_pic_big = "";
			String r_text = svbody.getString("text");
			String r_reply_time = svbody.getString("thetime");
			String r_uid = Cache.USERINFO.getId();
			String r_mobile = Cache.USERINFO.getMobile();
			String r_icon = Cache.USERINFO.getIcon();
			String r_icon_big = Cache.USERINFO.getIconBig();
			String r_display_name = Cache.USERINFO.getName();
			String r_suc ="1";
			String message_id=reply_to_msgid;
			DBAdatper db;
			if(mContext!=null){
				db = new DBAdatper(mContext);
			}else {
				db = new DBAdatper(this);
			}
			db.open();
			// The count is stored as text per message and user; it is parsed, increased by one and
			// written back before the insert.
			int reply_count=Integer.parseInt(db.getReplyCount(message_id, r_mobile))+1;
			
			String reply_count_string=reply_count+"";
			db.updateReplyCount(reply_count_string, message_id, r_mobile);
			/*begin 限定每条信息内容的回复数目*/
			if(reply_count>=5){
				// From the fifth reply on, the row named by getMinReplyId is deleted before the
				// new one is inserted. Example: a stored "4" becomes 5, so one row goes and one
				// arrives.
				String minreply=db.getMinReplyId(message_id, r_mobile);
				db.deleteReplyById(minreply, r_mobile);
			}
			/*end 限定每条信息内容的回复数目*/
			db.insertReply(Cache.USERINFO.getMobile(), r_id, r_urole, r_pic, r_pic_big, r_text, r_reply_time, r_uid, 
					r_mobile, r_icon, r_icon_big, r_display_name, r_suc,message_id);
			db.close();
		} catch (JSONException e) {
			showErrorByToast();
		}
	}

	/**
	 * Turns a post time in epoch seconds into a label. Under a minute gives "刚刚" (just now), then
	 * whole minutes, hours or days ago up to a week. Up to three weeks gives month and day, and
	 * beyond that a two-digit year, month and day. Example: 7300 seconds ago gives 7300/3600 = 2,
	 * so "2小时前". A future time makes dTime negative and lands in the first case.
	 */
	private String transDate(String date) {
		String sDateTime="";
		long lTime=Long.parseLong(date);
		long curTime=System.currentTimeMillis()/1000;
		long dTime=curTime-lTime;
		if(dTime<60){
			sDateTime="刚刚";
		}else if(60<=dTime && dTime<3600){
			int min=(int)(dTime/60);
			sDateTime=min+"分钟前";
		}else if(dTime>=3600 &&dTime<24*3600){
			int hour=(int)(dTime/3600);
			sDateTime=hour+"小时前";
		}else if(dTime>=24*3600 &&dTime<3600*24*7){
			int day=(int)(dTime/(3600*24));
			sDateTime=day+"天前";
		}else if(dTime>=3600*24*7 && dTime<3600*24*7*3){
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			Date dt = new Date(lTime*1000);
			sDateTime = sdf.format(dt);
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
			Date dt = new Date(lTime*1000);
			sDateTime = sdf.format(dt);
		}
		return sDateTime;
	}

	/**
	 * Maps the screen width in pixels to a fixed image width; context must be a MsgDetailActivity
	 * or the cast throws. Example: a 720px screen gives 528 for "true" and 175 otherwise, and any
	 * flag other than "true" (ignoring case) counts as upright.
	 */
	public static int getImgWidth(Context context,String is_horizontal){
		int img_width=0;
		DisplayMetrics dm = new DisplayMetrics();
		MsgDetailActivity mActivity = (MsgDetailActivity)context;
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		if (Constant.DEBUG_STATUS) {
			Log.e("horizontal", is_horizontal);
		}
		if (is_horizontal.equalsIgnoreCase("true")) {
			if (width < 320) {
				img_width=168;
			} else if (width >= 320 && width < 480) {
				img_width=225;
			} else if (width >= 480 && width < 540) {
				img_width=335;
			} else if (width >= 540 && width < 720) {
				img_width=412;
			} else if (width >= 720 && width < 1080) {
				img_width=528;
			} else if (width >= 1080) {
				img_width=790;
			}
		} else {
			if (width < 320) {
				img_width=60;
			} else if (width >= 320 && width < 480) {
				img_width=85;
			} else if (width >= 480 && width < 540) {
				img_width=110;
			} else if (width >= 540 && width < 720) {
				img_width=130;
			} else if (width >= 720 && width < 1080) {
				img_width=175;
			} else if (width >= 1080) {
				img_width=240;
			}
		}  
		if (Constant.DEBUG_STATUS) {
			Log.e("img_width", img_width+"");
		}
		return img_width;
	}

	/**
	 * One listener serves the back button, the reply button and the head icon, told apart by view
	 * id; other ids do nothing.
	 */
	View.OnClickListener listener=new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch(view.getId()){
				// 返回消息列表
				case R.id.detail_btn_pre: {
					MsgDetailActivity.this.finish();
					break;
				}
				case R.id.detail_msg_reply_btn : {
					showReply();
					break;
				}
				case R.id.detail_head_icon:{
					AppFunc.showBigImage(mContext, 0, new String[] { headUrl },
							new String[] { headBigUrl },
							null, null, "headicon", false, null,true,null,false);
					break;
				}
			}
		}
	};
}
