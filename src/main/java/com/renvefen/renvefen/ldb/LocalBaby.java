/*
 * Stores BabyInfo records in the baby table of the database that DBHelper opens, with each getter
 * mapped to one column. Each public method opens the database through the shared helper, runs one
 * statement or query, and closes it before returning, so no connection stays open between calls.
 * The dba, cursor and sql fields are scratch state that every call overwrites. Reads go through
 * the five-argument getList, which builds the query text and maps each row back into a BabyInfo;
 * getById is a one-row use of it.
 */
package com.renvefen.renvefen.ldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvefen.renvefen.obj.BabyInfo;
import com.renvefen.renvefen.util.Constant;

import java.util.ArrayList;

public class LocalBaby {
	private DBHelper dbh;
	private SQLiteDatabase dba;
	private Cursor cursor;
	private String sql;
	
	public LocalBaby(Context context){
		this.dbh = new DBHelper(context);
	}

	public static void main(String[] args) {

	}
	
	/**
	 * Inserts one row and returns its new _id, or -1 when the insert fails, since
	 * SQLiteDatabase.insert reports errors that way instead of throwing. The record's own id goes
	 * in the id column, while AUTOINCREMENT assigns _id; nothing from baby sets it.
	 */
	public long add(BabyInfo baby){
		ContentValues cv = new ContentValues();
		cv.put("id", baby.getId());
		cv.put("address", baby.getAddress());
		cv.put("birthday", baby.getBirthday());
		cv.put("class_id", baby.getClassId());
		cv.put("emergency_call", baby.getEmergencyCall());
		cv.put("father", baby.getFather());
		cv.put("forte", baby.getForte());
		cv.put("gender", baby.getGender());
		cv.put("icon", baby.getIcon());
		cv.put("icon_big", baby.getIconBig());
		cv.put("mobile_f", baby.getMobileF());
		cv.put("mobile_m", baby.getMobileM());
		cv.put("mother", baby.getMother());
		cv.put("name", baby.getName());
		cv.put("remark", baby.getRemark());
		cv.put("remark_f", baby.getRemarkF());
		cv.put("remark_m", baby.getRemarkM());
		cv.put("student_id", baby.getStudentId());
		
		this.dba = this.dbh.getWritableDatabase();
		long _id = this.dba.insert("baby", null, cv);
		this.dba.close();
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", "baby.add->id created: " + String.valueOf(_id));
		return _id;
	}
	
	/**
	 * Each record goes through add, so every insert opens and closes the database on its own, with
	 * no shared transaction. A failed insert is skipped and the rest continue, and an empty list
	 * inserts nothing.
	 */
	public void batchAdd(ArrayList<BabyInfo> babys){
		for(int i=0; i<babys.size(); i++){
			this.add(babys.get(i));
		}
	}
	
