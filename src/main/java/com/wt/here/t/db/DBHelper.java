package com.wt.here.t.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, which holds the dictionary table that DBManager reads and writes. One row
 * per dictionary type: codes is unique, so DBManager's replace refreshes a type's row.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sphere.db";
    private static final int DB_VERSION = 1;

    private static DBHelper dbHelper;

    private DBHelper(Context context, int version) {
        super(context.getApplicationContext(), DB_NAME, null, version);
    }

    public static synchronized DBHelper getInstance(Context context) {
        return getInstance(context, DB_VERSION);
    }

    public static synchronized DBHelper getInstance(Context context, int version) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context, version);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS dictionary (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, "
                + "codes TEXT UNIQUE, data TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // the cached dictionaries are fetched again at every start, so an upgrade starts the table anew
        db.execSQL("DROP TABLE IF EXISTS dictionary");
        onCreate(db);
    }
}
