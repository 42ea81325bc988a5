/*
 * Keeps course play records in a local SQLite database through ORMLite. One shared helper comes
 * from getHelper, and every method creates the CourseRecord DAO lazily before using it. save
 * chooses between update and insert by counting rows with the same package, course, chapter and
 * section ids. The two readers fetch the first match for that key or the newest record for a
 * course. onCreate builds the table, and onUpgrade adds columns as the schema version rises.
 */
package com.ixdalio.rx.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixdalio.rx.entity.CourseRecord;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class RxDbHelp extends OrmLiteSqliteOpenHelper {


    // name of the database file for your application

    private static final String DATABASE_NAME = "rongxue.db";

    //数据库的版本号
    private static final int DATABASE_VERSION = 3;


    /**
     * Created on first use by whichever method runs first, then reused; every method checks it for
     * null before use.
     */
    private RuntimeExceptionDao<CourseRecord, Integer> crDao = null;

    public static RxDbHelp instance;

    /**
     * Only the first call constructs the helper, so the context passed then is the one kept and
     * later contexts are ignored. The method is synchronized and also locks the class inside.
     */
    public static synchronized RxDbHelp getHelper(Context context) {
        if (instance == null) {
            synchronized (RxDbHelp.class) {
                if (instance == null) {
                    instance = new RxDbHelp(context);
                }
            }
        }
        return instance;
    }

    public RxDbHelp(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }


    public void save(CourseRecord record) {
        try {
            if (crDao == null) {
                crDao = getRuntimeExceptionDao(CourseRecord.class);
            }
            // Count of rows sharing all four key values; 0 also comes back when the query fails,
            // which sends save down the createOrUpdate branch.
            long courseId = getRecordExist(record.getCourseId(), record.getChapterId(), record.getSectionId(),record.getPackageId());
            // A match is updated, otherwise createOrUpdate stores the record. Errors are printed
            // and swallowed, so callers get no sign that a save failed.
            if (courseId > 0L) {
                crDao.update(record);
            } else {
                crDao.createOrUpdate(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear(){
        try {
            if (crDao == null) {
                crDao = getRuntimeExceptionDao(CourseRecord.class);
            }
            // Drops the table, ignoring errors, then recreates it empty.
            TableUtils.dropTable(crDao,true);
            TableUtils.createTable(getConnectionSource(), CourseRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getRecordExist(String courseId, String chapterId, String sectionId,String packageId) {
        if (crDao == null) {
            crDao = getRuntimeExceptionDao(CourseRecord.class);
        }
        try {
            return crDao.queryBuilder().where().eq("package_id",packageId).and().eq("course_id", courseId).and()
                    .eq("chapter_id", chapterId).and().eq("section_id", sectionId).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public CourseRecord getCourseRecordByCourseIdChapterIdSectionId(String courseId, String chapterId, String sectionId,String packageId) {
        CourseRecord coureRecorde = null;
        if (crDao == null) {
            crDao = getRuntimeExceptionDao(CourseRecord.class);
        }
        try {
            QueryBuilder<CourseRecord, Integer> queryBuilder = crDao.queryBuilder();
            queryBuilder.where().eq("package_id",packageId).and()
                    .eq("course_id", courseId).and().eq("chapter_id", chapterId).and()
                    .eq("section_id", sectionId);
            // queryForFirst gives null when no row matches, and an SQL error also leaves null.
            coureRecorde = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return coureRecorde;
    }

    public CourseRecord getRecordById(String courseId,String packageId){
        CourseRecord coureRecorde = null;
        if (crDao == null) {
            crDao = getRuntimeExceptionDao(CourseRecord.class);
        }
        try {
            QueryBuilder<CourseRecord, Integer> queryBuilder = crDao.queryBuilder();
            queryBuilder.where().eq("package_id",packageId).and()
                    .eq("course_id", courseId);
            // Descending create_time puts the newest record for the course and package first: with
            // records created at 100 and 200, the one at 200 is returned.
            queryBuilder.orderBy("create_time",false);
            coureRecorde = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return coureRecorde;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // A failure here is rethrown unchecked, so opening the database fails rather than
            // running without the table.
            TableUtils.createTable(connectionSource, CourseRecord.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Walks each version from oldVersion to newVersion inclusive. Case 1 has no break, so it
        // falls into case 2. Upgrading from 2 to 3 runs only case 2 and adds package_id, and
        // version 3 has no case. Any failed ALTER is logged and returns, skipping every later
        // step.
        for (int version = oldVersion; version <= newVersion; version++) {
            switch (version) {
                case 1:
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE course_record ADD COLUMN chapter_id text");
                        sqLiteDatabase.execSQL("ALTER TABLE course_record ADD COLUMN section_id text");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 2:
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE course_record ADD COLUMN package_id text");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }break;

            }
        }
    }
}
