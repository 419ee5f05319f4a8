/*
 * Maps QuanInfo objects to and from rows of the local SQLite table quan. Each database method
 * opens a database from the instance's DBHelper, runs one statement or query, and closes it again
 * before returning, so no connection is held between calls. Writes go through add, the two update
 * overloads and the delete methods. Reads are built as SQL text in getList, and getById, getByPid
 * and getByUid are one-row lookups on top of it.
 */
package com.renvefen.renvefen.ldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;

public class LocalQuan {
	private DBHelper dbh;
	/**
	 * The handle, SQL text and cursor are instance fields that every call reassigns, so calls that
	 * overlap on one instance share them; only getList is synchronized.
	 */
	private SQLiteDatabase dba;
	private String sql;
	private Cursor cursor;
	
	public LocalQuan(Context context) {
		// 取数据库DBHelper实例
		dbh = new DBHelper(context);
	}
	
	public static void main(String[] args) {
	
	}
	
	/**
	 * Same as calling the constructor: each call builds a fresh DBHelper.
	 */
	public static LocalQuan newInstance(Context context){
		return new LocalQuan(context);
	}
	
	/**
	 * Inserts one row holding every listed column of fi, including its id. It returns the new
	 * SQLite row ID, or -1 when insert fails, since insert reports errors that way instead of
	 * throwing.
	 */
	public long add(QuanInfo fi) {
		ContentValues values = new ContentValues();
		values.put("id", fi.getId());
		values.put("pid", fi.getPid());
		values.put("uid", fi.getUid());
		values.put("uname", fi.getUname());
		values.put("thetype", fi.getTheType());
		values.put("is_current", fi.getIsCurrent());
		values.put("createtime", fi.getCreateTime());
		values.put("name", fi.getName());
		values.put("pname", fi.getPname());
		values.put("member_count", fi.getMemberCount());
		values.put("member_max", fi.getMemberMax());
		values.put("extra_newclasscontent", fi.getExtraNewClassContent());
		values.put("extra_newkgtcontent", fi.getExtraNewKgtContent());
		values.put("author_code", fi.getAuthorCode());
		values.put("huanxin_id", fi.getHuanxinId());
		values.put("is_personal", fi.getIsPersonal());
		values.put("pids", fi.getPids());
		values.put("qr_code", fi.getQrcode());
		values.put("home_page", fi.getHome_page());
		values.put("summary_page", fi.getSummary_page());
		values.put("reginfo_page", fi.getBaoming_page());
		values.put("mailbox_page", fi.getMailbox_page());
		dba = dbh.getWritableDatabase();
		long rtnRow = dba.insert("quan", null, values);
		// Closed as soon as the insert returns, so no handle outlives the call.
		dba.close();	
    	if(Constant.DEBUG_STATUS)
    		Log.i("mydev", "quan.add->id created: " + String.valueOf(rtnRow));
		
		return rtnRow;
	}

	/**
	 * Each element is a separate insert through add, with its own open and close and no shared
	 * transaction. A failed row yields -1, which is dropped here, and the loop goes on with the
	 * next one.
	 */
	public void batchAdd(ArrayList<QuanInfo> fis) {
    	for (int i = 0; i < fis.size(); i++) {
    		add(fis.get(i));
		}
	}
	
    /**
     * sqlcdn is pasted after where as raw SQL, so the caller must quote any literals itself, as
     * the getters below do with DatabaseUtils.sqlEscapeString.
     */
    public void delete(String sqlcdn) {
    	dba = dbh.getWritableDatabase();

    	sql = "delete from quan where " + sqlcdn;
    	if(Constant.DEBUG_STATUS)
    		Log.i("mydev", "quan.delete->sql: " + sql);
    	
    	try {
			dba.execSQL(sql);
		} catch (android.database.SQLException e) {
	    	if(Constant.DEBUG_STATUS)
	    		Log.e("mydev", "quan.delete method failed");
			
			// The exception is printed and not rethrown, so the caller cannot tell whether any
			// rows were removed.
			e.printStackTrace();
		} finally {
			dba.close();
		}
	
        return;
    }
    
