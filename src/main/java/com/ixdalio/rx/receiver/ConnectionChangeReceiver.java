/*
 * Reacts to each connectivity-change broadcast in three steps: it stops downloads when the
 * connection may not be used for them, asks ProgressUtil to check progress for the logged-in user
 * whenever a network is available, and shows a toast only while this app's task is in front.
 * isApplicationBroughtToBackground decides that last point from the top activity of the first
 * running task.
 */
package com.ixdalio.rx.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ixdalio.planmodulekotlin.utils.ProgressUtil;
import com.ixdalio.qx.R;
import com.ixdalio.qx.download.Download;
import com.ixdalio.rx.utils.NetUtil;
import com.ixdalio.rx.utils.PreferenceUtils;
import com.ixdalio.rx.utils.UserManager;

import java.util.List;

/**
 * 网络改变广播接收器
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ConnectionReceiver", ""+intent.getAction());
        PreferenceUtils pf = new PreferenceUtils(context);
        boolean isMobileConnented = NetUtil.IsMobileNetConnect(context);
        //移动网络下不允许下载，或无网络时，停止下载
        if (isMobileConnented && !pf.getCanUse3gDownload()|| !isMobileConnented && !NetUtil.isWifi(context)){
            Download.stop();
        }
      if(NetUtil.isNetworkAvalibleService(context)){
          String userId = UserManager.INSTANCE.getLoginName(context);
          ProgressUtil.checkProgress(context, userId);
      }
        // ing is true while this app is in the foreground, so toasts are never shown from the
        // background.
        boolean ing = !isApplicationBroughtToBackground(context);

        if (ing) {
            if(isMobileConnented){
                Toast.makeText(context,context.getString(R.string.connection_change_to_mobile_tips),
                        Toast.LENGTH_SHORT).show();
            }else if (!NetUtil.isWifi(context)){
                Toast.makeText(context, R.string.label_no_network,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty task list falls through to false, so the app counts as foreground and toasts
        // still appear.
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
