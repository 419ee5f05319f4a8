package com.renvefen.renvefen;

import android.app.Activity;

import com.renvefen.renvefen.obj.KwwRegister;
import com.renvefen.renvefen.util.KeyConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the app in its host, Robolectric, against the server that renvefen.server
 * names. It signs a user up through the app's own KwwRegister and, on onLoginSuccess, starts
 * MainTabActivity and prints what the home tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		String mobile = System.getProperty("mobile", "138" + String.format("%08d", System.currentTimeMillis() % 100000000));
		String password = System.getProperty("password", "secret1");
		String role = System.getProperty("role", "0");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("role", role));
		params.add(new BasicNameValuePair("name", System.getProperty("name", "新用户")));
		final MainTabActivity[] main = {null};
		new KwwRegister(JobTestBase.app(), () -> main[0] = Robolectric.buildActivity(MainTabActivity.class).setup().get())
				.startReg(mobile, password, Integer.parseInt(role), params);
		JobTestBase.waitUntil(() -> main[0] != null);
		Activity home = JobTestBase.openTab(main[0], KeyConstant.KWW_TAB_HOME_KEY);
		long shown = System.currentTimeMillis() + 2000;
		JobTestBase.waitUntil(() -> System.currentTimeMillis() > shown);
		System.out.println("\n== " + home.getClass().getSimpleName() + " ==");
		for (String text : JobTestBase.texts(home)) System.out.println(text);
	}
}
