/*
 * Static access to stored events. Inserts and deletes go through the unchecked event DAO, while
 * counts and reads build ORMLite queries that declare SQLException to the caller.
 */
package com.ixdalio.rx.rongxueanalytics.db;

import android.content.Context;

import com.ixdalio.rx.rongxueanalytics.entity.RXEvent;

import java.sql.SQLException;
import java.util.List;

public class EventHelper {


    public static void addEvent(Context context, RXEvent rxEvent) {
        DBHelper.getHelper(context).getRxEventDao().create(rxEvent);
    }


    public static void deleteEvent(Context context, RXEvent rxEvent) {
        DBHelper.getHelper(context).getRxEventDao().delete(rxEvent);
    }

    /**
     * Removes the rows whose ids match the ids of the listed events.
     */
    public static void deleteEvents(Context context, List<RXEvent> rxEvents) {
        DBHelper.getHelper(context).getRxEventDao().delete(rxEvents);
    }

    public static long getEventsCount(Context context) throws SQLException {
        return DBHelper.getHelper(context).getRxEventDao().queryBuilder().countOf();
    }

    /**
     * Reads at most limit rows. With no ordering clause, which rows come back is left to SQLite.
     */
    public static List<RXEvent> findEvents(Context context, long limit) throws SQLException {
        return DBHelper.getHelper(context).getRxEventDao().queryBuilder().limit(limit).query();
    }
    public static List<RXEvent> findEvents(Context context) throws SQLException {
        return DBHelper.getHelper(context).getRxEventDao().queryBuilder().query();
    }
}
