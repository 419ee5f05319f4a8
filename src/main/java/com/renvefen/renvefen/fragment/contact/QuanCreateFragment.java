/*
 * Builds a form for creating a new group entry. The caller passes a context and a mode through
 * setData. onCreateView then shows the name field, and in mode 1 only, a row of three type icons
 * that are hidden according to the cached user's allowed types. Choosing a type, either from the
 * cached role at start or by tapping an icon, stores its code in mTheType and embeds a
 * single-select QuanListFragment of candidate parents, filtered by the cached type table. save()
 * sends the name, type and checked parent ids to QuanUtility. On success it posts
 * OnRelationChagedEvent and passes the result to the SavedCallBack.
 */
package com.renvefen.renvefen.fragment.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.contact.QuanlistAdapter;
import com.renvefen.renvefen.event.OnRelationChagedEvent;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.QuanUtility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanCreateFragment extends Fragment implements View.OnClickListener {
	private static final int m_code_quan_addmodify = 102;
	private View mView = null;
	private QuanInfo mQuanInfo = null;
	private EditText et_name;
	private Context mContext = null;
	/**
	 * Selected type code sent on save: 1, 2 or 4 when picked from the icons or the role, 0 when
	 * setData gets _type 0, otherwise -1.
	 */
	private int mTheType = -1;
	/**
	 * Mode given through setData; it picks the name hint and decides whether the type picker is
	 * shown.
	 */
	private int m_Type = -1;

	private int mResIndex = -1;
	private ImageView ivTheTypeBan;
	private ImageView ivTheTypeYuan;
	private ImageView ivTheTypeJiTuan;
	private SavedCallBack mSavedCallBack;
	private String mActionDo = "";
	private LinearLayout boxTheType;
	private LinearLayout boxParent;
	/**
	 * Child list in ll_parent_div; it stays null until a type with a non-empty p_type is chosen,
	 * and save() reads checked ids from it.
	 */
	private QuanListFragment m_quanlistfragment;

	public QuanCreateFragment() {
	}

	public interface SavedCallBack {
		public void onSuccess(QuanInfo quanInfo);
	}

	/**
	 * Must run before onCreateView, because m_Type indexes the hint array there. _type goes
	 * through String.valueOf, so an Integer or a numeric String both parse, and a non-numeric
	 * value throws NumberFormatException.
	 */
	public void setData(HashMap<String, Object> hm) {
		if (hm.containsKey("context")) {
			mContext = (Context) hm.get("context");
		}
		if (hm.containsKey("_type")) {
			String x = String.valueOf(hm.get("_type"));
			m_Type = Integer.valueOf(x);
			if (m_Type == 0) {
				mTheType = 0;
			}
		}
		// Example: _type 0 gives mTheType 0 and mResIndex -1; any other mode leaves mTheType at
		// -1, so mResIndex is -2.
		mResIndex = mTheType - 1;
	}

	public void setSavedCallBack(SavedCallBack callback) {
		mSavedCallBack = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.quan_create_fragment, container,
				false);

		boxParent = (LinearLayout) mView.findViewById(R.id.box_parent);

		mQuanInfo = new QuanInfo();
		et_name = (EditText) mView.findViewById(R.id.et_name);
		// m_Type is used directly as the array position, so a mode outside the array's bounds
		// throws here.
		et_name.setHint(getResources().getStringArray(
				R.array.cnt_create_quan_name_hint)[m_Type]);

		boxTheType = (LinearLayout) mView.findViewById(R.id.box_thetype);

		// Only mode 1 offers a type choice; other modes hide both the type row and the parent box,
		// so no parent list is created.
		if (m_Type == 1) {
			ivTheTypeBan = (ImageView) mView.findViewById(R.id.iv_thetype_ban);
			ivTheTypeYuan = (ImageView) mView
					.findViewById(R.id.iv_thetype_yuan);
			ivTheTypeJiTuan = (ImageView) mView
					.findViewById(R.id.iv_thetype_jituan);

			ivTheTypeBan.setOnClickListener(this);
			ivTheTypeYuan.setOnClickListener(this);
			ivTheTypeJiTuan.setOnClickListener(this);

			// Preselection runs before the visibility checks below, so a type chosen from the role
			// stays selected even if its icon is then hidden.
			iniTypeSelect();

			// 判断我是否有权限建班

			try {
				// quan_type is a comma-separated string, for example "1,4", which becomes
				// ["1","4"] and hides the container of the second icon; matching is by exact
				// string.
				JSONObject ty = Cache.TypeByUser.get();
				String _quan_types = ty.getJSONObject("user").getString(
						"quan_type");
				ArrayList quan_types = new ArrayList<>(Arrays.asList(_quan_types
						.split(",")));

				if (!quan_types.contains(String.valueOf(1))) {
					((View) ivTheTypeBan.getParent()).setVisibility(View.GONE);
				}
				if (!quan_types.contains(String.valueOf(2))) {
					((View) ivTheTypeYuan.getParent())
							.setVisibility(View.GONE);
				}
				if (!quan_types.contains(String.valueOf(4))) {
					((View) ivTheTypeJiTuan.getParent()).setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				// On a parse failure all three icons stay visible and a two-second toast is shown.
				e.printStackTrace();
				CustomToast.showToast(
						mContext,
						"JSONParseError：QuanCreateFragment.onCreateView", 2000);
			}
		} else {
			boxTheType.setVisibility(View.GONE);
			boxParent.setVisibility(View.GONE);
		}

		// Pre-fills the cached name, so the hint above appears only when that name is empty.
		et_name.setText(Cache.USERINFO.getQuanName());
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each branch ignores a tap on the type already selected, so the parent list is not
		// rebuilt; otherwise it marks one icon selected, resets the other two, stores the code and
		// rebuilds the parent list.
		switch (v.getId()) {
		case R.id.iv_thetype_ban:
			if (mTheType != 1) {
				ivTheTypeBan
						.setImageResource(R.drawable.cnt_createicon_ban_selected);
				ivTheTypeYuan.setImageResource(R.drawable.cnt_createicon_yuan);
				ivTheTypeJiTuan
						.setImageResource(R.drawable.cnt_createicon_jituan);
				mTheType = 1;
				showParentQuanSelect(1);
			}
			break;
		case R.id.iv_thetype_yuan:
			if (mTheType != 2) {
				ivTheTypeYuan
						.setImageResource(R.drawable.cnt_createicon_yuan_selected);
				ivTheTypeBan.setImageResource(R.drawable.cnt_createicon_ban);
				ivTheTypeJiTuan
						.setImageResource(R.drawable.cnt_createicon_jituan);
				mTheType = 2;
				showParentQuanSelect(2);
			}
			break;
		case R.id.iv_thetype_jituan:
			if (mTheType != 4) {
				ivTheTypeJiTuan
						.setImageResource(R.drawable.cnt_createicon_jituan_selected);
				ivTheTypeYuan.setImageResource(R.drawable.cnt_createicon_yuan);
				ivTheTypeBan.setImageResource(R.drawable.cnt_createicon_ban);
				mTheType = 4;
				showParentQuanSelect(4);
			}
			break;
		}
	}

	/**
	 * Preselects from the cached user role. A role other than 1, 2 or 4 selects nothing, keeps
	 * mTheType from setData and creates no parent list.
	 */
	private void iniTypeSelect() {
		int role = Cache.USERINFO.getRole();
		switch (role) {
		case 1:
			ivTheTypeBan.setImageResource(R.drawable.cnt_createicon_ban_selected);
			ivTheTypeYuan.setImageResource(R.drawable.cnt_createicon_yuan);
			ivTheTypeJiTuan.setImageResource(R.drawable.cnt_createicon_jituan);
			mTheType = 1;
			showParentQuanSelect(1);
			break;
		case 2:
			ivTheTypeBan.setImageResource(R.drawable.cnt_createicon_ban);
			ivTheTypeYuan
					.setImageResource(R.drawable.cnt_createicon_yuan_selected);
			ivTheTypeJiTuan.setImageResource(R.drawable.cnt_createicon_jituan);
			mTheType = 2;
			showParentQuanSelect(2);
			break;
		case 4:
			ivTheTypeBan.setImageResource(R.drawable.cnt_createicon_ban);
			ivTheTypeYuan.setImageResource(R.drawable.cnt_createicon_yuan);
			ivTheTypeJiTuan
					.setImageResource(R.drawable.cnt_createicon_jituan_selected);
			mTheType = 4;
			showParentQuanSelect(4);
			break;
		}
	}

	/**
	 * Reads quan_types.types."type_"+thetype.p_type, a list of type codes used as a filter: p_type
	 * "1,2" becomes "thetype in (1,2)". If p_type is empty or missing, the box is still made
	 * visible but no new list is added, and any earlier list stays.
	 */
	private void showParentQuanSelect(int thetype) {

		boxParent.setVisibility(View.VISIBLE);

		String p_type = "";
		try {
			JSONObject ty = Cache.TypeByUser.get();
			JSONObject quan_types = ty.getJSONObject("quan_types");
			JSONObject types = quan_types.getJSONObject("types");
			p_type = types.getJSONObject("type_" + thetype).getString("p_type");
		} catch (JSONException e) {
			e.printStackTrace();
			CustomToast.showToast(mContext,
					"JSONParseError：QuanCreateFragment.onCreateView",
					2000);
		}

		if (!TextUtils.isEmpty(p_type)) {

			FragmentManager fgmgr = getFragmentManager();
			FragmentTransaction transaction = fgmgr.beginTransaction();
			// The old list is removed in the same transaction that adds the new one, so the
			// container holds a single list.
			if (m_quanlistfragment != null) {
				transaction.remove(m_quanlistfragment);
			}
			m_quanlistfragment = new QuanListFragment();
			Bundle args = new Bundle();
			args.putString("sql_cdn", "thetype in (" + p_type + ")");
			args.putBoolean(QuanListFragment.CHECK_MODE_SINGLE, true);
			args.putInt(QuanListFragment.PARAM_RES_ITEMLAYOUT,
					R.layout.quan_listview_item_parentselect);
			m_quanlistfragment.setArguments(args);
			m_quanlistfragment
					.setCallBack(new QuanListFragment.CallBack() {

						@Override
						public void onViewCreated(View container) {
							// Runs from the child's onCreateView, after m_quanlistfragment has
							// been assigned, to hide its side index.
							QuanCreateFragment.this.m_quanlistfragment
									.setIndexBarVisible(View.GONE);
						}

						@Override
						public void onListItemClick(View v, int index,
								QuanInfo quan, QuanlistAdapter adapter) {
							// Toggles the tapped entry; in single mode, checking it first clears
							// any other check.
							QuanCreateFragment.this.m_quanlistfragment
									.toggleChecked(quan.getId());
						}
					});
			transaction.add(R.id.ll_parent_div, m_quanlistfragment);
			transaction.commit();
		}

	}

	/**
	 * An empty name returns without any message. Both callbacks are registered before startQuanAdd
	 * is called.
	 */
	public void save() {
		final String name_value = et_name.getText().toString();
		if (!TextUtils.isEmpty(name_value)) {
			QuanUtility qu = new QuanUtility(getActivity());

			qu.setQuanAddCallBack(new QuanUtility.QuanAddCallBack() {
				public void onSuccess(QuanInfo quaninfo) {
					// 通知界面刷新
					EventBus.getDefault().post(new OnRelationChagedEvent());
					if (mSavedCallBack != null) {
						// The type is stamped on the returned object only when a callback exists;
						// the event is posted either way.
						quaninfo.setTheType(mTheType);
						mSavedCallBack.onSuccess(quaninfo);
					}

				}

				public void onFailure(int result, String desc) {
					switch (result) {
					// Code 1062 shows a dialog with quan_already_exists; any other code shows a
					// toast with desc appended.
					case 1062:
						KwwDialog.Alert1Button
								.newInstance(
										mContext,
										getResources().getString(
												R.string.quan_already_exists))
								.show();
						break;

					default:
						CustomToast.showToast(
								mContext,
								getResources().getString(
										R.string.exception_requestfailure)
										+ " " + desc, 2000);
						break;
					}
				}
			});

			// Stays "" when no parent list exists; otherwise it is the comma-joined checked ids,
			// for example "12", or "" if nothing is checked.
			String pids = "";
			if (m_quanlistfragment != null) {
				pids = m_quanlistfragment.getCheckedIds();
			}

			qu.startQuanAdd(name_value, mTheType, pids, true);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
