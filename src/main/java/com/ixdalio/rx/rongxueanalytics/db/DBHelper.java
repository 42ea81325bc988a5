/*
 * Owns the single SQLite database behind the analytics store. One process-wide instance, obtained
 * through getHelper, creates the device, page, login and event tables on first open and hands out
 * one cached ORMLite DAO per entity. The per-entity helper classes reach the data only through
 * getHelper followed by a DAO getter, so every caller shares the same open database. The DAOs are
 * RuntimeExceptionDao wrappers, so their create, update and delete calls raise unchecked
 * exceptions rather than SQLException.
 */
package com.ixdalio.rx.rongxueanalytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdalio.rx.rongxueanalytics.entity.RXDeviceInfo;
import com.ixdalio.rx.rongxueanalytics.entity.RXEvent;
import com.ixdalio.rx.rongxueanalytics.entity.RXLoginInfo;
import com.ixdalio.rx.rongxueanalytics.entity.RXPage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "rxanalytics.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions
     * on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    private static String tag = DBHelper.class.getName();

    private RuntimeExceptionDao<RXDeviceInfo, Integer> rxDeviceInfoDao = null;
    private RuntimeExceptionDao<RXPage, Integer> rxPageDao = null;
    private RuntimeExceptionDao<RXLoginInfo, Integer> rxLoginInfoDao = null;
    private RuntimeExceptionDao<RXEvent, Integer> rxEventDao = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Runs when the database file is first created. Any SQLException is logged and rethrown
     * unchecked, so opening the database fails rather than carrying on with missing tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, RXDeviceInfo.class);
            TableUtils.createTable(connectionSource, RXPage.class);
            TableUtils.createTable(connectionSource, RXLoginInfo.class);
            TableUtils.createTable(connectionSource, RXEvent.class);

            Log.i(tag, "create database");
        } catch (SQLException e) {
            Log.e(tag, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Visits each version from oldVersion through newVersion inclusive, so 1 to 2 visits 1 and
        // then 2. Only the default branch exists, so no table is changed.
        for (int i = oldVersion; i <= newVersion; i++) {
            switch (i) {
                default:
                    break;
            }
        }
    }

    /**
     * Each DAO getter builds its DAO on the first call and returns that same object afterwards.
     */
    public RuntimeExceptionDao<RXDeviceInfo, Integer> getRxDeviceInfoDao() {
        if (rxDeviceInfoDao == null) {
            rxDeviceInfoDao = getRuntimeExceptionDao(RXDeviceInfo.class);
        }
        return rxDeviceInfoDao;
    }

    public RuntimeExceptionDao<RXPage, Integer> getRxPageDao() {
        if (rxPageDao == null) {
            rxPageDao = getRuntimeExceptionDao(RXPage.class);
        }
        return rxPageDao;
    }

    public RuntimeExceptionDao<RXLoginInfo, Integer> getRxLoginInfoDao() {
        if (rxLoginInfoDao == null) {
            rxLoginInfoDao = getRuntimeExceptionDao(RXLoginInfo.class);
        }
        return rxLoginInfoDao;
    }

    public RuntimeExceptionDao<RXEvent, Integer> getRxEventDao() {
        if (rxEventDao == null) {
            rxEventDao = getRuntimeExceptionDao(RXEvent.class);
        }
        return rxEventDao;
    }


    private static DBHelper instance;

    /**
     * The first caller's context builds the helper; later calls return that instance and ignore
     * their own context.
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

}
