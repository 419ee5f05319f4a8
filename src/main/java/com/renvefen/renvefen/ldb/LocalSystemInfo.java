/*
 * Stores string values in the system_info table under a keyword plus a user's mobile number, so
 * each user keeps their own set of entries. Every method opens the database through the helper,
 * runs one statement and closes the handle again. The handle, SQL text and cursor are kept in
 * instance fields that hold only the state of the call in progress. save combines getIsExists with
 * update or add to write a value whether or not it already exists. The overloads without a mobile
 * number fill it in from the cached current user.
 */
package com.renvefen.renvefen.ldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;

/*
 * 按用户手机号（umobile）存取的系统键值信息
 */

public class LocalSystemInfo {
	/**
	 * Source of the readable and writable handles that each method opens and then closes.
	 */
	private DBHelper dbh;
	private SQLiteDatabase dba;
	private String sql;
	private Cursor cursor;
	
	public LocalSystemInfo(Context context){
		dbh = new DBHelper(context);
	}

	public static void main(String[] args) {
		
	}
	
	/**
	 * 添加系统数据信息
	 * @param keyword
	 * @param keyvalue
	 * @param _umobile
	 * @return 新增记录的id
	 */
	public long add(String keyword, String keyvalue, String _umobile){
		
		ContentValues values = new ContentValues();
		values.put("keyvalues", keyvalue);
		values.put("keywords", keyword);
		values.put("umobile", _umobile);

		dba = dbh.getWritableDatabase();
		// insert returns the new row id, or -1 if SQLite rejected the row; that value is passed
		// back unchanged.
		long id = dba.insert("system_info", null, values);
		dba.close();
		
		if(Constant.DEBUG_STATUS)
		{
			Log.i("mydev", "system_info.add->id created: "+String.valueOf(id));
		}
		
		return id;
	}
	
	/**
	 * 删除当前用户指定keyword的记录
	 * @param keyword
	 */
	public void delete(String keyword){
		// Uses the mobile number of the user held in Cache.USERINFO, so only that user's row for
		// the keyword is removed.
		delete(keyword, Cache.USERINFO.getMobile());
	}
	
	/**
	 * 删除指定用户指定keyword的记录
	 * @param keyword
	 * @param _umobile
	 */
	public void delete(String keyword, String _umobile){

		dba = dbh.getWritableDatabase();
		
		sql = "delete from system_info where keywords=? and umobile=?";

		if(Constant.DEBUG_STATUS)
		{
			Log.i("mydev", "system_info.delete->sql: "+sql);
		}
		
		try{
			// String.valueOf turns a null argument into the text "null", so a null keyword or
			// mobile is bound as that literal text instead of failing.
			dba.execSQL(sql, new Object[]{String.valueOf(keyword), String.valueOf(_umobile)});
		}catch(SQLException e){
			if(Constant.DEBUG_STATUS)
			{
				Log.e("mydev", "system_info.delete method failed");
			}
			e.printStackTrace();
		}
		finally
		{
			dba.close();
		}
	}
	
	/**
	 * 删除本地数据库中的全部system信息记录
	 */
	public void deleteAll(){

		dba = dbh.getWritableDatabase();
		
		try{
			// Clears the rows of every user, not only the current one.
			sql = "delete from system_info";
			if(Constant.DEBUG_STATUS)
			{
				Log.i("mydev", "system_info.deleteAll->sql: "+sql);
			}
			dba.execSQL(sql);

		}catch(SQLException e){
			if(Constant.DEBUG_STATUS)
			{
				Log.e("mydev", "system_info.deleteAll method failed");
			}
			e.printStackTrace();
		}
		finally
		{
			dba.close();
		}
	}
	
	/**
	 * 更新本地系统数据信息
	 */
	public void update(String keyword, String keyvalue, String _umobile){
		dba = dbh.getWritableDatabase();
		// Changes existing rows only; when no row matches, nothing is written and no error is
		// raised, which is why save checks first.
		sql = "update system_info set keyvalues=? where keywords=? and umobile=?";

		try{
			dba.execSQL(sql, new Object[]{String.valueOf(keyvalue), String.valueOf(keyword), String.valueOf(_umobile)});
			if(Constant.DEBUG_STATUS)
			{
				Log.i("mydev", "systeminfo updated, SQL: "+sql);
			}
		}catch(SQLException e){
			if(Constant.DEBUG_STATUS)
			{
				Log.e("mydev", "LocalSystemInfo->update method fail");
			}
			e.printStackTrace();
		}
		finally
		{
			dba.close();
		}

	}
	
	/**
	 * Reports whether at least one row exists for the keyword and user; a failed query is logged
	 * and reported as false.
	 */
	public Boolean getIsExists(String keyword, String _umobile){
		Boolean r = false;

		dba = dbh.getReadableDatabase();
		
		sql = "select keyvalues from system_info";
		sql = sql + " where keywords=? and umobile=?";

		if(Constant.DEBUG_STATUS)
		{
			Log.i("mydev", "LocalSystemInfo.getIsExists->sql: "+sql);
		}
		
		try{
			cursor = dba.rawQuery(sql,new String[]{String.valueOf(keyword), String.valueOf(_umobile)});
			// moveToFirst succeeds only when the query returned a row.
			if(cursor.moveToFirst()){
				r = true;
			}
			cursor.close();
		}catch(SQLException e){
			if(Constant.DEBUG_STATUS)
			{
				Log.e("mydev", "getIsExists method failed");
			}
			e.printStackTrace();
		}
		finally
		{
			dba.close();
		}
		
		return r;
	}
	
	/**
	 * 根据keyword获取value
	 * @param keyword
	 * @param _umobile
	 * @return null: 不存在，!null：存在
	 */
	public String getValue(String keyword, String _umobile){
		
		String r=null;

		dba = dbh.getReadableDatabase();
		
		sql = "select keyvalues from system_info";
		sql = sql + " where keywords=? and umobile=?";
		Log.i("mbrselect", "LocalSystemInfo.getValue->sql: "+sql);
		
		try{
			cursor = dba.rawQuery(sql,new String[]{String.valueOf(keyword), String.valueOf(_umobile)});
			if(cursor.moveToFirst()){
				// Reads the first matching row only; with no match r stays null, which tells
				// callers the key is absent.
				r = cursor.getString( cursor.getColumnIndex("keyvalues") );
			}
			cursor.close();
		}catch(SQLException e){
			if(Constant.DEBUG_STATUS)
			{
				Log.e("mydev", "getIsExists method failed");
			}
			e.printStackTrace();
		}
		finally
		{
			dba.close();
		}
		
		return r;
	}
	
	/**
	 * 根据keyword，获取存储的value
	 * @param keyword
	 * @return null: 不存在，!null：存在
	 */
	public String getValue(String keyword){
		
		String r = getValue(keyword, Cache.USERINFO.getMobile());
		return r;
	}
	
	/**
	 * 本地保存或更新
	 * @param keyword
	 * @param keyvalue
	 * @param _umobile
	 */
	public void save(String keyword, String keyvalue, String _umobile){
		// Checks, then writes: an existing row is updated, otherwise a new one is inserted, and
		// each step opens and closes the database separately.
		Boolean is_exists = getIsExists(keyword, _umobile);
		if(is_exists)
		{
			update(keyword, keyvalue, _umobile);
		} else {
			add(keyword, keyvalue, _umobile);
		}
	}
	
	/**
	 * 本地保存或更新
	 * @param keyword
	 * @param keyvalue
	 */
	public void save(String keyword, String keyvalue){
		save(keyword, keyvalue, Cache.USERINFO.getMobile());
	}
	
}
