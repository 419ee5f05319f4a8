/*
 * Lets the user choose which contact groups may see a post, and returns the chosen group ids and
 * names to the calling screen. onCreate builds the views first, then initData reads the saved
 * default ids from shared preferences and requests the group list. Each returned group starts
 * checked and marked default if its id was saved or the server flags it as default. The adapter
 * reports check changes through onCheckedChangeListener, which keeps the select-all box and the
 * confirm button in step. The default button sends the checked groups to the server and, on
 * success, rewrites both preference keys; confirm packs the checked ids and names into the result
 * intent.
 */
package com.renvefen.renvefen.activity.home;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.FriendsGroupChooseAdapter;
import com.renvefen.renvefen.interfaces.OnCheckedChangeListener;
import com.renvefen.renvefen.model.GroupContactInfo;
import com.renvefen.renvefen.model.GroupContactItem;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsVisibleChooseActivity extends BaseActivity implements View.OnClickListener,OnCheckedChangeListener{
	
	/* constant */
	private static final String TAG = "FriendsVisibleChooseActivity";
	/* ui */
	// title bar
	private ImageButton mBackBtn;
	private Button mOkBtn;
	private TextView mTitleTv;
	private View mBottomLayout;
	private Button mDefBtn;
	private CheckBox mAllCheckBox;
	
	private ListView mListView;
	
	/* data */
	private FriendsGroupChooseAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so adding to it or changing its items and
	 * then calling notifyDataSetChanged is how rows get updated.
	 */
	private List<GroupContactItem> mDatas;
	private Intent mIntent;
	/**
	 * Taken from the list response and copied into every item built from it.
	 */
	private String mQuanUpdateTime;
	/**
	 * Starts as an empty list so contains() in the response handler works when no default has been
	 * saved.
	 */
	private List<String> mDefSelectIdList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_visible);
		initView();
		initData();
	}

	private void initView() {
		
		// title
		mTitleTv = (TextView)findViewById(R.id.title);
		mTitleTv.setText("谁可以看");
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
		mOkBtn = (Button) findViewById(R.id.btn_setting);
		mOkBtn.setText("确认");
		mOkBtn.setVisibility(View.VISIBLE);
		mOkBtn.setOnClickListener(this);
		ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.sendpic);
		if (csl!=null) {
			mOkBtn.setTextColor(csl);
		}
		
		// listview
		mListView = (ListView)findViewById(R.id.group_list);
		
		// bottom
		mBottomLayout = findViewById(R.id.bottom_layout);
		// Background alpha ranges from 0 to 255, so 204 leaves the bottom bar about 80% opaque.
		mBottomLayout.getBackground().setAlpha(204);
		mDefBtn = (Button)findViewById(R.id.def_btn);
		mDefBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDefBgColor();
			}
		});
		mAllCheckBox = (CheckBox)findViewById(R.id.all_checkbox);
		// A click listener fires only on user taps, so the setChecked call in
		// onCheckedChangeListener does not loop back into setAllChecked.
		mAllCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllChecked(mAllCheckBox.isChecked());
			}
		});
			
	}
	private void initData() {
		mDefSelectIdList = new ArrayList<String>();
		// Comma-joined ids of the saved default groups, for example "3,7"; an empty string means
		// none has been saved yet.
		String defId = SharePreferenceUtils.getStringPref(mContext,"kww_friend_visible_def_id_key","");
		// get localtion def send id
		if (!TextUtils.isEmpty(defId)) {
			// Arrays.asList returns a fixed-size list, which is enough here because it is only
			// read with contains().
			mDefSelectIdList = Arrays.asList(defId.split(","));
			// Confirm starts enabled only if a saved default exists; the response handler can
			// still enable it when the server marks a group as default.
			mOkBtn.setEnabled(true);
		}else {
			mOkBtn.setEnabled(false);
		}
		// The adapter is attached to an empty list before the request, and the list is filled in
		// when the response arrives.
		mDatas = new ArrayList<GroupContactItem>();
		mAdapter = new FriendsGroupChooseAdapter(this,mDatas);
		mAdapter.setOnCheckedListener(this);
		mListView.setAdapter(mAdapter);
		getGroupListData();
	}
	
	/**
	 * Fetches the groups and builds one GroupContactItem for each, in response order, then
	 * refreshes the list once.
	 */
	private void getGroupListData() {
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		Request request = new Request(this) {
			@Override
			public void onRequestSuccess(JSONObject response) {
				JSONObject svbody;
				try {
					svbody = response.getJSONObject("svbody");
					mQuanUpdateTime = svbody.getString("quan_update_time");
					JSONArray items = svbody.getJSONArray("items");
					final StringBuilder builderId = new StringBuilder();
					final StringBuilder builderName = new StringBuilder();
					// The items array is re-parsed with fastjson into GroupContactInfo objects.
					List<GroupContactInfo> parseArray = JSON.parseArray(items.toString(), GroupContactInfo.class);
					for (GroupContactInfo groupContactInfo : parseArray) {
						GroupContactItem item = new GroupContactItem();
						item.setInfo(groupContactInfo);
						item.setUpdateTime(mQuanUpdateTime);
						// A group counts as default if either source says so: its id was saved
						// locally, or the server returns is_send_default equal to 1.
						if (mDefSelectIdList.contains(groupContactInfo.getId()) || groupContactInfo.getIs_send_default() == 1) {
							builderId.append(item.getInfo().getId());
							builderName.append(item.getInfo().getName());
							builderId.append(",");
							builderName.append(",");
							item.setIsDef(true);
							item.setIsChecked(true);
							mOkBtn.setEnabled(true);
						}else {
							item.setIsDef(false);
							item.setIsChecked(false);
						}
						// The builders accumulate across the loop, so each write overwrites the
						// previous one, and the last write holds every default seen so far;
						// substring removes the trailing comma, e.g. "3,7," becomes "3,7".
						String idsStr = builderId.toString();
						String nameStr = builderName.toString();
						if (!TextUtils.isEmpty(idsStr) && !TextUtils.isEmpty(nameStr)) {
							SharePreferenceUtils.setStringPref(FriendsVisibleChooseActivity.this, "kww_friend_visible_def_id_key", idsStr.substring(0, idsStr.length()-1));
							SharePreferenceUtils.setStringPref(FriendsVisibleChooseActivity.this, "kww_friend_visible_def_name_key", nameStr.substring(0, nameStr.length()-1));
						}
						mDatas.add(item);
					}
					mAdapter.notifyDataSetChanged();
					DebugLog.d(TAG, "mQuanUpdateTime: " +",time:" +mQuanUpdateTime+ ",Data: " +mDatas);
				} catch (JSONException e) {
					e.printStackTrace();

				}
				
			}

			@Override
			public void onRequestFailure(JSONObject response) {

			}
		};
		// The waiting dialog is shown before the request is sent.
		request.showWaitingDialog();
		request.request(requestParams, "quan/get_list");
	}
	
	/**
	 * 请求网络，设置默认发送群组
	 * <p>
	 * 
	 * @param quan_ids	群组id，如有多个以,分隔
	 * @param quan_name	群组名称，如有多个以,分隔
	 */
	
	private void setDefSendGroup(final String quan_ids,final String quan_name) {
		// Only the ids go to the server; quan_name is stored locally, and only after a successful
		// request.
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		requestParams.add(new BasicNameValuePair("quan_ids", quan_ids));
		Request request = new Request(this) {
			@Override
			public void onRequestSuccess(JSONObject obj) {
				DebugLog.d(TAG, "------------------SUCCESS----------------------");
				// remove pref and add pref
				SharePreferenceUtils.removePref(FriendsVisibleChooseActivity.this, "kww_friend_visible_def_id_key");
				SharePreferenceUtils.removePref(FriendsVisibleChooseActivity.this, "kww_friend_visible_def_name_key");
				SharePreferenceUtils.setStringPref(FriendsVisibleChooseActivity.this, "kww_friend_visible_def_id_key", quan_ids);
				SharePreferenceUtils.setStringPref(FriendsVisibleChooseActivity.this, "kww_friend_visible_def_name_key", quan_name);
				// Redraws rows so that the default marks set in setDefBgColor become visible.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure(JSONObject obj) {
				DebugLog.d(TAG, "------------------FAIL----------------------");
			}

			@Override
			public void taskBeCancelled() {
				super.taskBeCancelled();
				DebugLog.d(TAG, "------------------CANCEL----------------------");
			}
		};
		request.showWaitingDialog();
		// The user cannot dismiss this dialog by tapping outside it while the default is being
		// saved.
		request.setWaitingCanCanceledTouchOutSide(false);
		request.request(requestParams,"quan/set_send_default_quan");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_setting:	// 确认
			Intent intent = new Intent();
			StringBuilder idBuilder = new StringBuilder();
			StringBuilder nameBuilder = new StringBuilder();
			// Checked items are joined in list order, with the ids and names kept
			// position-aligned.
			for (GroupContactItem item : mDatas) {
				if (item.isChecked()) {
					idBuilder.append(item.getInfo().getId());
					idBuilder.append(",");
					nameBuilder.append(item.getInfo().getName());
					nameBuilder.append(",");
				}
			}
			String idStr = idBuilder.toString();
			String nameStr = nameBuilder.toString();
			// A length above 1 means at least one id plus its trailing comma, which is then
			// trimmed; otherwise nothing was checked and both extras are empty strings.
			if (idStr.length()>1) {
				intent.putExtra("kww_friend_visible_id_key", idStr.substring(0, idStr.length()-1));
				intent.putExtra("kww_friend_visible_name_key", nameStr.substring(0, nameStr.length()-1));				
			}else {
				intent.putExtra("kww_friend_visible_id_key", idStr);
				intent.putExtra("kww_friend_visible_name_key", nameStr);
			}
			// RESULT_OK is returned even when the strings are empty.
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 设置全选，反向选择
	 * <p>
	 * 
	 * @param isChecked
	 */
	
	private void setAllChecked(boolean isChecked) {
		// Only the checked state changes here; the default marks are left as they are.
		for (GroupContactItem item : mDatas) {
			item.setIsChecked(isChecked);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Marks each checked item as default and clears the mark on unchecked ones, then sends the
	 * joined ids and names to setDefSendGroup.
	 */
	private void setDefBgColor() {
		final StringBuilder builderId = new StringBuilder();
		final StringBuilder builderName = new StringBuilder();
		for (GroupContactItem groupContactItem : mDatas) {
			if (groupContactItem.isChecked()) {	// click item is check,can set def
				groupContactItem.setIsDef(true);
				builderId.append(groupContactItem.getInfo().getId());
				builderName.append(groupContactItem.getInfo().getName());
				builderId.append(",");
				builderName.append(",");
			}else {
				groupContactItem.setIsDef(false);
			}
		}
		String idsStr = builderId.toString();
		String nameStr = builderName.toString();
		if (!TextUtils.isEmpty(idsStr) && !TextUtils.isEmpty(nameStr)) {
			// The same trailing-comma trim as in onClick, e.g. "5," becomes "5".
			if (idsStr.length()>1) {
				setDefSendGroup(idsStr.substring(0, idsStr.length()-1),nameStr.substring(0, nameStr.length()-1));				
			}else {
				setDefSendGroup(idsStr,nameStr);
			}
		}else {
			// When nothing is checked, no request is sent and only a toast is shown.
			Toast.makeText(this, "您还未选择默认", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Adapter 回调
	 */	
	@Override
	public void onCheckedChangeListener(boolean isAllChecked,int position) {
		// The adapter computes both values; confirm stays enabled only while at least one group is
		// checked.
		mAllCheckBox.setChecked(isAllChecked);
		mOkBtn.setEnabled(mAdapter.isHasChecked());
	}

}
