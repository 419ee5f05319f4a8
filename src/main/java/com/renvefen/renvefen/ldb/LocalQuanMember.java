/*
 * Maps QuanMemberInfo objects to and from rows of the local SQLite table quan_member. Deletes and
 * updates locate rows by the id column, and deleteByQuanId by quan_id. Each method obtains a
 * database from the instance's DBHelper and runs one statement, keeping the handle, SQL text and
 * cursor in fields that every call overwrites. Reads go through the five-argument getList, which
 * getById and the four-argument overload wrap.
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

import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.Constant;

import java.util.ArrayList;

public class LocalQuanMember {
	private DBHelper dbh;
	private SQLiteDatabase dba;
	private String sql;
	private Cursor cursor;

	public LocalQuanMember(Context context) {
		// 取数据库DBHelper实例
		dbh = new DBHelper(context);
	}
	
	public static void main(String[] args) {
	
	}
	
	public static LocalQuanMember newInstance(Context context){
		return new LocalQuanMember(context);
	}

	/**
	 * Inserts one row built from qmbr, with quan_id taken straight from the object. It returns the
	 * new row ID, or -1 when insert fails.
	 */
	public long add(QuanMemberInfo qmbr) {

		ContentValues values = new ContentValues();
		values.put("id", qmbr.getId());
		values.put("author_code", qmbr.getAuthor_code());
		values.put("baby_name", qmbr.getBabyName());
		values.put("baby_relation", qmbr.getBabyRelation());
		values.put("birthday", qmbr.getBirthday());
		values.put("city", qmbr.getCity());
		values.put("district", qmbr.getDistrict());
		values.put("icon", qmbr.getIcon());
		values.put("icon_big", qmbr.getIconBig());
		values.put("invite_id", qmbr.getInvite_id());
		values.put("is_registered", qmbr.getIs_registered());
		values.put("job_title", qmbr.getJobTitle());
		values.put("kindergarten", qmbr.getKindergarten());
		values.put("mobile", qmbr.getMobile());
		values.put("name", qmbr.getName());
		values.put("nickname", qmbr.getNickname());
		values.put("pics", qmbr.getPics());
		values.put("province", qmbr.getProvince());
		values.put("relations", qmbr.getRelations());
		values.put("remarks", qmbr.getRemarks());
		values.put("role", qmbr.getRole());
		values.put("quan_id", qmbr.getQuan_id());
		
		dba = dbh.getWritableDatabase();
		long rtnRow = dba.insert("quan_member", null, values);
		
		return rtnRow;	
	}

	/**
	 * One insert per element through add, with no shared transaction. Return values are discarded,
	 * so a failed row does not stop the loop.
	 */
	public void batchAdd(ArrayList<QuanMemberInfo> qmbrs) {
    	for (int i = 0; i < qmbrs.size(); i++) {
    		add(qmbrs.get(i));
		}
		
	}

	/**
	 * The id is bound as a parameter, so it needs no quoting. SQL errors are printed and not
	 * rethrown.
	 */
	public void delete(String id) {
		dba = dbh.getWritableDatabase();
		
		sql = "delete from quan_member where id=?";
		try {
			dba.execSQL(sql, new Object[] { id });
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		
        return;
	}

	/**
	 * Removes every member row whose quan_id matches, in one bound statement.
	 */
	public void deleteByQuanId(String quanId) {
		dba = dbh.getWritableDatabase();
		try {
			dba.execSQL("delete from quan_member where quan_id=?", new Object[] { quanId });
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteAll() {
		dba = dbh.getWritableDatabase();

		try {
			sql = "delete from quan_member";
	    	dba.execSQL(sql);

	    	// 更新自动增长字段_id的计数
	    	sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name = 'quan_member'";
	    	// With seq at 0, the next AUTOINCREMENT _id starts at 1. This step is skipped when the
	    	// delete above throws.
	    	dba.execSQL(sql);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		
        return;
	}

	/**
	 * Rewrites 21 columns of the row with this id from qmbr; the id column itself is not changed.
	 * The bind array must match the placeholder order, with id last for the where clause.
	 */
	public void update(String id, QuanMemberInfo qmbr) {
		
		dba = dbh.getWritableDatabase();
		
		sql = "update quan_member set " + 
				"author_code=?" +
				",baby_name=?" +
				",baby_relation=?" +
				",birthday=?" +
				",city=?" +
				",district=?" +
				",icon=?" +
				",icon_big=?" +
				",invite_id=?" +
				",is_registered=?" +
				",job_title=?" +
				",kindergarten=?" +
				",mobile=?" +
				",name=?" +
				",nickname=?" +
				",pics=?" +
				",province=?" +
				",relations=?" +
				",remarks=?" +
				",role=?" +
				",quan_id=?" +
				" where id=?";

		try {
			dba.execSQL(sql, new Object[] { qmbr.getAuthor_code(), qmbr.getBabyName(), qmbr.getBabyRelation(),
					qmbr.getBirthday(), qmbr.getCity(), qmbr.getDistrict(), qmbr.getIcon(), qmbr.getIconBig(),
					qmbr.getInvite_id(), qmbr.getIs_registered(), qmbr.getJobTitle(), qmbr.getKindergarten(),
					qmbr.getMobile(), qmbr.getName(), qmbr.getNickname(), qmbr.getPics(), qmbr.getProvince(),
					qmbr.getRelations(), qmbr.getRemarks(), qmbr.getRole(), qmbr.getQuan_id(), id });
			if(Constant.DEBUG_STATUS){
				// The log runs only after execSQL returned, but it does not show whether any row
				// matched the id.
				Log.i("qmbrs", "qmbr updated, id: " + id + ", SQL: " + sql);
			}
		} catch (android.database.SQLException e) {
			if(Constant.DEBUG_STATUS){
				Log.e("qmbrs", "LocalFriend->update method fail");
			}
			
			e.printStackTrace();
		}

        return;
	}

	/**
	 * sql_cdn is appended as raw where text when it is neither null nor empty. count(*) always
	 * returns a single row, so the result is the match count.
	 */
	public int getCount(String sql_cdn) {
		int totalRownum = 0;
    	dba = dbh.getReadableDatabase();
    	
    	sql = "select count(*) from quan_member";
    	if(sql_cdn != null && !sql_cdn.equals(""))
    		sql = sql + " where " + sql_cdn;
    	
        cursor = dba.rawQuery(sql, new String[] { });
        if (cursor.moveToNext()) {
        	totalRownum = cursor.getInt(0);
        }
        cursor.close();
		
		return totalRownum;
	}
	
	/**
	 * Passes a null condition, so every row is eligible.
	 */
	public ArrayList<QuanMemberInfo> getList(int offset, int page_size, String fields, String orderby) {
		return getList(offset, page_size, fields, orderby, null);
	}
	
	/**
	 * Builds the query like LocalQuan.getList, except that an empty orderby adds no order clause,
	 * so SQLite decides the row order. orderby is appended verbatim and must include its own order
	 * by keyword. A page_size above 0 adds limit offset,page_size; for example, 0 and 1 return
	 * only the first row.
	 */
	public  ArrayList<QuanMemberInfo> getList(int offset, int page_size, String fields, String orderby, String sql_cdn) {
    	ArrayList<QuanMemberInfo> qmbrs = new ArrayList<QuanMemberInfo>();
    	
    	dba = dbh.getWritableDatabase();
    	
    	sql = "select ";
    	if(fields == null){
    		sql += "*";
    	}else{
    		sql += fields;
    	}
    	sql = sql + " from " + "quan_member";
    	if(!TextUtils.isEmpty(sql_cdn))
    		sql = sql + " where " + sql_cdn;
		if(!TextUtils.isEmpty(orderby)){
			sql = sql + " " + orderby;
		}
        if(page_size > 0){
        	sql = sql + " limit " + String.valueOf(offset) + ","+ String.valueOf(page_size);
        }
    	
		if(Constant.DEBUG_STATUS)
			Log.i("qmbrs", "LocalFriend.getList->sql: " + sql);
    	
		try {
	        cursor = dba.rawQuery(sql, new String[] { });
	    	if(cursor.moveToFirst()) {
	        	// Indices are found by name, so a narrower fields list gives -1 for any column it
	        	// leaves out.
	        	int col__id = cursor.getColumnIndex("_id");
	        	int col_id = cursor.getColumnIndex("id");
	        	int col_author_code = cursor.getColumnIndex("author_code");
	        	int col_baby_name = cursor.getColumnIndex("baby_name");
	        	int col_baby_relation = cursor.getColumnIndex("baby_relation");
	        	int col_birthday = cursor.getColumnIndex("birthday");
	        	int col_city = cursor.getColumnIndex("city");
	        	int col_district = cursor.getColumnIndex("district");
	        	int col_icon = cursor.getColumnIndex("icon");
	        	int col_icon_big = cursor.getColumnIndex("icon_big");
	        	int col_invite_id = cursor.getColumnIndex("invite_id");
	        	int col_is_registered = cursor.getColumnIndex("is_registered");
	        	int col_job_title = cursor.getColumnIndex("job_title");
	        	int col_kindergarten = cursor.getColumnIndex("kindergarten");
	        	int col_mobile = cursor.getColumnIndex("mobile");
	        	int col_name = cursor.getColumnIndex("name");
	        	int col_nickname = cursor.getColumnIndex("nickname");
	        	int col_pics = cursor.getColumnIndex("pics");
	        	int col_province = cursor.getColumnIndex("province");
	        	int col_relations = cursor.getColumnIndex("relations");
	        	int col_remarks = cursor.getColumnIndex("remarks");
	        	int col_role = cursor.getColumnIndex("role");
	        	int col_quan_id = cursor.getColumnIndex("quan_id");
	        	
	        	do {
	        		QuanMemberInfo qmbr = new QuanMemberInfo();
	        		qmbr.set_Id(cursor.getLong(col__id));
	        		qmbr.setId(cursor.getString(col_id));
	        		qmbr.setAuthor_code(cursor.getInt(col_author_code));
	        		qmbr.setBabyName(cursor.getString(col_baby_name));
	        		qmbr.setBabyRelation(cursor.getString(col_baby_relation));
	        		qmbr.setBirthday(cursor.getString(col_birthday));
	        		qmbr.setCity(cursor.getString(col_city));
	        		qmbr.setDistrict(cursor.getString(col_district));
	        		qmbr.setIcon(cursor.getString(col_icon));
	        		qmbr.setIconBig(cursor.getString(col_icon_big));
	        		qmbr.setInvite_id(cursor.getString(col_invite_id));
	        		qmbr.setIs_registered(cursor.getInt(col_is_registered));
	        		qmbr.setJobTitle(cursor.getString(col_job_title));
	        		qmbr.setKindergarten(cursor.getString(col_kindergarten));
	        		qmbr.setMobile(cursor.getString(col_mobile));
	        		qmbr.setName(cursor.getString(col_name));
	        		qmbr.setNickname(cursor.getString(col_nickname));
	        		qmbr.setPics(cursor.getString(col_pics));
	        		qmbr.setProvince(cursor.getString(col_province));
	        		qmbr.setRelations(cursor.getInt(col_relations));
	        		qmbr.setRemarks(cursor.getString(col_remarks));
	        		qmbr.setRole(cursor.getInt(col_role));
	        		qmbr.setQuan_id(cursor.getString(col_quan_id));
	        		
	        		qmbrs.add(qmbr);
	        	} while (cursor.moveToNext());
	    	}
	    	cursor.close();
	    	
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
        return qmbrs;
    }

	public QuanMemberInfo getById(String id) {
		
		// The escaped id is quoted with inner single quotes doubled. With no orderby and page_size
		// 1, whichever matching row SQLite yields first is returned, or null when none matches.
		ArrayList<QuanMemberInfo> qmbrs = getList(0, 1, null, null, "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
    	
    	if(qmbrs.size() == 0)
    		return null;
		
		return qmbrs.get(0);
	}

	/**
	 * Counts the whole table. count(*) yields one row, so the loop runs once and total holds that
	 * value, or stays 0 if the query throws.
	 */
	public int getCount() {
		int total = 0;
		dba = dbh.getWritableDatabase();

		sql = "select count(*) from quan_member";

		try {
			cursor = dba.rawQuery(sql, new String[] { });
			if(cursor.moveToFirst()) {
				do {
					total = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			if(Constant.DEBUG_STATUS){
				Log.e("qmbrs", "LocalFriend->update method fail");
			}

			e.printStackTrace();
		}

		return total;
	}

	/**
	 * Changes only the nickname of the row with this id; both values are bound, so neither needs
	 * quoting.
	 */
	public void updateNickName(String id, String nickname) {
		dba = dbh.getWritableDatabase();

		sql = "update quan_member set nickname=? where id=?";

		try {
			dba.execSQL(sql, new Object[] { nickname, id });
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		
		return;
	}
	
}
