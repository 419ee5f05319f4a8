/*
 * Shows one contact's profile fetched from the server and lets the user message, add, annotate or
 * delete that contact. onCreate reads the intent extras, binds the views, then calls getInfo. The
 * callback of that "friendinfo" request, afterGetInfo, fills mFriend and the views, and
 * setViewIsFriend then picks which controls appear by comparing mobiles with the cached user and
 * the local friend store. One shared click listener handles both the screen buttons and the
 * buttons of the bottom menu dialog. Delete and add-friend go through Request subclasses whose
 * success callbacks update state, and goBack broadcasts the final friend and flags before
 * finishing.
 */
package com.renvefen.renvefen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.event.FriendsAddEvent;
import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.WebPortal;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友信息活动界面
 */
public class FriendInfo2Activity extends BaseActivity {

	/**
	 * Set to this in onCreate and used as the context for requests, dialogs and the local stores.
	 */
	Context  mContext;
	
	/**
	 * Filled from the "showby" extra; the only value compared against is "quan_member".
	 */
	private String   mShowBy = "";
	/**
	 * Stays null until afterGetInfo parses the server reply, which is why most actions check it
	 * first; afterAddAsFriendSuccess overwrites its data again from "friends_new".
	 */
	private FriendInfo  mFriend;
	/**
	 * When true, setViewIsFriend shows the mobile even for non-friends; it comes from the
	 * "mobile_force_show" extra or is forced on when the cached role is 10000.
	 */
	private Boolean  mMobileForceShow = false;
    /**
     * Sent back as "is_save_do" in the goBack broadcast.
     */
    private Boolean  isSaveDo = false;
    /**
     * Set to true only by afterDeleteSuccess, so the goBack broadcast reports a deletion only
     * after the server confirmed it.
     */
    private Boolean  isDeleteDo = false;
    /**
     * Local friend store; isFriend looks up mobiles here.
     */
    private LocalFriend  mLocalFriend;
    
    /**
     * Holds the "svbody" of the last friendinfo reply; afterAddAsFriendSuccess uses a local
     * variable of the same name instead.
     */
    private JSONObject  sb;
    /**
     * Bottom menu dialog, recreated on every showDeleteDialog call; its three buttons share the
     * main listener, which dismisses it before acting.
     */
    private Dialog dialog_delete;
    
    private ImageView   headiconImageView;
    /**
     * Thumbnail and full-size icon URLs passed to the big-image viewer; both stay null until a
     * reply with a non-empty icon arrives.
     */
    private String     smallPath = null;
    private String     headPath = null;
    
    private TextView tvName = null;
    private TextView tvNickName = null;
    private TextView tvRemarks2 = null;
    private TextView tvMobile = null;
    private Button btnMsgSend = null;
    private Button btnMsgHistory = null;
    private Button btnMore = null;
    private Button btnBanjhdnrck = null;
    private Button btnShoucwd = null;
    /**
     * Holds only the add-friend request, so that is the one destroyed in onDestroy; getInfo and
     * delete use local requests of the same name.
     */
    private Request request = null;
    
