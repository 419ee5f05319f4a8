/*
 * Builds the management screen for one circle ("quan") whose id arrives as the "quan_id" intent
 * extra. getQuanInfo fetches the circle asynchronously, and its success callback then rebuilds the
 * whole settings body: common rows, rows specific to the circle's type, and an exit or dismiss
 * button chosen by the user's author code. Rows open picker screens with request codes, and
 * onActivityResult turns the picked ids into server calls. Each successful change reloads the
 * screen and posts OnRelationChagedEvent on EventBus. The EventBus registration made in onCreate
 * is released in onDestroy, and it lets master-transfer and rename events from elsewhere refresh
 * this page.
 */
package com.renvefen.renvefen.activity.work;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.activity.contact.QuanChildManage;
import com.renvefen.renvefen.adapter.contact.QuanMembersGridAdapter;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.event.OnRelationChagedEvent;
import com.renvefen.renvefen.event.QuanMasterTransEvent;
import com.renvefen.renvefen.event.QuanNameModifyEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.fragment.contact.QuanMembersGridFragment;
import com.renvefen.renvefen.fragment.contact.QuanMembersListFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.QuanMemberUtility;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.SettingItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class QuanManageThroughWork extends BaseActivity implements TitleBarClickListener{

	private LinearLayout mBody;
	private CommenTitleBarFragment mTitleBar;
	/**
	 * Created once by addMemberFragment. The assistant rows later find it again through the
	 * fragment tag "members".
	 */
	private QuanMembersGridFragment mMembersFragment = null;
	private QuanInfo quanInfo = null;
	private String quanId = null;
	/**
	 * Class id picked in the first step of the class-ownership transfer. It is kept here because
	 * the second step arrives as a separate onActivityResult call.
	 */
	String m_ban_id = null;
	/**
	 * Set only when the forbid-posting toggle changes, so that restoreForbidToggle can revert that
	 * same button if the server call fails.
	 */
	private ToggleButton mForbidToggle = null;
	private SettingItemView.OnTbCheckeChaged mForbidToggleListener = null;
	/**
	 * Starts true so the first successful load adds the member grid. addMemberFragment then clears
	 * it, so later reloads rebuild only the rows.
	 */
	private boolean isQuanMemberFragmentNeedReLoad  = true;
	
	/**
	 * The row labels double as view tags: addItem tags each row with its label plus "-left", and
	 * the toggle-restore and rename code look rows up by that tag.
	 */
	private String[] quan_base_array = {
		 "名称","管理员","人数上限","分享本圈子","免打扰"
	};
	
	private String[] class_admin_array = {
			"禁止非管理人员发布", "管理权转让", "设置辅助管理员","设置归属园所",
			"成员信息"
	};
	
	private String[] school_admin_array = {
			"管理权转让",  "设置辅助管理员","班级管理权转让",
			"设置归属上级",  "成员信息"
	};
	
	private String[] group_admin_array = {
			"设置辅助管理员",  "管理权转让","下级"
	};
	
	/**
	 * Request codes for the picker screens. onActivityResult switches on them to decide which
	 * server call to make with the returned ids.
	 */
	public final static int code_master_trans_select_member = 0x111;
	public final static int code_quan_children_select = 0x112;
	public final static int code_quan_parent_select = 0x113;
	public final static int code_quan_member_select = 0x114;
	public final static int code_quan_assistant_select = 0x115;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the init calls run, because initView and the title
		// transaction look up ids inside it.
		setContentView(R.layout.activity_quan_manage_through_work);
		EventBus.getDefault().register(this);
		// initTitle and initView must run before initData. The load clears mBody, and its success
		// callback sets the title on mTitleBar, so both must already exist.
		initTitle();
		initView();
		initData();
	}

	public void initTitle() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		mTitleBar = CommenTitleBarFragment.newInstance("", null, -1);
		mTitleBar.setCallBack(this);
		fragmentTransaction.replace(R.id.div_topbar, mTitleBar);
		fragmentTransaction.commit();
	}

	public void initView() {
		mBody = (LinearLayout)findViewById(R.id.div_body);
	}

	public void initData() {
		// getExtras() is dereferenced directly, so the starting intent must carry extras with
		// "quan_id".
		quanId = getIntent().getExtras().getString("quan_id");
		getQuanInfo(quanId);
	}
	
	private void getQuanInfo(String id){
		// The field is replaced by an empty object until the response arrives, and the body is
		// cleared at once, so the screen shows no rows while loading.
		quanInfo = new QuanInfo();
		mBody.removeAllViews();
		QuanUtility quanUtility = new QuanUtility(mContext);
		quanUtility.setGetQuanInfoCallBack(new QuanUtility.GetQuanInfoCallBack() {
			@Override
			public void onSuccess(QuanInfo quaninfo) {
				quanInfo = quaninfo;
				mTitleBar.setTitle(quaninfo.getName());
				// The member grid is added only on the first load. On later loads the flag is
				// already false, and the existing fragment keeps the data it was created with.
				addMemberFragment(isQuanMemberFragmentNeedReLoad);
				setQuanInfoData(quaninfo);
			}
		});
		quanUtility.startGetQuanInfo(id, true);		
	}
	
	/**
	 * The parameter shadows the field. The add*Item helpers read the field, which onSuccess has
	 * already set to this same object.
	 */
	public void setQuanInfoData(QuanInfo quanInfo){
		addBaseInfoItem();
		// Type 1 adds class rows, 2 adds school rows and 4 adds group rows. Any other type,
		// including 0, shows only the common rows.
		int quanType = quanInfo.getTheType();
		
		switch (quanType) {
		case 1: // class				
			addClassItem();
			break;
		case 2:// school				
			addSchoolItem();
			break;
		case 4:// group				
			addGroupItem();
			break;
		default:
			break;
		}
		
		// Author code 1 gets an exit button and 2 gets a dismiss button. Any other code gets no
		// button.
		if(quanInfo.getAuthorCode() == 1 || quanInfo.getAuthorCode() == 2){
			addOperateBtn();
		}
	}
	
	public void addBaseInfoItem(){
		addEmptyItem();
		// Only author code 2 gets a clickable name row. The rename result comes back through
		// QuanNameModifyEvent, which updates this row in place.
		if(quanInfo.getAuthorCode() == 2){ // 拥有者
			addItem(quan_base_array[0], quanInfo.getName(), SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
				@Override
				public void onClick() {
					QuanUtility.showNameModify(QuanManageThroughWork.this, null, quanInfo.getId(), quanInfo.getName(), getResources().getString(R.string.title_quan_name_modify));
				}
			}, null);	
		}else{
			addItem(quan_base_array[0], quanInfo.getName(), SettingItemView.ItemType.Text, false, true, false, null, null);	
		}	
		addItem(quan_base_array[1], quanInfo.getUname(), SettingItemView.ItemType.Text, false, true, false, null, null);	
		addItem(quan_base_array[2], quanInfo.getMemberMax()+"人", SettingItemView.ItemType.Text, false, true, false, null, null);
		addItem(quan_base_array[3], "", SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
			@Override
			public void onClick() {
				int quanType = quanInfo.getTheType();
				int quanIconResId;
				Bitmap bitmap = null;
				// Picks the share thumbnail by circle type. Types 0, 1, 2 and 4 have their own
				// icons, and any other type falls back to the type-4 icon.
				switch (quanType) {
				case 0:
					quanIconResId = R.drawable.cnt_listicon_0;
					break;
				case 1:
					quanIconResId = R.drawable.cnt_listicon_1;
					break;
				case 2:
					quanIconResId = R.drawable.cnt_listicon_2;
					break;
				case 4:
					quanIconResId = R.drawable.cnt_listicon_4;
					break;
				
				default:
					quanIconResId = R.drawable.cnt_listicon_4;
					break;
				}
				// If decoding throws, bitmap stays null and the share still proceeds without an
				// image.
				try {
					bitmap = BitmapFactory.decodeResource(getResources(), quanIconResId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				KwwShareSDK renvefenAmigoShareSDK = new KwwShareSDK(QuanManageThroughWork.this);
				// The circle's QR code value is used as the share link. QQ, WeChat, friend circle
				// and Weibo are enabled, while SMS and in-app sharing are disabled.
				renvefenAmigoShareSDK.builder().setShareTitle(quanInfo.getName())
											  .setShareContent("点击加入圈子，体验更多精彩")
											  .setShareTargetUrl(quanInfo.getQrcode())
											  .setShareBitmap(bitmap)
											  .setShareToQQ(true)
											  .setShareToWX(true)
											  .setShareToFriendCircle(true)
											  .setShareToWeibo(true)
											  .setShareToSMS(false)
											  .setShareToKww(false)
											  .gotoShare();
			}
		}, null);
		boolean isForbiden = false;
		// The switch starts checked only when my_nodisturb is exactly 1. Any other value shows it
		// unchecked.
		if(quanInfo.getMy_nodisturb() == 1){
			isForbiden = true;
		}else{
			isForbiden = false;
		}
		addItem(quan_base_array[4], "", SettingItemView.ItemType.Setting, false, false, isForbiden, null, new SettingItemView.OnTbCheckeChaged() {
			@Override
			public void onToggle(final ToggleButton toggleButton, final boolean isCheck) {
				// The listener keeps a reference to itself so the failure path can reattach it
				// after reverting the switch.
				final SettingItemView.OnTbCheckeChaged self = this;
				QuanUtility qu = new QuanUtility(QuanManageThroughWork.this);
				qu.setQuanNoDisturbSetCallBack(new QuanUtility.QuanNoDisturbSetCallBack() {
					@Override
					public void onSuccess(String quan_id, int status) {
					}
					@Override
					public void onFailure(int result, int status, String desc) {
						// restore the toggle when the request fails, without sending the restored value
						SettingItemView row = (SettingItemView) mBody.findViewWithTag(quan_base_array[4] + "-left");
						// The listener is detached before reverting so that setChecked does not
						// fire onToggle again and send the reverted value to the server. It is
						// reattached afterwards so later user taps still work.
						row.setToggleListener(null);
						toggleButton.setChecked(!isCheck);
						row.setToggleListener(self);
						CustomToast.showToast(QuanManageThroughWork.this, desc, 3000);
					}
				});
				// Checked maps to status 1 and unchecked to 0, for example turning the switch on
				// sends 1.
				int status = 0;
				if(isCheck){
					status = 1;
				}else{
					status = 0;
				}
				qu.startQuanNoDisturbSet(true, quanInfo.getId(), status);
			}
		});
		addEmptyItem();
	}
	
	public void addClassItem(){
		
		boolean isForbiden = false;
		// Checked means non-managers may not post, which the server reports as manage_speak_status
		// 1.
		if(quanInfo.getManage_speak_status() == 1){
			isForbiden = true;
		}else{
			isForbiden = false;
		}
		addItem(class_admin_array[0], "", SettingItemView.ItemType.Setting, false, true, isForbiden, null, new SettingItemView.OnTbCheckeChaged() {
			@Override
			public void onToggle(ToggleButton toggleButton, boolean isCheck) {
				// Checked sends "1" and unchecked sends "0". If the request fails, setParentDisturb
				// restores the toggle.
				mForbidToggle = toggleButton;
				mForbidToggleListener = this;
				String status = "";
				if(isCheck){
					status = "1";
				}else{
					status = "0";
				}
				// This uses the intent's quanId, not quanInfo.getId(). Both refer to the circle
				// being shown.
				setParentDisturb(quanId, status);
			}
		});
		if(quanInfo.getAuthorCode() == 2){
			addItem(class_admin_array[1], "", SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
				@Override
				public void onClick() {
					// The current owner's uid is passed as the preselected member, and true asks
					// for a single choice. The result returns under
					// code_master_trans_select_member.
					String defaultId = quanInfo.getUid();
					QuanMemberUtility.showQuanMemberSelect(QuanManageThroughWork.this, null, quanInfo.getId(), 
							defaultId, true, code_master_trans_select_member, 
							getResources().getString(R.string.cnt_quan_master_trans_selectmember), QuanMembersListFragment.UI_STYLE_ROLESORT, true);
				}
			}, null);	
			addItem(class_admin_array[2], "", SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
				@Override
				public void onClick() {
					String defaultIds = "";	
					// The cast result is dereferenced without a check. The current assistants are
					// read from the member grid added under the tag "members" and used as the
					// preselection for a multi-choice picker.
					QuanMembersGridFragment membersFragment = (QuanMembersGridFragment)getSupportFragmentManager().findFragmentByTag("members");
					defaultIds = membersFragment.getAssistantIds(); 
					QuanMemberUtility.showQuanMemberSelect(QuanManageThroughWork.this, null, quanInfo.getId(), 
							defaultIds, false, code_quan_assistant_select, 
							getResources().getString(R.string.title_quan_setassistant), QuanMembersListFragment.UI_STYLE_ROLESORT, true);
				}
			}, null);
		}
		addItem(class_admin_array[3], quanInfo.getPname(), SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
			@Override
			public void onClick() {
				// Class circles pick their owning school in single-choice mode (true). The school
				// variant below passes false.
				QuanUtility.showQuanParentSelect(QuanManageThroughWork.this, null, quanInfo.getId(), 
						quanInfo.getPids(), quanInfo.getTheType(), true, 
								code_quan_parent_select, getResources().getString(R.string.title_quan_setparent));
			}
		}, null);
		
		// The last row of a section passes false for the divider line, so no line is drawn under
		// it.
		addItem(class_admin_array[4], "", SettingItemView.ItemType.Text, true, false, false, new SettingItemView.OnItemClick() {
			@Override
			public void onClick() {
				QuanUtility.showCyxxActivity(QuanManageThroughWork.this, null, quanInfo.getId(), 
							quanInfo.getTheType(), getResources().getString(R.string.title_quan_cyxx));
			}
		}, null);
	}
	
	/**
	 * School rows: owner-only transfer and assistant rows, then class-ownership transfer, parent
	 * selection and member info. Class-ownership transfer is a two-step flow that continues in
	 * onActivityResult.
	 */
	public void addSchoolItem(){		
		
		if(quanInfo.getAuthorCode() == 2){
			addItem(school_admin_array[0], "", SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
				@Override
				public void onClick() {
					String defaultId = quanInfo.getUid();
					QuanMemberUtility.showQuanMemberSelect(QuanManageThroughWork.this, null, quanInfo.getId(), 
							defaultId, true, code_master_trans_select_member, 
							getResources().getString(R.string.cnt_quan_master_trans_selectmember), QuanMembersListFragment.UI_STYLE_ROLESORT, true);
				}
			}, null);	
			
			addItem(school_admin_array[1], "", SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
				@Override
				public void onClick() {
					String defaultIds = "";	
					QuanMembersGridFragment membersFragment = (QuanMembersGridFragment)getSupportFragmentManager().findFragmentByTag("members");
					defaultIds = membersFragment.getAssistantIds(); 
					QuanMemberUtility.showQuanMemberSelect(QuanManageThroughWork.this, null, quanInfo.getId(), 
							defaultIds, false, code_quan_assistant_select, 
							getResources().getString(R.string.title_quan_setassistant), QuanMembersListFragment.UI_STYLE_ROLESORT, true);
				}
			}, null);	
		}
		addItem(school_admin_array[2], "", SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
			@Override
			public void onClick() {
				// The picker returns class ids and their owners' uids under
				// code_quan_children_select. That starts step one of the class-ownership transfer.
				QuanUtility.showSwichQuanPower(QuanManageThroughWork.this, null, quanInfo.getId(), code_quan_children_select);
			}
		}, null);
		addItem(school_admin_array[3], quanInfo.getPname(), SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
			@Override
			public void onClick() {
				// Unlike the class screen, a school may pick several parents.
				boolean single_mode = false;
				QuanUtility.showQuanParentSelect(QuanManageThroughWork.this, null, quanInfo.getId(), 
						quanInfo.getPids(), quanInfo.getTheType(), single_mode, 
						code_quan_parent_select, getResources().getString(R.string.title_quan_setparent));
			}
		}, null);
		
		addItem(school_admin_array[4], "", SettingItemView.ItemType.Text, true, false, false, new SettingItemView.OnItemClick() {
			@Override
			public void onClick() {
				QuanUtility.showCyxxActivity(QuanManageThroughWork.this, null, quanInfo.getId(), 
							quanInfo.getTheType(), getResources().getString(R.string.title_quan_cyxx));
			}
		}, null);
	}
	
	/**
	 * Group rows: owner-only assistant and transfer rows, then a row that opens QuanChildManage
	 * for the group's subordinate circles.
	 */
	public void addGroupItem(){
		
		if(quanInfo.getAuthorCode() == 2){
			addItem(group_admin_array[0], "", SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
				@Override
				public void onClick() {
					String defaultIds = "";	
					QuanMembersGridFragment membersFragment = (QuanMembersGridFragment)getSupportFragmentManager().findFragmentByTag("members");
					defaultIds = membersFragment.getAssistantIds(); 
					QuanMemberUtility.showQuanMemberSelect(QuanManageThroughWork.this, null, quanInfo.getId(), 
							defaultIds, false, code_quan_assistant_select, 
							getResources().getString(R.string.title_quan_setassistant), QuanMembersListFragment.UI_STYLE_ROLESORT, true);			
				}
			}, null);
			addItem(group_admin_array[1], "", SettingItemView.ItemType.Text, true, true, false, new SettingItemView.OnItemClick() {
				@Override
				public void onClick() {
					String defaultId = quanInfo.getUid();
					QuanMemberUtility.showQuanMemberSelect(QuanManageThroughWork.this, null, quanInfo.getId(), 
							defaultId, true, code_master_trans_select_member, 
							getResources().getString(R.string.cnt_quan_master_trans_selectmember), QuanMembersListFragment.UI_STYLE_ROLESORT, true);
				}
			}, null);
		}
		addItem(group_admin_array[2], "", SettingItemView.ItemType.Text, true, false, false, new SettingItemView.OnItemClick() {
			@Override
			public void onClick() {
				// The child screen receives the circle id and type under the keys "quanId" and
				// "quanType".
				startActivity(new Intent(QuanManageThroughWork.this, QuanChildManage.class)
						.putExtra("quanId", quanInfo.getId())
						.putExtra("quanType", quanInfo.getTheType()));
			}
		}, null);
	}
	
	/**
	 * Builds one settings row and appends it to mBody in call order, so the add* call order is the
	 * on-screen order. isToggle is the switch's initial state, and onItemClick or onTbCheckeChaged
	 * may be null.
	 */
	public void addItem(String leftText, String rightText, SettingItemView.ItemType itemType, boolean isShowArrow, boolean isShowLine, boolean isToggle, SettingItemView.OnItemClick onItemClick, SettingItemView.OnTbCheckeChaged onTbCheckeChaged){
		SettingItemView settingItemView = new SettingItemView(this);
		settingItemView.setItemText(leftText, rightText);
		settingItemView.setItemType(itemType, isToggle);
		settingItemView.setIsShowLine(isShowLine);
		settingItemView.setIsShowArrow(isShowArrow);
		settingItemView.setLeftViewDrawable();
		settingItemView.setClickListener(onItemClick);
		settingItemView.setToggleListener(onTbCheckeChaged);
		// findViewWithTag returns the first match, so a label used for lookups must not repeat
		// among the rows built for one circle.
		settingItemView.setTag(leftText+"-left");
		mBody.addView(settingItemView);
	}
	
	public void addEmptyItem(){
		View view = new View(this);
		// The spacer's height comes from Utility.getPix(10). It separates the common section from
		// the rows that follow.
		view.setMinimumHeight(Utility.getPix(10));
		mBody.addView(view);
	}
	
	public void addOperateBtn(){
		Button button = new Button(this);
		button.setBackgroundResource(R.drawable.button_red);
		button.setTextColor(getResources().getColor(R.color.white));
		// The button is added before its layout params are read. addView gives it LinearLayout
		// params, and reading them earlier would give null, which the next line would then
		// dereference.
		mBody.addView(button);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
		layoutParams.leftMargin = Utility.getPix(10);
		layoutParams.rightMargin = Utility.getPix(10);
		layoutParams.topMargin = Utility.getPix(10);
		layoutParams.bottomMargin = Utility.getPix(10);
		layoutParams.height = Utility.getPix(40);
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		button.setLayoutParams(layoutParams);
		// Both actions confirm in a dialog first. Exiting calls quanQuit, and dismissing the whole
		// circle calls quanDismiss.
		if(quanInfo.getAuthorCode() == 1){
			button.setText("退出");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quanQuit(quanId);
				}
			});
		}else if(quanInfo.getAuthorCode() == 2){
			button.setText("解散");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quanDismiss(quanId);
				}
			});
		}
	}
	
	public void setParentDisturb(String quanId, final String status){
		IQuanDao iQuanDao = new IQuanDaoImpl();
		// Success leaves the switch as the user set it. Both onFail and onError revert it and show
		// the message.
		iQuanDao.setParentDisturb(this, quanId, status, new IOperateCallBack() {
			@Override
			public void onSucc(Object t) {
				
			}
			@Override
			public void onFail(String error) {
				restoreForbidToggle(status, error);
				
			}
			@Override
			public void onError(String error) {
				restoreForbidToggle(status, error);
				
			}
		}); 
	}
	
	/**
	 * Reverts the forbid-posting switch after a failed request, detaching the listener first so
	 * that no new request is sent.
	 */
	private void restoreForbidToggle(String status, String error){
		// restore the toggle without sending the restored value
		SettingItemView row = (SettingItemView) mBody.findViewWithTag(class_admin_array[0] + "-left");
		row.setToggleListener(null);
		// status is the value that was sent, so the switch goes back to the opposite. For example,
		// a failed "1" (just checked) sets the switch back to unchecked.
		mForbidToggle.setChecked(!"1".equals(status));
		row.setToggleListener(mForbidToggleListener);
		CustomToast.showToast(this, error, 3000);
	}
	
	public void addMemberFragment(boolean isNeedReLoad){
		if(isNeedReLoad){
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if(mMembersFragment != null){
				// Removing the old grid in the same transaction keeps at most one fragment tagged
				// "members" in the container.
				fragmentTransaction.remove(mMembersFragment);
			}
			mMembersFragment = new QuanMembersGridFragment();
			Bundle args = new Bundle();
			args.putParcelable("quanInfo", quanInfo);
			// false is passed for single-check mode, so selection in the grid is not limited to
			// one member.
			args.putBoolean(QuanMembersGridFragment.PARAM_CHECK_MODE_SINGLE, false);
			mMembersFragment.setArguments(args);
			mMembersFragment.setQmfCallBack(new QuanMembersGridFragment.QmfCallBack() {

				@Override
				public void onItemSelectChang(View item_view, QuanMembersGridAdapter adapter, int index,
						Boolean is_selected) {
				}

				@Override
				public void onItemClick(View item_view, QuanMembersGridAdapter adapter, int index,
						Boolean is_showdelete) {
					QuanMemberInfo qm = adapter.getItem2(index);
					String id = qm.getId();
					// Ids "add" and "remove" belong to the grid's own action cells. Clicks on real
					// members in delete mode currently do nothing here.
					if(!id.equals("add") && !id.equals("remove")){
						if(adapter.getIsShowDelete()){
							
						}
					}
				}

				@Override
				public void onQuitCheckMode() {
					
				}

				@Override
				public void onRemoveMemberSuccess(QuanInfo quaninfo) {
				}
				
			});
			// The tag "members" must match the lookups made by the assistant-setting rows.
			fragmentTransaction.add(R.id.div_members, mMembersFragment, "members");
			fragmentTransaction.commit();
			isQuanMemberFragmentNeedReLoad = false;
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// bundle stays null when the picker returned no intent. Every case reads it only when
		// resultCode is RESULT_OK.
		Bundle bundle = null;
		if(data != null){
			bundle = data.getExtras();
		}
		switch (requestCode) {
		case code_master_trans_select_member:
			if(resultCode == RESULT_OK){
				ArrayList<String> ids = bundle.getStringArrayList("ids");
				// Only the first picked id is used as the new owner. An empty list makes no
				// request.
				if(ids.size() != 0){
					String to_uid = ids.get(0);
					QuanMemberUtility qu = new QuanMemberUtility(this, quanInfo.getId());
					qu.setQuanMasterTransCallBack(new QuanMemberUtility.QuanMasterTransCallBack() {
						@Override
						public void onSuccess(String desc) {
							getQuanInfo(quanId);
							EventBus.getDefault().post(new OnRelationChagedEvent());
						}
					});
					qu.startQuanMasterTrans(quanInfo.getId(), to_uid, true);
				}
			}
			break;
		case code_quan_children_select:
			if(resultCode == RESULT_OK){
				// "ids" and "uids" are read as parallel lists, so the class at index 0 is paired
				// with uids.get(0) as the preselected current owner.
				ArrayList<String> ban_ids = bundle.getStringArrayList("ids");
				ArrayList<String> uids = bundle.getStringArrayList("uids");
				if(ban_ids.size() != 0){
					// Step one of class-ownership transfer: remember the class, then pick its new
					// owner from that class's members. Step two returns as
					// code_quan_member_select.
					m_ban_id = ban_ids.get(0);
					String defaultId = uids.get(0);
					QuanMemberUtility.showQuanMemberSelect(QuanManageThroughWork.this, null, m_ban_id, 
							defaultId, true, code_quan_member_select, 
							getResources().getString(R.string.cnt_quan_master_trans_selectmember_banji), QuanMembersListFragment.UI_STYLE_ROLESORT, true);
				}
			}
			break;
		case code_quan_parent_select:
			if(resultCode == RESULT_OK){
				ArrayList<String> p_idy = bundle.getStringArrayList("ids");
				if(p_idy.size() != 0){
					QuanUtility parentUtility = new QuanUtility(this);
					parentUtility.setQuanSetParentCallBack(new QuanUtility.QuanSetParentCallBack() {
						
						@Override
						public void onSuccess(String quan_id, ArrayList<String> pidy) {
							getQuanInfo(quanId);
							EventBus.getDefault().post(new OnRelationChagedEvent());
						}
					});
					// The full list of picked parent ids is sent, not just the first.
					parentUtility.startQuanSetParent(true, quanInfo.getId(), p_idy);
				}				
			}
			break;
		
		case code_quan_member_select:
			if(resultCode == RESULT_OK){
				// Step two: ownership of the class remembered in m_ban_id, not of the circle
				// shown, passes to the first picked member. Afterwards the current circle is
				// reloaded.
				String banToUid = bundle.getStringArrayList("ids").get(0);
				QuanMemberUtility banUtility = new QuanMemberUtility(this, m_ban_id);
				banUtility.setQuanMasterTransCallBack(new QuanMemberUtility.QuanMasterTransCallBack() {					
					@Override
					public void onSuccess(String desc) {
						getQuanInfo(quanId);
						EventBus.getDefault().post(new OnRelationChagedEvent());
					}
				});
				banUtility.startQuanMasterTrans(m_ban_id, banToUid, true);
			}
			break;
		case code_quan_assistant_select:
			if(resultCode == RESULT_OK){
				// The picked list is sent without a size check, so an empty selection is also
				// submitted.
				ArrayList<String> assistantIds = bundle.getStringArrayList("ids");
				QuanMemberUtility assistantUtility = new QuanMemberUtility(this, quanInfo.getId());
				assistantUtility.setQuanAssistantSetCallBack(new QuanMemberUtility.QuanAssistantSetCallBack() {
					@Override
					public void onSuccess(String desc) {
						getQuanInfo(quanId);
						EventBus.getDefault().post(new OnRelationChagedEvent());
					}
				});
				assistantUtility.startQuanAssistantSet(quanInfo.getId(), assistantIds, true);
			}
			break;
		}
	}
	
	protected void quanDismiss(final String quan_id) {
		KwwDialog.Alert2Button.newInstance(this,
				getResources().getString(R.string.cnt_quan_dismiss_confirm_text),
				getResources().getString(R.string.ok),
				getResources().getString(R.string.cancel), 0, 0,
				new KwwDialog.Alert2Button.Callback() {
					@Override
					public void oncreate(KwwDialog.Alert2Button instance) {
					}

					@Override
					public void positive(KwwDialog.Alert2Button instance) {
						// The dialog closes before the request, and success closes this screen.
						// The local circle record is then deleted by the id the callback returns,
						// and relation listeners are notified.
						instance.dismiss();
						QuanUtility qu = new QuanUtility(QuanManageThroughWork.this);
						qu.setQuanDismissCallBack(new QuanUtility.QuanDismissCallBack() {
							@Override
							public void onSuccess(String quan_id) {
								QuanManageThroughWork.this.finish();
								// The inner quan_id is the callback's own parameter and shadows
								// the outer argument. The local record is removed with the
								// condition "id=" followed by that id.
								LocalQuan.newInstance(QuanManageThroughWork.this).delete("id="+quan_id);
								EventBus.getDefault().post(new OnRelationChagedEvent());		
							}
						});
						qu.startQuanDismiss(true, quan_id);
					}

					@Override
					public void negative(KwwDialog.Alert2Button instance) {
						instance.dismiss();
					}
				}).show();

	}

	protected void quanQuit(final String quan_id) {
		KwwDialog.Alert2Button.newInstance(this,
				getResources().getString(R.string.cnt_quan_quit_confirm_text),
				getResources().getString(R.string.ok),
				getResources().getString(R.string.cancel), 0, 0,
				new KwwDialog.Alert2Button.Callback() {
					@Override
					public void oncreate(KwwDialog.Alert2Button instance) {
					}

					@Override
					public void positive(KwwDialog.Alert2Button instance) {
						// Exiting mirrors dismissing: confirm, request, and on success finish the
						// screen, remove the local circle record and post OnRelationChagedEvent.
						instance.dismiss();
						QuanUtility qu = new QuanUtility(QuanManageThroughWork.this);
						qu.setQuanQuitCallBack(new QuanUtility.QuanQuitCallBack() {
							
							@Override
							public void onSuccess(String quan_id) {
								QuanManageThroughWork.this.finish();
								LocalQuan.newInstance(QuanManageThroughWork.this).delete("id="+quan_id);
								EventBus.getDefault().post(new OnRelationChagedEvent());			}
						});
						qu.startQuanQuit(true, quan_id);						
					}

					@Override
					public void negative(KwwDialog.Alert2Button instance) {
						instance.dismiss();
					}
				}).show();

	}
	
	/**
	 * The event is delivered on the main thread, so it can rebuild the views. Only events for the
	 * circle on screen trigger a full reload.
	 */
	public void onEventMainThread(QuanMasterTransEvent e){
		if(e.getM_quan_id().equals(quanInfo.getId())){
			getQuanInfo(quanInfo.getId());
		}
	}
	
	public void onEventMainThread(QuanNameModifyEvent e){
		if(e.getM_quan_id().equals(quanInfo.getId())){
			// A rename updates only the name row's text and the cached name, without fetching the
			// circle again.
			SettingItemView nameItem = (SettingItemView) mBody.findViewWithTag(quan_base_array[0]+"-left");
			nameItem.setItemText(quan_base_array[0], e.getM_name());
			quanInfo.setName(e.getM_name());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering balances the register call in onCreate, so no events are delivered to a
		// destroyed screen.
		EventBus.getDefault().unregister(this);
	}
}
