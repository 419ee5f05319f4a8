/*
 * Collects comment or reply text, with an emoji panel that takes turns with the soft keyboard, and
 * hands the text back through a broadcast rather than an activity result. The caller's extras
 * (from, topic_id, to_uid, position, to_name) are read in onStart, and onNewIntent replaces the
 * stored intent so that a reused instance picks up new extras on its next start. These values are
 * echoed unchanged in the "com.renvefen.renvefen.REPLY_TYPED" broadcast with the cleaned text.
 * Tapping the transparent area or pressing back closes the screen without sending.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.KwwBiaoqingGrid;
import com.renvefen.renvefen.widget.KwwExpressionEditText;

import java.util.ArrayList;

public class ReplyInputActivity extends BaseActivity {
	
    private Context mContext;
    private String[] expressionImageNames;
    private int[] expressionImages;
    private ArrayList<GridView> grids;//表情列表
    private ArrayList<ImageView> pagedots;
    private ViewPager viewpager;//表情页界面
    private ImageButton btn_biaoqing;
    private Button btn_complete;
    private KwwExpressionEditText et_reply;
    
    private KwwBiaoqingGrid biaoqing_layout;

    private String mFrom, mTopicId, mToId, mToName;
    /**
     * getInt returns 0 when the caller gives no "position".
     */
    private int mPosition;
    
    InputMethodManager imm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_input); 
        
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        mContext = this;
        
        btn_complete = (Button)findViewById(R.id.btn_complete);	
        btn_complete.setOnClickListener(listener);
        
        et_reply = (KwwExpressionEditText) this.findViewById(R.id.et_reply);                
        et_reply.setOnClickListener(listener);
        // Returns false so that, after the keyboard is forced open, the touch still reaches the
        // field for cursor placement and its click listener.
        et_reply.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				return false;
			}
		});
        
        btn_biaoqing = (ImageButton) findViewById(R.id.btn_biaoqing);
        btn_biaoqing.setOnClickListener(listener);
        
        biaoqing_layout = (KwwBiaoqingGrid)findViewById(R.id.biaoqing_layout);
        // Binds the emoji grid to et_reply before it is hidden, so chosen emoji go into this
        // field.
        biaoqing_layout.initializeMustBeDone(et_reply);        
        biaoqing_layout.setVisibility(View.GONE);
        
        LinearLayout emptyarea = (LinearLayout) this.findViewById(R.id.box_transparent);
        emptyarea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("replyinput","goback fired");
				// The keyboard is hidden before finishing so that it does not stay over the
				// previous screen.
				imm.hideSoftInputFromWindow(et_reply.getWindowToken(), 0);	
				goBack();
			}
		});
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras the fields stay as they were and the hint is not set. With to_name "X"
        // the hint becomes "回复X:", and with an empty to_name it is "评论".
        if (null != bundle){
        	mFrom = bundle.getString("from");
        	mTopicId = bundle.getString("topic_id");
        	mToId = bundle.getString("to_uid");
        	mPosition = bundle.getInt("position");
        	mToName = bundle.getString("to_name");
        	
        	if(TextUtils.isEmpty(mToName)) {
        		et_reply.setHint("评论");
        	} else {
        		et_reply.setHint("回复" + mToName + ":");
        	}  
        	
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Without setIntent, the next onStart would read the old intent's extras through getIntent.
      setIntent(intent);
      if (Constant.DEBUG_STATUS) {
    	  Log.i("mydev", "onNewIntent fired");
      }
    }
    
    View.OnClickListener listener = new View.OnClickListener() {
    	public void onClick(View v) {
    		switch (v.getId()) {
    			case R.id.btn_biaoqing:
    				// While the panel is hidden, the tap opens it and shows the keyboard icon;
    				// otherwise it closes the panel and asks for the keyboard again.
    				if(biaoqing_layout.getVisibility()!=View.VISIBLE ){
    					showBiaoqing(true);
    				}
    				else
    				{
    					showBiaoqing(false);
    					imm.showSoftInput(et_reply, InputMethodManager.SHOW_IMPLICIT);
    				}
    				break;    
    			// Tapping the field closes the panel, and the touch listener brings up the
    			// keyboard.
    			case R.id.et_reply:
    				showBiaoqing(false);
    				break;
    			case R.id.btn_complete:
    				String reply = et_reply.getText().toString();
    				// TextUtils.isEmpty checks only for length 0, so text made only of spaces
    				// passes this check.
    				if (TextUtils.isEmpty(reply)) {
    					Toast.makeText(ReplyInputActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
    				}
    				else {
    					// The broadcast is sent before finish, while the text field still holds
    					// the text.
    					sendBroadCastForReply();
    					imm.hideSoftInputFromWindow(et_reply.getWindowToken(), 0);							
		        		finish();
    				}
    				break;
    			default:
    				break;
    		}
    	}
    };
    
    private void showBiaoqing(Boolean visible) {
    	if (visible) {
    		btn_biaoqing.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
			biaoqing_layout.setVisibility(View.VISIBLE);			
		} else {
			btn_biaoqing.setImageResource(R.drawable.chatting_setmode_biaoqing_btn);
			biaoqing_layout.setVisibility(View.GONE);
		}
    }
    
    private void goBack() {
    	this.finish();
    }
    
    private void sendBroadCastForReply() {
    	String reply = et_reply.getText().toString();
    	reply = Utility.replaceNormalBlank(reply);
    	// The cleaned text is written back to the field, and this cleaned text, not the raw text
    	// checked in the listener, is what gets sent.
    	et_reply.setText(reply);
    	Bundle bundle = new Bundle();
		bundle.putString("from", mFrom);
		bundle.putString("reply", reply);
		bundle.putString("topic_id", mTopicId);
		bundle.putString("to_uid", mToId);
		bundle.putInt("position", mPosition);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// Receivers match this action; the echoed topic, user and position let them tie the reply
		// to its item.
		intent.setAction("com.renvefen.renvefen.REPLY_TYPED");
		mContext.sendBroadcast(intent);
		if (Constant.DEBUG_STATUS) {
			Log.i("mydev", "BROADCAST_REPLY_TYPED sended: com.renvefen.renvefen.REPLY_TYPED");
		}
    }
    
    @Override
    public void onBackPressed(){
    	// Closes without sending, like the transparent area, but does not hide the keyboard first.
    	finish();
    }
    
    @Override
    protected void onResume() {
      if (Constant.DEBUG_STATUS)
      	Log.i("getupgradetime", Constant.getUpgradeTime());
        super.onResume();
        if (Constant.DEBUG_STATUS)
        	Log.e("resume","ok");
    }
    
}
