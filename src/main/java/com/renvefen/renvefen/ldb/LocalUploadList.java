/*
 * Keeps the list of files to upload in the uploadlist table, mapping each row to an UploadFileInfo
 * object and back. Rows are written by add, which batchAdd calls once per file, and by update,
 * which rewrites one row by its _id. Every read goes through getList, which builds a select from
 * optional fields, condition, order and paging. The getBy helpers only build conditions for
 * getList. Deletes by id or topic build a where clause for deleteByCdn. Each call opens and closes
 * its own database handle, and the handle, SQL and cursor are kept in fields.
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

import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.DebugLog;

import java.util.ArrayList;

public class LocalUploadList {
	private DBHelper dbh;
	private SQLiteDatabase dba;
	private String sql;
	private Cursor cursor;
	
	public LocalUploadList(Context context){
		dbh = new DBHelper(context);
	}

	public static void main(String[] args) {
		
	}
	
	/**
	 * 新增数据
	 * @param uploadfile
	 * @return 新增记录的id
	 */
	public long add(UploadFileInfo uploadfile){
		
		// Every column except _id is written, so the new row mirrors the object; SQLite assigns
		// _id and it is returned.
		ContentValues values = new ContentValues();
		values.put("extra", uploadfile.getExtra());
		values.put("file", uploadfile.getFile());
		values.put("file_video", uploadfile.getFileVideo());
		values.put("progress", uploadfile.getProgress());
		values.put("current", uploadfile.getCurrent());
		values.put("total", uploadfile.getTotal());
		values.put("status", uploadfile.getStatus());
		values.put("topic_id", uploadfile.getTopicId());
		values.put("url", uploadfile.getUrl());
		values.put("url_video_thumb", uploadfile.getUrlVideoThumb());
		values.put("persistent_id", uploadfile.getPersistentId());

		dba = dbh.getWritableDatabase();
		// insert returns -1 when the row could not be stored.
		long id = dba.insert("uploadlist", null, values);
		dba.close();
		
		if(Constant.DEBUG_STATUS)
		{
			Log.i("mydev", "uploadlist.add->id created: "+String.valueOf(id));
		}
		
		return id;
	}
	
	/**
	 * 批量添加uploadfiles记录
	 * @param uploadfiles
	 * @return 返回新增id列表
	 */
	public String[] batchAdd(ArrayList<UploadFileInfo> uploadfiles){
		String ids = "";
		for(int i=0; i<uploadfiles.size(); i++)
		{
			long id = add(uploadfiles.get(i));
			// Joins the ids with commas: new ids 7 and 8 give "7,8" and then {"7","8"}, and a
			// failed insert adds "-1".
			ids = ids + (ids.length()==0?"":",") + String.valueOf(id);
		}
		// The empty check is needed because splitting an empty string yields one empty element
		// rather than an empty array.
		return ids.length()==0 ? new String[0] : ids.split(",");
	}
	
	/**
	 * 删除上传列表信息
	 * @param id
	 */
	public void delete(long id){
		delete(String.valueOf(id));
	}
	
	/**
	 * 删除上传列表信息
	 * @param id
	 */
	public void delete(String id){
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside, so the id
		// is compared as a quoted literal.
		String sql_cdn = "_id="+DatabaseUtils.sqlEscapeString(String.valueOf(id));
		deleteByCdn(sql_cdn);
	}
	
	/**
	 * 删除指定topic的上传列表信息
	 * @param topic_id
	 */
	public void deleteByTopic(long topic_id){
		// topic_id is a long, so it goes into the condition as a plain number.
		String sql_cdn = "topic_id="+topic_id;
		deleteByCdn(sql_cdn);
	}
	
	/**
	 * 按条件删除上传列表信息
	 * @param sql_cdn
	 */
	public void deleteByCdn(String sql_cdn){

		dba = dbh.getWritableDatabase();
		
		// The condition is appended as given, so callers pass a complete, already escaped clause
		// without the where keyword.
		sql = "delete from uploadlist where "+ sql_cdn;

		if(Constant.DEBUG_STATUS)
		{
			Log.i("mydev", "uploadlist.delete->sql: "+sql);
		}
		
		try{
			dba.execSQL(sql);
		}catch(SQLException e){
			if(Constant.DEBUG_STATUS)
			{
				Log.e("mydev", "uploadlist.delete method failed");
			}
			e.printStackTrace();
		}
		finally
		{
			dba.close();
		}
		
	}
	
	/**
	 * 删除本地数据库中的上传列表信息记录
	 */
	public void deleteAll(){

		dba = dbh.getWritableDatabase();
		
		try{
			sql = "delete from uploadlist";
			if(Constant.DEBUG_STATUS)
			{
				Log.i("mydev", "uploadlist.deleteAll->sql: "+sql);
			}
			// Rows are removed first; the next statement then sets this table's counter in
			// sqlite_sequence back to 0, so the following insert gets _id 1.
			dba.execSQL(sql);
			
			// 重置数据库id从0开始
			sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name = 'uploadlist'";
			if(Constant.DEBUG_STATUS)
			{
				Log.i("mydev", "uploadlist.deleteAll->sql: "+sql);
			}
			dba.execSQL(sql);
			

		}catch(SQLException e){
			if(Constant.DEBUG_STATUS)
			{
				Log.e("mydev", "uploadlist.deleteAll method failed");
			}
			e.printStackTrace();
		}
		finally
		{
			dba.close();
		}
	}
	
	/**
	 * 更新数据
	 */
	public void update(long id, UploadFileInfo uploadfile){

		// When current is 0, a stack trace of the caller is logged here, and the executed SQL is
		// logged after the update.
		if(uploadfile.getCurrent()==0)
		{	
			RuntimeException here = new RuntimeException("update.sql");
			here.fillInStackTrace();
			Log.d("upload.sql trace", "Called: "+this, here);
		}
		
		dba = dbh.getWritableDatabase();
		sql = "update uploadlist set ";
		// Text columns are bound as parameters; String.valueOf stores a null field as the text
		// "null" rather than SQL NULL.
		sql = sql + "extra=?";
		sql = sql + ",file=?";
		sql = sql + ",file_video=?";
		// Numeric fields are written directly into the SQL text.
		sql = sql + ",total="+uploadfile.getTotal();
		sql = sql + ",status="+uploadfile.getStatus();
		sql = sql + ",topic_id='"+uploadfile.getTopicId()+"'";
		sql = sql + ",url=?";
		sql = sql + ",url_video_thumb=?";
		sql = sql + ",persistent_id=?";
		// A current of -1 or below leaves progress and current untouched: current=-1 updates only
		// the other columns, while current=500 also writes progress and current=500.
		if(uploadfile.getCurrent()>-1)
		{
			sql = sql + ",progress="+uploadfile.getProgress();
			sql = sql + ",current="+uploadfile.getCurrent();
		}
		// Only the row with this _id changes; when no row matches, nothing is written.
		sql = sql + " where _id='"+ id +"'";

		Object[] bindArgs = new Object[]{
				String.valueOf(uploadfile.getExtra()),
				String.valueOf(uploadfile.getFile()),
				String.valueOf(uploadfile.getFileVideo()),
				String.valueOf(uploadfile.getUrl()),
				String.valueOf(uploadfile.getUrlVideoThumb()),
				String.valueOf(uploadfile.getPersistentId())
		};

		try{
			dba.execSQL(sql, bindArgs);
			if(uploadfile.getCurrent()==0){
				DebugLog.i("upload.sql", "update db, id: "+id+", SQL: "+sql);
			}
		}catch(SQLException e){
			DebugLog.e("upload.sql", "LocalUploadList->update method fail");
			e.printStackTrace();
		}
		finally
		{
			dba.close();
		}

	}

	/**
	 * 获取列表
	 * @param page_offset
	 * @param page_size
	 * @param fields
	 * @param order_by
	 * @return
	 */
	public ArrayList<UploadFileInfo> getList(int page_offset, int page_size, String fields, String order_by){
		return getList(page_offset,page_size,fields,order_by,null);
	}
	
	/**
	 * 获取列表
	 * @param page_offset
	 * @param page_size
	 * @param fields
	 * @param order_by
	 * @param sql_cdn
	 * @return
	 */
	public ArrayList<UploadFileInfo> getList(int page_offset, int page_size, String fields, String order_by, String sql_cdn){

		ArrayList<UploadFileInfo> uploadfiles = new ArrayList<UploadFileInfo>();

		dba = dbh.getReadableDatabase();
		
		// A null or empty fields value selects every column.
		String fi = (!TextUtils.isEmpty(fields)) ? fields : "*";
		
		sql = "select "+ fi +" from uploadlist";
		
		if(!TextUtils.isEmpty(sql_cdn))
		{
			sql = sql + " where "+sql_cdn;
		}
		
		if(!TextUtils.isEmpty(order_by))
		{
			// order_by is appended verbatim, so it must contain the order by keyword itself;
			// without it rows come in ascending _id order.
			sql = sql + " "+order_by;
		} else {
			sql = sql + " order by _id asc";
		}
		// A page_size of 0 or less returns all rows; otherwise the limit offset,count form is
		// used, so page_offset 20 and page_size 10 give limit 20,10, which is rows 21 to 30.
		if(page_size>0)
		{
			sql = sql + " limit "+ String.valueOf(page_offset)  +"," + String.valueOf(page_size);
		}

		if(Constant.DEBUG_STATUS)
		{
			Log.i("mydev", "LocalUploadList.getList->sql: "+sql);
		}
		
		try{
			cursor = dba.rawQuery(sql,new String[]{});
			if(cursor.moveToFirst()){
				
				// Column positions are looked up once before the loop and reused for every row.
				int cindex_id = cursor.getColumnIndex("_id");
				int cindex_extra = cursor.getColumnIndex("extra");
				int cindex_file = cursor.getColumnIndex("file");
				int cindex_file_video = cursor.getColumnIndex("file_video");
				int cindex_progress = cursor.getColumnIndex("progress");
				int cindex_current = cursor.getColumnIndex("current");
				int cindex_total = cursor.getColumnIndex("total");
				int cindex_status = cursor.getColumnIndex("status");
				int cindex_topic_id = cursor.getColumnIndex("topic_id");
				int cindex_url = cursor.getColumnIndex("url");
				int cindex_url_video_thumb = cursor.getColumnIndex("url_video_thumb");
				int cindex_url_persistent_id = cursor.getColumnIndex("persistent_id");
				
				do{
					
					// Each row becomes a new object, so the selected fields are expected to
					// include all the columns read below.
					UploadFileInfo uploadfile = new UploadFileInfo();
					uploadfile.set_Id( cursor.getLong(cindex_id) );
					uploadfile.setExtra( cursor.getString(cindex_extra) );
					uploadfile.setFile( cursor.getString(cindex_file) );
					uploadfile.setFileVideo( cursor.getString(cindex_file_video) );
					uploadfile.setProgress( cursor.getInt(cindex_progress) );
					uploadfile.setCurrent( cursor.getLong(cindex_current) );
					uploadfile.setTotal( cursor.getLong(cindex_total) );
					uploadfile.setStatus( cursor.getInt(cindex_status) );
					uploadfile.setTopicId( cursor.getLong(cindex_topic_id) );
					uploadfile.setUrl( cursor.getString(cindex_url) );
					uploadfile.setUrlVideoThumb( cursor.getString(cindex_url_video_thumb) );
					uploadfile.setPersistentId( cursor.getString(cindex_url_persistent_id) );
					uploadfiles.add(uploadfile);
					
				} while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException e){
			if(Constant.DEBUG_STATUS)
			{
				Log.e("mydev", "getList method failed");
			}
			e.printStackTrace();
		}
		finally
		{
			dba.close();
		}
		
		// An empty list comes back when nothing matches or the query fails.
		return uploadfiles;
	}
	
	/**
	 * getById
	 * @param id
	 * @return
	 */
	public UploadFileInfo getById(long id) {
		return getById(String.valueOf(id));
	}
	
	/**
	 * getById
	 * @param id
	 * @return
	 */
	public UploadFileInfo getById(String id) {
		
		String sql_cdn = "_id="+ DatabaseUtils.sqlEscapeString(String.valueOf(id));
    	// Asks getList for at most one row from offset 0 and returns it, or null when no row
    	// matches.
    	ArrayList<UploadFileInfo> ay = getList(0,1,null,null,sql_cdn);
    	UploadFileInfo r = (ay.size()!=0) ? ay.get(0) : null;

		return r;
	}
	
	/**
	 * getByPersistentId
	 * @param id
	 * @return
	 */
	public UploadFileInfo getByPersistentId(String id) {
		
		// Same single-row lookup as getById, but matching the escaped persistent_id.
		String sql_cdn = "persistent_id="+ DatabaseUtils.sqlEscapeString(String.valueOf(id));
    	ArrayList<UploadFileInfo> ay = getList(0,1,null,null,sql_cdn);
    	UploadFileInfo r = (ay.size()!=0) ? ay.get(0) : null;

		return r;
	}
	
	/**
	 * 根据topic_id获取下面的上传文件列表
	 * @param topic_id
	 * @return
	 */
	public ArrayList<UploadFileInfo> getByTopicId(long topic_id) {
		
		String sql_cdn = "topic_id='"+ topic_id+"'";
    	// A page_size of 0 turns paging off, so every file of the topic is returned in ascending
    	// _id order.
    	ArrayList<UploadFileInfo> ay = getList(0,0,"*",null,sql_cdn);
    	
    	return ay;
	}
		
}
