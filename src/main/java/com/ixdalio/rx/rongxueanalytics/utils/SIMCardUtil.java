/*
 * Produces a device identifier string, preferring the telephony device ID. Otherwise it uses the
 * secure ANDROID_ID setting with a prefix that shows which path was taken.
 */
package com.ixdalio.rx.rongxueanalytics.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class SIMCardUtil {
    public static String getIMEI(Context context) {
        String mImei = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // The grant is looked up for this app's own package name through PackageManager.
        int result = pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName());
        if (result == PackageManager.PERMISSION_GRANTED) {
            // 有权限，就获取IMEI
            try {
                mImei = mTelephonyMgr.getDeviceId();
            } catch (SecurityException e) {
                // A SecurityException is treated like a missing ID, which leads to the fallback
                // below.
                mImei = null;
            }
            if (mImei == null || "".equals(mImei)) {
                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The "pad" prefix marks an ID taken after the permission was granted but no
                // device ID came back. The "id" prefix below marks that the permission was
                // missing.
                mImei = "pad" + android_id;
            }
        } else {
            // 没有权限，调用Android_id
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mImei = "id" + android_id;
        }
        return mImei;
    }

}
