/*
 * Shows a group's public profile for the id passed in the "quanId" extra and lets the user either
 * apply to join it or open its management screen. onCreate installs the title bar fragment, binds
 * the views, wires the click handlers and then starts the fetch, so every view exists before the
 * asynchronous result arrives. The success callback parses the JSON reply into scanQuanInfoBean
 * and fills the views. Click handling reads the shared fields quanId and scanQuanInfoBean. A
 * successful join request posts an OnGetNewEvent on the default EventBus and closes the screen.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.model.ScanQuanInfoBean;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.SharePreferenceUtils;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;
import com.renvefen.renvefen.widget.CommenWebView;

import de.greenrobot.event.EventBus;

/**
 * One onClick switch handles clicks on the website row and both buttons; the title bar reports
 * back through the TitleBarClickListener methods.
 */
public class QuanInfoActivity extends BaseActivity implements TitleBarClickListener ,View.OnClickListener {
	
	private CommenTitleBarFragment mTitleBar;//标题栏
	private LinearLayout linearLayout_name;
	private CircleImageView imageView_head;
	private TextView leftView_name;
	private TextView rightView_name;
   
	private LinearLayout linearLayout_website;
	private TextView leftView_website;
	private TextView rightView_website;
	/**
	 * Holds the container_tool area of the website row, where initView adds the code image.
	 */
	LinearLayout linearLayout_barCode_container;
	ImageView imageView_barCode;
	
