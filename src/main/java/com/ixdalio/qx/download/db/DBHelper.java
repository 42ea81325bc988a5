/*
 * Opens the download.db SQLite database through OrmLite: it creates the DownloadItem table when
 * the database is first created and adds columns when the stored version is older. getHelper hands
 * out one shared helper, and getDownloadItemDao builds the DownloadItem DAO on its first call and
 * returns that same DAO afterwards.
 */
package com.ixdalio.qx.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdalio.qx.download.entity.DownloadItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "download.db";

    /**
     * When this number is higher than the version stored in the database, OrmLite calls onUpgrade
     * with the old and new numbers.
     */
    private static final int DATABASE_VERSION = 3;

    private RuntimeExceptionDao<DownloadItem, Integer> downloadItemIntegerRuntimeExceptionDao = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static String tag = "com.ixdalio.qx.download.db.DBHelper";

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure is logged and rethrown unchecked, so opening the database fails instead of
            // going on without the table.
            TableUtils.createTable(connectionSource, DownloadItem.class);
        } catch (SQLException e) {
            Log.e(tag, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Each version from oldVersion through newVersion is run through the switch, and a case
        // without a break also runs the cases below it; for example, going from 2 to 3 runs case 2
        // (adds section_id) and then case 3, which only reaches default.
        for (int i = oldVersion; i <= newVersion; i++) {
            // Version 1 falls through so it also receives the version 2 column
            switch (i) {
                case 1:
                    try {
                        // Rows that already exist get 0 in the new sort column.
                        String sql = "ALTER TABLE " + "downloaditem" + " ADD COLUMN " + "sort" + " integer" + " DEFAULT 0";
                        database.execSQL(sql);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning here skips every later column step and every later loop pass.
                        return;
                    }
                case 2:
                    try {
                        String sql = "ALTER TABLE " + "downloaditem" + " ADD COLUMN " + "section_id" + " text";
                        database.execSQL(sql);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                default:

            }
        }
    }

    private static DBHelper instance;

    /**
     * The helper built on the first call keeps that call's Context, and later calls return it
     * whatever context they pass.
     */
    public static DBHelper getHelper(Context context) {
        synchronized (DBHelper.class) {
            if (instance == null) {
                synchronized (DBHelper.class) {
                    instance = new DBHelper(context);
                }
            }
            return instance;
        }
    }

    public RuntimeExceptionDao<DownloadItem, Integer> getDownloadItemDao() {
        if (downloadItemIntegerRuntimeExceptionDao == null) {
            downloadItemIntegerRuntimeExceptionDao = getRuntimeExceptionDao(DownloadItem.class);
        }
        return downloadItemIntegerRuntimeExceptionDao;
    }
}