    public void deleteAll() {
    	dba = dbh.getWritableDatabase();
    	
    	try {
    		sql = "delete from quan";
	    	if(Constant.DEBUG_STATUS)
	    		Log.i("mydev", "quan.deleteAll->sql: " + sql);
	    	dba.execSQL(sql);

	    	// 更新自动增长字段_id的计数
	    	sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name = 'quan'";
	    	if(Constant.DEBUG_STATUS)
	    		Log.i("mydev", "quan.deleteAll->sql: " + sql);
	    	// With seq at 0, the next AUTOINCREMENT _id starts again at 1. This step is skipped
	    	// when the delete above throws, because control jumps straight to the catch.
	    	dba.execSQL(sql);
		} catch (android.database.SQLException e) {
	    	if(Constant.DEBUG_STATUS)
	    		Log.e("mydev", "quan.deleteAll method failed");
			
			e.printStackTrace();
		} finally {
			dba.close();
		}
    	
        return;
    }
    
	/**
	 * Builds a partial update from two comma-separated lists paired by position. For example,
	 * fieldnames "name,member_count" and fieldvalues "A,5" give "update quan set
	 * name=?,member_count=? where id=?", bound to A, 5 and id. Names go into the SQL text as given
	 * and values are bound. A value may not contain a comma, and fieldvalues needs at least as
	 * many entries as fieldnames.
	 */
	public void update(String id, String fieldnames, String fieldvalues) {
    	Utility.printTrace("localquan_update","QUANDEBUG");
    	
		String[] fields_arr = TextUtils.split(fieldnames, ",");
		String[] values_arr = TextUtils.split(fieldvalues, ",");
    	
		String tmpstr = "";
    	ArrayList<String> aya = new ArrayList<String>(); 
    	// values are bound as parameters, field names come from the caller
    	ArrayList<Object> args = new ArrayList<Object>();
		for (int i = 0; i < fields_arr.length; i++) {
			tmpstr = fields_arr[i] + "=?";
			aya.add(tmpstr);
			args.add(values_arr[i]);
		}
		// An empty fieldnames splits into no entries, so nothing runs and the database is never
		// opened.
		if(aya.size() == 0)
			return;
		
    	String sql_updates = TextUtils.join(",", aya);
    	
    	dba = dbh.getWritableDatabase();

    	sql = "update quan set " + sql_updates + " where id=?";
    	// id is appended last so that it binds to the where placeholder, after all the set values.
    	args.add(id);
    	try {
			dba.execSQL(sql, args.toArray());
		} catch (android.database.SQLException e) {
			Log.e("localquan_update", "LocalQuan->update method failed, SQL: " + sql);
			e.printStackTrace();
		} finally {
			dba.close();
		}

        return;
	}

	/**
	 * Rewrites 17 columns of the row whose id matches, using values from fi. author_code,
	 * huanxin_id, is_personal and pids are not in the statement and keep their stored values. The
	 * bind array must follow the placeholder order exactly, with id last.
	 */
	public void update(String id, QuanInfo fi) {
    	Utility.printTrace("localquan_update","QUANDEBUG");
    	
    	dba = dbh.getWritableDatabase();

    	sql = 	"update quan set pid=?" +
    			",uid=?" +
    			",uname=?" +
    			",thetype=?" +
    			",is_current=?" +
    			",name=?" +
    			",pname=?" +
    			",createtime=?" +
    			",member_count=?" +
    			",member_max=?" +
    			",extra_newclasscontent=?" +
    			",qr_code=?" +
    			",home_page=?" +
    			",summary_page=?" +
    			",reginfo_page=?" +
    			",mailbox_page=?" +
    			",extra_newkgtcontent=?" +
    			" where id=?";
    	try {
			// is_current is bound as text, the same form that updateCurrentTo0 compares against
			// ('1').
			dba.execSQL(sql, new Object[] { fi.getPid(), fi.getUid(), fi.getUname(), fi.getTheType(),
					String.valueOf(fi.getIsCurrent()), fi.getName(), fi.getPname(), fi.getCreateTime(),
					fi.getMemberCount(), fi.getMemberMax(), fi.getExtraNewClassContent(), fi.getQrcode(),
					fi.getHome_page(), fi.getSummary_page(), fi.getBaoming_page(), fi.getMailbox_page(),
					fi.getExtraNewKgtContent(), id });
		} catch (android.database.SQLException e) {
			Log.e("localquan_update", "LocalQuan->update method failed, SQL: " + sql);
			e.printStackTrace();
		} finally {
			dba.close();
		}

        return;
	}
	
