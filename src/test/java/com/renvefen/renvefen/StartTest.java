/*
 * Checks app start-up under Robolectric: the launcher without a session, sign-up leading into the
 * tabbed main screen, and opening a version-1 database file through DBHelper.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.renvefen.renvefen.activity.home.KwwActivity;
import com.renvefen.renvefen.ldb.DBC;
import com.renvefen.renvefen.ldb.DBHelper;
import com.renvefen.renvefen.util.AssistApplication;
import com.renvefen.renvefen.util.KeyConstant;
import com.renvefen.renvefen.util.Cache;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends JobTestBase {
	@Test
	public void withoutSessionTheLauncherCloses() {
		// With no signed-up user, MainTabActivity finishes itself while it is being set up.
		assertTrue(Robolectric.buildActivity(MainTabActivity.class).setup().get().isFinishing());
	}

	@Test
	public void signUpOpensTheFourTabs() {
		String mobile = signUp("张三", 0);
		assertEquals(mobile, Cache.USERINFO.getMobile());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The main screen must register its own tab host in the shared static field.
		assertEquals(main.getTabHost(), AssistApplication.onlyTabHost);
		Activity home = openTab(main, KeyConstant.KWW_TAB_HOME_KEY);
		assertTrue(home instanceof KwwActivity);
		System.out.println(texts(home));
	}

	@Test
	public void aVersionOneDatabaseIsUpgraded() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath(DBC.getDataBaseName()), null);
		old.execSQL("create table friend (_id integer primary key autoincrement,id text,author_code int,icon text,invite_id text,"
				+ "is_registered int,job_title text,mobile text,nickname text,pics text,relations int,remarks text)");
		// Stamping the file as version 1 makes DBHelper take its upgrade path rather than create
		// the tables; the file is closed first so that DBHelper opens it itself.
		old.setVersion(1);
		old.close();
		assertEquals(DBC.DATABASE_VERSION, new DBHelper(app()).getWritableDatabase().getVersion());
	}
}
