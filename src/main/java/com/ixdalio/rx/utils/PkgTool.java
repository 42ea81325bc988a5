/*
 * Answers two app-level questions through system services. isRunningForeground checks whether the
 * top activity of the front task has a class name starting with com.ixdalio.app.zyjnts.hebei.
 * getMetaValue reads a value from the application's manifest meta-data, trying a string first and
 * falling back to an integer turned into text.
 */
package com.ixdalio.rx.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

public class PkgTool {
	
	public static boolean isRunningForeground(Context context) {
		String topActivityClassName = getTopActivityName(context);
		System.out.println("packageName=com.ixdalio.app.zyjnts.hebei,topActivityClassName=" + topActivityClassName);
		// The match is a class-name prefix, so any activity under that package counts as
		// foreground; a null name counts as background.
		if (topActivityClassName != null && topActivityClassName.startsWith("com.ixdalio.app.zyjnts.hebei")) {
			System.out.println("---> isRunningForeGround");
			return true;
		} else {
			System.out.println("---> isRunningBackGround");
			return false;
		}

	}
	
	private static String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Asks for one task only; an empty list leaves the name null.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName();
		}
		return topActivityClassName;
	}

	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String versionItemKey = null;
		// A null context or key returns null at once, without touching the package manager.
		if (null == context || null == metaKey) {
			return versionItemKey;
		}
		try {
			// Any failure here, including a package name the manager cannot find, is swallowed and
			// the method returns null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				versionItemKey = metaData.getString(metaKey);
				if (StringUtils.isBlank(versionItemKey)) {
					// getInt returns 0 when the key holds no int, so a key with neither a usable
					// string nor an int comes back as "0" rather than null.
					versionItemKey = String.valueOf(metaData.getInt(metaKey));
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return versionItemKey;
	}
}
