/*
 * Reads hardware and OS details from android.os.Build. For the CPU it joins the first
 * /proc/cpuinfo value from SystemInfoUtil with the ABI name.
 */
package com.ixdalio.rx.rongxueanalytics.utils;

import android.os.Build;

import java.lang.reflect.Field;

public class DeviceUtil {

    public static String getPhoneBrand(){
        return Build.BRAND;
    }
    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * The result is the CPU name, a slash, then the ABI, so name X and ABI armeabi-v7a give
     * X/armeabi-v7a. An empty CPU_ABI falls back to CPU_ABI2, read by reflection.
     */
    public static String getPhoneCpuInfo() {
        String cpuName = new SystemInfoUtil().getCpuName();
        String cpu = Build.CPU_ABI;
        if (cpu == null || "".equals(cpu)) {
            try {
                Class<?> clazz = Build.class;
                Field field = clazz.getDeclaredField("CPU_ABI2");
                cpu = (String) field.get(null);
            } catch (Exception e) {
                // keep the CPU_ABI value
            }
        }
        return cpuName + "/" + cpu;
    }

    public static String getPhoneBuildVersion(){

        return Build.VERSION.RELEASE;
    }
}
