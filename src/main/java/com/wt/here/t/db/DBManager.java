/*
 * Stores and reads string data in a SQLite table named dictionary through one lazily created
 * shared instance. Both getInstance overloads use double-checked locking on the class, so
 * whichever runs first picks the DBHelper, and later calls ignore their context and version.
 * insertData and getData are synchronized; each opens the database, runs one statement and closes
 * it again.
 */
package com.wt.here.t.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

    static DBManager dbManager;

    private SQLiteDatabase db;

    private DBHelper dbHelper;

    private DBManager(Context context){
        dbHelper = DBHelper.getInstance(context);
    }

    private DBManager(Context context, int version){
        dbHelper = DBHelper.getInstance(context, version);
    }

    public static DBManager getInstance(Context context){
        if (dbManager == null) {
            synchronized (DBManager.class) {
                if (dbManager == null) {
                    dbManager = new DBManager(context);
                }
            }
        }

        return dbManager;
    }

    public static DBManager getInstance(Context context, int version){
        if (dbManager == null) {
            synchronized (DBManager.class) {
                if (dbManager == null) {
                    dbManager = new DBManager(context, version);
                }
            }
        }

        return dbManager;
    }

    /**
     * insert data into db. */
    public synchronized void insertData(String url, String codes, String data) {
        db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("codes", codes);
        cv.put("data", data);
        cv.put("time", System.currentTimeMillis());
        // replace inserts the row, but if it clashes with a unique constraint on the table, the
        // old row is removed first.
        db.replace("dictionary", null, cv);
        db.close();
    }

    /**
     * get data from db.
     */
    public synchronized String getData(String codes) {
        // Stays empty when no row matches; if several rows match, the loop keeps the data of the
        // last one read.
        String data = "";
        db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM dictionary WHERE codes = ?";
        Cursor cursor = db.rawQuery(sql, new String[] {codes});
        while (cursor.moveToNext()) {
            data = cursor.getString(cursor.getColumnIndex("data"));
        }
        cursor.close();
        db.close();
        return data;
    }
}
