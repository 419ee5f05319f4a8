/*
 * Persists MsgboxInfo records in the local SQLite table msgbox through a per-instance DBHelper,
 * offering insert, delete, update, count and paged listing. Every method that opens the database
 * closes it before returning normally, so no handle stays open between calls. Listing builds SQL
 * from a caller-supplied column list, where fragment, ordering and limit, defaulting to descending
 * id; getById and getByUid are one-row lookups built on that listing. The dba, cursor and sql
 * fields serve as scratch space and are overwritten by every call.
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

import com.renvefen.renvefen.obj.MsgboxInfo;
import com.renvefen.renvefen.util.Constant;

import java.util.ArrayList;

public class LocalMsgbox {

    private DBHelper dbh;
    private SQLiteDatabase dba;
    private Cursor cursor;
    private String sql;

    public static void main(String[] args) {

    }

    // 构造方法
    public LocalMsgbox(Context context) {
        // 调用DBHelper的构造方法
        dbh = new DBHelper(context);
    }

    /**
     * Inserts one row from nine MsgboxInfo properties and closes the database straight after;
     * returns the insert's row id, or -1 when the insert fails.
     */
    public long add(MsgboxInfo ifo) {
        ContentValues cValue = new ContentValues();
        cValue.put("id", ifo.getId());
        cValue.put("uid", ifo.getUid());
        cValue.put("text", ifo.getText());
        cValue.put("thetype", ifo.getTheType());
        cValue.put("thetime", ifo.getTheTime());
        cValue.put("icon", ifo.getIcon());
        cValue.put("from_name", ifo.getFromName());
        cValue.put("from_uid", ifo.getFromUid());
        cValue.put("data", ifo.getData());
        dba = dbh.getWritableDatabase();
        long rowid = dba.insert("msgbox", null, cValue);
        dba.close();

        if (Constant.DEBUG_STATUS) {
            Log.i("mydev", "msgbox.add->id created: " + String.valueOf(rowid));
        }
        return rowid;
    }

    /**
     * Calls add for each element, so the database is opened and closed once per message rather
     * than once for the whole batch.
     */
    public void batchAdd(ArrayList<MsgboxInfo> ifos) {
        for (int i = 0; i < ifos.size(); i++) {
            add(ifos.get(i));
        }
    }

    /**
     * sqlcdn is a raw where-clause body appended as text, e.g. "uid='7'" gives "delete from msgbox
     * where uid='7'"; an SQLException is caught and printed, and finally closes the database on
     * both paths.
     */
    public void delete(String sqlcdn) {
        dba = dbh.getWritableDatabase();
        sql = "delete from msgbox where " + sqlcdn;
        if (Constant.DEBUG_STATUS) {
            Log.i("mydev", "msgbox.delete->sql: " + sql);
        }
        try {
            dba.execSQL(sql);
        } catch (SQLException e) {
            if (Constant.DEBUG_STATUS) {
                Log.e("mydev", "msgbox.delete method failed");
            }
            e.printStackTrace();
        } finally {
            dba.close();
        }
    }

    public void deleteAll() {
        dba = dbh.getWritableDatabase();
        try {
            sql = "delete from msgbox";
            if (Constant.DEBUG_STATUS) {
                Log.i("mydev", "msgbox.deleteAll->sql: " + sql);
            }
            dba.execSQL(sql);
            // Resetting the sqlite_sequence counter makes the next AUTOINCREMENT _id restart from
            // 1 once the table has been emptied.
            sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name = 'msgbox'";
            if (Constant.DEBUG_STATUS) {
                Log.i("mydev", "msgbox.deleteAll->sql: " + sql);
            }
            dba.execSQL(sql);
        } catch (SQLException e) {
            if (Constant.DEBUG_STATUS) {
                Log.e("mydev", "msgbox.deleteAll method failed");
            }
            e.printStackTrace();
        } finally {
            dba.close();
        }
    }

    /**
     * Binds eight column values and then id, matching the nine placeholders in order; the id
     * argument selects the row, and the stored id column itself is left unchanged.
     */
    public void update(String id, MsgboxInfo ifo) {
        dba = dbh.getWritableDatabase();
        sql = "update msgbox set uid=?" + ",text=?" + ",thetype=?" + ",thetime=?" + ",icon=?"
                + ",from_name=?" + ",from_uid=?" + ",data=?" + " where id=?";
        Object[] bindArgs = new Object[] { ifo.getUid(), ifo.getText(), ifo.getTheType(), ifo.getTheTime(),
                ifo.getIcon(), ifo.getFromName(), ifo.getFromUid(), ifo.getData(), id };
        try {
            dba.execSQL(sql, bindArgs);
            if (Constant.DEBUG_STATUS) {
                Log.i("mydev", "ifo updated, id: " + id + ", SQL: " + sql);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            dba.close();
        }
    }

    /**
     * Counts rows matching the optional raw where fragment; null or empty counts the whole table,
     * and a result with no row leaves 0.
     */
    public int getCount(String sql_cdn) {
        int count = 0;
        dba = dbh.getReadableDatabase();
        sql = "select count(*) from msgbox";
        if (!TextUtils.isEmpty(sql_cdn)) {
            sql += " where " + sql_cdn;
        }
        cursor = dba.rawQuery(sql, new String[] {});
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        dba.close();
        return count;
    }

    public ArrayList<MsgboxInfo> getList(int offset, int page_size, String fields, String orderby, String sql_cdn) {
        ArrayList<MsgboxInfo> ifos = new ArrayList<MsgboxInfo>();
        dba = dbh.getReadableDatabase();
        sql = "select " + ((fields == null) ? ("*") : (fields)) + " from msgbox";
        if (!TextUtils.isEmpty(sql_cdn)) {
            sql += " where " + sql_cdn;
        }

        // With no ordering given, results default to descending id; a caller's orderby replaces
        // this and must include its own order by keyword. For example getList(0, 1, null, null,
        // "uid='7'") runs "select * from msgbox where uid='7' order by id desc limit 0,1".
        if (orderby != null && !orderby.equals("")) {
            sql = sql + " " + orderby;
        } else {
            sql = sql + " order by id desc"; // default order by
        }

        if (page_size > 0) {
            sql += " limit " + String.valueOf(offset) + "," + String.valueOf(page_size);
        }

        try {
            cursor = dba.rawQuery(sql, new String[] {});
            if (cursor.moveToFirst()) {
                // Column indexes are resolved once before the loop rather than per row; a fields
                // list that leaves out one of these columns makes its index -1.
                int col__id = cursor.getColumnIndex("_id");
                int col_id = cursor.getColumnIndex("id");
                int col_uid = cursor.getColumnIndex("uid");
                int col_text = cursor.getColumnIndex("text");
                int col_thetype = cursor.getColumnIndex("thetype");
                int col_thetime = cursor.getColumnIndex("thetime");
                int col_icon = cursor.getColumnIndex("icon");
                int col_from_name = cursor.getColumnIndex("from_name");
                int col_from_uid = cursor.getColumnIndex("from_uid");
                int col_data = cursor.getColumnIndex("data");

                do {
                    MsgboxInfo ifo = new MsgboxInfo();
                    ifo.set_Id(cursor.getLong(col__id));
                    ifo.setId(cursor.getString(col_id));
                    ifo.setUid(cursor.getString(col_uid));
                    ifo.setText(cursor.getString(col_text));
                    ifo.setTheType(cursor.getInt(col_thetype));
                    ifo.setTheTime(cursor.getInt(col_thetime));
                    ifo.setIcon(cursor.getString(col_icon));
                    ifo.setFromName(cursor.getString(col_from_name));
                    ifo.setFromUid(cursor.getString(col_from_uid));
                    ifo.setData(cursor.getString(col_data));

                    ifos.add(ifo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException e) {
            if (Constant.DEBUG_STATUS) {
                Log.e("mydev", "getList method failed");
            }
            e.printStackTrace();
        } finally {
            dba.close();
        }
        return ifos;
    }

    public MsgboxInfo getById(String id) {
        // Quotes id with sqlEscapeString, then returns the single row getList yields, or null when
        // nothing matches.
        ArrayList<MsgboxInfo> ay = getList(0, 1, null, null, "id=" + DatabaseUtils.sqlEscapeString(id));
        if (ay.size() == 0) {
            return null;
        } else {
            return ay.get(0);
        }
    }

    public MsgboxInfo getByUid(String uid) {
        // Because getList defaults to descending id order and a limit of one, this returns the
        // first matching row under that order, or null when no row has this uid.
        ArrayList<MsgboxInfo> ay = getList(0, 1, null, null, "uid=" + DatabaseUtils.sqlEscapeString(uid));
        if (ay.size() == 0) {
            return null;
        } else {
            return ay.get(0);
        }
    }

}
