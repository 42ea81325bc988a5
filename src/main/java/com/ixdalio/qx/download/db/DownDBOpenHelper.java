/*
 * Creates the filedownlog table on first open. Each row holds a length for one thread id of one
 * download path, so one download has as many rows as threads.
 */
package com.ixdalio.qx.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "down.db", whose filedownlog table keeps how far each thread of a download has got, one row
 * per (downpath, threadid).
 */
public class DownDBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "down.db";
    private static final int DATABASE_VERSION = 1;

    public DownDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every saved row instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS filedownlog");
        onCreate(db);
    }
}