    private String     mTopicId = "";
    /**
     * Filled from the "quaninfo" extra; its id is sent by showBanjhdnrck.
     */
    private QuanInfo   mQuanInfo = null;
    /**
     * Starts as the "uid" extra and is replaced by the id in the server reply, so later web-portal
     * calls send the server's id.
     */
    private String     mUid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendinfo2);
        mContext = this;
        
        mLocalFriend = new LocalFriend(mContext);
        
        // Every key is checked with containsKey, so an absent extra keeps its field default.
        Bundle  bundle = getIntent().getExtras();
		if(bundle.containsKey("showby")){
     		mShowBy = bundle.getString("showby");
    	}
		if(bundle.containsKey("mobile_force_show")){
			mMobileForceShow = bundle.getBoolean("mobile_force_show");
    	}
		
		// Applied after the extra, so a role of 10000 overrides a false "mobile_force_show".
		if(Cache.USERINFO.getRole() == 10000){
			mMobileForceShow = true;
		}
		
		if(bundle.containsKey("quaninfo")){
			mQuanInfo = bundle.getParcelable("quaninfo");
     	}
		
		// Default to empty strings and are sent unchanged by getInfo when the extras are absent.
		String topic_id = "";
		String umobile =  "";
		if(bundle.containsKey("topic_id")){
			topic_id = bundle.getString("topic_id");
     	}
		if(bundle.containsKey("uid")){
			mUid = bundle.getString("uid");
     	}
		if(bundle.containsKey("mobile")){
			umobile = bundle.getString("mobile");
     	}

        //头像图片(点击可以显示大图)
        headiconImageView = (ImageView) findViewById(R.id.icon);
        // The listener field is already set here because field initializers run when the activity
        // object is constructed, before onCreate.
        headiconImageView.setOnClickListener(listener);
        
        // Name, nickname, second remark and mobile start empty or hidden until afterGetInfo fills
        // them.
        tvName = (TextView) findViewById(R.id.name);
        tvName.setText("");
        tvNickName = (TextView) findViewById(R.id.nickname);
        tvNickName.setText("");
        tvNickName.setVisibility(View.GONE);
        tvRemarks2 = (TextView) findViewById(R.id.remarks2);
        tvRemarks2.setText("");
        tvRemarks2.setVisibility(View.GONE);
        tvMobile = (TextView) findViewById(R.id.mobile);
        tvMobile.setVisibility(View.GONE);
        
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(listener);
        
        btnMore = (Button) findViewById(R.id.btn_more);
        btnMore.setOnClickListener(listener);
        
        btnMsgSend = (Button) findViewById(R.id.msg_send);
        btnMsgSend.setOnClickListener(listener);
        // Left blank until setViewIsFriend chooses between the send-message and add-contact
        // labels.
        btnMsgSend.setText("");
        
        btnMsgHistory = (Button) findViewById(R.id.msg_history);
        btnMsgHistory.setOnClickListener(listener);
        
        btnBanjhdnrck = (Button) findViewById(R.id.btn_banjhdnrck);
        btnBanjhdnrck.setOnClickListener(listener);
        // Hidden here, and the "quan_member" check below also sets GONE, so the button is hidden
        // on every path in this method.
        btnBanjhdnrck.setVisibility(View.GONE);
        
        if(mShowBy != null && !TextUtils.isEmpty(mShowBy)){
            if (mShowBy.equals("quan_member")) {
            	btnBanjhdnrck.setVisibility(View.GONE);
            }
        }

        btnShoucwd = (Button) findViewById(R.id.btn_shoucwd);
        btnShoucwd.setVisibility(View.VISIBLE);
        btnShoucwd.setOnClickListener(listener);
        
        // Runs last because its callback writes into the views bound above.
        getInfo(mUid, umobile, topic_id);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Non-null only after addAsFriend has run.
		if(request != null){
			request.destroy();
		}
	}

	/**
	 * 根据是否本人、是否好友设置界面显示
	 */
	private void setViewIsFriend(Boolean is_self,Boolean is_friend,Boolean is_registered){
		// Bails out while the profile has not loaded; every branch below reads mFriend's mobile.
		if(mFriend == null){
			mfriendIsNull();
			return;
		}
		// Friends and the user's own profile get the send label, a visible mobile and the more
		// menu.
		if(is_friend || is_self){
			btnMsgSend.setText(getResources().getString(R.string.send_message));
			btnMsgSend.setVisibility(View.VISIBLE);
			
			tvMobile.setText(mFriend.getMobile());
			tvMobile.setVisibility(View.VISIBLE);
			
			btnMore.setVisibility(View.VISIBLE);
		}else{
			btnMsgSend.setText(getResources().getString(R.string.add_to_kwwcontacts));
			// The add text is set and the button is shown for non-friends.
			btnMsgSend.setVisibility(View.VISIBLE);
			
			tvMobile.setText("");
			tvMobile.setVisibility(View.GONE);
			
			// INVISIBLE rather than GONE, so the menu button keeps its layout space while hidden.
			btnMore.setVisibility(View.INVISIBLE);
		}
		
		// Checked after the friend branch so it can reveal the mobile that the non-friend branch
		// just hid.
		if(mMobileForceShow == true){
			tvMobile.setText(mFriend.getMobile());
			tvMobile.setVisibility(View.VISIBLE);
		}
		
		// Overrides the friend branch: the user's own profile never offers the delete/remark menu.
		if(is_self){
			btnMore.setVisibility(View.INVISIBLE);
		}
	}
	
	private void mfriendIsNull(){
		return;
	}


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches both the screen's buttons and the buttons inflated in showDeleteDialog.
            switch (v.getId()) {
            case R.id.btn_back:
                goBack();
                break;

            case R.id.icon:
                // Opens the viewer with the thumbnail and full-size paths stored by afterGetInfo.
                AppFunc.showBigImage(mContext,0,new String[]{smallPath},new String[]{headPath},null,null,"headicon",false,null,true,null,false);
            	break;
            	
            case R.id.btn_more:
            	showDeleteDialog();
            	break;
            // The menu is dismissed first, then a second confirmation dialog is shown before
            // anything is deleted.
            case R.id.btn_delete:
            	dialog_delete.dismiss();
            	confirmDelete();
            	break;
            case R.id.btn_cancel_delete:
            	dialog_delete.dismiss();
            	break;
            case R.id.btn_edit_remark:
            	dialog_delete.dismiss();
            	showEditRemark();
            	break;

            case R.id.msg_send:
            	if(mFriend == null){
            		mfriendIsNull();
            		return;
            	}
            	    // Adds the contact when the mobile is not in the local store and the id
            	    // differs from the cached user's; for example an unknown mobile with a
            	    // different id goes to addAsFriend, otherwise the message screen opens.
            	    if(!isFriend(mFriend.getMobile()) && !mFriend.getId().equals(Cache.USERINFO.getId())){
                        addAsFriend(mFriend);		
                    }else {
                        showSendMsg();
                    }
                break;
            case R.id.msg_history:
            	// Shows a fixed notice dialog instead of a history screen.
            	showDialog("很快就会增加这个功能了，请耐心等待下吧");
                break;
            case R.id.btn_banjhdnrck:
            	showBanjhdnrck();
                break;
            case R.id.btn_shoucwd:
            	showShoucwd();
                break;
            }
        }
    };
    
	private void goBack(){
        // Packs the current friend and both flags so the receiver of the broadcast can refresh or
        // drop the contact.
        Bundle mBundle = new Bundle();  
        mBundle.putParcelable("friendinfo", mFriend);
        mBundle.putBoolean("is_save_do", isSaveDo); 
        mBundle.putBoolean("is_delete_do", isDeleteDo); 
        Intent  mIntent = new Intent();
        mIntent.putExtras(mBundle);
        
        mIntent.setAction("com.renvefen.renvefen.BACKFROM_FRIEND_INFO");
        mContext.sendBroadcast(mIntent);
        
        // Finishes after broadcasting; both the back key and a successful delete end up here.
        finish();
	}

    
    private void confirmDelete(){
    	// The custom layout is set on the window after show(), so it replaces the default alert
    	// content; OK dismisses and then calls delete.
    	AlertDialog  mdialog = new AlertDialog.Builder(mContext).create();
    	mdialog.show();
    	Window  mwin = mdialog.getWindow();
    	mwin.setContentView(R.layout.dialog_normal);
    	TextView titleTv = (TextView)mwin.findViewById(R.id.dialog_title);
    	titleTv.setVisibility(View.GONE);
    	((TextView)mwin.findViewById(R.id.dialog_text)).setText(R.string.confirm_delete);
    	mwin.findViewById(R.id.btn_ok).setOnClickListener(v -> { mdialog.dismiss(); delete(); });
    	mwin.findViewById(R.id.btn_cancel).setOnClickListener(v -> mdialog.dismiss());
    }
    
    private void delete(){
    	
    	if(mFriend == null){
    		mfriendIsNull();
    		return;
    	}
	    // Only the success callback is overridden; afterDeleteSuccess reports back through goBack.
	    Request request = new Request(mContext) {
	        @Override
	        public void onRequestSuccess(JSONObject resp) {
	        	afterDeleteSuccess(resp);
	        }
	    };
	    try {
	    	JSONObject svbody = new JSONObject();
	    	// The server action "delete_friend" receives only the contact id; JSONException can
	    	// come only from building this body.
	    	svbody.put("id", mFriend.getId());
	        request.showWaitingDialog(R.string.waiting, true);
	        request.request("delete_friend", svbody);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
    }
    
    @Override
    public void onBackPressed(){
    	goBack();
    }
    
    
    
    private void afterDeleteSuccess(JSONObject resp){
    		// The flag is set before goBack so the broadcast carries is_delete_do as true.
    		isDeleteDo = true;
    	    goBack();
	    }

    // 放置本界面菜单弹框
    private void showDeleteDialog() {
        // 获取图层
        View layout = getLayoutInflater()
                .inflate(R.layout.dialog_friend_more, null);
        // 创建弹框
        dialog_delete = new Dialog(this,R.style.dialog_noborder);
        // The dialog sits at the bottom with the given animation and is stretched to the display
        // width after it is shown.
        dialog_delete.setContentView(layout);
        // 弹框显示的位置，形式
        Window window = dialog_delete.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        // 显示
        dialog_delete.show();
        
        WindowManager  windowManager = FriendInfo2Activity.this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = dialog_delete.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度

        dialog_delete.getWindow().setAttributes(lp);
        
        ((Button)layout.findViewById(R.id.btn_edit_remark)).setOnClickListener(listener);
        ((Button)layout.findViewById(R.id.btn_delete)).setOnClickListener(listener);
        ((Button)layout.findViewById(R.id.btn_cancel_delete)).setOnClickListener(listener);
    }
    
    /**
     * Opens the remark editor with request code 201, preferring nickname plus remarks as the shown
     * name; when both are empty, for example "" + "", it falls back to the plain name.
     */
    public void showEditRemark(){
    	if(mFriend == null){
    		mfriendIsNull();
    		return;
    	}
    	String id = mFriend.getId();
    	String name = mFriend.getName();
    	String nickname = mFriend.getNickname() + mFriend.getRemarks();
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();  
        mBundle.putString("uid", id);  
        if(nickname != null && !nickname.equals("")){
        	mBundle.putString("user_name", nickname);
        }else{
        	mBundle.putString("user_name", name);
        }
        
        mIntent.putExtras(mBundle);
        mIntent.setClass(this, EditRemarksActivity.class);
        startActivityForResult(mIntent, 201);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode)
    	{
    	// Only request 201 from showEditRemark is handled; the new remark updates the nickname
    	// view, not mFriend.
    	case 201:
    		if(resultCode == RESULT_OK)
    		{
    			String newname = data.getExtras().getString("nickname");
    			tvNickName.setText(getResources().getString(R.string.remark)+"："+newname);
    			tvNickName.setVisibility(View.VISIBLE);
    			}
    		break;
    	}
    }
    
    public void showSendMsg(){
    	if(mFriend == null){
    		mfriendIsNull();
    		return;
    	}
		// The message screen takes parallel one-element arrays of mobiles and display names.
		String[]  m = new String[1];
		String[]  n = new String[1];
		m[0] = mFriend.getMobile();
		
		// Read from the view, so it holds the not-registered label when the server gave no name.
		String name = (String) ((TextView)findViewById(R.id.name)).getText();
		String nickname = mFriend.getNickname();
		// A non-empty nickname wins over the name shown on screen.
		if (nickname.equals("")) {
			n[0] = name;
		}else {
			n[0] = nickname;
		}
		
        Bundle mBundle = new Bundle();  
        mBundle.putStringArray("m", m);
        mBundle.putStringArray("n", n);
        mBundle.putBoolean("is_all", false);
        
        Intent mIntent = new Intent();
        mIntent.putExtras(mBundle);
        mIntent.setClass(FriendInfo2Activity.this, SendPicActivity.class);
        startActivity(mIntent);
        overridePendingTransition(R.anim.right_in,R.anim.left_out);
        // This screen finishes without calling goBack, so no back broadcast is sent on this path.
        finish();
    }
	
	private Boolean isFriend(String mobile){
		// Membership is decided by mobile in the local store, not by server id.
		Boolean is = mLocalFriend.friendExsist(mobile);
		return is;
	}
	
	private void afterGetInfo(JSONObject resp){
		try {  
   		 	// A missing "svbody" or "is_registered" throws JSONException and ends in the error
   		 	// toast.
   		 	sb = resp.getJSONObject("svbody");
   		 	int is_registered  = sb.getInt("is_registered");
   		 	
   		 	FriendInfo  friendinfo = new FriendInfo();
   		 	friendinfo.setDataByJSONObect(sb);
   		 	
   		 	mFriend = friendinfo;
   		 	mUid = friendinfo.getId();
	        // The icon is skipped when it is empty or the literal string "null"; otherwise it is
	        // loaded at 100x100 and its two URLs are kept for the big-image viewer.
	        if(!TextUtils.isEmpty(friendinfo.getIcon()) && !"null".equals(friendinfo.getIcon())){
	            AppFunc.setImageView("headicon",sb.getString("icon"),headiconImageView,null,100,100);
	            smallPath = sb.getString("icon");
	            headPath = sb.getString("icon_big");
	        }

	        ((TextView) findViewById(R.id.name)).setText((TextUtils.isEmpty(friendinfo.getName()) ? getResources()
	                .getString(R.string.not_registered) : friendinfo.getName()));
                
	       // The second remark is shown only when non-empty; the nickname view gets the remark
	       // label prefix.
	       tvRemarks2.setText(friendinfo.getRemarks2());
	       if(!TextUtils.isEmpty(friendinfo.getRemarks2())){
	    	   tvRemarks2.setVisibility(View.VISIBLE);
	       }
	       
   		 	if (!TextUtils.isEmpty(friendinfo.getNickname())) {
   		 		tvNickName.setText(getResources().getString(R.string.remark)+":"+friendinfo.getNickname());
   		 		tvNickName.setVisibility(View.VISIBLE);
	        } else {
	        	tvNickName.setVisibility(View.GONE);
	        }
   		 	
            // The profile counts as the user's own when the reply's mobile equals the cached
            // user's mobile.
            setViewIsFriend(sb.getString("mobile").equals(Cache.USERINFO.getMobile()),
            		isFriend(friendinfo.getMobile()),is_registered == 1);
        } catch (JSONException e) {
        	e.printStackTrace();
        	CustomToast.showToast(mContext,"afterGetInfo"+getResources().getString(R.string.exception_jsonobject),2000);
        }

	}
	
	 private void getInfo(String uid,String umobile,String topic_id){
	        // A local request; its success callback runs afterGetInfo, which fills the screen.
	        Request request = new Request(mContext) {
	            @Override
	            public void onRequestSuccess(JSONObject resp) {
	                afterGetInfo(resp);
	            }
	        };
	        try {
	            JSONObject  svbody = new JSONObject();
	            // Any of id, mobile and topic_id may be empty strings, depending on which extras
	            // were given.
	            svbody.put("id",uid);
	            svbody.put("mobile",umobile);
	            svbody.put("topic_id",topic_id);
		        request.showWaitingDialog( R.string.waiting, true);
	            request.request("friendinfo", svbody);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	  }
	
	 /**
		 * 添加好友
		 */
		public void addAsFriend(FriendInfo fdinfo){
			 // Guards against a tap made before the profile has loaded.
			 if(fdinfo == null){
	         		showDialog("请稍候再试，等待好友信息获取完成");
	         		return;
	         	}
         	ArrayList<FriendInfo> fds =  new ArrayList<FriendInfo>();
         	fds.add(fdinfo);
         	
         	String s = "";
         	// The add is tied to the current quan's id, or to an empty string when there is none.
         	final QuanInfo quaninfo = AppFunc.getCurrentQuan(mContext);
        	if(quaninfo == null){
        		s = "";
        	}else{
        		s = quaninfo.getId();
        	}
        	
 			// Stored in the field so onDestroy can destroy it.
 			request = new Request(mContext) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
		         	afterAddAsFriendSuccess(resp,quaninfo);
				}
			};
	        request.setWaitingShow(true);
	        request.addFriends(s,fds); 			
		}
		
		private void afterAddAsFriendSuccess(JSONObject resp,QuanInfo quaninfo)
        {
            try
            {
              	// A reply without "svbody" changes nothing.
              	if(!resp.isNull("svbody"))
				{
					JSONObject sb = resp.getJSONObject("svbody");
					// Throws JSONException when the key is absent, which ends processing in the
					// catch toast.
					sb.getString("invite_tpl_sms");
					LocalFriend localfriend = new LocalFriend(mContext);
					// When the reply has a "quan" block, the added members go into the local
					// member store and the quan's member count is updated before a QuanUpdateEvent
					// is posted.
					if (sb.has("quan")) {
						JSONObject jsonquan = sb.getJSONObject("quan");
			        	int member_count = jsonquan.getInt("member_count");
			        	JSONArray member_add = jsonquan.getJSONArray("member_added");
			        	if (member_add != null) {
			        		LocalQuanMember lqm = new LocalQuanMember(mContext);
			        		for (int i = 0; i < member_add.length(); i++) {
			        			QuanMemberInfo qmb  = new QuanMemberInfo(); 
			        			qmb.setDataByJSONObect(member_add.getJSONObject(i));
			        			lqm.add(qmb);
			        		}
			        	}
			        	LocalQuan localquan = new LocalQuan(mContext);
			        	// With no current quan the local update is skipped, but the event is still
			        	// posted with null.
			        	if (quaninfo != null) {
				        	quaninfo.setMemberCount(member_count);
				        	localquan.update(quaninfo.getId(),quaninfo);
						}
			        	
			        	EventBus.getDefault().post(new QuanUpdateEvent(quaninfo,"quan_member_add"));
					}	 
					
					ArrayList<FriendInfo> friends_invite = new ArrayList<FriendInfo>();
					// A non-empty "invite" array marks the contact as needing an invitation.
					if(!sb.isNull("invite") && sb.getJSONArray("invite").length() > 0){
						friends_invite.add(mFriend);
					}
					
					ArrayList<FriendInfo> friends_new = new ArrayList<FriendInfo>();
					JSONArray  friends_json = sb.getJSONArray("friends_new");
					// Only the first entry of "friends_new" is used; it refreshes mFriend and is
					// stored locally only if its mobile is not already there.
					if(friends_json.length() > 0){
						JSONObject  fdjson = friends_json.getJSONObject(0);
						mFriend.setDataByJSONObect(fdjson);
						if(!isFriend(mFriend.getMobile())){
							friends_new.add(mFriend);
						}
					}
					localfriend.batchAdd(friends_new);
					
					ArrayList<String> already_mobiles = new ArrayList<String>();
					// Mobiles that the server reports under "already" are passed on in the event
					// unchanged.
					if(!sb.isNull("already")){
						JSONArray  already_json = sb.getJSONArray("already");
						for(int i = 0; i < already_json.length(); i++){
							String  mb = already_json.getString(i);
							already_mobiles.add(mb);
						}
					}
					
					// Listeners receive the added, invited and already-present lists with an empty
					// template text.
					FriendsAddEvent  e =  new FriendsAddEvent();
					e.setInviteTplSms("");
					e.setItemsAdd(friends_new);
					e.setItemsInvite(friends_invite);
					e.setItemsAlready(already_mobiles);
					e.setQuanInfo(quaninfo);
					EventBus.getDefault().post(e);
					
		     		// isFriend is queried after batchAdd, so a newly stored friend switches the
		     		// button to the send label.
		     		setViewIsFriend(mFriend.getMobile().equals(Cache.USERINFO.getMobile()),isFriend(mFriend.getMobile()),mFriend.getIs_registered() == 1);
					// Invited contacts get a one-button dialog whose OK builds the invite content
					// for this quan.
					if(friends_invite.size() > 0){
						KwwDialog.Alert1Button.newInstance(mContext,null,getResources().getString(R.string.invite_type_choose),getResources().getString(R.string.ok),new KwwDialog.Alert1Button.Callback(){
						public void positive(KwwDialog.Alert1Button instance){
							instance.dismiss();
							  AppFunc.getInviteQQWeixinContent(quaninfo);
						}
						public void oncreate(KwwDialog.Alert1Button instance){				
						}
						}).show();	
						
					}
				}
			
          
            }catch (JSONException e) {
							e.printStackTrace();
							CustomToast.showToast( mContext,R.string.exception_jsonobject,2500);
			}
		
        }
		
		private void showBanjhdnrck(){
			// Sends operation 201 with the user, the contact and the quan id, titled with the
			// button's text.
			int opr = 201;
			JSONObject dat = new JSONObject();
			try {
				dat.put("opr", opr);
				dat.put("user", Cache.USERINFO.getId());
				dat.put("uid", mUid);
				dat.put("quan_id", mQuanInfo.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WebPortal wp = new WebPortal(mContext);
		 	wp.openActivity(dat,btnBanjhdnrck.getText().toString(),true);		
		}
		
		
		private void showShoucwd(){
			// Operation 102 sends only the user and contact ids, with no quan id.
			int opr = 102;
			JSONObject dat = new JSONObject();
			try {
				dat.put("opr", opr);
				dat.put("user", Cache.USERINFO.getId());
				dat.put("uid", mUid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WebPortal wp = new WebPortal(mContext);
		 	wp.openActivity(dat,btnShoucwd.getText().toString(),true);		
		}

}
