/*
 * Keeps a local SQLite cache of topics, their replies and key/value settings, with rows for each
 * login mobile number kept apart by the umobile column. The caller builds the adapter, calls
 * open() to load the writable database into db, runs inserts, lookups, counts and updates, then
 * calls close(). The nested helper creates the three tables on first use. When the schema version
 * rises, it drops and recreates the topic and reply tables. Most reads and writes filter on both
 * an id and umobile, but the favourite-count methods at the end filter by topic id alone.
 */
package com.renvefen.renvefen.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvefen.renvefen.util.Constant;

public class DBAdatper {
	
	// /////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	// /////////////////////////////////////////////////////////////////////
	public static final String KEY_T_UMOBILE = "umobile"; // 当前用户登录的手机号
	/**
	 * Column names for the topic table. KEY_T_UMOBILE has the same text as KEY_R_UMOBILE, so the
	 * topic, reply and system_info tables all scope rows by one column name.
	 */
	public static final String KEY_T_ID = "topic_id";
	public static final String KEY_T_TEXT = "content_text";
	public static final String KEY_T_PIC = "pic";
	public static final String KEY_T_PIC_BIG = "pic_big";
	public static final String KEY_T_PICS_ORI = "pics_ori";
	public static final String KEY_T_PICS_ISVIDEO = "pics_isvideo";	
	public static final String KEY_T_MOBILE = "mobile";
	public static final String KEY_T_USER_MOBILE = "user_mobile";
	public static final String KEY_T_TOPIC_TIME = "topic_time";
	public static final String KEY_T_U_ROLE = "urole";
	public static final String KEY_T_U_ID = "uid";
	public static final String KEY_T_ICON = "icon";
	public static final String KEY_T_ICON_BIG = "icon_big";
	public static final String KEY_T_DIS_NAME = "display_name";
	public static final String KEY_T_SUC = "success";
	public static final String KEY_T_REVERTIBLE = "revertible";
	public static final String KEY_T_REPLY_COUNT = "reply_count";
	public static final String KEY_T_FAVPICS = "count_o_favpics";
	public static final String KEY_T_FAVQUANPICS = "count_o_favquanpics";

	public static final String KEY_R_UMOBILE = "umobile"; // 当前用户登录的手机号
	public static final String KEY_R_ID = "reply_id";
	public static final String KEY_R_TOPIC_ID = "topic_id";
	public static final String KEY_R_TEXT = "reply_text";
	public static final String KEY_R_PIC = "pic";
	public static final String KEY_R_PIC_BIG = "pic_big";
	public static final String KEY_R_MOBILE = "mobile";
	public static final String KEY_R_USER_MOBILE = "user_mobile";
	public static final String KEY_R_REPLY_TIME = "reply_time";
	public static final String KEY_R_U_ROLE = "urole";
	public static final String KEY_R_U_ID = "uid";
	public static final String KEY_R_ICON = "icon";
	public static final String KEY_R_ICON_BIG = "icon_big";
	public static final String KEY_R_DIS_NAME = "display_name";
	public static final String KEY_R_SUC = "success";

	/**
	 * Column names of the system_info table, which uses KEY_R_UMOBILE as its third column.
	 */
	public static final String KEY_R_KEYWORDS = "keywords";
	public static final String KEY_R_KEYVALUES = "keyvalues";

	private static final String TAG = "DBAdapter";

	// //////////////////////////////////////////////////////////////////////////////////
	//
	// Database creation sql statement
	//
	// //////////////////////////////////////////////////////////////////////////////////

	private static final String DATABASE_NAME = "renvefen";
	private static final String TOPIC_TABLE = "topic";
	private static final String REPLY_TABLE = "reply";
	private static final String SYSTEM_TABLE = "system_info";

