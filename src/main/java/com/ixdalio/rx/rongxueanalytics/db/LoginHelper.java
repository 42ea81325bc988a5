/*
 * Static access to login records through the shared helper's login DAO. The single-row create,
 * update and delete and the batch delete raise unchecked errors, while the count and the two list
 * queries declare SQLException.
 */
package com.ixdalio.rx.rongxueanalytics.db;

import android.content.Context;

import com.ixdalio.rx.rongxueanalytics.entity.RXLoginInfo;

import java.sql.SQLException;
import java.util.List;

public class LoginHelper {

    /**
     * On create, ORMLite writes the generated id back into info, so the same object can later be
     * passed to update or delete.
     */
    public static void addLogInInfo(Context context, RXLoginInfo info) {
        DBHelper.getHelper(context).getRxLoginInfoDao().create(info);
    }

    public static void updateLogInInfo(Context context, RXLoginInfo info) {
        DBHelper.getHelper(context).getRxLoginInfoDao().update(info);
    }

    public static void deleteLogInInfo(Context context, RXLoginInfo info) {
        DBHelper.getHelper(context).getRxLoginInfoDao().delete(info);
    }

    public static void deleteLogInInfos(Context context, List<RXLoginInfo> infos) {
        DBHelper.getHelper(context).getRxLoginInfoDao().delete(infos);
    }

    public static long getCount(Context context) throws SQLException {
        return DBHelper.getHelper(context).getRxLoginInfoDao().queryBuilder().countOf();
    }

    /**
     * Returns up to limit rows in no declared order; the overload without a limit reads the whole
     * table.
     */
    public static List<RXLoginInfo> findLogInInfos(Context context,long limit) throws SQLException {
        return DBHelper.getHelper(context).getRxLoginInfoDao().queryBuilder().limit(limit).query();

    }

    public static List<RXLoginInfo> findLogInInfos(Context context) throws SQLException {
        return DBHelper.getHelper(context).getRxLoginInfoDao().queryBuilder().query();

    }
}
