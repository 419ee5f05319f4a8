/*
 * Shows one group's web address, built from the id in the "quaninfo" extra, and copies it to the
 * clipboard when the address box or button is tapped. onCreate reads the extra, builds mUrl and
 * wires one shared listener to every control, so setUrlToClipboard relies on onCreate having run
 * first.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Utility;

public class QuanUrlToWeixinActivity extends BaseActivity {

	private Context mContext;
	private QuanInfo mQuanInfo;
	private String mUrl = "";
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanurltoweixin);
        
        mContext = this;
        
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a "quaninfo" parcelable; without them the
        // getId call below fails.
        mQuanInfo = bundle.getParcelable("quaninfo");
        
        TextView tv_page_title = (TextView)findViewById(R.id.page_title);		
		tv_page_title.setText(getResources().getString(R.string.AQUTW_title));
		
		Button btn = (Button)findViewById(R.id.btn_back);
		btn.setOnClickListener(listener);	
		
        // btn_ok gets the shared listener, but the switch has no case for its id, so a tap on it
        // has no effect.
        btn = (Button) findViewById(R.id.btn_ok);
		btn.setOnClickListener(listener);
		
		mUrl = "http://{ID}.app.example/";
		mUrl = mUrl.replace("{ID}", mQuanInfo.getId());
		
		RelativeLayout box_url = (RelativeLayout)findViewById(R.id.box_url);
		box_url.setOnClickListener(listener);
		// The box keeps its listener while hidden, so showing it again is enough to make it copy
		// the address.
		box_url.setVisibility(View.GONE);
		
		TextView tv_url = (TextView)findViewById(R.id.tv_url);
		tv_url.setText(mUrl);
		
		btn = (Button)findViewById(R.id.btn_url);
		btn.setText(mUrl);		
		btn.setOnClickListener(listener);
    }
	
	private void setUrlToClipboard() {
		Utility.putTextToClipboard(mUrl, mContext);
				
		CustomToast.showToast(mContext, R.string.AQUTW_urlcopied_toast, 2000);		
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					QuanUrlToWeixinActivity.this.finish();
					// Called right after finish so that closing plays the slide-back animation.
					QuanUrlToWeixinActivity.this.overridePendingTransition(R.anim.left_in,  R.anim.right_out);
					break;
				case R.id.box_url:
				case R.id.btn_url:
					setUrlToClipboard();					
					break;
			}
		}
	};

}
