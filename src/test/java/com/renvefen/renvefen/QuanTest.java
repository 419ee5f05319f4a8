package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.renvefen.renvefen.activity.contact.FriendsActivity;
import com.renvefen.renvefen.activity.contact.QuanCreateActivity;
import com.renvefen.renvefen.activity.contact.QuanCreateSuccessActivity;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.KwwUserInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Cache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class QuanTest extends JobTestBase {

	/** Loads the signed-up user's quan types (user/type_by_user) as the start of a session does. */
	static void loadTypes() {
		final boolean[] done = {false};
		new KwwUserInfo(app(), new KwwUserInfo.Callback() {
			@Override
			public void onSuccess(JSONObject object) {
				done[0] = true;
			}

			@Override
			public void onFailure(int result, String desc) {
				throw new AssertionError(desc);
			}
		}).startTypeByUser();
		waitUntil(() -> done[0]);
	}

	private static void clickText(View root, String text) {
		for (View v : views(root)) {
			if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(root));
	}

	private static java.util.List<View> views(View v) {
		java.util.List<View> r = new java.util.ArrayList<View>();
		r.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(views(((ViewGroup) v).getChildAt(i)));
		}
		return r;
	}

	@Test
	public void createWorkQuanFromContactsMenu() {
		signUp("李老师", 1);
		loadTypes();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		friends.findViewById(R.id.btn_ok).performClick();
		PopupWindow menu = ShadowApplication.getInstance().getLatestPopupWindow();
		clickText(menu.getContentView(), app().getString(R.string.cnt_icsmenu_quan_1));
		Intent form = shadowOf(friends).getNextStartedActivity();
		assertEquals(1, form.getIntExtra("_type", -1));

		QuanCreateActivity create = Robolectric.buildActivity(QuanCreateActivity.class, form).setup().get();
		System.out.println(texts(create));
		((EditText) create.findViewById(R.id.et_name)).setText("小一班");
		create.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> create.isFinishing());
		Intent done = shadowOf(create).getNextStartedActivity();
		assertEquals(QuanCreateSuccessActivity.class.getName(), done.getComponent().getClassName());
		Activity success = Robolectric.buildActivity(QuanCreateSuccessActivity.class, done).setup().get();
		assertTrue(texts(success).contains("小一班"));
		QuanInfo quan = done.getParcelableExtra("quan_info");
		assertEquals(1, quan.getTheType());
		System.out.println(texts(success));
	}
}
