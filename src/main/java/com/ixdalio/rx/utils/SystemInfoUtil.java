/*
 * Builds a multi-line device summary from the app version name reported by UpdateUtils, brand,
 * model and release, the CPU name taken from the first line of /proc/cpuinfo, and the primary ABI.
 * That part is built on the first call and cached in a static field for the life of the process.
 * The login name from UserManager is added fresh on every call, with a placeholder when nobody is
 * logged in.
 */
package com.ixdalio.rx.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfoUtil {
    private static String csBaseInfo;

    private static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            // The split stops at the first colon followed by whitespace, so "Processor\t: X"
            // yields "X" in the second element.
            String[] array = text.split(":\\s+", 2);
            br.close();
            return array[1];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取基本信息
     * */
    public static String getSystemInfo(Context context) {
        // Once built, the cached text is never empty, even when the CPU name is null, because it
        // always contains the labels; later calls reuse it.
        if (TextUtils.isEmpty(csBaseInfo)) {
            String lsVersionName = (String) UpdateUtils.getCurrentVersion(context).get("curVersionName");
            String lsSystemInfo = Build.BRAND +"/" + Build.MODEL+ "/" + Build.VERSION.RELEASE;
            String lsCpuName = getCpuName() + "/" + Build.CPU_ABI;
            csBaseInfo = "基本信息\n融学版本:" + lsVersionName + "\n系统版本:" + lsSystemInfo + "\ncpu:" + lsCpuName;
        }
        String userName = "未登录";
        if (!TextUtils.isEmpty(UserManager.INSTANCE.getLoginName(context))) {
            userName = UserManager.INSTANCE.getLoginName(context);
        }
        return csBaseInfo + "\n用户名:"+userName;
    }
}
