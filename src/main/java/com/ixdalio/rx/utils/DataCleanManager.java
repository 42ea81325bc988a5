/*
 * Measures and deletes app-owned storage: the internal cache, the app's databases directory under
 * /data/data and, only while external storage is mounted, the external cache and
 * DirUtils.appFileDir. getTotalCacheSize adds up byte counts from the recursive getFolderSize walk
 * and passes the total to getFormatSize to get a readable string. clearAllCache visits the same
 * locations through the recursive deleteDir. A null appFileDir counts as zero bytes and is skipped
 * on delete.
 */
package com.ixdalio.rx.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManager {
    /**
     * deal with cache size
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        // The external cache and appFileDir are counted only while the state is MEDIA_MOUNTED, so
        // an unmounted card shrinks the reported total.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
            cacheSize += getFolderSize(DirUtils.appFileDir);
        }
        cacheSize += getFolderSize(new File("/data/data/" + context.getPackageName() + "/databases"));
        // Formatting runs once on the summed total, so rounding is not applied per folder.
        return getFormatSize(cacheSize);
    }

    /**
     * delete cache
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        // This is the same mounted check as in getTotalCacheSize, so clearing covers the same
        // locations that were measured.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
            deleteDir(DirUtils.appFileDir);
        }
        deleteDir(new File("/data/data/" + context.getPackageName() + "/databases"));
    }

    /**
     * Recursive delete that skips any child whose name contains "rxanalytics"; a plain file is
     * deleted, null gives false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                // analytics data is kept
                if (!child.contains("rxanalytics")) {
                    // A child that cannot be deleted now marks this directory for deletion on
                    // exit instead.
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        dir.deleteOnExit();
                    }
                }
            }
            // The directory is removed after its children, because File.delete does not remove a
            // non-empty directory; a kept rxanalytics entry therefore makes this return false.
            return dir.delete();
        } else {
            // Plain files are deleted directly, and the null check short-circuits before delete is
            // called.
            return dir != null && dir.delete();
        }
    }

    //get the size of item
    private static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // listFiles gives null for a non-directory or unreadable path, and a null file also
            // throws here; the exception is caught below, so such a path adds 0.
            File[] fileList = file.listFiles();
            for (File aFileList : fileList) {
                if (aFileList.isDirectory()) {
                    size = size + getFolderSize(aFileList);
                } else {
                    size = size + aFileList.length();
                }
            }
        } catch (Exception e) {
            // A failure partway keeps the bytes already summed in this call and returns them.
            e.printStackTrace();
        }
        return size;
    }

    /**
     * format the size of the cache.
     */
    private static String getFormatSize(double size) {
        // Each step divides by 1024 and stops at the first unit below 1; e.g. 1,572,864 bytes
        // gives 1536 KB, then 1.5 MB, and returns "1.50MB".
        double kiloByte = size / 1024;
        // Anything under 1024 bytes, including an empty cache, is reported as "0K".
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // The value goes through Double.toString so BigDecimal starts from the double's short
            // decimal text before it is rounded half-up to two places.
            BigDecimal mBigDecimal = new BigDecimal(Double.toString(kiloByte));
            return mBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double paramGigaByte = megaByte / 1024;
        if (paramGigaByte < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(megaByte));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = paramGigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(paramGigaByte));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // Sizes of 1024 GB and above reach this TB branch.
        BigDecimal bigDecimal = new BigDecimal(teraBytes);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

}