    /**
     * A non-empty sql_cdn is appended as raw where text, and an empty or null one counts the whole
     * table. count(*) always yields one row, so the result is the match count, possibly 0. Query
     * errors are not caught here.
     */
    public int getCount(String sql_cdn) {
        int totalRownum = 0;
    	dba = dbh.getReadableDatabase();
    	
    	sql = "select count(*) from quan";
    	if(!TextUtils.isEmpty(sql_cdn))
    		sql = sql + " where " + sql_cdn;

    	// 读取count(*)的值
        cursor = dba.rawQuery(sql, new String[] { });
        if (cursor.moveToNext()) {
        	totalRownum = cursor.getInt(0);
        }
        cursor.close();
        dba.close();
        
        return totalRownum;
    }	
	
    /**
     * Builds one select from the arguments and maps each returned row to a QuanInfo. fields
     * defaults to *, and sql_cdn is raw where text. orderby is appended verbatim, so it must carry
     * its own order by keyword; when it is empty, createtime desc is used.
     */
    public synchronized ArrayList<QuanInfo> getList(int offset, int page_size, String fields, String orderby, String sql_cdn) {
    	ArrayList<QuanInfo> list = new ArrayList<QuanInfo>();
    	
    	dba = dbh.getReadableDatabase();
    	
    	if(fields == null){
    		fields = "*";
    	}
        sql = "select " + fields + " from " + "quan";
    	if(null != sql_cdn && !TextUtils.isEmpty(sql_cdn))
    		sql = sql + " where " + sql_cdn;
    	if(TextUtils.isEmpty(orderby)){
    		sql = sql + " order by createtime desc";
    	}else{
    		sql = sql + " " + orderby;
    	}
        // A page_size of 0 or less returns every row. With offset 20 and page_size 10 the text is
        // limit 20,10, which SQLite reads as: skip 20 rows and return the next 10.
        if(page_size > 0){
        	sql = sql + " limit " + String.valueOf(offset) + ","+ String.valueOf(page_size);
        }
        
        KwwLog.i("mydev", "LocalClass.getList->sql: " + sql);
    	
    	try {
            cursor = dba.rawQuery(sql, new String[] { });
        	// When moveToFirst is false there are no rows, and an empty list is returned.
        	if(cursor.moveToFirst()) {
            	// Indices are looked up once by name. A fields list that omits any of these
            	// columns gets -1 for that column.
            	int col__id = cursor.getColumnIndex("_id");
            	int col_id = cursor.getColumnIndex("id");
            	int col_pid = cursor.getColumnIndex("pid");
            	int col_uid = cursor.getColumnIndex("uid");
            	int col_uname = cursor.getColumnIndex("uname");
            	int col_thetype = cursor.getColumnIndex("thetype");
            	int col_iscurrent = cursor.getColumnIndex("is_current");
            	int col_name = cursor.getColumnIndex("name");
            	int col_pname = cursor.getColumnIndex("pname");
            	int col_createtime = cursor.getColumnIndex("createtime");
            	int col_membercount = cursor.getColumnIndex("member_count");
            	int col_membermax = cursor.getColumnIndex("member_max");
            	int col_extranewclasscontent = cursor.getColumnIndex("extra_newclasscontent");
            	int col_extranewkgtcontent = cursor.getColumnIndex("extra_newkgtcontent");
            	int col_author_code = cursor.getColumnIndex("author_code");
            	int col_huanxin_id = cursor.getColumnIndex("huanxin_id");
            	int col_is_personal = cursor.getColumnIndex("is_personal");
            	// my_nodisturb is read here, but neither add nor either update in this class
            	// writes it.
            	int col_mynodisturb = cursor.getColumnIndex("my_nodisturb");
            	int col_qr_code = cursor.getColumnIndex("qr_code");
            	int col_home_page = cursor.getColumnIndex("home_page");
            	int col_summary_page = cursor.getColumnIndex("summary_page");
            	int col_baoming_page = cursor.getColumnIndex("reginfo_page");
            	int col_mail_page = cursor.getColumnIndex("mailbox_page");
            	

            	do {
            		QuanInfo fi = new QuanInfo();
            		fi.set_Id(cursor.getLong(col__id));
            		fi.setId(cursor.getString(col_id));
            		fi.setPid(cursor.getString(col_pid));
            		fi.setUid(cursor.getString(col_uid));
            		fi.setUname(cursor.getString(col_uname));
            		fi.setTheType(cursor.getInt(col_thetype));
            		fi.setIsCurrent(cursor.getInt(col_iscurrent));
            		fi.setName(cursor.getString(col_name));
            		fi.setPname(cursor.getString(col_pname));
            		fi.setCreateTime(cursor.getString(col_createtime));
            		fi.setMemberCount(cursor.getInt(col_membercount));
            		fi.setMemberMax(cursor.getInt(col_membermax));
            		fi.setExtraNewClassContent(cursor.getInt(col_extranewclasscontent));
            		fi.setExtraNewKgtContent(cursor.getInt(col_extranewkgtcontent));
            		fi.setAuthorCode(cursor.getInt(col_author_code));
            		fi.setHuanxinId(cursor.getString(col_huanxin_id));
            		fi.setIsPersonal(cursor.getInt(col_is_personal));
            		fi.setMy_nodisturb(cursor.getInt(col_mynodisturb));
            		fi.setQrcode(cursor.getString(col_qr_code));
            		fi.setHome_page(cursor.getString(col_home_page));
            		fi.setSummary_page(cursor.getString(col_summary_page));
            		fi.setBaoming_page(cursor.getString(col_baoming_page));
            		fi.setMailbox_page(cursor.getString(col_mail_page));
            		
            		list.add(fi);
            	} while (cursor.moveToNext());
        	}        
        	
            cursor.close();
            
		} catch (android.database.SQLException e) {
	    	if(Constant.DEBUG_STATUS)
	    		Log.e("mydev", "getList method failed");
			
			// After an exception, the list holds whatever rows were mapped before it, and the
			// finally block still closes the database.
			e.printStackTrace();
		} finally {
			dba.close();
		}
        
        return list;
    }
    
