/*
 * Opens the app's SQLite database at schema version 14, under a file name that DBC builds, and
 * owns that database's schema. On a first open, onCreate runs createTables. When an older file is
 * opened, onUpgrade alters, creates and drops tables step by step and then hands over to onCreate,
 * whose "if not exists" statements rebuild only what those steps removed. initializeTables wipes
 * the schema and rebuilds it on demand from the same createTables, so the table layout is written
 * once and serves all three paths.
 */
package com.renvefen.renvefen.ldb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.KwwLog;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Names the file by what DBC derives from mobile. SQLiteOpenHelper compares the version 14
	 * given here with the stored version, but only later, on the first getReadableDatabase or
	 * getWritableDatabase, to choose between onCreate and onUpgrade. The name check only logs when
	 * the derived name is exactly "renvefen_"; the helper is built either way.
	 */
	public DBHelper(Context context, String mobile) {
		super(context, DBC.getDataBaseName(mobile), null, 14);
		String db_name = DBC.getDataBaseName(mobile);
		if (db_name.equals("renvefen_")) {
			KwwLog.i("debug_error", "DBC.getDataBaseName is empty");
		}
		KwwLog.i("debug_error", "DBC.getDataBaseName: " + db_name);
	}


	/**
	 * Same as the mobile constructor, except that the name comes from DBC's no-argument form; this
	 * is the constructor LocalBaby uses.
	 */
	public DBHelper(Context context) {
		super(context, DBC.getDataBaseName(), null, 14);
		String db_name = DBC.getDataBaseName();
		if (db_name.equals("renvefen_")) {
			KwwLog.i("debug_error", "DBC.getDataBaseName is empty");
		}
		KwwLog.i("debug_error", "DBC.getDataBaseName: " + db_name);
	}

	/**
	 * SQLiteOpenHelper calls this when the file has no schema yet, and onUpgrade also calls it
	 * directly at its end. Every statement in createTables is "create table if not exists", so
	 * that second use only fills in tables the upgrade dropped or never had.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.createTables(db);
		KwwLog.i("mydev", "tables created");
	}

	/**
	 * SQLiteOpenHelper calls this inside one transaction when the stored version is below 14, so
	 * oldVersion is 1 to 13. Worked example for oldVersion 5: wifitopic and uploadlist are
	 * created, then quan and quan_member. quan is then dropped and rebuilt and msgbox is made.
	 * Later wifitopic, msgbox, quan, quan_member and friend are all dropped, preferences are
	 * cleared, and onCreate recreates the dropped tables. uploadlist, baby and system_info keep
	 * their rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The blocks run in order and add up. An old version of 5 runs every "<=" block whose bound
		// is 5 or higher, not just one; an "==" block runs only for its own version.
		if (oldVersion == 1) {
			// Only a version-1 file gets these friend columns, and a version-2 file gets just
			// baby_relation. friend is dropped further down for any oldVersion under 14 anyway.
			db.execSQL("alter table friend add column baby_name string");
			db.execSQL("alter table friend add column baby_relation string");
			db.execSQL("alter table friend add column birthday string");
			db.execSQL("alter table friend add column city string");
			db.execSQL("alter table friend add column icon_big string");
			db.execSQL("alter table friend add column kindergarten string");
			db.execSQL("alter table friend add column name string");
			db.execSQL("alter table friend add column province string");
			db.execSQL("alter table friend add column role string");
		}
		if (oldVersion == 2) {
			db.execSQL("alter table friend add column baby_relation string");
		}
		if (oldVersion <= 5) {
			db.execSQL("create table if not exists wifitopic (_id integer primary key autoincrement," + "createtime text,files text,message text,to_all int,to_quanid text," + "to_quanname text,to_mobiles text," + "to_type text,to_data text," + "disporder int," + "server_id text,topic_type text,topic_addr text,topic_longitude text,topic_latitude text"
			+ ")");
			db.execSQL("create table if not exists uploadlist (_id integer primary key autoincrement," + "extra text,file text,file_video text," +  "progress text,current long,total long,status int," + "topic_id long," + "url text,url_video_thumb text,persistent_id text" + ")");
		}
		if (oldVersion <= 6) {
			db.execSQL("create table if not exists quan (_id integer primary key autoincrement," + "id text,pid text,pids text,uid text,uname text," + "thetype int,is_current int,is_personal int,"	 + "name text,pname text,createtime text,author_code int,huanxin_id text,qr_code text," + "my_nickname text,my_nodisturb int," + "home_page text,summary_page text,mailbox_page text,reginfo_page text," + "manage_speak_status int,member_max int,member_count int,"	 + "extra_newkgtcontent int,extra_newclasscontent int" + ")");
			db.execSQL("create table if not exists quan_member (_id integer primary key autoincrement," + "id text,author_code int,baby_name text,baby_relation text,birthday text," + "city text,icon text,icon_big text,invite_id text,is_registered int," + "job_title text,kindergarten text,mobile text," + "name text,nickname text,pics text,province text,relations int,remarks text,role int," + "quan_id text" + ")");
		}
		if (oldVersion == 7) {
			db.execSQL("alter table quan add column extra_newclasscontent int");
			db.execSQL("alter table quan add column extra_newkgtcontent int");
		}
		if (oldVersion <= 8) {
			db.execSQL("DROP TABLE IF EXISTS quan");
			db.execSQL("create table if not exists quan (_id integer primary key autoincrement," + "id text,pid text,pids text,uid text,uname text," + "thetype int,is_current int,is_personal int,"	 + "name text,pname text,createtime text,author_code int,huanxin_id text,qr_code text," + "my_nickname text,my_nodisturb int," + "home_page text,summary_page text,mailbox_page text,reginfo_page text," + "manage_speak_status int,member_max int,member_count int,"	 + "extra_newkgtcontent int,extra_newclasscontent int" + ")");
			db.execSQL("create table if not exists msgbox (_id integer primary key autoincrement," + "id text,uid text,text text,thetype int,thetime int,data text,icon text,from_name text,from_uid text" + ")");
			// Only files at version 6, 7 or 8 get these two wifitopic columns.
			if (oldVersion >= 6) {
				db.execSQL("alter table wifitopic add column to_type text");
				db.execSQL("alter table wifitopic add column to_data text");
			}
		}

		if (oldVersion <= 9) {
			db.execSQL("DROP TABLE IF EXISTS wifitopic");
		}
        // Has no version check, so msgbox is dropped on every upgrade and comes back empty from
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS msgbox");

		if (oldVersion <= 12) {
			db.execSQL("DROP TABLE IF EXISTS quan");
			db.execSQL("DROP TABLE IF EXISTS quan_member");
		}

        // With the version fixed at 14, every oldVersion that reaches this point is below 14.
        // These four tables are therefore always dropped and return empty, in the current layout,
        // from onCreate; the preference reset below likewise runs on every upgrade.
        if (oldVersion < 14) {
            db.execSQL("DROP TABLE IF EXISTS friend");
            db.execSQL("DROP TABLE IF EXISTS quan");
            db.execSQL("DROP TABLE IF EXISTS wifitopic");
            db.execSQL("DROP TABLE IF EXISTS quan_member");
        }

        if (oldVersion <= 13) {
            // older databases also reset the stored preferences
            AppFunc.clearSharedPreferences();
        }

		// Must come last because it recreates whatever the drops above removed, using the
		// createTables layout, so an upgraded file ends with the same tables as a new one.
		onCreate(db);
	}

	/**
	 * Holds the current layout of all eight tables. Each statement is "if not exists", so tables
	 * that already exist keep their layout and rows. quan_member here has a district column that
	 * the version-6 upgrade layout lacks; old files get it only because onUpgrade drops and
	 * recreates that table. system_info has no _id column, unlike the others.
	 */
	private void createTables(SQLiteDatabase db) {
		db.execSQL("create table if not exists baby (_id integer primary key autoincrement," + "id text,address text,birthday text,class_id text,emergency_call text," + "father text,forte text,gender int," + "icon text,icon_big text,mobile_f text,mobile_m text,mother text,"+ "name text,remark text,remark_f text,remark_m text,student_id text" + ")");
		db.execSQL("create table if not exists friend (_id integer primary key autoincrement," + "id text,author_code int,baby_name text,baby_relation text,birthday text," + "city text,icon text,icon_big text,invite_id text,is_registered int," + "job_title text,kindergarten text,mobile text," + "name text,nickname text,pics text,province text,relations int,remarks text,role int" + ")");
		db.execSQL("create table if not exists system_info (umobile text,keywords text,keyvalues text" + ")");
		db.execSQL("create table if not exists wifitopic (_id integer primary key autoincrement," + "createtime text,files text,message text,to_all int,to_quanid text," + "to_quanname text,to_mobiles text," + "to_type text,to_data text," + "disporder int," + "server_id text,topic_type text,topic_addr text,topic_longitude text,topic_latitude text" + ")");
		db.execSQL("create table if not exists uploadlist (_id integer primary key autoincrement," + "extra text,file text,file_video text," +  "progress text,current long,total long,status int," + "topic_id long," + "url text,url_video_thumb text,persistent_id text" + ")");
		db.execSQL("create table if not exists quan (_id integer primary key autoincrement," + "id text,pid text,pids text,uid text,uname text," + "thetype int,is_current int,is_personal int,"	 + "name text,pname text,createtime text,author_code int,huanxin_id text,qr_code text," + "my_nickname text,my_nodisturb int," + "home_page text,summary_page text,mailbox_page text,reginfo_page text," + "manage_speak_status int,member_max int,member_count int,"	 + "extra_newkgtcontent int,extra_newclasscontent int" + ")");
		db.execSQL("create table if not exists quan_member (_id integer primary key autoincrement," + "id text,author_code int,baby_name text,baby_relation text,birthday text," + "city text,district text,icon text,icon_big text,invite_id text,is_registered int," + "job_title text,kindergarten text,mobile text," + "name text,nickname text,pics text,province text," + "relations int,remarks text,role int," + "quan_id text" + ")");
		db.execSQL("create table if not exists msgbox (_id integer primary key autoincrement," + "id text,uid text,text text,thetype int,thetime int,data text,icon text,from_name text,from_uid text" + ")");
	}

	/**
	 * Drops and recreates all tables, losing every row. Most drops have no IF EXISTS, so a missing
	 * table throws SQLException and the remaining drops and the recreate are skipped.
	 */
	public void initializeTables() {
		// If the file is new or older, getWritableDatabase may itself run onCreate or onUpgrade
		// before the drops.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("drop table baby");
		db.execSQL("drop table friend");
		db.execSQL("drop table system_info");
		// class is dropped here but createTables never creates it, so after this call it no longer
		// exists.
		db.execSQL("drop table if exists class");
		db.execSQL("drop table wifitopic");
		db.execSQL("drop table uploadlist");
		db.execSQL("drop table quan");
		db.execSQL("drop table quan_member");
		db.execSQL("drop table msgbox");

		KwwLog.i("mydev", "tables droped");
		this.createTables(db);
		KwwLog.i("mydev", "tables recreated");
	}
}