	/**
	 * Every column is text except the two favourite counters, so ids and reply_count compare as
	 * strings. The _id key is separate from topic_id, which has no unique constraint.
	 */
	private static final String TOPIC_TABLE_CREATE = "create table " + TOPIC_TABLE + " (_id integer primary key autoincrement, "
			+ KEY_T_REPLY_COUNT + " text," 
			+ KEY_T_UMOBILE + " text, "
			+ KEY_T_ID + " text," 
			+ KEY_T_PIC + " text," 
			+ KEY_T_PIC_BIG + " text,"
			+ KEY_T_PICS_ORI + " text," 
			+ KEY_T_PICS_ISVIDEO + " text,"			
			+ KEY_T_TEXT + " text,"
			+ KEY_T_TOPIC_TIME + " text," 
			+ KEY_T_U_ROLE + " text," 
			+ KEY_T_U_ID + " text,"
			+ KEY_T_MOBILE + " text," 
			+ KEY_T_ICON + " text," 
			+ KEY_T_ICON_BIG + " text,"
			+ KEY_T_DIS_NAME + " text," 
			+ KEY_T_SUC + " text," 
			+ KEY_T_REVERTIBLE + " text, "
			+ KEY_T_FAVPICS + " int, "
			+ KEY_T_FAVQUANPICS + " int);";

	/**
	 * topic_id is the only column declared not null, so inserting a reply with a null topic_id
	 * makes insert fail and return -1.
	 */
	private static final String REPLY_TABLE_CREATE = "create table " + REPLY_TABLE + " (_id integer primary key autoincrement, " + KEY_R_UMOBILE + " text, "
			+ KEY_R_ID + " text, " + KEY_R_U_ROLE + " text," + KEY_R_U_ID + " text," + KEY_R_MOBILE + " text," + KEY_R_ICON + " text,"
			+ KEY_R_ICON_BIG + " text," + KEY_R_DIS_NAME + " text," + KEY_R_TOPIC_ID + " text not null," + KEY_R_REPLY_TIME + " text," + KEY_R_PIC + " text,"
			+ KEY_R_PIC_BIG + " text," + KEY_R_TEXT + " text," + KEY_R_SUC + " text);";

	/**
	 * The columns have no declared type and no unique key. IF NOT EXISTS lets onCreate run this
	 * while the table already exists, which happens after onUpgrade because that method never
	 * drops this table.
	 */
	private static final String SYSTEM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SYSTEM_TABLE + " (" + KEY_R_KEYWORDS + "," + KEY_R_KEYVALUES + "," + KEY_R_UMOBILE + ");";
	// ////////////////////////////////////////////////////////////////////////////////

	private final Context context;

	/**
	 * Both fields are public so callers can reach the helper or database directly. db stays null
	 * until open() runs, and every query method below dereferences it.
	 */
	public DatabaseHelper DBHelper;
	public SQLiteDatabase db;

