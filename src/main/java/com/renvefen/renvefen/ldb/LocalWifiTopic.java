/*
 * Keeps WifiTopicInfo records in the SQLite table "wifitopic" reached through DBHelper, with
 * insert, update, delete, paged query and count. Each method opens a database from the helper and
 * closes it before returning, and it stores the handle, SQL text and cursor in shared instance
 * fields that the next call overwrites. Reads go through the five-argument getList, which builds
 * its SQL from a caller-supplied where clause; getById, getByServerId and deleteBy all use it.
 * deleteBy first removes each matching topic's upload entries through
 * LocalUploadList.deleteByTopic, then deletes the topic rows with the same condition.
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

import com.renvefen.renvefen.topicuploadqueue.WifiTopicInfo;
import com.renvefen.renvefen.util.Constant;

import java.util.ArrayList;

public class LocalWifiTopic {

	private Context mContext;
	private DBHelper dbh;
	/**
	 * Reopened and closed by every method, so it holds only the handle from the latest call.
	 */
	private SQLiteDatabase dba;
	private String sql;
	private Cursor cursor;
	
	public LocalWifiTopic(Context context){
		mContext = context;
		dbh = new DBHelper(context);
	}
	
	public static void main(String[] args) {		
	}
	
	/**
	 * Inserts one row and returns its new id, or -1, which SQLiteDatabase.insert returns when the
	 * insert fails; _id is not set here, so SQLite assigns it.
	 */
	public long add(WifiTopicInfo wifitopic){
		long id = 0;
		ContentValues values = new ContentValues();
		values.put("createtime", wifitopic.getCreateTime());
		values.put("files", wifitopic.getFiles());
		values.put("message", wifitopic.getMessage());
		values.put("to_all", wifitopic.getToAll());
		values.put("to_quanid", wifitopic.getToQuanId());
		values.put("to_quanname", wifitopic.getTo_quanName());
		values.put("to_mobiles", wifitopic.getToMobiles());
		values.put("to_type", wifitopic.getToType());
		values.put("to_data", wifitopic.getToData());
		values.put("disporder", wifitopic.getDispOrder());
		values.put("server_id", wifitopic.getServerId());
		values.put("topic_type", wifitopic.getTopicType());
		values.put("topic_addr", wifitopic.getTopicAdrr());
		values.put("topic_latitude", wifitopic.getmLatitude());
		values.put("topic_longitude", wifitopic.getmLongitude());
		
		dba = dbh.getWritableDatabase();		
		id = dba.insert("wifitopic", null, values);
		dba.close();
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", "wifitopic.add->id created: " + String.valueOf(id));
		return id;
	}
	
	/**
	 * Calls add once per topic, and each call opens and closes the database; the ids are joined
	 * with commas and split again, so topics given ids 5 and 6 yield {"5","6"}, an empty list
	 * yields an empty array, and a failed insert appears as "-1".
	 */
	public String[] batchAdd(ArrayList<WifiTopicInfo> wifitopics){
		String ids = "";
		for(int i=0;i<wifitopics.size();i++){
			long id = this.add(wifitopics.get(i));
			ids += (ids.length()==0 ? "" : ",") + String.valueOf(id);
		}
		return ids.length()==0 ? new String[0] : ids.split(",");
	}
	
	public void delete(long id){
		this.delete(String.valueOf(id));
	}
	
	public void delete(String id){
		// The id is quoted as a string literal, e.g. 7 becomes the condition _id='7'.
		deleteBy("_id=" + DatabaseUtils.sqlEscapeString(id));
	}
	
	/**
	 * sql_cdn is raw SQL placed after "where"; a null or empty condition deletes nothing rather
	 * than every row.
	 */
	public void deleteBy(String sql_cdn){
		if(!TextUtils.isEmpty(sql_cdn)){
			// Loads the matching topics to collect their ids; page_size 0 means no limit.
			ArrayList<WifiTopicInfo> topics = this.getList(0, 0, null, null, sql_cdn);
	
			// Returns when nothing matches, before the writable database is opened.
			if(topics.size() == 0)
				return;
			
			ArrayList<Long> tidy = new ArrayList<Long>();
			for(WifiTopicInfo topic : topics){
				tidy.add(topic.get_Id());
			}
			
			dba = dbh.getWritableDatabase();
			try {
				LocalUploadList lul = new LocalUploadList(mContext);
				// Upload entries for each topic are removed before the topic rows, so none are
				// left referring to a deleted topic.
				for(Long tid : tidy){
					lul.deleteByTopic(tid);
				}
				sql = "delete from wifitopic where " + sql_cdn;
				dba.execSQL(sql);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				dba.close();
			}
		}
	}
	
	/**
	 * Removes every row and resets the table's sqlite_sequence counter to 0 so that, if the table
	 * uses AUTOINCREMENT, new ids start again at 1; unlike deleteBy it leaves upload entries
	 * alone.
	 */
	public void deleteAll() {
		dba = dbh.getWritableDatabase();
		try {
			sql = "delete from wifitopic";
			if (Constant.DEBUG_STATUS)
				Log.i("mydev", "wifitopic.deleteAll->sql: " + sql);
			dba.execSQL(sql);
			sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name = 'wifitopic'";
			if (Constant.DEBUG_STATUS)
				Log.i("mydev", "wifitopic.deleteAll->sql: " + sql);
			dba.execSQL(sql);
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS)
				Log.e("mydev", "wifitopic.deleteAll method failed");
			e.printStackTrace();
		}finally {
			dba.close();
		}		
	}
	
	/**
	 * Overwrites all fifteen data columns of the row whose _id matches the topic; if no row has
	 * that id, nothing changes, and errors are logged, not thrown.
	 */
	public void update(WifiTopicInfo wifitopic){
		String id = String.valueOf(wifitopic.get_Id());
		dba = dbh.getWritableDatabase();
		sql = "update wifitopic set "
				+ "createtime=?,"
				+ "files=?,"
				+ "message=?,"
				+ "to_all=?,"
				+ "to_quanid=?,"
				+ "to_quanname=?,"
				+ "to_mobiles=?,"
				+ "to_type=?,"
				+ "to_data=?,"
				+ "disporder=?,"
				+ "server_id=?,"
				+ "topic_type=?,"
				+ "topic_addr=?,"
				+ "topic_latitude=?,"
				+ "topic_longitude=?"
				+ " where _id=?";
		try {
			// The values must follow the placeholder order exactly, with the id last for "where
			// _id=?".
			dba.execSQL(sql, new Object[] {
					wifitopic.getCreateTime(),
					wifitopic.getFiles(),
					wifitopic.getMessage(),
					wifitopic.getToAll(),
					wifitopic.getToQuanId(),
					wifitopic.getTo_quanName(),
					wifitopic.getToMobiles(),
					wifitopic.getToType(),
					wifitopic.getToData(),
					wifitopic.getDispOrder(),
					wifitopic.getServerId(),
					wifitopic.getTopicType(),
					wifitopic.getTopicAdrr(),
					wifitopic.getmLatitude(),
					wifitopic.getmLongitude(),
					id });
			if (Constant.DEBUG_STATUS)
				Log.i("mydev", "wifitopic updated, id: " + id + ", SQL: " + sql);
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS)
				Log.e("mydev", "LocalWifiTopic->update method fail");
			e.printStackTrace();
		} finally{
			dba.close();
		}
	}
	
	/**
	 * Same query with no where clause.
	 */
	public ArrayList<WifiTopicInfo> getList(int offset, int page_size,
			String fields, String orderby){
		return this.getList(offset, page_size, fields, orderby, null);
	}
	
	/**
	 * fields, orderby and sql_cdn go into the SQL as raw text; orderby must carry its own "order
	 * by" keywords, because only a space is added before it.
	 */
	public ArrayList<WifiTopicInfo> getList(int offset, int page_size,
			String fields, String orderby, String sql_cdn) {
		ArrayList<WifiTopicInfo> wifitopics = new ArrayList<WifiTopicInfo>();
		dba = dbh.getReadableDatabase();
		// The loop below reads all sixteen columns by name, so a narrower field list must still
		// include each of them.
		sql = "select " + (TextUtils.isEmpty(fields) ? "*" : fields) + " from wifitopic";
		if(sql_cdn != null && !sql_cdn.equals(""))
			sql += " where " + sql_cdn;
		if(!TextUtils.isEmpty(orderby))
			sql += " " + orderby;
		else
			sql += " order by disporder desc, _id asc";
		// SQLite's "limit offset,count" form: offset 20 with page_size 10 gives rows 21 to 30,
		// while page_size 0 or less returns all rows and ignores offset.
		if(page_size>0)
			sql += " limit " + String.valueOf(offset) + "," + String.valueOf(page_size);
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", "LocalWifiTopic.getList->sql: " + sql);		
		try {
			// No selection arguments, since every value is already written into the SQL.
			cursor = dba.rawQuery(sql, new String[] {});
			if(cursor.moveToFirst()){
				do{
					WifiTopicInfo wifitopic = new WifiTopicInfo();
					wifitopic.set_Id(cursor.getLong(cursor.getColumnIndex("_id")));
					wifitopic.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
					wifitopic.setFiles(cursor.getString(cursor.getColumnIndex("files")));
					wifitopic.setMessage(cursor.getString(cursor.getColumnIndex("message")));
					wifitopic.setToAll(cursor.getInt(cursor.getColumnIndex("to_all")));
					wifitopic.setToQuanId(cursor.getString(cursor.getColumnIndex("to_quanid")));
					wifitopic.setTo_quanname(cursor.getString(cursor.getColumnIndex("to_quanname")));
					wifitopic.setToMobiles(cursor.getString(cursor.getColumnIndex("to_mobiles")));
					wifitopic.setToType(cursor.getString(cursor.getColumnIndex("to_type")));
					wifitopic.setToData(cursor.getString(cursor.getColumnIndex("to_data")));
					wifitopic.setDispOrder(cursor.getInt(cursor.getColumnIndex("disporder")));
					wifitopic.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
					wifitopic.setTopicType(cursor.getString(cursor.getColumnIndex("topic_type")));
					wifitopic.setTopicAdrr(cursor.getString(cursor.getColumnIndex("topic_addr")));
					wifitopic.setmLatitude(cursor.getDouble(cursor.getColumnIndex("topic_latitude")));
					wifitopic.setmLongitude(cursor.getDouble(cursor.getColumnIndex("topic_longitude")));					
					wifitopics.add(wifitopic);
				}while(cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS)
				Log.e("mydev", "getList method failed");
			e.printStackTrace();
		}finally {
			dba.close();
		}
		// Empty when nothing matches or the query throws SQLException.
		return wifitopics;
	}
	
	public WifiTopicInfo getById(long id){
		return this.getById(String.valueOf(id));
	}
	
	/**
	 * Returns the first match under the default ordering, or null if there is none.
	 */
	public WifiTopicInfo getById(String id){
		ArrayList<WifiTopicInfo> ay = this.getList(0, 1, null, null, "_id=" + DatabaseUtils.sqlEscapeString(id));
		return ay.size() != 0 ? ay.get(0) : null;
	}
	
	/**
	 * If several rows share a server_id, the one with the highest disporder, then the lowest _id,
	 * is returned.
	 */
	public WifiTopicInfo getByServerId(String id){
		ArrayList<WifiTopicInfo> ay = this.getList(0, 1, null, null, "server_id=" + DatabaseUtils.sqlEscapeString(id));
		return ay.size() != 0 ? ay.get(0) : null;
	}
	
	/**
	 * Returns the number of rows matching sql_cdn (all rows when it is empty), or -1 if the query
	 * fails.
	 */
	public int getCount(String sql_cdn){
		dba = dbh.getReadableDatabase();
		int return_value = -1;
		String sql = "select count(*) from wifitopic";
		if (!TextUtils.isEmpty(sql_cdn))
			sql += " where " + sql_cdn;
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", "LocalWifiTopic.getCount->sql: " + sql);		
		try {
			cursor = dba.rawQuery(sql, new String[] {});
			if(cursor.moveToFirst()){
				return_value = cursor.getInt(0);
			}
			cursor.close();
		} catch (SQLException e) {
			if (Constant.DEBUG_STATUS)
				Log.e("mydev", "getList method failed");
			e.printStackTrace();
		}finally {
			dba.close();
		}
		return return_value;
	}
	
}
