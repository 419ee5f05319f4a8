/*
 * Stores FriendInfo records in the local SQLite table friend and reads them back, using a DBHelper
 * created per instance to open the database. Inserts go through ContentValues, updates and deletes
 * through parameterized execSQL, while listing and counting build SQL text from caller-supplied
 * where, order and limit fragments. getById routes through the general getList query, and batchAdd
 * repeats add once per element. Every method fetches a fresh database handle and keeps it, the
 * cursor and the statement in instance fields, so those fields only reflect the latest call; no
 * method here closes the database.
 */
package com.renvefen.renvefen.ldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.util.Constant;

import java.util.ArrayList;

public class LocalFriend {

	/**
	 * Only dbh is set up front; dba, cursor and sql are overwritten by each method before use, so
	 * no method relies on a value left by another call.
	 */
	private DBHelper dbh;
	private SQLiteDatabase dba;
	private Cursor cursor;
	private String sql;

	public static void main(String[] args) {

	}

	// 构造方法
	public LocalFriend(Context context) {
		// 调用DBHelper的构造方法
		dbh = new DBHelper(context);
	}

	/**
	 * Builds a new instance on every call, exactly as the constructor does; nothing is cached
	 * between calls.
	 */
	public static LocalFriend newInstance(Context context) {
		LocalFriend locafriend = new LocalFriend(context);
		return locafriend;
	}

	/**
	 * Copies sixteen FriendInfo properties into values keyed by column name and inserts one row;
	 * _id is not supplied here. SQLiteDatabase.insert returns the new row id, or -1 when the
	 * insert fails, and that value is passed back unchanged.
	 */
	public long add(FriendInfo friend) {
		ContentValues cValue = new ContentValues();
		cValue.put("id", friend.getId());
		cValue.put("baby_name", friend.getBabyName());
		cValue.put("baby_relation", friend.getBabyRelation());
		cValue.put("birthday", friend.getBirthday());
		cValue.put("city", friend.getCity());
		cValue.put("icon", friend.getIcon());
		cValue.put("icon_big", friend.getIconBig());
		cValue.put("is_registered", friend.getIs_registered());
		cValue.put("job_title", friend.getJobTitle());
		cValue.put("kindergarten", friend.getKindergarten());
		cValue.put("mobile", friend.getMobile());
		cValue.put("name", friend.getName());
		cValue.put("nickname", friend.getNickname());
		cValue.put("province", friend.getProvince());
		cValue.put("remarks", friend.getRemarks());
		cValue.put("role", friend.getRole());
		dba = dbh.getWritableDatabase();
		long rowid = dba.insert("friend", null, cValue);
		if (Constant.DEBUG_STATUS) {
			Log.i("friends", "friend.add->id created: "
					+ String.valueOf(rowid) + ", icon is:"
					+ friend.getIcon().toString());
		}
		return rowid;
	}

	/**
	 * Inserts one row per element in list order through add; the row ids returned by add are
	 * discarded, the loop carries on past an insert that returned -1, and an empty list does
	 * nothing.
	 */
	public void batchAdd(ArrayList<FriendInfo> friends) {
		for (int i = 0; i < friends.size(); i++) {
			add(friends.get(i));
		}
	}