	public QuanInfo getById(String id) {
		// sqlEscapeString wraps the value in single quotes and doubles any inner ones, so a'b
		// becomes 'a''b'. A null id becomes the text null through String.valueOf and is matched
		// literally. page_size 1 with the default createtime desc order keeps the newest matching
		// row.
		ArrayList<QuanInfo> fis = getList(0, 1, null, null, "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
    	
    	if(fis.size() == 0)
    		return null;
		
		return fis.get(0);
	}
	
	public QuanInfo getByPid(String pid) {
		// Same lookup on the pid column; returns null when no row matches.
		ArrayList<QuanInfo> qilist = getList(0, 1, null, null, "pid=" + DatabaseUtils.sqlEscapeString(String.valueOf(pid)));
    	
    	if(qilist.size() == 0)
    		return null;
		
		return qilist.get(0);
	}
	
	public QuanInfo getByUid(String uid) {
		// Same lookup on the uid column; when several rows share the uid, the newest by createtime
		// is returned.
		ArrayList<QuanInfo> qilist = getList(0, 1, null, null, "uid=" + DatabaseUtils.sqlEscapeString(String.valueOf(uid)));
    	
    	if(qilist.size() == 0)
    		return null;
		
		return qilist.get(0);		
	}
	
	/**
	 * Clears the current flag on every row of the given thetype, leaving none of that type marked
	 * current; rows of other types are untouched. A failure is printed and otherwise ignored.
	 */
	public void updateCurrentTo0(int quantype) {
		dba = dbh.getWritableDatabase();
		
		// update current quanzi to 0
		sql = "update quan set is_current='0' where is_current='1' and thetype=" + String.valueOf(quantype);
		
		try {
			dba.execSQL(sql);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			dba.close();
		}
	}
	
	
}
