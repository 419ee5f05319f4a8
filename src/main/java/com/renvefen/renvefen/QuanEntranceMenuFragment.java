/*
 * Builds the settings menu for one quan, whose type (1 or 2) indexes the resource arrays for
 * labels, and routes each row tap to a server request, a web portal page, another activity or a
 * dialog. The host must call setData before the view is created, because onCreateView dereferences
 * mQuanInfo at once, and call iniViewByPrivilege afterwards to reveal rows by privilege code and
 * hide empty setting groups. Server changes (set current, quit, delete, transfer master, set
 * parent) go through Request subclasses whose success callbacks update the LocalQuan and
 * LocalQuanMember tables and post QuanUpdateEvent or QuanCurrentChangeEvent on EventBus. The
 * fragment is itself registered for those events, so onEventMainThread redraws it through
 * showValue whenever an event carries the same quan id. Multi-step flows such as master transfer
 * chain through onActivityResult request codes, including synthetic results that the in-fragment
 * picker dialog feeds into it.
 */
package com.renvefen.renvefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvefen.renvefen.event.QuanCurrentChangeEvent;
import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.ldb.LocalSystemInfo;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.QuanPrivilege;
import com.renvefen.renvefen.obj.WebPortal;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.SharePreferenceUtils;
import com.renvefen.renvefen.util.Utility;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanEntranceMenuFragment extends Fragment {

	private final static String TAG = "QuanEntranceMenuFragment";

	/**
	 * Request codes shared by startActivityForResult and by the picker dialog's synthetic results;
	 * onActivityResult switches on them together with the literal 302 used for the parent picker,
	 * so they must stay distinct from each other and from 302 or a result would land in the wrong
	 * case.
	 */
	private final static int m_code_choosemember = 10;
	private final static int m_code_quan_addmodify = 102;
	private final static int SET_MASTER_CODE = 11;
	private final static int TRAN_MASTER_CODE = 12;
	private final static int TRAN_MASTER_CHOOSEMEMBER_CODE = 13;

	/**
	 * Root of the inflated layout; dealwithSeparator searches it for views tagged as setting
	 * groups.
	 */
	private View mView;
	private LinearLayout box_chengygl;
	private Button btn_sendmessage;
	private Button btn_sendqyxx;
	private LinearLayout box_website;
	private LinearLayout box_banjhdnrck_androidfix;
	private LinearLayout box_daifhbjxx;
	private LinearLayout box_k_jiayhd;
	private LinearLayout box_c_wwda;
	private LinearLayout box_k_wwda;
	private LinearLayout box_quanname;
	private LinearLayout box_feeset;
	private LinearLayout box_quan_master;
	private LinearLayout box_quan_key;
	private LinearLayout box_parentquan;
	private LinearLayout box_k_chengyxx;
	private LinearLayout box_c_chengyxx;
	private LinearLayout box_k_bbczda;
	private LinearLayout box_c_bbczda;
	private LinearLayout box_delete;
	private LinearLayout box_k_ryzxlog;
	private LinearLayout box_k_yzxxlog;
	private LinearLayout box_k_quanmessage_list;
	private LinearLayout box_c_quanmessage_list;
	private LinearLayout box_shouquan;
	private LinearLayout box_setascurrent;
	private LinearLayout box_max_members;
	private LinearLayout box_diaocwj;

	private TextView tv_chengygl;
	private TextView tv_chengygl_value;
	private TextView tv_website;
	private TextView tv_banjhdnrck;
	private TextView tv_daifhbjxx;
	private TextView tv_k_jiayhd;
	private TextView tv_c_wwda;
	private TextView tv_k_wwda;
	private TextView tv_quanname;
	private TextView tv_quanname_value;
	private TextView tv_quan_master;
	private TextView tv_quan_master_value;
	private TextView tv_quan_key;
	private TextView tv_quan_key_value;
	private TextView tv_parentquan;
	private TextView tv_parentquan_value;
	private TextView tv_delete_des;
	private TextView tv_feeset;
	private TextView tv_shouquan;

	private Button btn_quit_or_tran;
	private Button btn_delete;
	private Button btn_yuanzxx;
	private Button mMasterTranBtn;
	private Button mMasterSetBtn;
	private TextView tv_k_ryzxlog;
	private TextView tv_k_yzxxlog;
	private TextView tv_c_chengyxx;
	private TextView tv_k_chengyxx;
	private TextView tv_k_bbczda;
	private TextView tv_c_bbczda;
	private TextView tv_k_quanmessage_list;
	private TextView tv_c_quanmessage_list;

	private TextView tv_quit_or_tran_des;
	private TextView tv_setascurrent;

	private TextView tv_max_members;
	private TextView tv_max_members_value;

	private TextView tv_diaocwj;

	private ToggleButton mDisturbBtn;
	/**
	 * Quan being shown; set by setData and later replaced by showValue, afterQuanAddModify and
	 * onEventMainThread, so handlers always read the latest copy. It must be non-null before
	 * onCreateView runs.
	 */
	private QuanInfo mQuanInfo = null;
	/**
	 * Child quan picked in the TRAN_MASTER_CODE step; kindergartenMasterTran_request reads its id,
	 * so it only holds a value after that picker has returned a quan.
	 */
	private QuanInfo mBanQuanInfo = null;
	private String mPrivileges = "";
	/**
	 * Context handed in by setData and used for Request, LocalQuan, toasts and dialogs; other code
	 * uses getActivity() instead, so both must be valid while the fragment is shown.
	 */
	private Context mContext = null;
	private ImageView iv_iscurrent;
	private ImageView iv_website_hongdian;
	private ImageView iv_banjhdnrck_hongdian;
	private ImageView iv_daifhbjxx_hongdian;

	/**
	 * Copies only the keys that are present, leaving a field unchanged when its key is missing;
	 * each value is cast without a check, so a wrong type under a key throws ClassCastException
	 * here.
	 */
	public void setData(HashMap<String, Object> hm) {
		if (hm.containsKey("quaninfo")) {
			this.mQuanInfo = (QuanInfo) hm.get("quaninfo");
		}
		if (hm.containsKey("privileges")) {
			this.mPrivileges = (String) hm.get("privileges");
		}
		if (hm.containsKey("context")) {
			this.mContext = (Context) hm.get("context");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflates the menu, wires every row, hides most rows until showValue or
		// iniViewByPrivilege reveals them, then fills values, registers for events and may prompt
		// for a parent.
		View view = inflater.inflate(R.layout.quan_entrance_menu_fragment,
				container, false);
		mView = view;
		mDisturbBtn = (ToggleButton) view.findViewById(R.id.btn_no_disturb);
		// The preference is keyed by the quan id and stores the inverse of the toggle, so checked
		// saves false. Because this listener is attached before setChecked below, that call can
		// fire it and it writes back the same inverted value.
		mDisturbBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						DebugLog.d(TAG, "QuanEntranceMenuFragment isChecked" + isChecked);
						SharePreferenceUtils.setBooleanPref(getActivity(),
								mQuanInfo.getId(), !isChecked);
					}
				});
		// Missing preference defaults to true, which leaves the toggle unchecked.
		boolean isCheck = SharePreferenceUtils.getBooleanPref(getActivity(),
				mQuanInfo.getId(), true);
		mDisturbBtn.setChecked(!isCheck);
		box_chengygl = (LinearLayout) view.findViewById(R.id.box_chengygl);
		tv_chengygl = (TextView) view.findViewById(R.id.tv_chengygl);
		tv_chengygl_value = (TextView) view.findViewById(R.id.tv_chengygl_value);
		box_chengygl.setOnClickListener(listener);
		btn_sendmessage = (Button) view.findViewById(R.id.btn_sendmessage);
		btn_sendmessage.setVisibility(View.GONE);
		btn_sendqyxx = (Button) view.findViewById(R.id.btn_sendqyxx);
		btn_sendqyxx.setVisibility(View.GONE);
		box_website = (LinearLayout) view.findViewById(R.id.box_website);
		tv_website = (TextView) view.findViewById(R.id.tv_website);
		iv_website_hongdian = (ImageView) view.findViewById(R.id.iv_website_hongdian);
		tv_website.setText(getResources().getString(R.string.AQE_kindergarten_show));
		// Decides the red dot for the website row. For type 2 the dot needs the new-content flag
		// at 1 and no local quan whose pid is this id; for other types the flag alone decides.
		// Example: type 2, flag 1, two local children gives no dot; with zero children it shows.
		Boolean kgt_hongdian = false;
		if (this.mQuanInfo.getTheType() == 2) {
			if (this.mQuanInfo.getExtraNewKgtContent() == 1) {
				LocalQuan lq = new LocalQuan(this.mContext);
				ArrayList<QuanInfo> children = lq.getList(0, 0, "*", "", "pid='" + this.mQuanInfo.getId() + "'");
				if (children.size() == 0) {
					kgt_hongdian = true;
				}
			}
		} else {
			kgt_hongdian = this.mQuanInfo.getExtraNewKgtContent() == 1;
		}
		iv_website_hongdian.setVisibility(kgt_hongdian ? View.VISIBLE : View.GONE);
		// The row itself stays hidden until iniViewByPrivilege shows it for types 1 and 2.
		box_website.setVisibility(View.GONE);
		box_banjhdnrck_androidfix = (LinearLayout) view.findViewById(R.id.box_banjhdnrck_androidfix);
		tv_banjhdnrck = (TextView) view.findViewById(R.id.tv_banjhdnrck);
		iv_banjhdnrck_hongdian = (ImageView) view.findViewById(R.id.iv_banjhdnrck_hongdian);
		// Dot follows the new-class-content flag; the listener clears it after the row is opened.
		if (this.mQuanInfo.getExtraNewClassContent() == 1) {
			iv_banjhdnrck_hongdian.setVisibility(View.VISIBLE);
		} else {
			iv_banjhdnrck_hongdian.setVisibility(View.GONE);
		}
		box_banjhdnrck_androidfix.setVisibility(View.GONE);
		box_daifhbjxx = (LinearLayout) view.findViewById(R.id.box_daifhbjxx);
		tv_daifhbjxx = (TextView) view.findViewById(R.id.tv_daifhbjxx);
		iv_daifhbjxx_hongdian = (ImageView) view.findViewById(R.id.iv_daifhbjxx_hongdian);
		if (this.mQuanInfo.getExtraNewClassContent() == 1) {
			iv_daifhbjxx_hongdian.setVisibility(View.GONE);
		} else {
			iv_daifhbjxx_hongdian.setVisibility(View.GONE);
		}
		box_daifhbjxx.setVisibility(View.GONE);
		box_k_jiayhd = (LinearLayout) view.findViewById(R.id.box_k_jiayhd);
		tv_k_jiayhd = (TextView) view.findViewById(R.id.tv_k_jiayhd);
		box_k_jiayhd.setVisibility(View.GONE);
		box_c_wwda = (LinearLayout) view.findViewById(R.id.box_c_wwda);
		tv_c_wwda = (TextView) view.findViewById(R.id.tv_c_wwda);
		box_c_wwda.setVisibility(View.GONE); //屏蔽班级问卷调查
		box_k_wwda = (LinearLayout) view.findViewById(R.id.box_k_wwda);
		tv_k_wwda = (TextView) view.findViewById(R.id.tv_k_wwda);
		box_k_wwda.setVisibility(View.GONE); //屏蔽幼儿园问卷调查
		box_k_ryzxlog = (LinearLayout) view.findViewById(R.id.box_k_ryzxlog);
		tv_k_ryzxlog = (TextView) view.findViewById(R.id.tv_k_ryzxlog);
		box_k_ryzxlog.setVisibility(View.GONE);
		box_k_yzxxlog = (LinearLayout) view.findViewById(R.id.box_k_yzxxlog);
		tv_k_yzxxlog = (TextView) view.findViewById(R.id.tv_k_yzxxlog);
		box_k_yzxxlog.setVisibility(View.GONE);
		box_k_quanmessage_list = (LinearLayout) view.findViewById(R.id.box_k_quanmessage_list);
		tv_k_quanmessage_list = (TextView) view.findViewById(R.id.tv_k_quanmessage_list);
		box_k_quanmessage_list.setVisibility(View.GONE);
		// getTheType() indexes each of these string arrays directly, so a type outside the array
		// range throws ArrayIndexOutOfBoundsException during view creation.
		tv_k_quanmessage_list.setText(getResources().getStringArray(R.array.AQE_quan_msg)[this.mQuanInfo.getTheType()]);
		box_c_quanmessage_list = (LinearLayout) view.findViewById(R.id.box_c_quanmessage_list);
		tv_c_quanmessage_list = (TextView) view.findViewById(R.id.tv_c_quanmessage_list);
		box_c_quanmessage_list.setVisibility(View.GONE);
		tv_c_quanmessage_list.setText(getResources().getStringArray(R.array.AQE_quan_msg)[this.mQuanInfo.getTheType()]);
		box_shouquan = (LinearLayout) view.findViewById(R.id.box_shouquan);
		tv_shouquan = (TextView) view.findViewById(R.id.tv_shouquan);
		box_shouquan.setVisibility(View.GONE);
		box_quanname = (LinearLayout) view.findViewById(R.id.box_quanname);
		tv_quanname = (TextView) view.findViewById(R.id.tv_quanname);
		tv_quanname_value = (TextView) view.findViewById(R.id.tv_quanname_value);
		box_quanname.setVisibility(View.GONE);
		//设置当前学校或班级
		box_setascurrent = (LinearLayout) view.findViewById(R.id.box_setascurrent);
		tv_setascurrent = (TextView) view.findViewById(R.id.tv_setascurrent);
		iv_iscurrent = (ImageView) view.findViewById(R.id.iv_iscurrent);
		box_setascurrent.setVisibility(View.GONE);

		box_max_members = (LinearLayout) view.findViewById(R.id.box_max_members);
		//最大成员数量
		tv_max_members = (TextView) view.findViewById(R.id.tv_max_members);
		tv_max_members.setText(getResources().getStringArray(R.array.AQE_quan_max_member)[this.mQuanInfo.getTheType()]);
		tv_max_members_value = (TextView) view.findViewById(R.id.tv_max_members_value);
		box_max_members.setVisibility(View.GONE);

		box_quan_master = (LinearLayout) view.findViewById(R.id.box_quan_master);
		tv_quan_master = (TextView) view.findViewById(R.id.tv_quan_master);
		tv_quan_master.setText(getResources().getStringArray(R.array.AQE_quan_master)[this.mQuanInfo.getTheType()]);
		tv_quan_master_value = (TextView) view.findViewById(R.id.tv_quan_master_value);
		box_quan_master.setVisibility(View.GONE);
		box_quan_key = (LinearLayout) view.findViewById(R.id.box_quan_key);
		tv_quan_key = (TextView) view.findViewById(R.id.tv_quan_key);
		tv_quan_key.setText(getResources().getStringArray(R.array.AQE_quan_key)[this.mQuanInfo.getTheType()]);
		tv_quan_key_value = (TextView) view.findViewById(R.id.tv_quan_key_value);
		box_quan_key.setVisibility(View.GONE);
		box_parentquan = (LinearLayout) view.findViewById(R.id.box_parentquan);
		tv_parentquan = (TextView) view.findViewById(R.id.tv_parentquan);
		tv_parentquan_value = (TextView) view.findViewById(R.id.tv_parentquan_value);
		box_parentquan.setVisibility(View.GONE);
		btn_yuanzxx = (Button) view.findViewById(R.id.btn_yuanzxx);
		btn_yuanzxx.setVisibility(View.GONE);
		// The button is wired and shown for type 1 only; showYuanzxx then needs the quan's parent
		// id.
		if (this.mQuanInfo.getTheType() == 1) {
			btn_yuanzxx.setOnClickListener(listener);
			btn_yuanzxx.setVisibility(View.VISIBLE);
		}
		box_k_chengyxx = (LinearLayout) view.findViewById(R.id.box_k_chengyxx);
		tv_k_chengyxx = (TextView) view.findViewById(R.id.tv_k_chengyxx);
		box_k_chengyxx.setVisibility(View.GONE);
		box_c_chengyxx = (LinearLayout) view.findViewById(R.id.box_c_chengyxx);
		tv_c_chengyxx = (TextView) view.findViewById(R.id.tv_c_chengyxx);
		box_c_chengyxx.setVisibility(View.GONE);
		box_k_bbczda = (LinearLayout) view.findViewById(R.id.box_k_bbczda);
		tv_k_bbczda = (TextView) view.findViewById(R.id.tv_k_bbczda);
		box_k_bbczda.setVisibility(View.GONE);
		box_c_bbczda = (LinearLayout) view.findViewById(R.id.box_c_bbczda);
		tv_c_bbczda = (TextView) view.findViewById(R.id.tv_c_bbczda);
		box_c_bbczda.setVisibility(View.GONE);

		box_feeset = (LinearLayout) view.findViewById(R.id.box_feeset);
		tv_feeset = (TextView) view.findViewById(R.id.tv_feeset);
		box_feeset.setVisibility(View.GONE); //屏蔽收费设置

		box_diaocwj = (LinearLayout) view.findViewById(R.id.box_diaocwj);
		tv_diaocwj = (TextView) view.findViewById(R.id.tv_diaocwj);
		box_diaocwj.setOnClickListener(listener);
		box_diaocwj.setVisibility(View.GONE); //隐藏调查问卷

		// This button is always visible; showValue turns it into either a master transfer or a
		// quit action depending on whether the user is master.
		btn_quit_or_tran = (Button) view.findViewById(R.id.btn_quit_or_tran);
		btn_quit_or_tran.setOnClickListener(listener);
		btn_quit_or_tran.setVisibility(View.VISIBLE);
		tv_quit_or_tran_des = (TextView) view
				.findViewById(R.id.tv_quit_or_tran_remark);
		mMasterTranBtn = (Button) view.findViewById(R.id.btn_master_transfer);
		mMasterTranBtn.setOnClickListener(listener);
		// Shown here for everyone; showValue hides it again for users who are not master.
		mMasterSetBtn = (Button)view.findViewById(R.id.btn_set_master);
		mMasterSetBtn.setOnClickListener(listener);
		mMasterSetBtn.setVisibility(View.VISIBLE);

		// The delete box is revealed by showValue only for the master; btn_delete inside it
		// re-checks mastership on click.
		box_delete = (LinearLayout) view.findViewById(R.id.box_delete);
		box_delete.setVisibility(View.GONE);
		btn_delete = (Button) view.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(listener);
		btn_delete.setVisibility(View.VISIBLE);
		tv_delete_des = (TextView) view.findViewById(R.id.tv_delete_remark);
		tv_delete_des.setVisibility(View.GONE);
		// Must run after every view above is bound, since showValue writes into them.
		showValue(this.mQuanInfo);
		DebugLog.d(TAG, "oncreate Uname: " + this.mQuanInfo.getUname() + ",UID: " +
				this.mQuanInfo.getUid());
		// Records which quan this menu is showing in a shared cache field; onDestroy resets it to
		// an empty string.
		Cache.FORUPDATE_CURRENT_QUANID = mQuanInfo.getId();
		// Registration pairs with unregister in onDestroy; from here on QuanUpdateEvent posts,
		// including the fragment's own, reach onEventMainThread.
		EventBus.getDefault().register(this);
		// Runs last so that any prompt it shows appears over a fully built menu.
		checkKgtForClass();

		DebugLog.d(TAG, "+ mQuanInfo.getId------------->" + this.mQuanInfo.getId());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops events reaching a fragment whose views are gone, and the cache field
		// is cleared so no quan is marked as open.
		EventBus.getDefault().unregister(this);
		Cache.FORUPDATE_CURRENT_QUANID = "";
	}

	private void showValue(QuanInfo quaninfo) {
		// Storing the argument keeps mQuanInfo and the displayed values in step when this is
		// called from event or result handlers.
		this.mQuanInfo = quaninfo;
		// Member count is shown in brackets, e.g. 12 becomes "(12)".
		tv_chengygl_value.setText("(" + quaninfo.getMemberCount() + ")");
		tv_c_wwda.setText(getResources().getStringArray(R.array.AQE_wwda)[quaninfo.getTheType()]);
		tv_k_wwda.setText(getResources().getStringArray(R.array.AQE_wwda)[quaninfo.getTheType()]);
		// Mastership is decided by AppFunc.isQuanMaster on the quan's uid; this and the later
		// checks repeat that test rather than caching it.
		if (AppFunc.isQuanMaster(quaninfo.getUid())) {
			box_shouquan.setVisibility(View.VISIBLE);
			box_shouquan.setOnClickListener(listener);
		}

		tv_quanname.setText(getResources().getStringArray(R.array.quanname_byrole)[quaninfo.getTheType()]);
		tv_quanname_value.setText(quaninfo.getName());
		box_quanname.setVisibility(View.VISIBLE);
		box_quanname.setOnClickListener(listener);
		tv_setascurrent.setText(getResources().getStringArray(R.array.AQE_quan_setascurrent)[quaninfo.getTheType()]);
		box_setascurrent.setVisibility(View.VISIBLE);
		// A current quan hides the set-current icon and swaps the label for the "done" text of its
		// type; the icon's listener is attached either way.
		if (quaninfo.getIsCurrent() == 1) {
			iv_iscurrent.setVisibility(View.GONE);
			tv_setascurrent.setText(getResources().getStringArray(R.array.AQE_quan_setascurrent_done)[quaninfo.getTheType()]);
		}
		iv_iscurrent.setOnClickListener(listener);

		// Capacity is the number followed by the unit string, e.g. 50 plus the unit.
		tv_max_members_value.setText(quaninfo.getMemberMax() + getResources().getString(R.string.unit_ren));
		box_max_members.setVisibility(View.VISIBLE);
		// Only the master gets a listener on this row, so taps by others do nothing.
		if (AppFunc.isQuanMaster(quaninfo.getUid())) {
			box_max_members.setOnClickListener(listener);
		}

		tv_quan_master_value.setText(quaninfo.getUname());
		box_quan_master.setVisibility(View.VISIBLE);
		tv_quan_key_value.setText(quaninfo.getId());
		box_quan_key.setVisibility(View.VISIBLE);
		// Cleared first so a parent name from an earlier showValue call does not remain when the
		// lookup below finds nothing.
		tv_parentquan_value.setText("");
		// Only type 1 quans have a parent row; an empty pid shows the "not set" text, otherwise
		// the parent's name is read from the local table and left blank if that row is missing.
		if (quaninfo.getTheType() == 1) {
			box_parentquan.setVisibility(View.VISIBLE);
			box_parentquan.setOnClickListener(listener);
			if (TextUtils.isEmpty(this.mQuanInfo.getPid())) {
				tv_parentquan_value.setText(getActivity().getResources().getString(R.string.AQE_quan_parent_notset));
			} else {
				LocalQuan localquan = new LocalQuan(this.mContext);
				QuanInfo pqfo = localquan.getById(this.mQuanInfo.getPid());
				if (pqfo != null) {
					tv_parentquan_value.setText(pqfo.getName());
				}
			}
		} else {
			box_parentquan.setVisibility(View.GONE);
		}

		// For the master the button is styled gray as a transfer action and the set-master button
		// is shown; for others it is styled red as a quit action and set-master is hidden.
		if (AppFunc.isQuanMaster(quaninfo.getUid())) {
			btn_quit_or_tran.setText(getResources().getString(R.string.AQE_quan_admin_transfer));
			btn_quit_or_tran.setBackgroundResource(R.drawable.button_cmd_gray);
			btn_quit_or_tran.setTextColor(this.mContext.getResources().getColor(R.color.frontcolor_for_cmdgray));
			mMasterSetBtn.setVisibility(View.VISIBLE);
		} else {
			btn_quit_or_tran.setText(getResources().getString(R.string.AQE_quan_quit));
			btn_quit_or_tran.setBackgroundResource(R.drawable.button_cmd_red);
			btn_quit_or_tran.setTextColor(this.mContext.getResources().getColor(R.color.white));
			mMasterSetBtn.setVisibility(View.GONE);
		}

		// Delete box visibility follows mastership on every redraw, so it updates when master
		// transfer changes the uid.
		if (AppFunc.isQuanMaster(quaninfo.getUid())) {
			box_delete.setVisibility(View.VISIBLE);
		} else {
			box_delete.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens SendPicActivity addressed to this quan only (is_all false), passing id, name, member
	 * count as a string and the send type.
	 */
	private void showSendMessageActivity(String sendtype) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("is_all", false);
		bundle.putString("quan_id", this.mQuanInfo.getId());
		bundle.putString("quan_name", this.mQuanInfo.getName());
		bundle.putString("quan_member_count", String.valueOf(this.mQuanInfo.getMemberCount()));
		bundle.putString("sendtype", sendtype);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		mIntent.setClass(getActivity(), SendPicActivity.class);
		startActivity(mIntent);
	}

	/**
	 * Toggles whether this quan is the current one of its type; the server is asked first and
	 * local state changes only in the success callback.
	 */
	private void setQuanCurrent() {
		Request request = new Request(mContext) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				try {
					// Nothing changes unless the response has an svbody; reading it as an object
					// raises JSONException, which shows the parse-error toast, when it is not one.
					if (!resp.isNull("svbody")) {
						showWaitingDialog();
						resp.getJSONObject("svbody");

						// Flips the flag: 1 becomes 0 and 0 becomes 1, matching the value sent in
						// svbody.
						QuanEntranceMenuFragment.this.mQuanInfo.setIsCurrent(1 - QuanEntranceMenuFragment.this.mQuanInfo.getIsCurrent());

						LocalQuan localquan = new LocalQuan(mContext);
						QuanInfo preCurrentQuanInfo = null;
						// Looks for a row of the same type still flagged current in the table,
						// which has not yet been updated; when turning this quan off, the row
						// found is this quan itself.
						ArrayList<QuanInfo> ax = localquan.getList(0, 1, "*", "",
								"is_current='1' and thetype=" + String.valueOf(QuanEntranceMenuFragment.this.mQuanInfo.getTheType()));
						// All current flags of this type are cleared in the table before this quan
						// is written, so at most this quan stays current for its type.
						if (ax.size() > 0) {
							//关闭之前的当前标志
							localquan.updateCurrentTo0(QuanEntranceMenuFragment.this.mQuanInfo.getTheType());
							preCurrentQuanInfo = ax.get(0);
							preCurrentQuanInfo.setIsCurrent(0);
						}
						//切换当前后，重新设置cache，更新表，发送事件
						localquan.update(QuanEntranceMenuFragment.this.mQuanInfo.getId(), QuanEntranceMenuFragment.this.mQuanInfo);
						EventBus.getDefault().post(new QuanCurrentChangeEvent(QuanEntranceMenuFragment.this.mQuanInfo, preCurrentQuanInfo));
						// Only when this quan became current is the user's cached quan and name
						// info rewritten; turning it off leaves the cache as it was.
						if (QuanEntranceMenuFragment.this.mQuanInfo.getIsCurrent() == 1) {
							Cache.USERINFO.setQuanId(QuanEntranceMenuFragment.this.mQuanInfo.getId());
							// Type 2 sets only the kindergarten name; type 1 and any other type
							// set the class name and the parent's name as kindergarten.
							switch (QuanEntranceMenuFragment.this.mQuanInfo.getTheType()) {
								case 2:
									Cache.USERINFO.setKindergarten(QuanEntranceMenuFragment.this.mQuanInfo.getName());
									break;
								case 1:
								default:
									Cache.USERINFO.setClass(QuanEntranceMenuFragment.this.mQuanInfo.getName());
									Cache.USERINFO.setKindergarten(QuanEntranceMenuFragment.this.mQuanInfo.getPname());
									break;
							}
							QuanEntranceMenuFragment.this.iv_iscurrent.setVisibility(View.GONE);
							QuanEntranceMenuFragment.this.tv_setascurrent.setText(
									QuanEntranceMenuFragment.this.getResources()
											.getStringArray(R.array.AQE_quan_setascurrent_done)[QuanEntranceMenuFragment.this.mQuanInfo.getTheType()]
							);
						} else {
							QuanEntranceMenuFragment.this.box_setascurrent.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(mContext,
							R.string.exception_analyze, 2000);
				}
				// Runs after both the success path and the parse-error path, so the waiting dialog
				// is always closed once a success response arrives.
				dismissWaitingDialog();
			}
		};
		JSONObject svbody = new JSONObject();
		try {
			svbody.put("id", mQuanInfo.getId());
			// Sends the opposite of the present flag, e.g. current 1 sends 0.
			svbody.put("is_current", mQuanInfo.getIsCurrent() == 1 ? 0 : 1);
		} catch (JSONException e) {
			CustomToast.showToast(mContext, R.string.exception_analyze, 2000);
			e.printStackTrace();
		}

		// The dialog opens before the request is sent; only onRequestSuccess is overridden here,
		// so failures follow Request's own handling.
		request.showWaitingDialog(R.string.progress_waiting, false);
		request.request("quan_setcurrent", svbody);
	}

	/**
	 * Single click handler for every wired view, dispatched on view id; several rows share a case
	 * when they perform the same action.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The ok button id shares the send-message action.
				case R.id.btn_ok:
				case R.id.btn_sendmessage:
					showSendMessageActivity("text_content");
					break;
				case R.id.btn_delete:
					//先判断当前登录用户是否为群主
					if (AppFunc.isQuanMaster(mQuanInfo.getUid())) {
						KwwDialog.Alert2Button.newInstance(
								mContext,
								getResources().getString(R.string.quan_delete_confirm),
								getResources().getString(R.string.quan_delete_confirm_do),
								getResources().getString(R.string.quan_delete_confirm_cancel),
								0,
								0,
								new KwwDialog.Alert2Button.Callback() {
									@Override
									public void oncreate(KwwDialog.Alert2Button instance) {

									}

									@Override
									public void positive(KwwDialog.Alert2Button instance) {
										instance.dismiss();
										quanDelete();
									}

									@Override
									public void negative(KwwDialog.Alert2Button instance) {
										instance.dismiss();
									}
								}
						).show();
					}
					break;
				case R.id.box_chengygl:
					// Member management opens through QuanUtility with the current quan.
					QuanUtility qu = new QuanUtility(mContext);
					qu.showChengyglActivity(mQuanInfo);
					break;
				case R.id.btn_sendqyxx:
					showQyxxFirstTimeDialog();
					break;
				case R.id.btn_yuanzxx:
					showYuanzxx();
					break;
				case R.id.box_shouquan:
					showShouquan();
					break;
				case R.id.box_feeset:
					showFeeSet();
					break;
				// These rows only show an in-development toast.
				case R.id.box_c_wwda:
				case R.id.box_k_wwda:
				case R.id.box_diaocwj:
					CustomToast.showToast(mContext, R.string.indeveloping, 2000);
					break;
				case R.id.box_website:
					showYuansfm();
					break;
				case R.id.box_k_chengyxx:
					showKChengyxx();
					break;
				case R.id.box_k_bbczda:
					showBBczdaK();
					break;
				case R.id.box_c_chengyxx:
					showCChengyxx();
					break;
				case R.id.box_c_bbczda:
					showBBczdaC();
					break;
				case R.id.box_c_quanmessage_list:
				case R.id.box_k_quanmessage_list:
					showQuanMessageList();
					break;
				case R.id.box_daifhbjxx:
					CustomToast.showToast(mContext, R.string.intesting, 2000);
					break;
				// Opens the content list, then, if the new-content flag was set, clears it, saves
				// the quan, promotes the pending timestamp and hides the dot.
				case R.id.box_banjhdnrck_androidfix:
					showBanjhdnrck();
					if (mQuanInfo.getExtraNewClassContent() == 1) {
						mQuanInfo.setExtraNewClassContent(0);
						LocalQuan lq = new LocalQuan(QuanEntranceMenuFragment.this.mContext);
						lq.update(mQuanInfo.getId(), mQuanInfo);
						LocalSystemInfo lsi = new LocalSystemInfo(QuanEntranceMenuFragment.this.mContext);
						// Example: quan id q7 gives key newclasscontent_time_q7 and temp key
						// newclasscontent_time_q7_temp; the temp value is copied to the main key
						// and the temp key deleted.
						String key = "newclasscontent_time_" + mQuanInfo.getId();
						String key_temp = key + "_temp";
						String value_temp = lsi.getValue(key_temp);
						lsi.save(key, value_temp);
						lsi.delete(key_temp);
						iv_banjhdnrck_hongdian.setVisibility(View.GONE);
						// This post also reaches this fragment's onEventMainThread, which hides
						// the same dot and redraws the values.
						EventBus.getDefault().post(new QuanUpdateEvent(mQuanInfo, "newclasscontent_time_clear"));
					}
					break;
				case R.id.box_k_jiayhd:
					showJiayhd();
					break;
				case R.id.box_k_ryzxlog:
					showRyzxlog();
					break;
				case R.id.box_k_yzxxlog:
					showYzxxlog();
					break;
				case R.id.box_quanname:
					// Renaming is open to the master only; others get a type-specific toast from
					// the string array.
					if (AppFunc.isQuanMaster(mQuanInfo.getUid())) {
						showModifyQuan_name();
					} else {
						CustomToast.showToast(getActivity(),
								getResources().getStringArray(R.array.AQE_quannameclick_notadmin)[mQuanInfo.getTheType()], 2500);
					}
					break;
				case R.id.box_parentquan:
					// Opens the in-fragment picker listing type 2 quans; the choice returns to
					// onActivityResult under 302 and goes to setParentQuan.
					if (AppFunc.isQuanMaster(mQuanInfo.getUid())) {
						showParentQuanSelect(302);
					} else {
						CustomToast.showToast(getActivity().getBaseContext(),
								getResources().getString(R.string.AQE_quanparentclick_notadmin), 2500);
					}
					break;
				case R.id.iv_iscurrent:
					// The icon only has a visible effect while the quan is not current, since
					// showValue hides it otherwise.
					setQuanCurrent();
					break;
				case R.id.btn_set_master:
					// Opens the master management screen for this quan.
					QuanUtility quanUtility = new QuanUtility(mContext);
					quanUtility.showMasterManagerActivity(mQuanInfo);
					break;
				case R.id.btn_master_transfer:
					// Starts the child-quan master transfer: picker of quans whose pid is this id,
					// then member chooser, then confirmation, each step through onActivityResult.
					if (AppFunc.isQuanMaster(mQuanInfo.getUid())) {
						showParentQuanSelect(TRAN_MASTER_CODE);
					} else {
						CustomToast.showToast(getActivity().getBaseContext(),
								getResources().getString(R.string.AQE_quanparentclick_notadmin),
								2500);
					}
					break;
				case R.id.btn_quit_or_tran:
					//先判断当前登录用户是否为群主
					if (AppFunc.isQuanMaster(mQuanInfo.getUid())) {
						transQuanMaster_choose(m_code_choosemember);
					} else {
						// Bundle keys read by KwwDialog.FragmentAlert2Button for text, button
						// labels and button visibility.
						Bundle bundle = new Bundle();
						bundle.putString("text", getResources().getString(
								R.string.confirm_quitquan));
						bundle.putString("positive_text", getResources()
								.getString(R.string.confirm));
						bundle.putString("negative_text", getResources()
								.getString(R.string.cancel));
						bundle.putInt("positive_visibility", View.VISIBLE);
						bundle.putInt("negative_visibility", View.VISIBLE);
						KwwDialog.FragmentAlert2Button dialog = KwwDialog.FragmentAlert2Button
								.newInstance(
										bundle,
										new KwwDialog.FragmentAlert2Button.Callback() {
											@Override
											public void positive(KwwDialog.FragmentAlert2Button instance) {
												instance.dismiss();
												quitQuan();
											}
											@Override
											public void negative(KwwDialog.FragmentAlert2Button instance) {
												instance.dismiss();
											}
											@Override
											public void oncreate(KwwDialog.FragmentAlert2Button instance) {
											}
										});
						dialog.show(getFragmentManager(), "dialog");

					}
					break;
			}
		}
	};

	/**
	 * Shows or hides rows by quan type and by QuanPrivilege.check on the user id, master uid, the
	 * given privilege string and a numeric privilege code. It touches views, so it must run after
	 * onCreateView.
	 */
	public void iniViewByPrivilege(String privileges) {
		// Privilege code 101 controls the send-message button for all types.
		if (QuanPrivilege.check(Cache.USERINFO.getId(), mQuanInfo.getUid(),
				privileges, 101)) {
			// 发送消息权限
			btn_sendmessage.setOnClickListener(listener);
			btn_sendmessage.setVisibility(View.VISIBLE);
		} else {
			btn_sendmessage.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 2
				&& QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 102)) {
			btn_sendqyxx.setOnClickListener(listener);
			btn_sendqyxx.setVisibility(View.VISIBLE);
		} else {
			btn_sendqyxx.setVisibility(View.GONE);
		}

		// The website row needs no privilege, only type 1 or 2.
		if (mQuanInfo.getTheType() == 1
				|| mQuanInfo.getTheType() == 2) {
			box_website.setOnClickListener(listener);
			box_website.setVisibility(View.VISIBLE);
		} else {
			box_website.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 2
				&& QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 202)) {
			box_banjhdnrck_androidfix.setOnClickListener(listener);
			box_banjhdnrck_androidfix.setVisibility(View.VISIBLE);
		} else {
			box_banjhdnrck_androidfix.setVisibility(View.GONE);
		}

		// Comparing uids directly, not through AppFunc.isQuanMaster, decides the feedback row for
		// type 2 quans.
		if (mQuanInfo.getTheType() == 2 && mQuanInfo.getUid().equals(Cache.USERINFO.getId())) {
			box_daifhbjxx.setOnClickListener(listener);
			box_daifhbjxx.setVisibility(View.VISIBLE);
			mMasterTranBtn.setVisibility(View.VISIBLE);
		} else {
			//暂时屏蔽待反馈通知
			box_daifhbjxx.setVisibility(View.GONE);
		}
		// Final decision for the transfer button: visible only to the uid owner of a type 2 quan,
		// which overrides the setting made in the block above.
		if (mQuanInfo.getUid().equals(Cache.USERINFO.getId()) &&
				mQuanInfo.getTheType() == 2) {
			mMasterTranBtn.setVisibility(View.VISIBLE);
		} else {
			mMasterTranBtn.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 2
				&& QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 201)) {
			box_k_jiayhd.setOnClickListener(listener);
			box_k_jiayhd.setVisibility(View.VISIBLE);
		} else {
			box_k_jiayhd.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 1
				&& QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 204)) {
			box_c_wwda.setOnClickListener(listener);
			box_c_wwda.setVisibility(View.GONE); //屏蔽班级问卷调查
		} else {
			box_c_wwda.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 2
				&& QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 205)) {
			box_k_wwda.setOnClickListener(listener);
			box_k_wwda.setVisibility(View.GONE); //屏蔽幼儿园问卷调查
		} else {
			box_k_wwda.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 2 && QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 209)) {
			box_k_ryzxlog.setOnClickListener(listener);
			box_k_ryzxlog.setVisibility(View.VISIBLE);
		} else {
			box_k_ryzxlog.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 2 && QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 208)) {
			box_k_yzxxlog.setOnClickListener(listener);
			box_k_yzxxlog.setVisibility(View.VISIBLE);
		} else {
			box_k_yzxxlog.setVisibility(View.GONE);
		}

		// Message list rows appear for their type without any privilege check, type 2 and type 1
		// each having their own row.
		if (mQuanInfo.getTheType() == 2) {
			box_k_quanmessage_list.setOnClickListener(listener);
			box_k_quanmessage_list.setVisibility(View.VISIBLE);
		} else {
			box_k_quanmessage_list.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 1) {
			box_c_quanmessage_list.setOnClickListener(listener);
			box_c_quanmessage_list.setVisibility(View.VISIBLE);
		} else {
			box_c_quanmessage_list.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 2
				&& QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 207)) {
			box_k_chengyxx.setOnClickListener(listener);
			box_k_chengyxx.setVisibility(View.VISIBLE);
		} else {
			box_k_chengyxx.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 1
				&& QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 206)) {
			box_c_chengyxx.setOnClickListener(listener);
			box_c_chengyxx.setVisibility(View.VISIBLE);
		} else {
			box_c_chengyxx.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 2
				&& QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 211)) {
			box_k_bbczda.setOnClickListener(listener);
			box_k_bbczda.setVisibility(View.VISIBLE);
		} else {
			box_k_bbczda.setVisibility(View.GONE);
		}

		if (mQuanInfo.getTheType() == 1
				&& QuanPrivilege.check(Cache.USERINFO.getId(),
				mQuanInfo.getUid(), privileges, 210)) {
			box_c_bbczda.setOnClickListener(listener);
			box_c_bbczda.setVisibility(View.VISIBLE);
		} else {
			box_c_bbczda.setVisibility(View.GONE);
		}

		// Runs last so group visibility reflects every item change above; showValue does not call
		// it.
		dealwithSeparator();
	}

	/**
	 * Updates only the parent label and only when the quan has a pid; mQuanInfo is left as it is.
	 */
	public void setPName(QuanInfo quaninfo) {
		if (!TextUtils.isEmpty(quaninfo.getPid())) {
			tv_parentquan_value.setText(quaninfo.getPname());
		}
	}

	// hides a setting group when none of its items is visible
	private void dealwithSeparator() {
		// Groups and items are found by view tag, so a new row must carry the item tag to keep its
		// group visible.
		ArrayList<View> groups = Utility.getViewsByTag((ViewGroup)this.mView, "settinggroup");
		for (View group : groups) {
			Boolean anyone_visible = false;
			ArrayList<View> items = Utility.getViewsByTag((ViewGroup)group, "settingitem");
			for (View item : items) {
				if (item.getVisibility() == View.VISIBLE) {
					anyone_visible = true;
					break;
				}
			}
			// A group with no tagged items, or only hidden ones, becomes GONE.
			group.setVisibility(anyone_visible ? View.VISIBLE : View.GONE);
		}
	}

	public void showChengyglActivity() {
	}

	/**
	 * Leaves the quan on the server and, on success, removes the local quan row and all its member
	 * rows before closing the activity.
	 */
	private void quitQuan() {
		JSONObject svbody = new JSONObject();
		try {
			svbody.put("id", mQuanInfo.getId());
		} catch (JSONException e) {
			CustomToast.showToast(mContext, R.string.exception_analyze, 2000);
			e.printStackTrace();
		}
		Request request = new Request(mContext) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				try {
					// Local rows are deleted only after a response with an svbody; a parse error
					// shows a toast and keeps them.
					if (!resp.isNull("svbody")) {
						showWaitingDialog();
						resp.getJSONObject("svbody");

						LocalQuan localquan = new LocalQuan(mContext);
						localquan.delete("id='" + mQuanInfo.getId() + "'");
						LocalQuanMember lqm = new LocalQuanMember(mContext);
						lqm.delete("quan_id='" + mQuanInfo.getId() + "'");
						// The quit action makes onEventMainThread skip the redraw, since the quan
						// no longer exists locally.
						EventBus.getDefault().post(new QuanUpdateEvent(mQuanInfo, "quan_member_quit"));

						// The message's {QUAN_NAME} placeholder is replaced with the quan's name.
						CustomToast.showToast(mContext, mContext
										.getResources()
										.getString(R.string.AQE_quan_quited)
										.replace("{QUAN_NAME}", mQuanInfo.getName()),
								2000);
						// Closing the host activity also ends this fragment; the pending
						// transition plays the back animation.
						QuanEntranceMenuFragment.this.getActivity().finish();
						QuanEntranceMenuFragment.this.getActivity().overridePendingTransition(R.anim.left_in,
								R.anim.right_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(mContext,
							R.string.exception_analyze, 2000);
				}
				dismissWaitingDialog();
			}
		};
		request.showWaitingDialog(R.string.progress_waiting, false);
		request.request("quan_member_quit", svbody);
	}

	private void transQuanMaster_choose(int code) {
		// Uses the shown quan as the quan whose members are listed.
		this.transQuanMaster_choose(code, this.mQuanInfo);
	}

	private void transQuanMaster_choose(int code, QuanInfo info) {
		// The chooser runs in single-select mode over the given quan's members; its result arrives
		// in onActivityResult under code as string arrays idy and namey.
		Bundle bundle = new Bundle();
		bundle.putParcelable("quaninfo", info);

		bundle.putString("title", getResources().getString(R.string.title_choosequanmember));
		ArrayList<String> pre_sel_ids = new ArrayList<>();
		bundle.putBoolean("preset_noclick", true);
		bundle.putStringArrayList("pre_sel_ids", pre_sel_ids);
		bundle.putBoolean("master_show", false);
		bundle.putBoolean("unreg_show", false);
		// Roles 2 and 1 are listed, with the master and unregistered members hidden and no members
		// preselected.
		bundle.putString("roles_show",
				String.valueOf(2) + "," + String.valueOf(1));
		bundle.putBoolean("single_mode", true);
		// Text the chooser shows when no member qualifies as a target.
		bundle.putString("empty_msg", getResources().getString(R.string.AQE_quan_admin_transfer_msg_targetmembersempty));

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(getActivity(), QuanMbrsListActivity.class);
		startActivityForResult(intent, code);
	}

	/**
	 * Builds the same chooser bundle as transQuanMaster_choose, always for mQuanInfo.
	 */
	private void setQuanMaster_choose(int code) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("quaninfo", mQuanInfo);

		bundle.putString("title", getResources().getString(R.string.title_choosequanmember));
		ArrayList<String> pre_sel_ids = new ArrayList<>();
		bundle.putBoolean("preset_noclick", true);
		bundle.putStringArrayList("pre_sel_ids", pre_sel_ids);
		bundle.putBoolean("master_show", false);
		bundle.putBoolean("unreg_show", false);
		bundle.putString("roles_show",
				String.valueOf(2) + "," + String.valueOf(1));
		bundle.putBoolean("single_mode", true);
		bundle.putString("empty_msg", getResources().getString(R.string.AQE_quan_admin_transfer_msg_targetmembersempty));

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(getActivity(), QuanMbrsListActivity.class);
		startActivityForResult(intent, code);
	}

	/**
	 * Asks the server to move the shown quan's master role to to_uid, then updates local state and
	 * closes the activity.
	 */
	private void transQuanMaster_request(final String to_uid) {
		JSONObject svbody = new JSONObject();
		try {
			svbody.put("id", this.mQuanInfo.getId());
			svbody.put("to_uid", to_uid);
		} catch (JSONException e) {
			CustomToast.showToast(this.mContext, R.string.exception_analyze, 2000);
			e.printStackTrace();
		}
		Request request = new Request(this.mContext) {

			@Override
			public void onRequestSuccess(JSONObject resp) {
				try {
					if (!resp.isNull("svbody")) {
						JSONObject sb = resp.getJSONObject("svbody");

						// Keeps the old member count when the response has no member_count field.
						QuanEntranceMenuFragment.this.mQuanInfo.setMemberCount(sb.optInt("member_count", QuanEntranceMenuFragment.this.mQuanInfo.getMemberCount()));
						// The new uid is what showValue and the listener compare against, so this
						// quan's master-only controls disappear for the current user.
						QuanEntranceMenuFragment.this.mQuanInfo.setUid(to_uid);
						LocalQuan localquan = new LocalQuan(mContext);
						localquan.update(QuanEntranceMenuFragment.this.mQuanInfo.getId(), QuanEntranceMenuFragment.this.mQuanInfo);
						LocalQuanMember lqm = new LocalQuanMember(mContext);
						// Each lookup filters member rows by quan id and user id, and the first
						// match is saved back only when more than one row is returned.
						ArrayList<QuanMemberInfo> tmplist =
								lqm.getList(0, 0, null, null,
										"quan_id='" + QuanEntranceMenuFragment.this.mQuanInfo.getId() + "' and id='" + Cache.USERINFO.getId() + "'");
						if (tmplist.size() > 1) {
							QuanMemberInfo qmi_old_master = tmplist.get(0);
							lqm.update(qmi_old_master.getId(), qmi_old_master);
						}
						tmplist = lqm.getList(0, 0, null, null,
								"quan_id='" + QuanEntranceMenuFragment.this.mQuanInfo.getId() + "' and id='" + to_uid + "'");
						if (tmplist.size() > 1) {
							QuanMemberInfo qmi_new_master = tmplist.get(0);
							lqm.update(qmi_new_master.getId(), qmi_new_master);
						}

						// The activity closes on success without a toast; the waiting dialog
						// belongs to the fragment manager of that activity.
						QuanEntranceMenuFragment.this.getActivity().finish();
						QuanEntranceMenuFragment.this.getActivity()
								.overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(mContext, R.string.exception_analyze, 2000);
				}
			}
		};

		request.showFragmentWaitingDialog(this.getFragmentManager(), R.string.progress_waiting, false);
		request.request("quan_mastertrans", svbody);
	}

	/**
	 * Moves the master role of the child quan held in mBanQuanInfo to to_uid, so that field must
	 * have been set by the TRAN_MASTER_CODE step first.
	 */
	private void kindergartenMasterTran_request(final String to_uid) {
		JSONObject svbody = new JSONObject();
		try {
			svbody.put("id", this.mBanQuanInfo.getId());
			svbody.put("to_uid", to_uid);
			// Unlike the other requests, this one adds the token from Constant.getAuth() to the
			// body.
			svbody.put("access_token", Constant.getAuth());
		} catch (JSONException e) {
			CustomToast.showToast(this.mContext, R.string.exception_analyze, 2000);
			e.printStackTrace();
		}
		Request request = new Request(this.mContext) {

			@Override
			public void onRequestSuccess(JSONObject resp) {
				try {
					if (!resp.isNull("svbody")) {
						resp.getJSONObject("svbody");
						// Only the child quan's uid changes locally; the shown mQuanInfo is left
						// as it is.
						QuanEntranceMenuFragment.this.mBanQuanInfo.setUid(to_uid);
						LocalQuan localquan = new LocalQuan(mContext);
						localquan.update(QuanEntranceMenuFragment.this.mBanQuanInfo.getId(), QuanEntranceMenuFragment.this.mBanQuanInfo);
						LocalQuanMember lqm = new LocalQuanMember(mContext);
						ArrayList<QuanMemberInfo> tmplist =
								lqm.getList(0, 0, null, null,
										"quan_id='" + QuanEntranceMenuFragment.this.mBanQuanInfo.getId() + "' and id='" + Cache.USERINFO.getId() + "'");
						if (tmplist.size() > 1) {
							QuanMemberInfo qmi_old_master = tmplist.get(0);
							lqm.update(qmi_old_master.getId(), qmi_old_master);
						}
						tmplist = lqm.getList(0, 0, null, null,
								"quan_id='" + QuanEntranceMenuFragment.this.mBanQuanInfo.getId() + "' and id='" + to_uid + "'");
						if (tmplist.size() > 1) {
							QuanMemberInfo qmi_new_master = tmplist.get(0);
							lqm.update(qmi_new_master.getId(), qmi_new_master);
						}


						ToastUtil.showToast(mContext, "转移成功");
						QuanEntranceMenuFragment.this.getActivity().finish();
						QuanEntranceMenuFragment.this.getActivity()
								.overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(mContext, R.string.exception_analyze, 2000);
				}
			}
		};

		request.showFragmentWaitingDialog(this.getFragmentManager(), R.string.progress_waiting, false);
		// The third argument passes an explicit path alongside the action name.
		request.request("kindergarten_mastertrans", svbody,"quan/master_trans");
	}

	/**
	 * greenrobot EventBus calls methods with this name on the main thread, so views can be touched
	 * directly.
	 */
	public void onEventMainThread(QuanUpdateEvent event) {
		QuanInfo quaninfo = event.getQuanInfo();

		// Events for other quans are ignored; for this quan the event's object replaces mQuanInfo
		// before anything else.
		if (quaninfo.getId().equals(this.mQuanInfo.getId())) {
			this.mQuanInfo = quaninfo;
			String action = event.getAction();
			// Each clear action hides only its own red dot.
			if (action.equals("newkgtcontent_time_clear")) {
				this.iv_website_hongdian.setVisibility(View.GONE);
			}
			if (action.equals("newclasscontent_time_clear")) {
				this.iv_banjhdnrck_hongdian.setVisibility(View.GONE);
			}
			// Every action except quit triggers a full redraw, including actions this fragment
			// posts itself such as parent_changed or delete.
			if (!action.equals("quan_member_quit")) {
				Utility.printTrace("trans", "QuanUpdateEvent");
				DebugLog.d("qifa", "onEventMainThread Uname: " + quaninfo.getUname() + ",UID: " +
						quaninfo.getUid());
				showValue(this.mQuanInfo);
			}
		}
	}

	private void showModifyQuan_name() {
		// Result comes back under m_code_quan_addmodify and is applied by afterQuanAddModify.
		Bundle bundle = new Bundle();
		bundle.putParcelable("quaninfo", this.mQuanInfo);

		Intent intent = new Intent(getActivity(), QuanNameActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, m_code_quan_addmodify);
	}

	private void showShouquan() {
		// Uses the same request code as renaming, so both screens report changes through
		// action_do.
		Bundle bundle = new Bundle();
		bundle.putParcelable("quaninfo", this.mQuanInfo);

		Intent intent = new Intent(getActivity(), QuanShouquanActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, m_code_quan_addmodify);
	}

	/**
	 * Applies a quan edited by a child activity; data must be non-null with extras, which a
	 * RESULT_OK from those screens provides.
	 */
	private void afterQuanAddModify(Intent intent) {
		Bundle bundle = intent.getExtras();

		String action_do = bundle.getString("action_do");
		// A missing or empty action_do means nothing changed, so the shown quan is kept.
		if (!TextUtils.isEmpty(action_do)) {
			this.mQuanInfo = (QuanInfo) bundle.getParcelable("quaninfo");

			this.tv_quanname_value.setText(this.mQuanInfo.getName());

			// action_do becomes the event action, so onEventMainThread redraws the menu and other
			// subscribers learn of the change.
			EventBus.getDefault().post(new QuanUpdateEvent(this.mQuanInfo, action_do));
		}
	}

	/**
	 * Set only when the user accepts the set-parent prompt from checkKgtForClass; if the 302
	 * picker then returns nothing, the activity is closed.
	 */
	private Boolean m_is_flag_a = false;

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case m_code_quan_addmodify: {
				if (resultCode == Activity.RESULT_OK) {
					afterQuanAddModify(data);
				}
				break;
			}
			case m_code_choosemember:
			case TRAN_MASTER_CHOOSEMEMBER_CODE: {
				if (resultCode == Activity.RESULT_OK) {
					// The chooser returns parallel arrays of ids and names; only the first pair is
					// used, and an empty id array does nothing.
					Bundle bd = data.getExtras();
					String[] uidy = bd.getStringArray("idy");
					String[] namey1 = bd.getStringArray("namey");
					if (uidy.length != 0) {
						final String to_uid = uidy[0];
						String to_uname = namey1[0];
						String msg = getResources().getString(R.string.AQE_quan_admin_transfer_confirm);
						// The owner transfer fills {QUANNAME} and {TONAME} into the confirm text;
						// the child-quan transfer uses a fixed description instead.
						if (requestCode == m_code_choosemember) {
							msg = msg.replace("{QUANNAME}", this.mQuanInfo.getName()).replace("{TONAME}", to_uname);
						} else {
							msg = getResources().getString(R.string.AQE_quan_master_transfer_des);
						}

						Bundle bundle1 = new Bundle();
						bundle1.putString("title", null);
						bundle1.putString("text", msg);
						bundle1.putString("positive_text",
								getResources().getString(R.string.ok));
						bundle1.putString("negative_text",
								getResources().getString(R.string.cancel));
						bundle1.putInt("positive_visibility", View.VISIBLE);
						bundle1.putInt("negative_visibility", View.VISIBLE);
						KwwDialog.FragmentAlert2Button.newInstance(
								bundle1,
								new KwwDialog.FragmentAlert2Button.Callback() {
									@Override
									public void positive(KwwDialog.FragmentAlert2Button instance) {
										instance.dismiss();
										// requestCode is final so the dialog callback can pick the
										// request: own quan via transQuanMaster_request, child
										// quan via kindergartenMasterTran_request.
										if (requestCode == m_code_choosemember) {
										transQuanMaster_request(to_uid);
										} else {
											kindergartenMasterTran_request(to_uid);
										}
									}

									@Override
									public void negative(KwwDialog.FragmentAlert2Button instance) {
										instance.dismiss();
									}

									@Override
									public void oncreate(KwwDialog.FragmentAlert2Button instance) {

									}
								}).show(getFragmentManager(), "dialog");
					}
				}
				break;
			}
			// The picked child quan is kept in mBanQuanInfo, then the member chooser opens for
			// that quan with the follow-up code.
			case TRAN_MASTER_CODE:
				if (resultCode == Activity.RESULT_OK) {
					mBanQuanInfo = (QuanInfo) data.getExtras().getParcelable("quaninfo");
					transQuanMaster_choose(TRAN_MASTER_CHOOSEMEMBER_CODE, mBanQuanInfo);
				}
				break;
			case 302: {
				Boolean do_return = false;
				Bundle bd1 = null;

				// Cancellation from the picker arrives with null data; testing resultCode first
				// means data is not read in that case.
				if (resultCode != Activity.RESULT_OK) {
					do_return = true;
				}
				if (!do_return) {
					bd1 = data.getExtras();
					if (bd1 == null) {
						do_return = true;
					}
					if (!bd1.containsKey("quaninfo")) {
						do_return = true;
					}
				}
				if (do_return) {
					// After the set-parent prompt, leaving without a parent closes the activity
					// instead of keeping a class menu with no parent.
					if (this.m_is_flag_a) {
						getActivity().finish();
					}
					break;
				}
				if (bd1 != null) {
					QuanInfo cfo1 = (QuanInfo) bd1.getParcelable("quaninfo");
					setParentQuan(cfo1);
				}
				break;
			}
		}
	}

	/**
	 * Chooses the quan to open in the web portal: a type 2 quan uses its own id, a type 1 quan
	 * uses its parent id.
	 */
	private void showWebSite() {
		int opr = 302;
		String quan_id = "";
		if (this.mQuanInfo.getTheType() == 2) {
			quan_id = this.mQuanInfo.getId();
		} else if (this.mQuanInfo.getTheType() == 1) {
			quan_id = this.mQuanInfo.getPid();
			// A type 1 quan with no parent gets a one-button dialog and the portal is not opened.
			if (TextUtils.isEmpty(quan_id)) {
				android.support.v4.app.FragmentManager fm = this.getFragmentManager();
				KwwDialog.FragmentAlert1Button.newInstance(
						getResources().getString(R.string.class_no_kg_2)
				).show(fm, "dialog");
				return;
			}
		}
		// Reached with an empty id only for types other than 1 and 2, which gives a toast.
		if (TextUtils.isEmpty(quan_id)) {
			CustomToast.showToast(getActivity(), "exception, quan_id empty", 2500);
		} else {
			JSONObject dat = new JSONObject();
			try {
				dat.put("opr", opr);
				dat.put("user", Cache.USERINFO.getId());
				dat.put("quan_id", quan_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WebPortal wp = new WebPortal(mContext);
			// The page title is the row label's current text.
			wp.openActivity(dat, tv_website.getText().toString(), true);
		}
	}

	/**
	 * Opens a portal page with opr 301, the user id and this quan's id, titled with the row label;
	 * the other portal helpers below follow the same pattern with their own opr value.
	 */
	private void showJiayhd() {
		int opr = 301;
		JSONObject dat = new JSONObject();
		try {
			dat.put("opr", opr);
			dat.put("user", Cache.USERINFO.getId());
			dat.put("quan_id", this.mQuanInfo.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebPortal wp = new WebPortal(mContext);
		wp.openActivity(dat, tv_k_jiayhd.getText().toString(), true);
	}

	private void showBanjhdnrck() {
		// Delegates to QuanUtility with the user id and quan id.
		QuanUtility qu = new QuanUtility(this.mContext);
		qu.showBanjhdnrck_mbrlist(Cache.USERINFO.getId(), this.mQuanInfo.getId());
	}

	private void showFeeSet() {
		// Opens the fee settings screen without waiting for a result.
		Bundle bundle = new Bundle();
		bundle.putParcelable("quaninfo", this.mQuanInfo);

		Intent intent = new Intent(getActivity(), QuanFeeSetActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Portal page with opr 303 for this quan, titled with its row label.
	 */
	private void showKChengyxx() {
		int opr = 303;
		JSONObject dat = new JSONObject();
		try {
			dat.put("opr", opr);
			dat.put("user", Cache.USERINFO.getId());
			dat.put("quan_id", this.mQuanInfo.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebPortal wp = new WebPortal(mContext);
		wp.openActivity(dat, tv_k_chengyxx.getText().toString(), true);
	}

	/**
	 * Portal page with opr 203 for this quan, titled with its row label.
	 */
	private void showCChengyxx() {
		int opr = 203;
		JSONObject dat = new JSONObject();
		try {
			dat.put("opr", opr);
			dat.put("user", Cache.USERINFO.getId());
			dat.put("quan_id", this.mQuanInfo.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebPortal wp = new WebPortal(mContext);
		wp.openActivity(dat, tv_c_chengyxx.getText().toString(), true);
	}

	/**
	 * Lists the local quans to pick from: kindergartens for a class's parent (302), this
	 * kindergarten's classes for TRAN_MASTER_CODE. The pick, or a cancel, goes to onActivityResult
	 * under requestCode as a picker's result.
	 */
	private void showParentQuanSelect(final int requestCode) {
		// sqlEscapeString quotes the id and doubles inner quotes, e.g. q7 gives pid='q7' and a'b
		// gives pid='a''b'.
		String cdn = requestCode == 302 ? "thetype=2" : "pid=" + DatabaseUtils.sqlEscapeString(mQuanInfo.getId());
		final ArrayList<QuanInfo> quans = new LocalQuan(mContext).getList(0, 0, "*", "", cdn);
		// Names are kept in list order, so the tapped index maps straight back to its quan; an
		// empty list shows an empty dialog that can only be cancelled.
		String[] names = new String[quans.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = quans.get(i).getName();
		}
		new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Feeds the chosen quan back as a RESULT_OK Intent so the same onActivityResult
				// branches serve this dialog.
				onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("quaninfo", quans.get(which)));
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling sends RESULT_CANCELED with no Intent, which the 302 case treats as no
				// choice.
				onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
		}).show();
	}

	/**
	 * Sets qfo as the parent of the shown quan on the server, then mirrors the new pid and pname
	 * locally; qfo is captured by the callback, so it must not be reassigned here.
	 */
	private void setParentQuan(QuanInfo qfo) {
		JSONObject svbody = new JSONObject();
		try {
			svbody.put("quan_id", this.mQuanInfo.getId());
			svbody.put("quan_pid", qfo.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request request = new Request(this.mContext) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				// Local state changes only on success; the pid and pname set here are what
				// showValue and showYuanzxx later read.
				QuanEntranceMenuFragment.this.mQuanInfo.setPid(qfo.getId());
				QuanEntranceMenuFragment.this.mQuanInfo.setPname(qfo.getName());
				LocalQuan lq = new LocalQuan(QuanEntranceMenuFragment.this.mContext);
				lq.update(QuanEntranceMenuFragment.this.mQuanInfo.getId(), QuanEntranceMenuFragment.this.mQuanInfo);

				QuanEntranceMenuFragment.this.tv_parentquan_value.setText(qfo.getName());
				// The parent_changed post returns to onEventMainThread, which redraws the menu
				// with the new parent name.
				EventBus.getDefault().post(new QuanUpdateEvent(QuanEntranceMenuFragment.this.mQuanInfo, "parent_changed"));
			}
		};
		request.showFragmentWaitingDialog(getFragmentManager(), R.string.progress_waiting, false);
		request.request("quan_setparent", svbody);
	}

	private void showYuansfm() {
		// Opens the website screen for the quan, without a result.
		Bundle bundle = new Bundle();
		bundle.putParcelable("quaninfo", this.mQuanInfo);

		Intent intent = new Intent(getActivity(), QuanYuansfmActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Sending to the parent's members needs a parent; without a pid a one-button dialog explains
	 * and nothing opens.
	 */
	private void showYuanzxx() {
		if (TextUtils.isEmpty(this.mQuanInfo.getPid())) {
			KwwDialog.Alert1Button.newInstance(
					this.mContext,
					this.mContext.getResources().getString(R.string.yuanzxx_nokgt)
			).show();
			return;
		}

		// {KGTNAME} in the range text is replaced with the parent's name, and the parent id is the
		// send target.
		String displayname = getResources().getString(R.string.yuanzxx_sendrangetext).replace("{KGTNAME}", this.mQuanInfo.getPname());
		Bundle bundle = new Bundle();
		bundle.putString("title", getResources().getString(R.string.title_yuanzxx));
		bundle.putString("to_type", "yuanzxx");
		bundle.putString("to_data", this.mQuanInfo.getPid());
		bundle.putString("to_displayname", displayname);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		mIntent.setClass(this.mContext, SendPicActivity.class);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Deletes the quan on the server and, on success, removes its local row, posts a delete event
	 * and closes the activity.
	 */
	private void quanDelete() {
		JSONObject svbody = new JSONObject();
		try {
			svbody.put("id", this.mQuanInfo.getId());
		} catch (JSONException e) {
			CustomToast.showToast(this.mContext, R.string.exception_analyze, 2000);
			e.printStackTrace();
		}
		Request request = new Request(mContext) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				try {
					if (!resp.isNull("svbody")) {
						showWaitingDialog();
						resp.getJSONObject("svbody");
						LocalQuan localquan = new LocalQuan(mContext);
						// Only the quan row is deleted here; unlike quitQuan, member rows are not
						// touched.
						localquan.delete("id='" + QuanEntranceMenuFragment.this.mQuanInfo.getId() + "'");
						// The delete action is not excluded in onEventMainThread, so the menu
						// redraws once before the activity closes.
						EventBus.getDefault().post(new QuanUpdateEvent(QuanEntranceMenuFragment.this.mQuanInfo, "delete"));

						CustomToast.showToast(mContext, mContext
										.getResources()
										.getString(R.string.AQE_quan_admin_delete_success)
										.replace("{QUAN_NAME}", QuanEntranceMenuFragment.this.mQuanInfo.getName()),
								2000);
						QuanEntranceMenuFragment.this.getActivity().finish();
						QuanEntranceMenuFragment.this.getActivity()
								.overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(mContext,
							R.string.exception_analyze, 2000);
				}
				dismissWaitingDialog();
			}
		};
		request.showWaitingDialog(R.string.progress_waiting, false);
		request.request("quan_delete", svbody);
	}

	/**
	 * Portal page with opr 309 for this quan, titled with its row label.
	 */
	private void showRyzxlog() {
		int opr = 309;
		JSONObject dat = new JSONObject();
		try {
			dat.put("opr", opr);
			dat.put("user", Cache.USERINFO.getId());
			dat.put("quan_id", this.mQuanInfo.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebPortal wp = new WebPortal(mContext);
		wp.openActivity(dat, tv_k_ryzxlog.getText().toString(), true);
	}

	/**
	 * Portal page with opr 308 for this quan, titled with its row label.
	 */
	private void showYzxxlog() {
		int opr = 308;
		JSONObject dat = new JSONObject();
		try {
			dat.put("opr", opr);
			dat.put("user", Cache.USERINFO.getId());
			dat.put("quan_id", this.mQuanInfo.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebPortal wp = new WebPortal(mContext);
		wp.openActivity(dat, tv_k_yzxxlog.getText().toString(), true);
	}

	/**
	 * Prompts to pick a parent only for the master of a type 1 quan that has no parent, and only
	 * when QuanUtility reports a kindergarten quan.
	 */
	private void checkKgtForClass() {
		if (!AppFunc.isQuanMaster(this.mQuanInfo.getUid())) return;
		if (this.mQuanInfo.getTheType() != 1) return;
		if (!TextUtils.isEmpty(this.mQuanInfo.getPid())) return;
		QuanUtility qu = new QuanUtility(this.mContext);
		if (qu.hasKgtQuan()) {
			Bundle args = new Bundle();
			args.putString("title", null);
			args.putString("text", "发不了");
			args.putInt("positive_visibility", View.VISIBLE);
			args.putInt("negative_visibility", View.VISIBLE);
			android.support.v4.app.FragmentManager fm = this.getFragmentManager();
			KwwDialog.FragmentAlert1Button dialog = KwwDialog.FragmentAlert1Button
					.newInstance(
							null,
							this.getResources().getString(R.string.please_set_kgt),
							this.getResources().getString(R.string.ok),
							new KwwDialog.FragmentAlert1Button.Callback() {
								@Override
								public void oncreate(KwwDialog.FragmentAlert1Button instance) {

								}

								@Override
								public void positive(KwwDialog.FragmentAlert1Button instance) {
									instance.dismiss();
									// Setting the flag before opening the picker makes a cancelled
									// pick close the activity.
									m_is_flag_a = true;
									showParentQuanSelect(302);
								}
							});
			dialog.show(fm, "dialog");
		}
	}

	/**
	 * The list title comes from the same type-indexed array as the row labels.
	 */
	private void showQuanMessageList() {
		QuanUtility qu = new QuanUtility(this.mContext);
		qu.showQuanMessageList(
				Cache.USERINFO.getId(),
				this.mQuanInfo.getId(),
				getResources().getStringArray(R.array.AQE_quan_msg)[this.mQuanInfo.getTheType()]
		);
	}

	private void showBBczdaC() {
		// Delegates to QuanUtility with the user id and quan id; the K variant below does the same
		// through its own method.
		QuanUtility qu = new QuanUtility(this.mContext);
		qu.showBBczdaC(Cache.USERINFO.getId(), this.mQuanInfo.getId());
	}

	private void showBBczdaK() {
		QuanUtility qu = new QuanUtility(this.mContext);
		qu.showBBczdaK(Cache.USERINFO.getId(), this.mQuanInfo.getId());
	}

	private void showQyxxFirstTimeDialog() {
		String msg = getResources().getString(R.string.qyxx_readmetext_firsttime);
		// The readme shows until the flag is "1"; it is set only when the button is pressed, so
		// dismissing the dialog another way shows it again next time.
		if (!AppFunc.getSPFlag("flag_qyxx_readme_showed", "0").equals("1")) {
			KwwDialog.FragmentAlert1Button.newInstance(
					null,
					msg,
					getResources().getString(R.string.dialog_i_known),
					new KwwDialog.FragmentAlert1Button.Callback() {
						@Override
						public void oncreate(KwwDialog.FragmentAlert1Button instance) {

						}

						@Override
						public void positive(KwwDialog.FragmentAlert1Button instance) {
							instance.dismiss();
							AppFunc.setSPFlag("flag_qyxx_readme_showed", "1");
							trySendQyxx();
						}
					}
			).show(getFragmentManager(), "dialog");
		} else {
			trySendQyxx();
		}
	}

	/**
	 * Asks QuanUtility how many sends remain; the callback then decides which dialog to show.
	 */
	private void trySendQyxx() {
		QuanUtility qu = new QuanUtility(this.mContext);
		qu.setQyxxCallBack(new QuanUtility.QyxxCallBack() {
			@Override
			public void afterGetQyxxRemainingTimes(int remaining_times, String msg) {
				// With sends left, the returned message is shown and pressing ok opens the
				// composer; at zero or below only the message is shown.
				if (remaining_times > 0) {
					KwwDialog.FragmentAlert1Button.newInstance(
							null,
							msg,
							getResources().getString(R.string.ok),
							new KwwDialog.FragmentAlert1Button.Callback() {
								@Override
								public void oncreate(KwwDialog.FragmentAlert1Button instance) {

								}

								@Override
								public void positive(KwwDialog.FragmentAlert1Button instance) {
									instance.dismiss();
									showSendQyxx();
								}
							}
					).show(getFragmentManager(), "dialog");
				} else {
					KwwDialog.FragmentAlert1Button.newInstance(msg).show(getFragmentManager(), "dialog");
				}
			}
		});

		// The callback must be set before this call, since the result is delivered through it.
		qu.startGetQyxxRemainingTimes(this.mQuanInfo.getId(), true);
	}

	private void showSendQyxx() {
		// {KGTNAME} is replaced with this quan's own name, and the quan id is the send target.
		String displayname = getResources().getString(R.string.quanyxx_sendrangetext).replace("{KGTNAME}", this.mQuanInfo.getName());
		Bundle bundle = new Bundle();
		bundle.putString("title", getResources().getString(R.string.quanyxx));
		bundle.putString("to_type", "quanyxx");
		bundle.putString("to_data", this.mQuanInfo.getId());
		bundle.putString("to_displayname", displayname);
		bundle.putInt("revertible_check_show", -3);
		bundle.putString("revertible_disable_msg", getResources().getString(R.string.qyxx_msg_revertible_disabled));

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		mIntent.setClass(this.mContext, SendPicActivity.class);
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
