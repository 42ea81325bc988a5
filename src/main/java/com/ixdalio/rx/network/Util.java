/*
 * Static helpers that read device facts through the Android framework and hash text; none keeps
 * state, so each call reads current values.
 */
package com.ixdalio.rx.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Request helpers: the device id, the installed apps sent with sync_config, and MD5 for passwords.
 */
public class Util {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be missing, so callers always get a string, which is empty in that case.
        return id == null ? "" : id;
    }

    /**
     * Package names of the user-installed apps, comma-separated.
     */
    public static String getInstalledApp(Context context) {
        StringBuilder apps = new StringBuilder();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            // Apps with the system flag are skipped, so only user-installed apps are listed;
            // entries without applicationInfo are skipped as well.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // A comma goes before every name except the first, so there is no trailing comma:
                // "a.b,c.d".
                if (apps.length() > 0) {
                    apps.append(',');
                }
                apps.append(info.packageName);
            }
        }
        return apps.toString();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits.
            // Signum 1 keeps a digest whose first bit is set from printing as negative.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this should not happen; it is rethrown
            // unchecked instead of returning a wrong value.
            throw new IllegalStateException(e);
        }
    }
}
