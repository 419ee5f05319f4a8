/*
 * Management screen for one group, identified by the "quan_id" extra. onCreate registers the
 * activity on the default EventBus (onDestroy unregisters it), adds the title bar and requests the
 * group info through QuanUtility. The success callback stores mQuanInfo, and afterGetQuanInfo
 * builds the member grid plus a body fragment chosen by group type, in a single transaction. Bus
 * events that carry this group's id either close the screen (dismiss, quit) or fetch the data
 * again (set parent). A fresh fetch swaps in new fragments in place of the old ones.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.adapter.contact.QuanMembersGridAdapter;
import com.renvefen.renvefen.event.QuanDismissEvent;
import com.renvefen.renvefen.event.QuanQuitEvent;
import com.renvefen.renvefen.event.QuanSetParentEvent;
import com.renvefen.renvefen.fragment.contact.QuanManageFragment;
import com.renvefen.renvefen.fragment.contact.QuanManageFragmentBanji;
import com.renvefen.renvefen.fragment.contact.QuanManageFragmentGeren;
import com.renvefen.renvefen.fragment.contact.QuanManageFragmentJituan;
import com.renvefen.renvefen.fragment.contact.QuanManageFragmentYuan;
import com.renvefen.renvefen.fragment.contact.QuanMembersGridFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.obj.contact.UserInfo;
import com.renvefen.renvefen.util.QuanUtility;

import de.greenrobot.event.EventBus;

public class QuanManageActivity extends BaseFragmentActivity {

	private Context mContext;
	private TitleBarFragmentBC mTitleBarFragment;
	private FrameLayout mBody;
	private UserInfo mUserInfo;
	
	/**
	 * These fragment references are kept so that a reload can remove the previous instance before
	 * adding a new one.
	 */
	private QuanMembersGridFragment mMembersFragment = null;
	private QuanManageFragmentGeren qf_geren = null;
	private QuanManageFragmentBanji qf_banji = null;
	private QuanManageFragmentYuan qf_yuan = null;
	private QuanManageFragmentJituan qf_jituan = null;


	/**
	 * Compared against the id in each bus event, so events for other groups are ignored.
	 */
	private String m_quan_id = "";
	private QuanInfo mQuanInfo = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.quan_manage_activity);
		
		mContext = this;
		
		//注册Bus
		EventBus.getDefault().register(this);
		
		// Requires the launching intent to carry extras containing "quan_id", as QuanInfoActivity
		// supplies.
		m_quan_id = getIntent().getExtras().getString("quan_id");
		
		mTitleBarFragment = new TitleBarFragmentBC("", "", 0);			
		mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {

			@Override
			public void onViewCreated(View v) {
				// This screen has no confirm action, so the ok button is hidden as soon as the
				// title bar view exists.
				mTitleBarFragment.getBtn_ok().setVisibility(View.INVISIBLE);
			}

			@Override
			public void onBackCLick(View v) {
				QuanManageActivity.this.finish();
			    // Called right after finish so that the slide-back animation replaces the default
			    // exit transition.
			    overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}

			@Override
			public void onCompleteClick(View v) {
			}
			
		});
		FragmentManager fgmgr = getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();		
		transaction.add(R.id.div_topbar, mTitleBarFragment);
		transaction.commit();
		
		//获取群信息用于显示		
		getQuanInfo(m_quan_id);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//反注册Bus
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onBackPressed() {
	    
	    back();
	}
	
	private void back(){
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	private void getQuanInfo(String id){
		// mQuanInfo is reset to an empty object before the request and is replaced only when the
		// request succeeds.
		mQuanInfo = new QuanInfo();
		QuanUtility uu = new QuanUtility(mContext);
		uu.setGetQuanInfoCallBack(new QuanUtility.GetQuanInfoCallBack() {
			
			@Override
			public void onSuccess(QuanInfo quaninfo) {
				mQuanInfo = quaninfo;
				afterGetQuanInfo(quaninfo);
			}
		});
		uu.startGetQuanInfo(id, true);
	}
	
	/**
	 * Runs on the first load and again after each QuanSetParentEvent. All removals and additions
	 * share one transaction so the swap commits together.
	 */
	private void afterGetQuanInfo(QuanInfo quaninfo){
		mTitleBarFragment.setTitleText(quaninfo.getName());
		
		// 头像列表
		FragmentManager fgmgr = getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();		
		
		// Without this removal, a reload would stack a second grid in div_members.
		if( mMembersFragment != null ){
			transaction.remove(mMembersFragment);
		}
		mMembersFragment = new QuanMembersGridFragment();
		
		Bundle membersArgs = new Bundle();
		// mQuanInfo is the same object as quaninfo here, because onSuccess assigns it before
		// calling this method.
		membersArgs.putParcelable("quanInfo", mQuanInfo);
		membersArgs.putBoolean(QuanMembersGridFragment.PARAM_CHECK_MODE_SINGLE, false);
		mMembersFragment.setArguments(membersArgs);
		mMembersFragment.setQmfCallBack(new QuanMembersGridFragment.QmfCallBack() {
			
			@Override
			public void onItemSelectChang(View item_view, QuanMembersGridAdapter adapter,
					int index, Boolean is_selected) {
				
			}
			
			@Override
			public void onItemClick(View item_view, QuanMembersGridAdapter adapter, int index,
					Boolean is_showdelete) {
				QuanMemberInfo qm = adapter.getItem2(index);
				String id = qm.getId();
				if( !id.equals("add") && !id.equals("remove") && adapter.getIsShowDelete() ){
					
				}
				
			}

			@Override
			public void onRemoveMemberSuccess(QuanInfo quaninfo) {
				
			}

			@Override
			public void onQuitCheckMode() {
				// Leaving check mode clears the ok button text and hides the button again.
				mTitleBarFragment.getBtn_ok().setText("");
				mTitleBarFragment.getBtn_ok().setVisibility(View.INVISIBLE);
			}
		});
		transaction.add(R.id.div_members, mMembersFragment, "members");
		
		Bundle args = new Bundle();
		args.putParcelable(QuanManageFragment.PARAM_QUANINFO, quaninfo);
		// Types 0, 1, 2 and 4 each choose a layout and their own fragment class. Any other value,
		// such as 3, adds no body fragment, so only the title and the member grid appear.
		switch(quaninfo.getTheType()){
		case 0: // 个人
			args.putInt(QuanManageFragment.PARAM_LAYOUT, R.layout.quanmanage_fragment_geren);
			
			if( qf_geren != null ){
				transaction.remove(qf_geren);
			}
			qf_geren = new QuanManageFragmentGeren();
			qf_geren.setArguments(args);
			transaction.add(R.id.body, qf_geren);
			break;
		case 1: // 班级
			args.putInt(QuanManageFragment.PARAM_LAYOUT, R.layout.quanmanage_fragment_banji);
			
			if( qf_banji != null ){
				transaction.remove(qf_banji);
			}
			qf_banji = new QuanManageFragmentBanji();
			qf_banji.setArguments(args);
			transaction.add(R.id.body, qf_banji);
			break;
		case 2: // 院
			args.putInt(QuanManageFragment.PARAM_LAYOUT, R.layout.quanmanage_fragment_yuan);
			
			if( qf_yuan != null ){
				transaction.remove(qf_yuan);
			}
			qf_yuan = new QuanManageFragmentYuan();
			qf_yuan.setArguments(args);
			transaction.add(R.id.body, qf_yuan);
			break;
		case 4: // 集团
			args.putInt(QuanManageFragment.PARAM_LAYOUT, R.layout.quanmanage_fragment_jituan);
			
			if( qf_jituan != null ){
				transaction.remove(qf_jituan);
			}
			qf_jituan = new QuanManageFragmentJituan();
			qf_jituan.setArguments(args);
			transaction.add(R.id.body, qf_jituan);
			break;
		default:
			break;
		}

		transaction.commit();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){ 
			case R.id.btn_back:
				back();
				break;
			
			}
		}
	};
	
	/**
	 * The onEventMainThread naming makes EventBus deliver these events on the UI thread, so back()
	 * and the fragment transactions are allowed here.
	 */
	public void onEventMainThread(QuanDismissEvent e){
		if( e.getM_quan_id().equals(m_quan_id) ){
			back();
		}
	}
	public void onEventMainThread(QuanQuitEvent e){
		if( e.getM_quan_id().equals(m_quan_id) ){
			back();
		}
	}
	public void onEventMainThread(QuanSetParentEvent e){
		if( e.getM_quan_id().equals(m_quan_id) ){
			// Fetching again for the same id ends in afterGetQuanInfo, which replaces the grid and
			// body fragments.
			getQuanInfo(e.getM_quan_id());
		}
	}
	
}
