/*
 * Creates and versions the SQLite file that stores one row per downloaded APK, keyed by a unique
 * download URL. Any change of schema version, up or down, drops the apks table and recreates it
 * empty, so stored rows are lost. closeDatabase closes the connection at most once per helper
 * instance.
 */
package com.sylavio.cc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ApkDatabaseHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "downloadapks.db";
    public static final int DATABASE_VERSION = 3;
    /**
     * Set on the first closeDatabase call and never cleared, so later calls do nothing even after
     * the database has been reopened through getReadableDatabase or getWritableDatabase.
     */
    private boolean closed = false;

    public ApkDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // downurl is UNIQUE, so inserting a second row with the same download URL makes the insert
        // fail.
        String sql =
                "CREATE TABLE apks (_id INTEGER PRIMARY KEY,downurl TEXT UNIQUE,baseurl TEXT,localpath TEXT,createtime TEXT,lasttime TEXT,packagename TEXT,downloadid TEXT,version TEXT); ";
        db.execSQL(sql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS apks";
        db.execSQL(sql);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("onUpgrade", "database is onUpgrade " + oldVersion + " " + newVersion);
        String sql = "DROP TABLE IF EXISTS apks";
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * 关闭数据库
     * */
    public void closeDatabase() {
        if (!closed) {
            closed = true;
            try {
                // getWritableDatabase opens the file if needed, so this call can create or upgrade
                // the database before closing it.
                SQLiteDatabase db = this.getWritableDatabase();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            } catch (SQLiteFullException e) {

            }
        }
    }

}