	public void delete(String id){
		this.dba = this.dbh.getWritableDatabase();
		// sqlEscapeString quotes the value and doubles any single quote, so O'Neil becomes
		// 'O''Neil'. A null id becomes the text 'null' through String.valueOf and matches only
		// rows whose id is that text.
		this.sql = "delete from baby where id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", "baby.delete->sql: " + this.sql);
		try{
			this.dba.execSQL(this.sql);
		}catch(SQLException e){
			if (Constant.DEBUG_STATUS)
				Log.e("mydev", "baby.delete method failed");
			e.printStackTrace();
		}finally{
			this.dba.close();
		}
	}
	
	public void deleteAll(){
		this.dba = this.dbh.getWritableDatabase();
		try{
			this.sql = "delete from baby";
			if (Constant.DEBUG_STATUS)
				Log.i("mydev", "baby.deleteAll->sql: " + this.sql);
			this.dba.execSQL(this.sql);

			// Resets the AUTOINCREMENT counter so the next add gets _id 1. It sits in the same try
			// as the delete, so if the delete fails the reset is skipped.
			this.sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name = 'baby'";
			if (Constant.DEBUG_STATUS)
				Log.i("mydev", "baby.deleteAll->sql: " + this.sql);
			this.dba.execSQL(this.sql);
		}catch(SQLException e){
			if (Constant.DEBUG_STATUS)
				Log.e("mydev", "baby.deleteAll method failed");
			e.printStackTrace();
		}finally{
			this.dba.close();
		}
	}
	
	public void deleteByClass(String class_id){
		this.dba = this.dbh.getWritableDatabase();
		try{
			this.sql = "delete from baby where class_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(class_id));
			if (Constant.DEBUG_STATUS)
				Log.i("mydev", "baby.deleteByClass->sql: " + this.sql);
			this.dba.execSQL(this.sql);

			// Resets the counter as well, whether or not rows from other classes remain.
			this.sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name = 'baby'";
			if (Constant.DEBUG_STATUS)
				Log.i("mydev", "baby.deleteByClass->sql: " + this.sql);
			this.dba.execSQL(this.sql);
		}catch(SQLException e){
			if (Constant.DEBUG_STATUS)
				Log.e("mydev", "baby.deleteByClass method failed");
			e.printStackTrace();
		}finally{
			this.dba.close();
		}
	}

	/**
	 * Replaces every column except id and _id on rows whose id matches. Bind arguments line up by
	 * position with the placeholders, so any column added to the SQL needs its value at the same
	 * place in args, ahead of id, which fills the where clause. If no row matches, nothing changes
	 * and no error is raised.
	 */
	public void update(String id,BabyInfo baby){
		this.dba = this.dbh.getWritableDatabase();
		this.sql = "update baby set " +
				"address=?," +
				"birthday=?," +
				"class_id=?," +
				"emergency_call=?," +
				"father=?," +
				"forte=?," +
				"gender=?," +
				"icon=?," +
				"icon_big=?," +
				"mobile_f=?," +
				"mobile_m=?," +
				"mother=?," +
				"name=?," +
				"remark=?," +
				"remark_f=?," +
				"remark_m=?," +
				"student_id=?" +
				" where id=?";
		Object[] args = new Object[] {
				baby.getAddress(),
				baby.getBirthday(),
				baby.getClassId(),
				baby.getEmergencyCall(),
				baby.getFather(),
				baby.getForte(),
				Integer.valueOf(baby.getGender()),
				baby.getIcon(),
				baby.getIconBig(),
				baby.getMobileF(),
				baby.getMobileM(),
				baby.getMother(),
				baby.getName(),
				baby.getRemark(),
				baby.getRemarkF(),
				baby.getRemarkM(),
				baby.getStudentId(),
				id
		};

		try {
			this.dba.execSQL(this.sql, args);
			if (Constant.DEBUG_STATUS)
				Log.i("mydev", "baby updated, id: "+ id +", SQL: " + this.sql);
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS)
				Log.e("mydev", "LocalBaby->update method fail");
			e.printStackTrace();
		}finally{
			this.dba.close();
		}
	}
	
	public ArrayList<BabyInfo> getList(int offset,int page_size,String fields,String orderby) {
		return getList(offset,page_size,fields,orderby,null);
	}
	/**
	 * offset and page_size become "limit offset,page_size": offset 20 with page_size 10 skips 20
	 * rows and returns up to 10. A page_size of 0 or less leaves out the limit and returns every
	 * row. orderby is appended as given and must carry its own "order by"; null or empty falls
	 * back to student_id ascending. sql_cdn goes after where unescaped, so callers escape values
	 * themselves, as getById does.
	 */
	public ArrayList<BabyInfo> getList(int offset,int page_size,String fields,String orderby,String sql_cdn) {
		ArrayList<BabyInfo> babys = new ArrayList<BabyInfo>();
		this.dba = this.dbh.getReadableDatabase();
		if (fields == null){
			fields = "*";
		}
		this.sql = "select "+fields+" from baby";
		if ((sql_cdn != null) && (!sql_cdn.equals(""))){
			this.sql += " where " + sql_cdn;
		}
		if (orderby != null && !orderby.equals("")){
			this.sql += " "+orderby;
		}else{
			this.sql += " order by student_id asc";
		}
		if (page_size >0){
			this.sql += " limit "+String.valueOf(offset)+"," + String.valueOf(page_size);
		}
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", "LocalBaby.getList->sql: " + this.sql);

		try {
			// The row loop reads every column by name, so a fields list that leaves one out makes
			// getColumnIndex return -1 and that read fails. A null fields selects all columns.
			this.cursor = this.dba.rawQuery(this.sql, new String[] {});
			if (this.cursor.moveToFirst()){
				do{
					BabyInfo baby = new BabyInfo();
					baby.set_Id(this.cursor.getLong(this.cursor.getColumnIndex("_id")));
					baby.setId(this.cursor.getString(this.cursor.getColumnIndex("id")));
					baby.setAddress(this.cursor.getString(this.cursor.getColumnIndex("address")));
					baby.setBirthday(this.cursor.getString(this.cursor.getColumnIndex("birthday")));
					baby.setClassId(this.cursor.getString(this.cursor.getColumnIndex("class_id")));
					baby.setEmergencyCall(this.cursor.getString(this.cursor.getColumnIndex("emergency_call")));
					baby.setFather(this.cursor.getString(this.cursor.getColumnIndex("father")));
					baby.setForte(this.cursor.getString(this.cursor.getColumnIndex("forte")));
					baby.setGender(this.cursor.getInt(this.cursor.getColumnIndex("gender")));
					baby.setIcon(this.cursor.getString(this.cursor.getColumnIndex("icon")));
					baby.setIconBig(this.cursor.getString(this.cursor.getColumnIndex("icon_big")));
					baby.setMobileF(this.cursor.getString(this.cursor.getColumnIndex("mobile_f")));
					baby.setMobileM(this.cursor.getString(this.cursor.getColumnIndex("mobile_m")));
					baby.setMother(this.cursor.getString(this.cursor.getColumnIndex("mother")));
					baby.setName(this.cursor.getString(this.cursor.getColumnIndex("name")));
					baby.setRemark(this.cursor.getString(this.cursor.getColumnIndex("remark")));
					baby.setRemarkF(this.cursor.getString(this.cursor.getColumnIndex("remark_f")));
					baby.setRemarkM(this.cursor.getString(this.cursor.getColumnIndex("remark_m")));
					baby.setStudentId(this.cursor.getString(this.cursor.getColumnIndex("student_id")));

					babys.add(baby);
				}while(this.cursor.moveToNext());
			}
			this.cursor.close();
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS)
				Log.e("mydev", "getList method failed");
			e.printStackTrace();
		}finally{
			this.dba.close();
		}
		// After a failed query, the list comes back with only the rows mapped before the failure,
		// possibly none.
		return babys;
	}
	
	public BabyInfo getById(String id){
		// Asks for a single row, so with duplicate ids the student_id order decides which one is
		// returned; null means no match.
		ArrayList<BabyInfo> ay = getList(0,1,null,null,"id="+DatabaseUtils.sqlEscapeString(String.valueOf(id)));
		return (ay.size() != 0)? ay.get(0):null;
	}
	
}
