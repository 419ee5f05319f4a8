/*
 * Lets the user enter a circle name and sends it to the server. A circle with a zero-length id is
 * created, and any other circle is renamed. The circle comes from the launching intent's
 * "quaninfo" extra. Without that extra, a new QuanInfo is made and the cached user's circle name
 * is filled in. OK checks that the field is not empty, then saveInfo sends quan_add or
 * quan_modify. On success, afterSaveSuccess updates the local store, sets mActionDo and calls
 * goBack. goBack returns RESULT_OK with the circle and the action only when mActionDo is set.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.activity.contact.FriendsActivity;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.KwwUserInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置圈子名称
 * 仅创建圈子和修改圈子名称时使用
 */
public class QuanNameActivity extends BaseActivity {
	
	Context mContext;
	private QuanInfo mQuanInfo;
	private EditText etName;
	private TextView tvNameRemark,tvPageTitle;
	private String mAction="";
	/**
	 * Stays empty until a save succeeds; goBack reads it to choose between RESULT_OK and
	 * RESULT_CANCELED.
	 */
	private String mActionDo="";//创建圈子 add  修改圈子信息 modify
	private Calendar cal;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_name);
		mContext = this;
		
		cal = Calendar.getInstance();

		((Button) findViewById(R.id.btn_back)).setOnClickListener(listener);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(listener);
		tvPageTitle = (TextView)findViewById(R.id.page_title);
		etName = (EditText)findViewById(R.id.et_name);
		tvNameRemark = (TextView)findViewById(R.id.tv_name_remark);
		tvNameRemark.setVisibility(View.GONE);
		
		// Must run after the views are looked up, because iniView writes to tvPageTitle, etName
		// and tvNameRemark.
		iniView();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the stored intent changes here; the fields filled by iniView keep their values.
		setIntent(intent);
		if(Constant.DEBUG_STATUS) Log.i("mydev","onNewIntent fired");
	}
	
	private void iniView(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null && bundle.containsKey("quaninfo")){
			mQuanInfo = (QuanInfo)bundle.getParcelable("quaninfo");
			//Pager Title
			tvPageTitle.setText(getResources().getStringArray(R.array.AQNAME_pagetitle)[mQuanInfo.getTheType()]);
			//Name
			etName.setText(mQuanInfo.getName());
			
			// Only type 2 shows the name remark; other types leave it hidden as set in onCreate.
			switch(mQuanInfo.getTheType()){
			case 2:
				tvNameRemark.setVisibility(View.VISIBLE);
				break;
			}
		}else{
			// With no incoming circle, saveInfo picks add or modify by whether this object's
			// getId() has zero length.
			mQuanInfo = new QuanInfo();
			//设置默认的圈子名称
			etName.setText(Cache.USERINFO.getQuanName());
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				goBack();
				break;
			case R.id.btn_ok:
				// checkInputEmpty returns true for an empty name after showing a dialog, so
				// nothing is sent.
				Boolean flag_empty = checkInputEmpty();
				if(!flag_empty){
					//保存信息
					saveInfo();
				}
				break;
			}
		}
	};
	
	private void goBack(){
		Bundle bundle = new Bundle();
		// mActionDo is set only in afterSaveSuccess, so leaving before a successful save reports
		// RESULT_CANCELED.
		if(!TextUtils.isEmpty(mActionDo)){
			bundle.putParcelable("quaninfo", mQuanInfo);
			bundle.putString("action_do", mActionDo);
			// The result intent carries the saved circle and "add" or "modify" back to the
			// activity that started this one for a result.
			Intent intent = new Intent(this,FriendsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED);
		}
		
		finish();
		// Called after finish so that the closing uses the left_in/right_out slide.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	/**
	 * Sends the system back key through goBack so that a saved result is still returned.
	 */
	public void onBackPressed() {
		goBack();
	}
	
	private Boolean checkInputEmpty() {
		// Only a zero-length name counts as empty; a name made only of spaces passes.
		if (etName.getText().toString().equals("")) {
			this.showDialog(getResources().getString(
					R.string.empty_msg_quaninfo_name));

			return true;
		}
		return false;
	}
	
	private void saveInfo() {
		// The edited name goes into mQuanInfo before the request body is built from it.
		mQuanInfo.setName(etName.getText().toString());
		
		Request request = new Request(mContext) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				QuanNameActivity.this.hideWaitingDialog();
				QuanNameActivity.this.afterSaveSuccess(resp);
			}

			@Override
			public void onRequestFailure(JSONObject resp) {
				try {
					// Result 1062 means the circle already exists and shows a dialog. Any other
					// code shows a 2-second toast with the response text.
					switch (resp.getInt("result")) {
					case 1062://圈子已存在
						QuanNameActivity.this.showDialog(mContext.getResources().getString(R.string.quan_already_exists));
						break;
					default:
						CustomToast.showToast(mContext,QuanNameActivity.this.getResources().getString(R.string.exception_requestfailure) + " "+ resp.toString(),
								2000);
					}
				} catch (JSONException e) {
					// A response without an integer result falls back to the same generic toast.
					e.printStackTrace();
					CustomToast.showToast(mContext,QuanNameActivity.this.getResources().getString(R.string.exception_requestfailure) + " "+ resp.toString(),
							2000);
				}
			}
		};
		// Example: an id of "" has length 0, so quan_add is sent; a non-empty id sends
		// quan_modify.
		if (mQuanInfo.getId().length() == 0) {
			request.showWaitingDialog("创建圈子...", false);
			request.request("quan_add", mQuanInfo.toJSONObject());//增加圈子
		} else {
			request.showWaitingDialog("修改圈子名称...", false);
			request.request("quan_modify", mQuanInfo.toJSONObject());//修改圈子
		}
	}
	
	private void afterSaveSuccess(JSONObject resp){
		try {
			LocalQuan localquan = new LocalQuan(mContext);
			if (mQuanInfo.getId().length() == 0) {//add
				// For an add, the server's svbody fields overwrite the local ones, which gives the
				// circle its new id.
				JSONObject svBody = resp.getJSONObject("svbody");

				mQuanInfo.setId(svBody.getString("id"));
				mQuanInfo.setPid(svBody.getString("pid"));
				mQuanInfo.setUid(svBody.getString("uid"));
				mQuanInfo.setTheType(svBody.getInt("thetype"));
				mQuanInfo.setIsCurrent(svBody.getInt("is_current"));
				mQuanInfo.setName(svBody.getString("name"));
				mQuanInfo.setCreateTime(svBody.getString("createtime"));
				mQuanInfo.setMemberCount(svBody.getInt("member_count"));
				mQuanInfo.setMemberMax(svBody.getInt("member_max"));

				// 根据ID，判断本地是否有该圈子
				ArrayList<QuanInfo> x = localquan.getList(0, 1, "*", "",
						"id='" + mQuanInfo.getId() + "'");
				// The local store is queried for one row with this id, and the circle is inserted
				// only when no row is found, so a repeated success adds no duplicate.
				if (x.size() == 0) {// 不存在
					localquan.add(mQuanInfo);
				}
				
				mActionDo = "add";
			} else {
				// For a rename, the local row with the same id is overwritten.
				localquan.update(mQuanInfo.getId(), mQuanInfo);
				mActionDo = "modify";
			}

			// User info is reloaded only when the saved circle is the current one.
			if(mQuanInfo.getIsCurrent()==1){
				//重新生成UserInfo
				KwwUserInfo kui = new KwwUserInfo(mContext,null);
				kui.reloadUserInfo();
			}

			//返回上一页
			goBack();
		} catch (JSONException e) {
			// A parse failure is only logged; goBack is skipped, so the activity stays open.
			e.printStackTrace();
		}
	}
			
}
