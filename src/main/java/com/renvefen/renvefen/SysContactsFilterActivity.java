/*
 * Lets the user choose keywords for matching system contacts, either a fixed built-in list ("auto"
 * mode) or words typed into a text field, and hands them back through EventBus. onStart reads the
 * mode from the intent and hides the widgets of the other mode. The OK button finishes the screen
 * and, 100 ms later, posts a "keywords_get" event carrying getKeywords' result. The back button
 * and the system back key finish without posting.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.event.SysContactReadEvent;
import com.renvefen.renvefen.obj.SysContactsGroupAdapter;
import com.renvefen.renvefen.util.Constant;

import de.greenrobot.event.EventBus;

public class SysContactsFilterActivity extends BaseActivity {
	Context mContext;
	LayoutInflater inflater;
			
	TextView pageTitle, autoKeywords, autoTip, custTip;
		
	EditText custKeyword;
	
	Button preButton, okButton;
	
	SysContactsGroupAdapter mAdapter; 
	SparseArray<String> mArrayList=new SparseArray<String>(); 
	
	int count;
	int mIndex=-1;
	
	String mAction = "auto"; //auto is Auto-set, others is Person-set.
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syscontactsfilter);
		mContext = this;
		
		pageTitle = (TextView) findViewById(R.id.ca_info_title);
		preButton = (Button)findViewById(R.id.ca_btn_back);
		okButton = (Button)findViewById(R.id.ca_btn_ok);		
		
		autoKeywords = (TextView)findViewById(R.id.auto_keywords);
		autoTip = (TextView)findViewById(R.id.auto_tip);
		custKeyword = (EditText)findViewById(R.id.cust_keyword);
		custTip = (TextView)findViewById(R.id.cust_tip);
		
		
		inflater = this.getLayoutInflater(); 
		
		preButton.setOnClickListener(listener);
		okButton.setOnClickListener(listener);
	}
	
	@Override
	protected void onStart() {
		if(Constant.DEBUG_STATUS){Log.i("mydev", "onStart fired");}		
		super.onStart();
		// The mode is re-read on every start, so an intent delivered through onNewIntent, which
		// calls setIntent, takes effect on the next onStart; any value other than "auto" selects
		// custom mode.
		mAction  = getIntent().getStringExtra("action");
		if(mAction.equals("auto")){
			//自动模式
			pageTitle.setText(getResources().getString(R.string.dialog_addfriend_auto));
			custKeyword.setVisibility(View.GONE);
			custTip.setVisibility(View.GONE);
		}else{
			//自定义模式
			pageTitle.setText(getResources().getString(R.string.dialog_addfriend_custom));
			autoKeywords.setVisibility(View.GONE);
			autoTip.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if(Constant.DEBUG_STATUS){Log.i("AAAAA", "onNewIntent fired");}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goback(false);
	}
	
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ca_btn_back:
				goback(false);
				break;
			case R.id.ca_btn_ok:
				okBack();
				break;
			}			
		}
	};
	
	/**
	 * Only a false flag is written through Constant.setNeedRefresh; with true the stored flag is
	 * left as it was. Either way the screen finishes with the left-in/right-out transition.
	 */
	private void goback(Boolean refresh_flag){
		if(!refresh_flag){
			Constant.setNeedRefresh(refresh_flag);
		}
		this.finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	private void okBack(){
		// The screen is finished first and the keywords are read afterwards. The Handler is built
		// on the UI thread, so the runnable runs there 100 ms later and still reads the EditText
		// of this finishing activity.
		goback(true);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				String[] result = getKeywords();
				SysContactReadEvent evt = new SysContactReadEvent("keywords_get");
				// Subscribers get the keyword array, which is null when custom mode produced no
				// words.
				evt.setKeywords(result);
				EventBus.getDefault().post(evt);
			}
			
		}, 100);		
	}
	
	/**
	 * Returns one keyword per array entry, or null in custom mode when nothing usable was typed.
	 */
	private String[] getKeywords(){
		String[] r;
		if(mAction.equals("auto")){
			//自动模式
			String keywords= "爸 爹 嗲 父 老窦 老豆 依巴 达达 妈 娘 阿姆 母 papa dad father mom mum mam mother";
			// Each space-separated word of the fixed list becomes one keyword.
			r = keywords.split(" ");
		}else{
			//自定义模式
			String x = custKeyword.getText().toString().trim();
			if(x.length()==0){
				r= null;
			}else{
				//把逗号替换成空格
				x = x.replace(",", " ").replace("\uff0c", " ").replace("\u3000", " ").trim();
				r = x.length()==0 ? null : x.split(" +");
			}
		}
		
		return r;
	}
}
