/*
 * Extends the KC panel with class-level rows: class news, sign-up info, message mailbox, notice
 * sending and class owner switching, each shown only for author codes 1 and 2. onCreateView
 * attaches listeners to five rows whatever their later visibility. Owner transfer is a two-step
 * flow held together by m_ban_id. The switch row opens a class picker under code 274, and its
 * first class and first uid open a member picker on that class under code 276. The first member
 * chosen there goes to startQuanMasterTrans, and on success an OnRelationChagedEvent is posted on
 * the default EventBus.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.setting.MusicPhotoActivity;
import com.renvefen.renvefen.event.OnRelationChagedEvent;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.QuanMemberUtility;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.widget.CommenWebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class QuanManageFragmentYuan extends QuanManageFragmentKC implements
	View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Request codes for the two transfer steps; they must stay distinct from 11 and 120 used
	 * further up the chain.
	 */
	public static final int code_quan_children_select = 274;
	public static final int code_quan_member_select = 276;
	
	/**
	 * Row views are cached in onCreateView; showQuanInfo decides their visibility later, so their
	 * listeners are attached even while a row is hidden.
	 */
	LinearLayout mDynamic;
	LinearLayout mMusic;
	LinearLayout mClassDynamic;
	LinearLayout mTj;
	LinearLayout mBmxx;
	
	/**
	 * Class quan id chosen in transfer step one, kept until the member picker returns; it is empty
	 * until a class is picked.
	 */
	private String m_ban_id="";
	
	
	
	public QuanManageFragmentYuan() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// mView comes from the inflation further up the chain; every lookup below depends on it.
    	mView=super.onCreateView(inflater, container, savedInstanceState);

    	mDynamic = (LinearLayout)mView.findViewById(R.id.box_news);
        mMusic = (LinearLayout)mView.findViewById(R.id.box_show);
        mClassDynamic = (LinearLayout)mView.findViewById(R.id.box_news_banji);
        mTj=(LinearLayout)mView.findViewById(R.id.box_tongji);
        mBmxx=(LinearLayout)mView.findViewById(R.id.box_baomxx);
        
        mDynamic.setOnClickListener(this);
        mMusic.setOnClickListener(this);
        mClassDynamic.setOnClickListener(this);
        mTj.setOnClickListener(this);
        mBmxx.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		super.onCheckedChanged(buttonView, isChecked);
	}
	
	@Override
	protected void showQuanInfo(QuanInfo quaninfo) {
		// KC's and Work's visibility rules run first.
		super.showQuanInfo(quaninfo);
		View box_news_banji=mView.findViewById(R.id.box_news_banji);
	    // Author codes 1 and 2 see this row; any other value hides it. The four rows below follow
	    // the same rule.
	    if(quaninfo.getAuthorCode()==2||quaninfo.getAuthorCode()==1){
	    	box_news_banji.setVisibility(View.VISIBLE);
	    }else{
	    	box_news_banji.setVisibility(View.GONE);
	    }
	    
		View box_baomxx=mView.findViewById(R.id.box_baomxx);
		if(quaninfo.getAuthorCode()==2||quaninfo.getAuthorCode()==1){
			box_baomxx.setVisibility(View.VISIBLE);
		}else{
			box_baomxx.setVisibility(View.GONE);
		}
		
		View box_xinxjl=mView.findViewById(R.id.box_xinxjl);
		if(quaninfo.getAuthorCode()==2||quaninfo.getAuthorCode()==1){
			box_xinxjl.setVisibility(View.VISIBLE);
			box_xinxjl.setOnClickListener(this);
		}else{
			box_xinxjl.setVisibility(View.GONE);
		}
		
		View box_faqytz=mView.findViewById(R.id.box_faqytz);
		if(quaninfo.getAuthorCode()==2||quaninfo.getAuthorCode()==1){
			box_faqytz.setVisibility(View.VISIBLE);
			box_faqytz.setOnClickListener(this);
		}else{
			box_faqytz.setVisibility(View.GONE);
		}
		
		View box_banjqxzy=mView.findViewById(R.id.box_banjqxzy);
		if(quaninfo.getAuthorCode()==2||quaninfo.getAuthorCode()==1){
			box_banjqxzy.setVisibility(View.VISIBLE);
			box_banjqxzy.setOnClickListener(this);
		}else{
			box_banjqxzy.setVisibility(View.GONE);
		}
	    
	    
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Boolean withAt = false;
		int resId = v.getId();
		switch (resId) {
		case R.id.box_banjqxzy:
			// Step one of owner transfer: a class picker whose result returns under code 274.
			QuanUtility.showSwichQuanPower(getActivity(),this,mQuanInfo.getId(),code_quan_children_select);
			break;
		
		case R.id.box_news:
			if(mQuanInfo!=null){
				startActivity(new Intent(getActivity(), FeedListActivity.class).putExtra("quan_name", mQuanInfo.getName()).putExtra("quan_id", mQuanInfo.getId()).putExtra("flag", "contact"));
			}
			break;
		case R.id.box_qrcode_website:
			showBarCode(true);
			break;
		case R.id.box_show:
			if(mQuanInfo!=null){
				// A non-zero author code counts as manager, e.g. 1 or 2 gives true and 0 gives
				// false.
				boolean isManager=(mQuanInfo.getAuthorCode()!=0);
				startActivity(new Intent(getActivity(), MusicPhotoActivity.class).putExtra("isQuan", true).putExtra("quanId", mQuanInfo.getId()) .putExtra("isManager", isManager));
			}
			break;
		case R.id.box_tongji:
			if(mQuanInfo!=null){
				// The statistics row gets its listener in this class's onCreateView; KC only
				// toggles its visibility.
				QuanUtility.showTjxx(getActivity(),mQuanInfo.getSummary_page());
			}
			break;
		
		case R.id.box_xinxjl:
			// Opens only when a mailbox page exists; every "[TOKEN]" in it is replaced with
			// Constant.getAuth() before CommenWebView loads it.
			if(mQuanInfo!=null&&mQuanInfo.getMailbox_page()!=null){
				getActivity().startActivity(new Intent(getActivity(), CommenWebView.class).putExtra("url", mQuanInfo.getMailbox_page().replace("[TOKEN]", Constant.getAuth())));
			}
			break;
		case R.id.box_faqytz://发起园通知
			QuanUtility.yuanShowQuanytz(getActivity(),this,mQuanInfo.getId(),mQuanInfo.getTheType(),getResources().getString(R.string.title_quan_qytz));
			break;
		case R.id.box_baomxx:
			if(mQuanInfo!=null){
				QuanUtility.showBmxx(getActivity(), mQuanInfo.getBaoming_page());
			}
			break;
		case R.id.box_news_banji:
			if(mQuanInfo!=null){
				// Same feed screen as box_news, plus isShowSwitchClassBtn set to true.
				startActivity(new Intent(getActivity(), FeedListActivity.class).putExtra("quan_id", mQuanInfo.getId()).putExtra("quan_name", mQuanInfo.getName()).putExtra("isShowSwitchClassBtn", true).putExtra("flag", "contact"));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// KC, and through it Work, handle codes 120 and 11 first.
		super.onActivityResult(requestCode, resultCode, data);
		final Bundle bundle = (data != null ? data.getExtras():null);
		switch (requestCode){
			case code_quan_children_select://进入切换群通讯录模式
				if(Activity.RESULT_OK == resultCode){
					// Only the first class id and first uid are used, e.g. ids [A, B] with uids
					// [u1, u2] picks class A and uses u1 as the default.
					ArrayList<String> ban_ids=bundle.getStringArrayList("ids");
					ArrayList<String> uids=bundle.getStringArrayList("uids");
					
					// If no class was chosen, the flow stops and m_ban_id keeps its earlier value.
					if(ban_ids.size()!=0){		
						m_ban_id=ban_ids.get(0);
						String defaultIds=uids.get(0);
						// Step two: a member picker scoped to the chosen class, whose result
						// returns under code 276.
						QuanMemberUtility.showQuanMemberSelect(getActivity(), this,m_ban_id,defaultIds,true,code_quan_member_select,getResources().getString(R.string.cnt_quan_master_trans_selectmember_banji),QuanMembersListFragment.UI_STYLE_ROLESORT, true);

					}
				}
				break;
				
			case code_quan_member_select://进入群主转让通讯录模式
				if(Activity.RESULT_OK == resultCode){
					ArrayList<String> to_uids=bundle.getStringArrayList("ids");
					// Only the first chosen member becomes the transfer target.
					String to_uid=to_uids.get(0);
					
					// Works on the class id stored in step one, not on mQuanInfo's id.
					QuanMemberUtility q=new QuanMemberUtility(getActivity(),m_ban_id);
					q.setQuanMasterTransCallBack(new QuanMemberUtility.QuanMasterTransCallBack() {
						@Override
						public void onSuccess(String desc) {
			    			// Notifies subscribers to OnRelationChagedEvent on the default
			    			// EventBus.
			    			EventBus.getDefault().post(new OnRelationChagedEvent());
						}
				    });
					q.startQuanMasterTrans(m_ban_id,to_uid, true);
				}
				break;
		
		}
    }
}
