/*
 * A static facade over DownloadManager and DownloadService, both reached through the context kept
 * by init. Adding, starting and stopping go to the manager, which runs one download at a time.
 * Queries and row removal go to the service. delete also clears the per-thread progress kept by
 * FileService under the URL, and removes the file on disk.
 */
package com.ixdalio.qx.download;

import android.content.Context;
import android.text.TextUtils;

import com.ixdalio.qx.download.db.DBHelper;
import com.ixdalio.qx.download.entity.DownloadItem;
import com.ixdalio.qx.download.util.DirUtils;

import java.io.File;
import java.util.List;

/**
 * The download module as the screens use it: queue, start, stop and delete downloads, and the
 * queries on the stored items. Progress and completion are broadcast as
 * DOWNLOAD_IN_PROGRESS_ACTION and DOWNLOAD_FINISHED_ACTION. init must run first (the application
 * does it).
 */
public class Download {

    public static final String DOWNLOAD_IN_PROGRESS_ACTION = "DOWNLOAD_IN_PROGRESS_ACTION";
    public static final String DOWNLOAD_FINISHED_ACTION = "DOWNLOAD_FINISHED_ACTION";

    /**
     * Only the application context is kept, so the static reference does not keep a screen alive.
     */
    private static Context context;
    private static DownloadService downloadService;

    /**
     * Keeps the application context, sets the download folder, and marks downloads that were
     * running when the process ended as paused.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        // This is null when shared storage is unavailable; internal files then hold the downloads.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        DirUtils.dowloadFileDir = new File(dir, DownloadManager.COURSE_DOWNLOAD_DIR).getAbsolutePath();
        downloadService = new DownloadService(context);
        downloadService.updateAllUnDownload();
    }

    private static DownloadManager manager() {
        return DownloadManager.getInstance(context);
    }

    /**
     * Stores a new item; one with status 1 starts at once when nothing else is downloading.
     *
     * @return false when it could not be stored
     */
    public static boolean add(DownloadItem item) {
        try {
            // Any exception from storing the item is caught and reported as false, so callers only
            // check the result.
            return manager().initDownload(item);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts (or resumes) an item unless another download is running.
     */
    public static void start(DownloadItem item) {
        manager().startDownload(item);
    }

    /**
     * Pauses the running download.
     */
    public static void stop() {
        manager().stopDownload();
    }

    /**
     * Removes an item with its file and its saved progress; a running download is stopped first.
     */
    public static void delete(DownloadItem item) {
        if (item == null) {
            return;
        }
        // The stored row is read by id because the caller's copy may hold an old status; an item
        // that was never stored falls back to the copy itself.
        DownloadItem stored = DBHelper.getHelper(context).getDownloadItemDao().queryForId(item.getId());
        if (stored == null) {
            stored = item;
        }
        // Status 2 means downloading, as listed on DownloadItem.
        if (stored.getStatus() == 2) {
            stop();
        }
        downloadService.deleteDownloadItem(stored);
        if (!TextUtils.isEmpty(stored.getDownload_url())) {
            // Saved progress is keyed by the download URL, so it is removed by URL, not by id.
            new FileService(context).delete(stored.getDownload_url());
        }
        if (!TextUtils.isEmpty(stored.getLocation())) {
            // The result is ignored: a file that is already missing leaves nothing to do.
            new File(stored.getLocation()).delete();
        }
    }

    public static List<DownloadItem> getAllUnFinishedDownloadItems() {
        return downloadService.getAllUnFinishedDownloadItems();
    }

    public static List<DownloadItem> getAllRxCourseFinishedDownloadItems() {
        return downloadService.getAllRxCourseFinishedDownloadItems();
    }

    public static List<DownloadItem> getAllTrainFinishedDownloadItems() {
        return downloadService.getAllTrainFinishedDownloadItems();
    }

    public static List<DownloadItem> getAllDocumentFinishedDownloadItems() {
        return downloadService.getAllDocumentFinishedDownloadItems();
    }

    /**
     * The documents of one category (group title), whatever their status.
     */
    public static List<DownloadItem> getDocumentDownloadItemsByTypeAndGroup(String groupTitle) {
        return downloadService.getDocumentDownloadItemsByTypeAndGroupTitle(groupTitle);
    }

    /**
     * The stored document with this document id, or null.
     */
    public static DownloadItem getDocumentDownloadItemById(String id) {
        return downloadService.getDocumentDownloadById(id);
    }

    /**
     * status is passed on as a further argument; its values are the codes listed on DownloadItem.
     */
    public static List<DownloadItem> getDownloadItemsByGroupAndType(String groupTitle, String type, int status) {
        return downloadService.getDownloadItemsByGroupAndType(groupTitle, type, status);
    }

    /**
     * The same query without the status argument.
     */
    public static List<DownloadItem> getDownloadItemsByGroupAndType(String groupTitle, String type) {
        return downloadService.getDownloadItemsByGroupAndType(groupTitle, type);
    }
}