	/**
	 * Removes every row whose id column equals fid, bound as a parameter; matching zero rows is
	 * not an error, and an SQLException is caught and printed rather than thrown.
	 */
	public void delete(String fid) {
		dba = dbh.getWritableDatabase();
		sql = "delete from friend where id=?";
		if (Constant.DEBUG_STATUS) {
			Log.i("friends", "friend.delete->sql: " + sql);
		}
		try {
			dba.execSQL(sql, new Object[] { fid });
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS) {
				Log.e("friends", "friend.delete method failed");
			}
			e.printStackTrace();
		}
	}

	public void deleteAll() {
		dba = dbh.getWritableDatabase();
		try {
			sql = "delete from friend";
			if (Constant.DEBUG_STATUS) {
				Log.i("friends", "friend.deleteAll->sql: " + sql);
			}
			dba.execSQL(sql);
			// Setting the sqlite_sequence counter for friend back to 0 makes the next
			// AUTOINCREMENT _id start again from 1 instead of continuing after the deleted rows;
			// if the table has no sequence row, this update changes nothing.
			sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name = 'friend'";
			if (Constant.DEBUG_STATUS) {
				Log.i("friends", "friend.deleteAll->sql: " + sql);
			}
			dba.execSQL(sql);
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS) {
				Log.e("friends", "friend.deleteAll method failed");
			}
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites all fifteen data columns of the rows whose id equals the id argument; that
	 * argument, not friend.getId(), selects the row, so the stored id column is never changed
	 * here.
	 */
	public void update(String id, FriendInfo friend) {
		dba = dbh.getWritableDatabase();
		sql = "update friend set baby_name=?,"
				+ "baby_relation=?,"
				+ "birthday=?,"
				+ "city=?," + "icon=?," + "icon_big=?,"
				+ "is_registered=?," + "job_title=?,"
				+ "kindergarten=?," + "mobile=?," + "name=?,"
				+ "nickname=?," + "province=?," + "remarks=?,"
				+ "role=? where id=?";
		// Values must line up one for one with the placeholders above, with id last as the
		// sixteenth argument for the where clause; adding a column means inserting its value at
		// the same position in both.
		Object[] bindArgs = new Object[] { friend.getBabyName(),
				friend.getBabyRelation(), friend.getBirthday(),
				friend.getCity(), friend.getIcon(), friend.getIconBig(),
				friend.getIs_registered(), friend.getJobTitle(),
				friend.getKindergarten(), friend.getMobile(),
				friend.getName(), friend.getNickname(),
				friend.getProvince(), friend.getRemarks(),
				friend.getRole(), id };
		try {
			dba.execSQL(sql, bindArgs);
			if (Constant.DEBUG_STATUS) {
				Log.i("friends", "friend updated, id: " + id
						+ ", SQL: " + sql);
			}
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS) {
				Log.e("friends", "LocalFriend->update method fail");
			}
			e.printStackTrace();
		}
	}

	/**
	 * sql_cdn is a raw where-clause body appended as text, e.g. "role=1" gives "select count(*)
	 * from friend where role=1"; null or empty counts the whole table, and a result with no row
	 * leaves the count at 0.
	 */
	public int getCount(String sql_cdn) {
		int count = 0;
		dba = dbh.getReadableDatabase();
		sql = "select count(*) from friend";
		if (sql_cdn != null && !sql_cdn.equals("")) {
			sql += " where " + sql_cdn;
		}
		cursor = dba.rawQuery(sql, new String[] {});
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Same as the five-argument overload with no where condition.
	 */
	public ArrayList<FriendInfo> getList(int offset, int page_size,
			String fields, String orderby) {
		return getList(offset, page_size, fields, orderby, null);
	}

	/**
	 * Builds the query in a fixed order of columns, where, orderby, then limit. orderby is
	 * appended verbatim after a space, so it must carry its own keyword: getList(20, 10, null,
	 * "order by name", "role=1") yields "select * from friend where role=1 order by name limit
	 * 20,10". A page_size of 0 or less drops the limit and returns every match.
	 */
	public ArrayList<FriendInfo> getList(int offset, int page_size,
			String fields, String orderby, String sql_cdn) {
		ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();
		dba = dbh.getWritableDatabase();
		sql = "select "
				+ ((fields == null) ? ("*") : (fields))
				+ " from friend";
		if (!TextUtils.isEmpty(sql_cdn)) {
			sql += " where " + sql_cdn;
		}
		if (!TextUtils.isEmpty(orderby)) {
			sql += " " + orderby;
		}
		if (page_size > 0) {
			sql += " limit " + String.valueOf(offset) + ","
					+ String.valueOf(page_size);
		}

		if (Constant.DEBUG_STATUS) {
			Log.i("friends", "LocalFriend.getList->sql: " + sql);
		}

		try {
			cursor = dba.rawQuery(sql, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					// Each row becomes a new FriendInfo; columns are looked up by name on every
					// row, so a custom fields list still has to include every column read here.
					FriendInfo friend = new FriendInfo();
					friend.set_Id(cursor.getLong(cursor
							.getColumnIndex("_id")));
					friend.setId(cursor.getString(cursor
							.getColumnIndex("id")));
					friend.setBabyName(cursor.getString(cursor
							.getColumnIndex("baby_name")));
					friend.setBabyRelation(cursor.getString(cursor
							.getColumnIndex("baby_relation")));
					friend.setBirthday(cursor.getString(cursor
							.getColumnIndex("birthday")));
					friend.setCity(cursor.getString(cursor
							.getColumnIndex("city")));
					friend.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
					friend.setIconBig(cursor.getString(cursor
							.getColumnIndex("icon_big")));
					friend.setIs_registered(cursor.getInt(cursor
							.getColumnIndex("is_registered")));
					friend.setJobTitle(cursor.getString(cursor
							.getColumnIndex("job_title")));
					friend.setKindergarten(cursor.getString(cursor
							.getColumnIndex("kindergarten")));
					friend.setMobile(cursor.getString(cursor
							.getColumnIndex("mobile")));
					friend.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					friend.setNickname(cursor.getString(cursor
							.getColumnIndex("nickname")));
					friend.setProvince(cursor.getString(cursor
							.getColumnIndex("province")));
					friend.setRemarks(cursor.getString(cursor
							.getColumnIndex("remarks")));
					friend.setRole(cursor.getInt(cursor
							.getColumnIndex("role")));
					friends.add(friend);
					if (Constant.DEBUG_STATUS) {
						Log.i("friends", "row local read: "
								+ friend.getNickname() + ", icon is: "
								+ friend.getIcon().toString());
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS) {
				Log.e("friends", "getList method failed");
			}
			e.printStackTrace();
		}
		// If the query throws an SQLException, the catch above leaves whatever rows were already
		// collected, so the caller receives a possibly empty list instead of an exception.
		return friends;
	}

	public FriendInfo getById(String id) {
		// sqlEscapeString wraps id in single quotes and doubles any quote inside it, e.g. 42
		// becomes '42' and O'K becomes 'O''K'; getList is then limited to one row, and null is
		// returned when nothing matches.
		ArrayList<FriendInfo> ay = getList(0, 1, null, null, "id=" + DatabaseUtils.sqlEscapeString(id));
		if (ay.size() == 0) {
			return null;
		} else {
			return ay.get(0);
		}
	}
	
	/**
	 * Reports whether at least one row has this mobile value, bound as a parameter; a caught
	 * SQLException leaves the result false.
	 */
	public Boolean friendExsist(String mbl) {
		Boolean r = false;
		dba = dbh.getWritableDatabase();
		sql = "select id from friend where mobile=?";
		try {
			cursor = dba.rawQuery(sql, new String[] { mbl });
			if (cursor.moveToFirst()) {
				r = true;
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Counts every row in the table; the loop visits the single aggregate row and keeps its value,
	 * and 0 remains on an empty result or a caught SQLException.
	 */
	public int getCount() {
		int cnt = 0;
		dba = dbh.getWritableDatabase();
		sql = "select count(*) from friend";
		try {
			cursor = dba.rawQuery(sql, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					cnt = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS) {
				Log.e("friends", "LocalFriend->update method fail");
			}
			e.printStackTrace();
		}
		return cnt;
	}

	/**
	 * Changes only the nickname column of rows whose id matches; all other columns keep their
	 * stored values.
	 */
	public void updateNickName(String id, String nickname) {
		dba = dbh.getWritableDatabase();
		sql = "update friend set nickname=? where id=?";
		try {
			dba.execSQL(sql, new Object[] { nickname, id });
			if (Constant.DEBUG_STATUS) {
				Log.i("friends", "friend updated, id: " + id
						+ ", SQL: " + sql);
			}
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS) {
				Log.e("friends", "LocalFriend->update method fail");
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过手机号获取好友数据
	 */
	public FriendInfo getFriendByMobile(String mobile, String fields,String orderby) {
		// Stays null when no row has this mobile; when several rows match, each one replaces the
		// previous object, so the last row in cursor order, as set by orderby, is returned.
		FriendInfo friend = null;
		dba = dbh.getWritableDatabase();
		sql = "select "
				+ ((fields == null) ? ("*") : (fields))
				+ " from friend where mobile=?";
		
		// orderby is appended verbatim after a space, so it must include its own order by keyword.
		if (orderby != null && orderby != "") {
			sql = sql + " " + orderby;
		}
		if (Constant.DEBUG_STATUS) {
			Log.i("friends", "LocalFriend.getList->sql: " + sql);
		}

		try {
			cursor = dba.rawQuery(sql, new String[] { mobile });
			if (cursor.moveToFirst()) {
				do {
					friend = new FriendInfo();
					friend.set_Id(cursor.getLong(cursor.getColumnIndex("_id")));
					friend.setId(cursor.getString(cursor.getColumnIndex("id")));
					friend.setBabyName(cursor.getString(cursor
							.getColumnIndex("baby_name")));
					friend.setBabyRelation(cursor.getString(cursor
							.getColumnIndex("baby_relation")));
					friend.setBirthday(cursor.getString(cursor
							.getColumnIndex("birthday")));
					friend.setCity(cursor.getString(cursor
							.getColumnIndex("city")));
					friend.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
					friend.setIconBig(cursor.getString(cursor
							.getColumnIndex("icon_big")));
					friend.setIs_registered(cursor.getInt(cursor
							.getColumnIndex("is_registered")));
					friend.setJobTitle(cursor.getString(cursor
							.getColumnIndex("job_title")));
					friend.setKindergarten(cursor.getString(cursor
							.getColumnIndex("kindergarten")));
					friend.setMobile(cursor.getString(cursor
							.getColumnIndex("mobile")));
					friend.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					friend.setNickname(cursor.getString(cursor
							.getColumnIndex("nickname")));
					friend.setProvince(cursor.getString(cursor
							.getColumnIndex("province")));
					friend.setRemarks(cursor.getString(cursor
							.getColumnIndex("remarks")));
					friend.setRole(cursor.getInt(cursor.getColumnIndex("role")));
					if (Constant.DEBUG_STATUS) {
						Log.i("friends", "row local read: "
								+ friend.getNickname() + ", icon is: "
								+ friend.getIcon().toString());
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS) {
				Log.e("friends", "getList method failed");
			}
			e.printStackTrace();
		}
		return friend;
	}
}