	private Button btn_enter_quan;
	private Button btn_show_quan;   
	/**
	 * Stays null until getQuanInfo succeeds, which is why the website click checks it before using
	 * it.
	 */
	ScanQuanInfoBean scanQuanInfoBean; 
	/**
	 * Null when the launching intent has no "quanId" extra; in that case no fetch is made, and the
	 * buttons pass null on.
	 */
	private String quanId=null;
	private int relations = -1;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_info);    
        // The order matters: setListener needs the views found by initView, and initData comes
        // last because its callback writes into those views and into mTitleBar.
        initTitle();
        initView();
        setListener();       
        initData();
    
    }
    
    public void initTitle() {	    	   
    	FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // Starts with an empty title, which setViewData replaces with the group name once the data
        // has loaded.
        mTitleBar = CommenTitleBarFragment.newInstance("", null, -1);
  		mTitleBar.setCallBack(this);
  		tx.replace(R.id.div_topbar, mTitleBar);
  		tx.commit();
    }
    
    public void initView(){
    	linearLayout_name = (LinearLayout)findViewById(R.id.quan_info_name);
    	// Both rows reuse the same child ids (name, value), so each lookup must be scoped to its
    	// own row rather than to the activity.
    	imageView_head =(CircleImageView) linearLayout_name.findViewById(R.id.imageView_head);   	
    	leftView_name = (TextView)linearLayout_name.findViewById(R.id.name);
    	rightView_name = (TextView) linearLayout_name.findViewById(R.id.value);
    	linearLayout_website = (LinearLayout)findViewById(R.id.quan_info_website);
    	leftView_website = (TextView)linearLayout_website.findViewById(R.id.name);
    	rightView_website = (TextView) linearLayout_website.findViewById(R.id.value);
    	btn_enter_quan = (Button)findViewById(R.id.btn_enter_quan);
    	btn_show_quan = (Button)findViewById(R.id.btn_show_quan);    	
    	linearLayout_barCode_container = (LinearLayout)linearLayout_website.findViewById(R.id.container_tool);
    	
    	// The image is built in code. getLayoutParams returns the container's default
    	// LinearLayout.LayoutParams only after addView, so the cast below depends on this order.
    	imageView_barCode = new ImageView(this);
    	imageView_barCode.setImageResource(R.drawable.wo_erwei);
    	linearLayout_barCode_container.addView(imageView_barCode);
    	
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView_barCode.getLayoutParams();    	
    	layoutParams.width=Utility.getPix(25);
    	layoutParams.height=Utility.getPix(25);
    	imageView_barCode.setLayoutParams(layoutParams);
    	
    	rightView_name.setText("管理员");
    	leftView_website.setText("微网站");
    	// Passing -1 for the left side means no left drawable; only the arrow shows on the right.
    	setDrawable(rightView_name, -1, R.drawable.kww_publish_arrow_icon);
    	setDrawable(rightView_website, -1, R.drawable.kww_publish_arrow_icon);
    	
    }
    
    public void setListener(){
    	linearLayout_website.setOnClickListener(this);
    	btn_show_quan.setOnClickListener(this);
    	btn_enter_quan.setOnClickListener(this);
    }
    
    /**
     * Loads a drawable for each resource id above zero and uses null for zero or negative ids. For
     * example, setDrawable(tv, -1, arrow) leaves the left side empty and puts the arrow on the
     * right. Top and bottom are always cleared.
     */
    public void setDrawable(TextView textView,int left,int right){
		Drawable drawable_left=null;
		Drawable drawable_right=null;			
		if(left >0){
    		drawable_left = this.getResources().getDrawable(left);     		
    	}       
		
    	if(right >0){
    		drawable_right =this.getResources().getDrawable(right);      		
    	}
    	
    	textView.setCompoundDrawablesWithIntrinsicBounds(drawable_left, null, drawable_right,null);
	}
    
    public void initData(){
    	Intent intent = this.getIntent();
    	quanId = intent.getStringExtra("quanId");   
    	if(quanId!=null){
    		getQuanInfo(quanId);   
    	}    	
    }
    
    private void getQuanInfo(String id){   	    	
    	IQuanDao iQuanDao =new IQuanDaoImpl();
    	// The reply is a JSON string that fastjson maps onto ScanQuanInfoBean. onFail and onError
    	// do nothing, so the placeholder texts stay on screen.
    	iQuanDao.getScanQuanInfo(this, id, new IOperateCallBack(){
			@Override
			public void onSucc(Object object) {
				
				String result=(String) object;
				scanQuanInfoBean=JSON.parseObject(result, ScanQuanInfoBean.class);
				setViewData(scanQuanInfoBean);				
			}

			@Override
			public void onFail(String msg) {
				
			}

			@Override
			public void onError(String msg) {
				
			}    		
    	});
    	
    }
    
    private  void applyToQuan(String id){
    	IQuanDao iQuanDao=new IQuanDaoImpl();
    	// On success the screen shows a toast, sets the "new_friend" preference to true, posts an
    	// event whose new_friend count is 1 so subscribers can mark something new, and then
    	// closes. On failure it only shows a toast and stays open.
    	iQuanDao.applyToQuan(this, id, new IOperateCallBack(){

			@Override
			public void onSucc(Object object) {
				CustomToast.showToast(QuanInfoActivity.this, "申请已提交", 1500);
				SharePreferenceUtils.setBooleanPref(QuanInfoActivity.this,"new_friend", true);		
			    QuanNewInfoBean infoBean =new QuanNewInfoBean();		  
			    QuanNewInfoBean.Normal normal= new QuanNewInfoBean.Normal();
			    normal.setNum(1);			    
			    infoBean.setNew_friend(normal);	
			    EventBus.getDefault().post(new OnGetNewEvent(infoBean));
			    QuanInfoActivity.this.finish();
			}

			@Override
			public void onFail(String msg) {
				 CustomToast.showToast(QuanInfoActivity.this, "申请失败", 1500);
			}

			@Override
			public void onError(String msg) {
				
			}
    		
    	});
    }
    
    /**
     * A relations value of 0 shows the join button and 1 shows the manage button. Any other value
     * leaves the visibility of both buttons as it is.
     */
    public void setViewData(ScanQuanInfoBean scanQuanInfoBean){
    	AppFunc.setImageView("headicon", scanQuanInfoBean.getQuan_uicon(), imageView_head,null,100,100);
    	imageView_head.setVisibility(View.VISIBLE);
    	leftView_name.setText(scanQuanInfoBean.getQuan_uname());		
		mTitleBar.setTitle(scanQuanInfoBean.getQuan_name());
		
		if(scanQuanInfoBean.getRelations() == 0 ){
			btn_enter_quan.setVisibility(View.VISIBLE);
		}else if(scanQuanInfoBean.getRelations() == 1){
			btn_show_quan.setVisibility(View.VISIBLE);
		}  	
    }

	@Override
	public void onLeftBtnClick() {	
		finish();
	}

	@Override
	public void onrightbtnclick() {		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quan_info_website:          
            if(scanQuanInfoBean!=null){
            	startActivity(new Intent(this, CommenWebView.class)
				.putExtra("url", scanQuanInfoBean.getHome_page()));
            }
			break;
		case R.id.btn_enter_quan:
			applyToQuan(quanId);
			break;
		case R.id.btn_show_quan:			
			// The "quan_id" key is the one QuanManageActivity reads from its extras.
			Intent intent_toQuan=new Intent(this,QuanManageActivity.class);
			Bundle bundle = new Bundle(); 
			bundle.putString("quan_id", quanId);
            intent_toQuan.putExtras(bundle);
            startActivity(intent_toQuan);
			break;
		default:
			break;
		}
		
		
	}
	
	
}
