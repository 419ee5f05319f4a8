package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvefen.renvefen.activity.home.KwwActivity;
import com.renvefen.renvefen.util.AssistApplication;
import com.renvefen.renvefen.util.KeyConstant;
import com.renvefen.renvefen.util.Cache;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends JobTestBase {
	@Test
	public void withoutSessionTheLauncherCloses() {
		assertTrue(Robolectric.buildActivity(MainTabActivity.class).setup().get().isFinishing());
	}

	@Test
	public void signUpOpensTheFourTabs() {
		String mobile = signUp("张三", 0);
		assertEquals(mobile, Cache.USERINFO.getMobile());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(main.getTabHost(), AssistApplication.onlyTabHost);
		Activity home = openTab(main, KeyConstant.KWW_TAB_HOME_KEY);
		assertTrue(home instanceof KwwActivity);
		System.out.println(texts(home));
	}
}
