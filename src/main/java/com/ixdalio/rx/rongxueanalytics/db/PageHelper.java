/*
 * Static access to stored pages via the shared helper's page DAO. Counts and reads declare
 * SQLException, while the writes throw unchecked exceptions.
 */
package com.ixdalio.rx.rongxueanalytics.db;

import android.content.Context;

import com.ixdalio.rx.rongxueanalytics.entity.RXPage;

import java.sql.SQLException;
import java.util.List;

public class PageHelper {
    /**
     * Unlike the other add methods, this uses createOrUpdate: a page whose id already exists in
     * the table is updated in place, and otherwise a new row is inserted.
     */
    public static void addPage(Context context, RXPage page) {
        DBHelper.getHelper(context).getRxPageDao().createOrUpdate(page);
    }


    public static void deletePage(Context context, RXPage page) {
        DBHelper.getHelper(context).getRxPageDao().delete(page);
    }

    public static void deletePages(Context context, List<RXPage> pages) {
        DBHelper.getHelper(context).getRxPageDao().delete(pages);
    }

    public static long getPagesCount(Context context) throws SQLException {
        return DBHelper.getHelper(context).getRxPageDao().queryBuilder().countOf();
    }

    public static List<RXPage> findPages(Context context, long limit) throws SQLException {
        return DBHelper.getHelper(context).getRxPageDao().queryBuilder().limit(limit).query();
    }
    public static List<RXPage> findPages(Context context) throws SQLException {
        return DBHelper.getHelper(context).getRxPageDao().queryBuilder().query();
    }

}
