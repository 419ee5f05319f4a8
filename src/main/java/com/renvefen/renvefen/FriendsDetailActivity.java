/*
 * Loads one friend's profile from the server, using the mobile number passed in the launching
 * intent, and lets the user edit that friend's nickname and remarks or delete the friend. onCreate
 * hides both role panels, sends all buttons to the shared listener and fires the asynchronous
 * "friendinfo" request. afterTask then fills the views and stores the role, icon paths and id in
 * fields. Later handlers read those fields. saveInfo ("modify_friend") and delete
 * ("delete_friend") both send the stored fid, so they depend on afterTask having run. Deleting
 * goes through two dialogs: a bottom sheet opened by the more button, then a confirmation alert.
 */
package com.renvefen.renvefen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.obj.LazyImageLoader;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsDetailActivity extends BaseActivity {

	Context mContext;
	ImageView headIV;
	TextView nameTV;
	TextView desTV;
	TextView parentNameTV;
	TextView mobileTV;
	TextView teacherNameTV;
	TextView remarkTV;
	LazyImageLoader imageLoader;
	String smallPath;
	String bigIcon;
	String mobile;
	/**
	 * Friend id taken from the "friendinfo" response; it is null until afterTask succeeds.
	 */
	String fid;
	/**
	 * Role from the response: 0 shows the parent panel and 1 the teacher panel. It stays at the
	 * default 0 before any response arrives.
	 */
	int furole;

	Button backBtn;
	Button moreBtn;
	LinearLayout parentRole;
	LinearLayout teacherRole;

	Spinner remarkBtn;
	Button saveBtn;
	private Dialog dialog_delete;
	ArrayAdapter<CharSequence> remarkBtn_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_detail);
		mContext = this;
		headIV = (ImageView) findViewById(R.id.icon);
		nameTV = (TextView) findViewById(R.id.name);
		desTV = (TextView) findViewById(R.id.description);
		backBtn = (Button) findViewById(R.id.btn_back);
		moreBtn = (Button) findViewById(R.id.btn_cancle);
		mobileTV = (TextView) findViewById(R.id.mobile);
		parentNameTV = (TextView) findViewById(R.id.nickname_0);
		teacherNameTV = (TextView) findViewById(R.id.nickname_1);
		remarkTV = (TextView) findViewById(R.id.remarks_1);
		imageLoader = new LazyImageLoader(this);
		saveBtn = (Button) findViewById(R.id.btn_save);
		parentRole = (LinearLayout) findViewById(R.id.box_role_0);
		teacherRole = (LinearLayout) findViewById(R.id.box_role_1);
		// Both panels start hidden so that nothing role-specific shows until the response decides
		// which one to reveal.
		parentRole.setVisibility(View.GONE);
		teacherRole.setVisibility(View.GONE);

		backBtn.setOnClickListener(listener);
		moreBtn.setOnClickListener(listener);
		saveBtn.setOnClickListener(listener);

		headIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the small and large icon paths stored by afterTask; a tap before the
				// response arrives passes nulls.
				AppFunc.showBigImage(mContext, 0,
						new String[] { smallPath }, new String[] { bigIcon },
						null, null, "headicon", false, null, true, null, false);
			}
		});

		mobile = getIntent().getStringExtra("mobile");

		// The request is asynchronous, so every field filled by afterTask is still unset when
		// onCreate returns.
		getFriendInfoFromServer(mobile);

	}

	private void getFriendInfoFromServer(String mobile) {

		try {

			JSONObject svbody = new JSONObject();
			svbody.put("mobile", mobile);

			Request request = new Request(mContext) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterTask(resp);
				}

				@Override
				public void onRequestComplete(String result) {
					super.onRequestComplete(result);
				}

				@Override
				public void onRequestCancelled() {
				}
			};
			request.setWaitingCanCanceledTouchOutSide(false);

			request.request("friendinfo", svbody);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void afterTask(JSONObject resp) {
		try {

			// getJSONObject, getString and getInt throw JSONException when a key is missing. Any
			// absent field therefore stops the update at that point and shows the error toast
			// instead.
			JSONObject svObject = resp.getJSONObject("svbody");
			int role = svObject.getInt("role");
			furole = role;
			String picPath = svObject.getString("icon");
			smallPath = picPath;
			bigIcon = svObject.getString("icon_big");
			String name = svObject.getString("name");
			// This local value shadows the field. The server's number is what gets displayed and
			// looked up in the local friend store.
			String mobile = svObject.getString("mobile");
			String kindergarten = svObject.getString("kindergarten");
			String mclass = svObject.getString("class");
			String nickname = svObject.getString("nickname");
			String remarks = svObject.getString("remarks");
			String baby_name = svObject.getString("baby_name");
			String baby_relation = svObject.getString("baby_relation");
			this.fid = svObject.getString("id");

			nameTV.setText(name);

			LocalFriend localfriend = new LocalFriend(mContext);

			// Only this branch calls loadBabyRelationSpinner, so remarkBtn is assigned only for
			// role 0. saveInfo reads it only when furole is 0 and the spinner has been set up.
			if (role == 0) {
				// 是家长id
				parentRole.setVisibility(View.VISIBLE);
				parentNameTV.setText(nickname);
				loadBabyRelationSpinner();
				String[] brs = getResources().getStringArray(
						R.array.baby_relation);
				// Linear search for the spinner entry equal to the stored remarks. If remarks
				// equals the third array entry, pindex becomes 2. With no match, the spinner keeps
				// its default first entry.
				int i = 0;
				int pindex = -1;
				for (String br : brs) {

					if (Constant.DEBUG_STATUS) {
						Log.i("JiaZhang", "br: " + br);
					}

					if (br.equals(remarks)) {
						pindex = i;
						break;
					}
					i++;
				}
				if (pindex > -1)
					remarkBtn.setSelection(pindex, false);

				desTV.setText(baby_name + " " + baby_relation);

			}
			if (role == 1) {
				// 老师的
				teacherRole.setVisibility(View.VISIBLE);
				teacherNameTV.setText(nickname);
				remarkTV.setText(remarks);
				desTV.setText(kindergarten
						+ " "
						+ mclass
						+ getResources().getString(
								R.string.teacher_des));
			}

			mobileTV.setText(mobile);

			AppFunc.setImageView("headicon", picPath, headIV, null, 100, 100);

			// A friend already in the local store gets a read-only view. The more and save buttons
			// and both panels are hidden, leaving only the name, description, mobile and icon.
			// INVISIBLE keeps the more button's space in the layout, whereas GONE removes it.
			if (localfriend.friendExsist(mobile)) {
				moreBtn.setVisibility(View.INVISIBLE);
				saveBtn.setVisibility(View.GONE);
				parentRole.setVisibility(View.GONE);
				teacherRole.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			showErrorByToast();
		}
	}

	private void loadBabyRelationSpinner() {
		remarkBtn = (Spinner) findViewById(R.id.remarks_0);
		remarkBtn.setPromptId(R.string.input_baby_relation);
		remarkBtn_adapter = ArrayAdapter.createFromResource(this,
				R.array.baby_relation, android.R.layout.simple_spinner_item);
		remarkBtn_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remarkBtn.setAdapter(remarkBtn_adapter);
	}

	/** 显示删除对话框 */
	private void showDeleteDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_delete, null); // 获得自定义布局
		// Borderless dialog anchored to the bottom of the screen with a custom animation, used as
		// an action sheet.
		dialog_delete = new Dialog(this, R.style.dialog_noborder);
		dialog_delete.setContentView(layout);
		Window window = dialog_delete.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		dialog_delete.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dialog_delete.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// Widens the dialog window to the full display width after it is shown.
		p.width = d.getWidth(); // 宽度设置为屏幕
		dialog_delete.getWindow().setAttributes(p); // 设置生效
		Button btn_delete = (Button) layout.findViewById(R.id.btn_delete);
		// Both sheet buttons go to the shared listener, which dismisses dialog_delete before
		// acting.
		btn_delete.setOnClickListener(listener);
		Button btn_cancel_delete = (Button) layout
				.findViewById(R.id.btn_cancel_delete);
		btn_cancel_delete.setOnClickListener(listener);
	}

	private void confirmDelete() {
		final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
		// The alert is shown first, and its window content is then replaced with the custom
		// layout. Its views are therefore looked up on the window, not set through the builder.
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.dialog_normal);
		TextView showtext = (TextView) window.findViewById(R.id.dialog_text);
		showtext.setText(R.string.confirm_delete);
		TextView alerttile = (TextView) window.findViewById(R.id.dialog_title);
		alerttile.setVisibility(View.GONE);

		Button confirm = (Button) window.findViewById(R.id.btn_ok);
		confirm.setText(R.string.ok);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the request and closes the dialog at once; the outcome arrives later in
				// afterDelete.
				delete();
				myDialog.cancel();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				myDialog.cancel();
			}
		});
	}

	private void delete() {

		try {

			JSONObject svbody = new JSONObject();
			svbody.put("id", fid);

			Request request = new Request(mContext) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterDelete(resp);
				}

				@Override
				public void onRequestComplete(String result) {
					super.onRequestComplete(result);
				}

				@Override
				public void onRequestCancelled() {
				}
			};
			request.setWaitingCanCanceledTouchOutSide(false);

			request.request("delete_friend", svbody);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void afterDelete(JSONObject resp) {
		try {

			// The activity closes only when both "result" and "desc" are present. A missing key
			// shows the error toast and the screen stays open.
			String result = resp.getString("result");
			String desc = resp.getString("desc");

			finish();

		} catch (JSONException e) {
			showErrorByToast();
		}
	}

	private void saveInfo() {
		try {

			JSONObject svbody = new JSONObject();
			svbody.put("id", fid);

			if (furole == 0 && remarkBtn != null) {
				svbody.put("nickname", parentNameTV.getText());
				svbody.put("remarks", remarkBtn.getSelectedItem().toString());
			}
			// Teacher edits come from plain text views. For any role other than 0 or 1, only the
			// id is sent.
			if (furole == 1) {
				svbody.put("nickname", teacherNameTV.getText());
				svbody.put("remarks", remarkTV.getText());
			}

			Request request = new Request(mContext) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterSaveInfo(resp);
				}

				@Override
				public void onRequestComplete(String result) {
					super.onRequestComplete(result);
				}

				@Override
				public void onRequestCancelled() {
				}
			};
			request.setWaitingCanCanceledTouchOutSide(false);
			request.request("modify_friend", svbody);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void afterSaveInfo(JSONObject resp) {
		try {

			String result = resp.getString("result");
			String desc = resp.getString("desc");

			// The success message appears only when both keys are present; the screen stays open
			// after a save.
			showDialog(getResources().getString(R.string.save_ok));

		} catch (JSONException e) {
			showErrorByToast();
		}
	}

	/**
	 * One listener serves the screen's buttons and the bottom-sheet buttons. The btn_delete and
	 * btn_cancel_delete cases rely on showDeleteDialog having created dialog_delete.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_save:
				saveInfo();
				break;
			case R.id.btn_delete:
				dialog_delete.dismiss();
				confirmDelete();
				break;
			case R.id.btn_cancel_delete:
				dialog_delete.dismiss();
				break;
			// btn_cancle is the id bound to moreBtn in onCreate, so it opens the delete sheet.
			case R.id.btn_cancle:
				showDeleteDialog();
				break;
			}
		}
	};
}
