/*
 * Stores per-thread download progress for each download path in the filedownlog table of a plain
 * SQLite database, mapping thread id to bytes downloaded. save creates the rows when a download
 * starts, update rewrites their lengths as bytes arrive, getData reads them back to resume, and
 * delete clears a path. Each call opens the database and closes it before returning.
 */
package com.ixdalio.qx.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdalio.qx.download.db.DownDBOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class FileService {

  private DownDBOpenHelper openHelper;
  private static String LOCK = "download_lock";

  public FileService(Context context) {
    openHelper = new DownDBOpenHelper(context);
  }

  /**
   * 获取每条线程已经下载的文件长度
   */
  public Map<Integer, Long> getData(String path) {
    SQLiteDatabase db = openHelper.getReadableDatabase();
    Cursor cursor = db
        .query(
            "filedownlog",
            new String[] { "threadid", "downlength" },
            "downpath=?",
            new String[] { path },
            null,
            null,
            null);
    Map<Integer, Long> data = new HashMap<Integer, Long>();
    // When a path holds two rows for the same thread, the row read later overwrites the earlier
    // one in the map.
    while (cursor.moveToNext()) {
      data.put(cursor.getInt(0), cursor.getLong(1));
    }
    cursor.close();
    db.close();
    return data;
  }

  /**
   * 保存每条线程已经下载的文件长度
   */
  public void save(String path, Map<Integer, Long> map) {
    SQLiteDatabase db = openHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      for (Map.Entry<Integer, Long> entry : map.entrySet()) {
        ContentValues values = new ContentValues();
        values.put("downpath", path);
        values.put("threadid", entry.getKey());
        values.put("downlength", entry.getValue());
        // This is a plain insert with no conflict handling, so saving one path twice leaves two
        // rows per thread.
        db.insert("filedownlog", null, values);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    db.close();
  }

  /**
   * 实时更新每条线程已经下载的文件长度
   */
  public void update(String path, Map<Integer, Long> map) {
    // Only rows that save already created are changed; a thread with no row is skipped without
    // error. The static lock serializes updates across all instances, while save and delete run
    // without it.
    synchronized (LOCK){
      SQLiteDatabase db = openHelper.getWritableDatabase();
      db.beginTransaction();
      try {
        for (Map.Entry<Integer, Long> entry : map.entrySet()) {
          ContentValues values = new ContentValues();
          values.put("downlength", entry.getValue());
          db.update("filedownlog", values,
              "downpath=? and threadid=?",
              new String[] { path, String.valueOf(entry.getKey()) });
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
      db.close();
    }
  }

  /**
   * 删除对应路径的下载记录
   */
  public void delete(String path) {
    SQLiteDatabase db = openHelper.getWritableDatabase();
    db.delete("filedownlog", "downpath=?", new String[] { path });
    db.close();
  }

}
