/*
 * Provides the read and write layer for download records kept through an ORMLite DAO taken from
 * DBHelper. Status 1 and 2 count as unfinished and 3 as finished. Callers insert or update
 * DownloadItem rows, reset status 2 back to 1, and read finished items grouped for display by
 * type, by group title or as documents. An optional listener hears about each successful insert.
 * Read errors are caught and printed, and the method then returns an empty list or null instead of
 * throwing.
 */
package com.ixdalio.qx.download;

import android.content.Context;
import android.util.Log;

import com.ixdalio.qx.download.db.DBHelper;
import com.ixdalio.qx.download.entity.DownloadItem;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadService {

  /**
   * RuntimeExceptionDao rethrows SQLExceptions as runtime exceptions, which is why the create,
   * update and delete calls catch Exception rather than SQLException.
   */
  private RuntimeExceptionDao<DownloadItem, Integer> downloadDao;

  /**
   * A string literal is interned, so every DownloadService instance locks on the same object. Only
   * insertDownloadItem takes this lock.
   */
  private static String Lock = "dblock";

  /**
   * Stays null until a listener is set, so insert checks it before calling.
   */
  private DownloadDataBaseChangeListener dataBaseChangeListener;

  public DownloadService(Context context) {
    DBHelper helper = DBHelper.getHelper(context);
    downloadDao = helper.getDownloadItemDao();
  }

  public void setDataBaseChangeListener(
      DownloadDataBaseChangeListener dataBaseChangeListener) {
    this.dataBaseChangeListener = dataBaseChangeListener;
  }

  /**
   * 插入下载课程条目
   */
  public Boolean insertDownloadItem(DownloadItem downloadItem) {
    // Holding the lock keeps the write and its listener call together, so two inserts from
    // different threads cannot interleave.
    synchronized (Lock) {
      try {
        // Creates the row when no row with the item's id exists, and otherwise updates that row.
        downloadDao.createOrUpdate(downloadItem);
      } catch (Exception e) {
        // On failure the method returns before the listener runs, so listeners only ever see rows
        // that were written.
        return false;
      }
      // The listener runs after a successful write and while the lock is still held.
      if (dataBaseChangeListener != null) {
        dataBaseChangeListener.insertChanged(downloadItem);
      }
      return true;
    }
  }

  /**
   * 更新下载条目
   */
  public Boolean updateDownloadItem(DownloadItem downloadItem) {
    Log.i("DownloadService", "[updateDownloadItem]");
    try {
      // Matches the row by the item's id. The affected-row count is ignored, so true is returned
      // even when no row matched.
      downloadDao.update(downloadItem);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * 将状态为 2 的条目重置为状态 1
   */
  public void updateAllUnDownload(){
    Log.i("DownloadService", "[updateDownloadItem]");
    try {
      UpdateBuilder<DownloadItem, Integer> updateBudiler = downloadDao.updateBuilder();
      // One statement moves every status-2 row to status 1. For example, rows with statuses 2, 2
      // and 3 end as 1, 1 and 3. Errors are swallowed.
      updateBudiler.updateColumnValue("status", 1);
      Where<DownloadItem, Integer> where = updateBudiler.where();
      where.eq("status", 2);
      updateBudiler.update();
    } catch (Exception e) {
      
    }
  }

  /**
   * 获取未下载完成课程
   */
  public DownloadItem getFirstUnfinishedDownloadItem() {
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      // The statuses are compared as the strings "1" and "2". There is no ordering, so the
      // database decides which matching row comes first, and null comes back when none match.
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.eq("status", String.valueOf(1)).or()
          .eq("status", String.valueOf(2));
      return queryBuilder.queryForFirst();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 获取所有未下载完成课程
   */
  public List<DownloadItem> getAllUnFinishedDownloadItems() {
    List<DownloadItem> list = new ArrayList<DownloadItem>();
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      // Any status other than 3 counts here, including values besides 1 and 2.
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.ne("status", 3);
      // If the query throws, the empty list created above is returned.
      list = queryBuilder.query();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 获取所有训期已下载完成的课程
   */
  public List<DownloadItem> getAllTrainFinishedDownloadItems() {
    List<DownloadItem> list = new ArrayList<DownloadItem>();
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      // Finished rows whose type is neither null nor "document" collapse to one row per (type,
      // group_title). For example, three finished "video" rows in group "A" give one item with
      // group_count 3. In SQLite the bare id and img columns of a grouped row come from one row of
      // the group.
      queryBuilder
          .selectRaw(
              "id",
              "type",
              "img",
              "group_title",
              "count(id) as group_count")
          .groupBy("type")
          .groupBy("group_title")
          .where()
          .eq("status", 3)
          .and()
          .ne("type", "document")
          .and()
          .isNotNull("type");
      // The builder is rendered to SQL text so that rows can be mapped by position. The indexes in
      // mapRow must follow the selectRaw order: id, type, img, group_title, count.
      GenericRawResults<DownloadItem> queryRaw = downloadDao.queryRaw(
              queryBuilder.prepareStatementString(), new RawRowMapper<DownloadItem>() {
                @Override
                public DownloadItem mapRow(String[] columnNames,
                    String[] resultColumns) throws SQLException {
                  DownloadItem item = new DownloadItem();
                  item.setId(Integer.parseInt(resultColumns[0]));
                  item.setType(resultColumns[1]);
                  item.setImg(resultColumns[2]);
                  item.setGroup_title(resultColumns[3]);
                  // If any column fails to parse, the exception reaches the outer catch and the
                  // caller gets an empty list.
                  item.setGroup_count(Integer.parseInt(resultColumns[4]));
                  return item;
                }});
      
      list = queryRaw.getResults();
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }
  
  /**
   * 获取所有日讲课程已下载完成的课程
   */
  public List<DownloadItem> getAllRxCourseFinishedDownloadItems() {
    List<DownloadItem> list = new ArrayList<DownloadItem>();
    try {
      // The first SELECT collapses finished rows that have a group title and a null or empty type
      // into one row per group with its count. The UNION adds each finished ungrouped row with a
      // count of 0, and the final ORDER BY id DESC sorts the combined set. For example, group "A"
      // with 4 rows plus one loose row gives two items, with counts 4 and 0.
      String sql = "SELECT id,img,group_title,count(*) as group_count,title,location,status,course_id,chapter_id,section_id from downloaditem where group_title NOTNULL and status = ? and (type ISNULL or type = '') GROUP BY group_title\nUNION \nselect id,img,group_title,0,title,location,status,course_id,chapter_id,section_id from downloaditem  where group_title IS NULL and status = ? and (type ISNULL or type = '') ORDER BY id DESC";
      // The two ? placeholders are bound in order, and both get "3": one filters the grouped half,
      // the other the ungrouped half.
      GenericRawResults<DownloadItem> queryRaw = downloadDao.queryRaw(
          sql, new RawRowMapper<DownloadItem>() {
            @Override
            public DownloadItem mapRow(String[] columnNames,
                String[] resultColumns) throws SQLException {
              DownloadItem item = new DownloadItem();
              item.setId(Integer.parseInt(resultColumns[0]));
              item.setImg(resultColumns[1]);
              item.setGroup_title(resultColumns[2]);
              // A group_count of 0 marks an ungrouped row from the second half of the UNION.
              item.setGroup_count(Integer.parseInt(resultColumns[3]));
              item.setTitle(resultColumns[4]);
              item.setLocation(resultColumns[5]);
              item.setStatus(Integer.parseInt(resultColumns[6]));
              item.setCourse_id(resultColumns[7]);
              item.setChapter_id(resultColumns[8]);
              item.setSection_id(resultColumns[9]);
              return item;
            }}, String.valueOf(3), String.valueOf(3));

      list = queryRaw.getResults();
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }
  
  /**
   * 获取所有文档已下载完成课程
   */
  public List<DownloadItem> getAllDocumentFinishedDownloadItems() {
    List<DownloadItem> list = new ArrayList<DownloadItem>();
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      // Selects seven columns of finished document rows, and the mapper below reads them strictly
      // by position in this order.
      queryBuilder
          .selectRaw(
              "id",
              "section_id",
              "chapter_id",
              "title",
              "status",
              "type",
              "group_title")
          .where()
          .eq("type", "document")
          .and()
          .eq("status", 3);
      GenericRawResults<DownloadItem> queryRaw = downloadDao.queryRaw(
              queryBuilder.prepareStatementString(), new RawRowMapper<DownloadItem>() {
                @Override
                public DownloadItem mapRow(String[] columnNames,
                    String[] resultColumns) throws SQLException {
                  DownloadItem item = new DownloadItem();
                  item.setId(Integer.parseInt(resultColumns[0]));
                  item.setSection_id(resultColumns[1]);
                  item.setChapter_id(resultColumns[2]);
                  item.setTitle(resultColumns[3]);
                  item.setStatus(Integer.parseInt(resultColumns[4]));
                  item.setType(resultColumns[5]);
                  item.setGroup_title(resultColumns[6]);
                  return item;
                }});
      
      list = queryRaw.getResults();
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 获取分组下的所有文档条目
   */
  public List<DownloadItem> getDocumentDownloadItemsByTypeAndGroupTitle(
      String group_title) {
    List<DownloadItem> list = new ArrayList<DownloadItem>();
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      // Rows of every status match here, unlike getAllDocumentFinishedDownloadItems, which keeps
      // only status 3.
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.eq("group_title", group_title).and().eq("type", "document");
      list = queryBuilder.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  public DownloadItem getDocumentDownloadById(String section_id) {

    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      // Returns the first document row with this section_id, or null when there is none or the
      // query fails.
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.eq("section_id", section_id).and().eq("type", "document");
      return queryBuilder.queryForFirst();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;

  }
  
  /**
   * 获取分组下面特定状态的文件
   */
  public List<DownloadItem> getDownloadItemsByGroupAndType(
      String group_title, String type, int status) {
    List<DownloadItem> list = new ArrayList<DownloadItem>();
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.eq("group_title", group_title);
      // A null or empty type matches rows whose type IS NULL. Rows that store an empty string as
      // their type are not matched by this branch.
      if(type != null && !"".equals(type)){
        where.and().eq("type", type);
      }else{
        where.and().isNull("type");
      }
      where.and().eq("status", status);
      // Sorts ascending by the sort column so that items come back in their stored order.
      queryBuilder.orderBy("sort", true);
      list = queryBuilder.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  public List<DownloadItem> getDownloadItemsByGroupAndType(
      String group_title, String type) {
    List<DownloadItem> list = new ArrayList<DownloadItem>();
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      // The type is compared with eq as given, without the null branch of the three-argument
      // overload, and no ordering is applied.
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.eq("group_title", group_title).and().eq("type", type);
      list = queryBuilder.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }
  
  public List<DownloadItem> getDownloadItemsByGroup(
      String group_title) {
    List<DownloadItem> list = new ArrayList<DownloadItem>();
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      // Matches every row in the group, whatever its type or status.
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.eq("group_title", group_title);
      list = queryBuilder.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 通过标题获取下载条目
   */
  public DownloadItem getDownloadItemByTitle(String title) {
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.eq("title", title);
      // Returns the first row with exactly this title, or null when none exists.
      return (DownloadItem) queryBuilder.queryForFirst();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 通过标题获取所有下载条目
   */
  public List<DownloadItem> getDownloadItemsByTitle(String title) {
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.eq("title", title);
      return queryBuilder.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // On failure this overload returns null, whereas the list methods above return an empty list.
    return null;
  }

  /**
   * 通过标题获取所有下载条目
   */
  public List<DownloadItem> getDownloadItemsByTitle(Object... title) {
    List<DownloadItem> list = new ArrayList<DownloadItem>();
    try {
      QueryBuilder<DownloadItem, Integer> queryBuilder = downloadDao
          .queryBuilder();
      // Matches rows whose title equals any of the given values. A call with a single String
      // argument resolves to the String overload instead, because Java tries non-varargs methods
      // first.
      Where<DownloadItem, Integer> where = queryBuilder.where();
      where.in("title", (Object[]) title);
      list = queryBuilder.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 删除下载条目
   */
  public void deleteDownloadItem(DownloadItem item) {
    try {
      // Deletes by the item's id. Errors are ignored, and the listener is not told about
      // deletions.
      downloadDao.delete(item);
    } catch (Exception e) {

    }
  }

  /**
   * Carries insert events only: updates, resets and deletes are not reported.
   */
  public interface DownloadDataBaseChangeListener {
    /**
     * 增加下载条目
     */
    void insertChanged(DownloadItem item);
  }
}
