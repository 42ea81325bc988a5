/*
 * Writes a string to a named file in the app's external cache directory, first deleting any
 * earlier file of that name. It returns the file, or null after an IOException.
 */
package com.ixdalio.rx.rongxueanalytics.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 写文件至sdcard
     *
     * @param fileName
     * @param content
     */
    public static File write2File(Context context, String fileName, String content) {
        File f;
        try {
            File dir = context.getExternalCacheDir();


            f = new File(dir + File.separator + fileName);
            f.delete();
            if (!f.exists()) {
                f.createNewFile();
            }
            Log.i(TAG, "写入" + f.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(f);
            // getBytes uses the platform default charset, so the file's encoding follows the
            // device setting.
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            f = null;
            e.printStackTrace();
        }
        return f;
    }
}