	public DBAdatper(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Schema version 14. Raising this number makes SQLiteOpenHelper call onUpgrade on the
			// next getWritableDatabase, which wipes cached topics and replies.
			super(context, DATABASE_NAME, null, 14);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TOPIC_TABLE_CREATE);
			db.execSQL(REPLY_TABLE_CREATE);
			db.execSQL(SYSTEM_TABLE_CREATE);
			if (Constant.DEBUG_STATUS)
				Log.e("db", "create db tables");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (Constant.DEBUG_STATUS)
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// Only topic and reply are dropped. system_info keeps its rows because onCreate
			// recreates it with IF NOT EXISTS.
			db.execSQL("DROP TABLE IF EXISTS " + TOPIC_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + REPLY_TABLE);
			onCreate(db);
		}
	}

	// open the database
	public DBAdatper open() throws SQLException {
		// getWritableDatabase creates or upgrades the file on first call, through onCreate or
		// onUpgrade, and may throw if the database can't be opened. Returning this allows new
		// DBAdatper(ctx).open() in one expression.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// close the database
	public void close() {
		// Closing the helper closes the database it handed out, so db must not be used again until
		// open() is called.
		DBHelper.close();
	}

	// insert a topic into the database
	public long insertTopic(String reply_count, String umobile, String topic_id, String pic, String pic_big, String pics_ori, String pics_isvideo, String content_text,
			String topic_time, String urole, String uid, String mobile, String icon, String icon_big, String display_name, String success,
			String revertible, int count_o_favpics, int count_o_favquanpics) {
		// Each argument goes into the column of the same name. insert returns the new _id, or -1
		// on failure. No duplicate check is made here; topicExsist gives the lookup to run
		// beforehand.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_T_REPLY_COUNT, reply_count);
		initialValues.put(DBAdatper.KEY_T_UMOBILE, umobile);
		initialValues.put(KEY_T_ID, topic_id);
		initialValues.put(KEY_T_PIC, pic);
		initialValues.put(KEY_T_PIC_BIG, pic_big);
		initialValues.put(KEY_T_PICS_ORI, pics_ori);
		initialValues.put(KEY_T_PICS_ISVIDEO, pics_isvideo);
		initialValues.put(KEY_T_TEXT, content_text);
		initialValues.put(KEY_T_TOPIC_TIME, topic_time);
		initialValues.put(KEY_T_U_ROLE, urole);
		initialValues.put(KEY_T_U_ID, uid);
		initialValues.put(KEY_T_MOBILE, mobile);
		initialValues.put(KEY_T_ICON, icon);
		initialValues.put(KEY_T_ICON_BIG, icon_big);
		initialValues.put(KEY_T_DIS_NAME, display_name);
		initialValues.put(KEY_T_SUC, success);
		initialValues.put(KEY_T_REVERTIBLE, revertible);
		initialValues.put(KEY_T_FAVPICS, count_o_favpics);
		initialValues.put(KEY_T_FAVQUANPICS, count_o_favquanpics);
		return db.insert(TOPIC_TABLE, null, initialValues);
	}

	// 1.判断一条记录是否存在
	public String topicExsist(String topic_id, String umobile) {
		// The log text is built on every call but written only when DEBUG_STATUS is on.
		String logstr = "[KEY_T_ID] ";
		logstr += "topic_id:" + topic_id + ", umobile:" + umobile;

		String value = null;
		String[] columns = new String[] { DBAdatper.KEY_T_ID };
		String[] args = new String[] { topic_id, umobile };

		// Matches topic_id and umobile together, so the same topic cached under another login
		// counts as absent. The result is the stored topic_id, or null when no row matches.
		Cursor cursor = this.db.query(TOPIC_TABLE, columns, KEY_T_ID + "=? and " + KEY_T_UMOBILE + "=?", args, null, null, null);
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex(DBAdatper.KEY_T_ID));
		}
		cursor.close();

		logstr += ", Return:" + value;
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", logstr);
		return value;
	}

	// insert a reply into the database
	public long insertReply(String umobile, String reply_id, String urole, String pic, String pic_big, String reply_text, String reply_time, String uid,
			String mobile, String icon, String icon_big, String display_name, String success, String topic_id) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DBAdatper.KEY_R_UMOBILE, umobile);
		initialValues.put(KEY_R_ID, reply_id);
		initialValues.put(KEY_R_U_ROLE, urole);
		initialValues.put(KEY_R_PIC, pic);
		initialValues.put(KEY_R_PIC_BIG, pic_big);
		initialValues.put(KEY_R_TEXT, reply_text);
		initialValues.put(KEY_R_REPLY_TIME, reply_time);
		initialValues.put(KEY_R_U_ID, uid);
		initialValues.put(KEY_R_MOBILE, mobile);
		initialValues.put(KEY_R_ICON, icon);
		initialValues.put(KEY_R_ICON_BIG, icon_big);
		initialValues.put(KEY_R_DIS_NAME, display_name);
		initialValues.put(KEY_R_SUC, success);
		initialValues.put(KEY_R_TOPIC_ID, topic_id);

		return db.insert(REPLY_TABLE, null, initialValues);
	}

	// 1.判断一条记录是否存在
	public String replyExsist(String topic_id, String reply_id, String umobile) {
		String logstr = "[KEY_R_ID] ";
		logstr += "topic_id:" + topic_id + ",reply_id:" + reply_id + ", umobile:" + umobile;

		String value = null;
		String[] columns = new String[] { DBAdatper.KEY_R_ID };
		String[] args = new String[] { topic_id, reply_id, umobile };

		// All three keys must match. The result is the stored reply_id, or null when the reply
		// isn't cached for this topic and login.
		Cursor cursor = this.db.query(REPLY_TABLE, columns, KEY_R_TOPIC_ID + "=? and " + KEY_R_ID + "=? and " + KEY_R_UMOBILE + "=?", args, null, null, null);
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex(DBAdatper.KEY_R_ID));
		}
		cursor.close();

		logstr += ", Return:" + value;
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", logstr);
		return value;
	}

	// return all the topics in the database
	public Cursor getAllTopic(String umobile) {
		String[] columns = null;
		String[] args = new String[] { umobile };
		// Returns an open cursor with every column, newest topic_id first, and the caller must
		// close it. Ids compare as text, so descending order puts "9" before "10".
		return this.db
				.query(TOPIC_TABLE, columns, KEY_T_UMOBILE + "=?", args, null, null, KEY_T_ID + " desc");
	}

	// 取所有有效话题数
	public String getTopicCount(String umobile) {
		String value = "0";
		// count(*) always yields one row, so the count comes back as a string through the cnt
		// alias. The "0" default holds only if no row is returned.
		String[] columns = new String[] { "count(*) as cnt" };
		String[] args = new String[] { umobile };
		Cursor cursor = this.db.query(TOPIC_TABLE, columns, KEY_T_UMOBILE + "=?", args, null, null, null);
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex("cnt"));
		}
		cursor.close();
		return value;
	}

	// 更新reply_count
	public int updateReplyCount(String reply_count, String topic_id, String umobile) {
		ContentValues values = new ContentValues();
		values.put(KEY_T_REPLY_COUNT, reply_count);
		String[] args = new String[] { topic_id, umobile };
		// Stores reply_count as given, with no arithmetic. Returns the number of rows changed,
		// which is 0 when the topic isn't cached for this umobile.
		return db.update(TOPIC_TABLE, values, KEY_T_ID + "=? and " + KEY_T_UMOBILE + "=?", args);
	}

	// 取指定话题的回复总数(reply_count)
	public String getReplyCount(String topic_id, String umobile) {
		String logstr = "[KEY_T_ID] ";
		logstr += "topic_id:" + topic_id + ", umobile:" + umobile;
		if (Constant.DEBUG_STATUS) {
			Log.e("mydev", logstr);
		}
		// Falls back to "0" when no row matches. A matching row whose reply_count is null yields
		// null instead.
		String value = "0";
		String[] columns = new String[] { "reply_count" };
		String[] args = new String[] { topic_id, umobile };
		Cursor cursor = this.db.query(TOPIC_TABLE, columns, KEY_T_ID + "=? and " + DBAdatper.KEY_T_UMOBILE + "=?", args, null, null, null);
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex(DBAdatper.KEY_T_REPLY_COUNT));
		}
		cursor.close();

		logstr += ", Return:" + value;
		if (Constant.DEBUG_STATUS) {
			Log.e("mydev", logstr);
		}
		return value;
	}

	// 取最小的topic_id
	public String getMinTopic(String umobile) {
		String value = null;
		String[] columns = new String[] { DBAdatper.KEY_T_ID };
		String[] args = new String[] { umobile };
		// Ascending order with limit "1" gives the smallest topic_id by text comparison, or null
		// when this umobile has no topics.
		Cursor cursor = this.db.query(TOPIC_TABLE, columns, KEY_T_UMOBILE + "=?", args, null, null, KEY_T_ID + " asc", "1");
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex(DBAdatper.KEY_T_ID));
		}
		cursor.close();

		return value;
	}

	// 取最大的topic_id
	public String getMaxTopic(String umobile) {
		String value = null;
		String[] columns = new String[] { DBAdatper.KEY_T_ID };
		String[] args = new String[] { umobile };
		// Descending order with limit "1" gives the largest topic_id by text comparison, or null
		// when nothing is cached for this umobile.
		Cursor cursor = this.db.query(TOPIC_TABLE, columns, KEY_T_UMOBILE + "=?", args, null, null, KEY_T_ID + " desc", "1");
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex(DBAdatper.KEY_T_ID));
		}
		cursor.close();

		return value;
	}

	// delete a topic from the database(删除一个话题)
	public int deleteTopicById(String topic_id, String umobile) {
		String[] deleteArgs = new String[] { topic_id, umobile };
		// Removes only the topic row; its replies stay until deleteReplyByTopic is called with the
		// same ids. Returns the number of rows deleted.
		return this.db.delete(TOPIC_TABLE, KEY_T_ID + "=? and " + KEY_T_UMOBILE + "=?", deleteArgs);
	}

	// return a cursor on all topic's replies(回复)
	public Cursor getReply(String topicID, String umobile) {
		String[] selectionArgs = new String[] { topicID, umobile };
		// Returns an open cursor over all columns, newest reply_id first by text order, and the
		// caller must close it.
		return this.db.query(REPLY_TABLE, null, KEY_R_TOPIC_ID + "=? and " + KEY_R_UMOBILE + "=?", selectionArgs, null, null, KEY_R_ID + " desc");
	}

	/**
	 * 删除一个话题的回复
	 */
	public int deleteReplyByTopic(String topicID, String umobile) {
		String[] deleteArgs = new String[] { topicID, umobile };
		return this.db.delete(REPLY_TABLE, KEY_R_TOPIC_ID + "=? and " + KEY_R_UMOBILE + "=?", deleteArgs);
	}

	// delete a reply from the database
	public int deleteReplyById(String replyID, String umobile) {
		String[] deleteArgs = new String[] { replyID, umobile };
		// Matches reply_id and umobile without topic_id, so replies with the same id under
		// different topics are all removed.
		return this.db.delete(REPLY_TABLE, KEY_R_ID + "=? and " + KEY_R_UMOBILE + "=?", deleteArgs);
	}

	// 取最小的reply_id(2条数据)
	public String getMinReplyId(String topicID, String umobile) {
		String value = null;
		String[] columns = new String[] { DBAdatper.KEY_R_ID };
		String[] args = new String[] { topicID, umobile };
		// Sorts ascending with limit "2" and reads the last row, so the result is the
		// second-smallest reply_id: ids "5", "7" and "9" give "7". With a single reply it returns
		// that one, and with none it returns null.
		Cursor cursor = this.db.query(REPLY_TABLE, columns, KEY_R_TOPIC_ID + "=? and " + KEY_R_UMOBILE + "=?", args, null, null, KEY_R_ID + " asc", "2");
		if (cursor.moveToLast()) {
			value = cursor.getString(cursor.getColumnIndex(DBAdatper.KEY_R_ID));
		}
		cursor.close();

		return value;
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// End of Reply table function
	//
	// //////////////////////////////////////////////////////////////////////////
	public long insertSystemInfo(String keywords, String keyvalues, String umobile) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DBAdatper.KEY_R_KEYWORDS, keywords);
		initialValues.put(KEY_R_KEYVALUES, keyvalues);
		initialValues.put(KEY_R_UMOBILE, umobile);

		// Adds a row every time. Because system_info has no unique key, calling this twice for one
		// keyword leaves two rows, which saveSystemInfo avoids.
		return db.insert(SYSTEM_TABLE, null, initialValues);
	}

	public long updateSystemInfo(String keywords, String keyvalues, String umobile) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_R_KEYVALUES, keyvalues);
		String[] args = new String[] { keywords, umobile };
		// Changes only keyvalues and returns the rows updated, 0 when the keyword isn't stored for
		// this umobile. saveSystemInfo relies on a separate lookup to choose between this and
		// insert.
		return db.update(SYSTEM_TABLE, initialValues, KEY_R_KEYWORDS + "=? and " + KEY_R_UMOBILE + "=?", args);
	}

	// 保存一条信息，如果存在，就更新
	public void saveSystemInfo(String keywords, String keyvalues, String umobile) {
		String logstr = "[saveSystemInfo] ";
		// The cursor is closed in both branches before writing, so no read cursor stays open
		// across the insert or update.
		Cursor cursor = this.getSystemInfoValue(keywords, umobile);

		if (cursor.moveToFirst()) {
			logstr += "update# ";
			cursor.close();
			this.updateSystemInfo(keywords, keyvalues, umobile);
		} else {
			logstr += "insert# ";
			cursor.close();
			this.insertSystemInfo(keywords, keyvalues, umobile);
		}

		logstr += "keywords:" + keywords + ", keyvalues:" + keyvalues;
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", logstr);
	}

	public Cursor getSystemInfoValue(String keywords, String umobile) {
		String[] columns = new String[] { DBAdatper.KEY_R_KEYVALUES };
		String[] args = new String[] { keywords, umobile };
		// Returns an open cursor holding only keyvalues, and the caller must close it, as
		// saveSystemInfo and getSysValue do.
		Cursor cur = this.db.query(SYSTEM_TABLE, columns, KEY_R_KEYWORDS + "=? and " + KEY_R_UMOBILE + "=?", args, null, null, null);
		return cur;
	}

	public String getSysValue(String keywords, String umobile) {
		String logstr = "[getSysValue] ";
		logstr += "keywords:" + keywords + ", umobile:" + umobile;

		String value = null;

		Cursor cursor = this.getSystemInfoValue(keywords, umobile);

		// Takes the first matching row. The result is null when the keyword is absent for this
		// umobile.
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex(DBAdatper.KEY_R_KEYVALUES));
		}
		cursor.close();
		logstr += ", Return:" + value;
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", logstr);
		return value;
	}

	// 更新话题收藏照片总量
	public int addTopicCountOfFavPic(String topic_id, int addtimes) {
		String fieldname = DBAdatper.KEY_T_FAVPICS;

		int oldvalue = 0;
		int newvalue = 0;
		// 1.取原值
		String[] columns = new String[] { fieldname };

		String[] args = new String[] { topic_id };

		// Filters on topic_id alone, so it reads one matching row under any umobile and later
		// writes the new total to every row with that id.
		Cursor cursor = this.db.query(TOPIC_TABLE, columns, KEY_T_ID + "=?", args, null, null, null);
		if (cursor.moveToFirst()) {
			oldvalue = cursor.getInt(cursor.getColumnIndex(fieldname));
		}
		cursor.close();
		// With no cached row, oldvalue stays 0 and the method still returns addtimes, so addtimes
		// 3 gives 3. With a stored 4 and addtimes -1, the total becomes 3.
		newvalue = oldvalue + addtimes;

		ContentValues values = new ContentValues();
		values.put(fieldname, newvalue);
		// The update's row count is discarded and the computed total is returned.
		this.db.update(TOPIC_TABLE, values, KEY_T_ID + "=?", args);

		return newvalue;
	}

	// 更新话题全部收藏照片总量，返回更新的行数
	public int addTopicCountOfFavQuanPic(String topic_id, int addtimes) {
		String fieldname = DBAdatper.KEY_T_FAVQUANPICS;

		int oldvalue = 0;
		int newvalue = 0;
		// 1.取原值
		String[] columns = new String[] { fieldname };

		String[] args = new String[] { topic_id };

		// Same read-add-write as addTopicCountOfFavPic, but on count_o_favquanpics and across all
		// umobile values.
		Cursor cursor = this.db.query(TOPIC_TABLE, columns, KEY_T_ID + "=?", args, null, null, null);
		if (cursor.moveToFirst()) {
			oldvalue = cursor.getInt(cursor.getColumnIndex(fieldname));
		}
		cursor.close();
		newvalue = oldvalue + addtimes;

		ContentValues values = new ContentValues();
		values.put(fieldname, newvalue);
		// Returns the number of rows updated rather than the new total. For example, a stored 2
		// plus 5 writes 7 and returns 1 when one row matches.
		return this.db.update(TOPIC_TABLE, values, KEY_T_ID + "=?", args);

	}

	public int updateCountOfTopicFavorite(String topic_id, int count_o_favpics, int count_o_favquanpics) {
		ContentValues values = new ContentValues();
		values.put(KEY_T_FAVPICS, count_o_favpics);
		values.put(KEY_T_FAVQUANPICS, count_o_favquanpics);
		String[] args = new String[] { topic_id };
		// Overwrites both counters with absolute values instead of adding to them, for every row
		// with this topic_id regardless of umobile, and returns the rows changed.
		int x = db.update(TOPIC_TABLE, values, KEY_T_ID + "=?", args);
		return x;
	}
}
