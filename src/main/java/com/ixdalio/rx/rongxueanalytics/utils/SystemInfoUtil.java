/*
 * Collects runtime details about the device and the running app: the CPU name from /proc/cpuinfo,
 * the real display size, this process's name, and the class name of the activity or of one of its
 * fragments found on the current call stack.
 */
package com.ixdalio.rx.rongxueanalytics.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class SystemInfoUtil {
    String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            // Splits the first line at the first colon followed by whitespace and keeps the rest,
            // so "model name : X" becomes "X". An IOException makes the method return null.
            String[] array = text.split(":\\s+", 2);
            br.close();
            return array[1];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public String getRealScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize includes the area taken by system bars. Without a window service the point
        // stays at 0, 0, giving "0 x 0".
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        }
        return point.x + " x " + point.y;
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = null;

        if (am != null) {
            lists = am.getRunningAppProcesses();
        }
        if (lists == null) {
            return null;
        }
        // Matches on this process's pid and skips entries with no name. The result is null when
        // nothing matches or the list is unavailable.
        for (ActivityManager.RunningAppProcessInfo process : lists) {
            if (process.pid == android.os.Process.myPid() && process.processName != null) {
                return process.processName;
            }
        }
        return null;
    }

    public static String getClassName(Activity context) {
        if (context == null) {

            return "";
        }
        // The activity's own name is the answer when no fragment matches or anything below throws.
        String className = context.getClass().getName();
        try {
            // An Activity that is not a FragmentActivity fails this cast; the exception is caught
            // and the activity name is returned.
            List<Fragment> fList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
            if (fList != null) {
                StackTraceElement[] theStack = Thread.currentThread().getStackTrace();
                // Fragments are checked in manager order, each against every stack frame, so the
                // first listed fragment whose class appears anywhere on the current thread's stack
                // is returned.
                for (Fragment fragment : fList) {
                    for (StackTraceElement stackTraceElement : theStack) {
                        if (fragment != null && fragment.getClass().getName().equals(stackTraceElement.getClassName())) {
                            return fragment.getClass().getName();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return className;
    }
}
