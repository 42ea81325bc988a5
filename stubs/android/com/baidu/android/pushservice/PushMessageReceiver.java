// Stand-in for the Baidu push SDK (not served by any registry): a BroadcastReceiver that turns
// local broadcasts (the ACTION_* below with their extras) into the callbacks the app overrides.
// Nothing arrives from outside the device; a test or tool can send these broadcasts itself. A
// NOTIFICATION_ARRIVED broadcast is shown as a notification whose tap comes back as NOTIFICATION_CLICK.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    public static final String ACTION_UNBIND = "com.baidu.android.pushservice.action.UNBIND";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.NOTIFICATION_CLICK";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.NOTIFICATION_ARRIVED";
    public static final String ACTION_SET_TAGS = "com.baidu.android.pushservice.action.SET_TAGS";
    public static final String ACTION_DEL_TAGS = "com.baidu.android.pushservice.action.DEL_TAGS";
    public static final String ACTION_LIST_TAGS = "com.baidu.android.pushservice.action.LIST_TAGS";

    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    public static final String EXTRA_TAGS = "tags";

    private static final String CHANNEL_ID = "push";
    private static final AtomicInteger NOTIFICATION_IDS = new AtomicInteger();

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        int code = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String requestId = str(intent, EXTRA_REQUEST_ID);
        switch (intent.getAction()) {
            case ACTION_BIND:
                onBind(context, code, str(intent, EXTRA_APP_ID), str(intent, EXTRA_USER_ID),
                        str(intent, EXTRA_CHANNEL_ID), requestId);
                break;
            case ACTION_UNBIND:
                onUnbind(context, code, requestId);
                break;
            case ACTION_MESSAGE:
                onMessage(context, str(intent, EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
                break;
            case ACTION_NOTIFICATION_CLICK:
                onNotificationClicked(context, str(intent, EXTRA_TITLE), str(intent, EXTRA_DESCRIPTION),
                        intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
                break;
            case ACTION_NOTIFICATION_ARRIVED:
                showNotification(context, intent);
                onNotificationArrived(context, str(intent, EXTRA_TITLE), str(intent, EXTRA_DESCRIPTION),
                        str(intent, EXTRA_CUSTOM_CONTENT));
                break;
            case ACTION_SET_TAGS:
                onSetTags(context, code, list(intent, EXTRA_SUCCESS_TAGS), list(intent, EXTRA_FAIL_TAGS), requestId);
                break;
            case ACTION_DEL_TAGS:
                onDelTags(context, code, list(intent, EXTRA_SUCCESS_TAGS), list(intent, EXTRA_FAIL_TAGS), requestId);
                break;
            case ACTION_LIST_TAGS:
                onListTags(context, code, list(intent, EXTRA_TAGS), requestId);
                break;
            default:
                break;
        }
    }

    /**
     * As the SDK does for a notification push: shows it in the status bar; tapping it sends
     * ACTION_NOTIFICATION_CLICK with the same extras back to this receiver.
     */
    private void showNotification(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent click = new Intent(intent).setAction(ACTION_NOTIFICATION_CLICK).setClass(context, getClass());
        int id = NOTIFICATION_IDS.incrementAndGet();
        PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(str(intent, EXTRA_TITLE))
                .setContentText(str(intent, EXTRA_DESCRIPTION))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    private static String str(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    private static List<String> list(Intent intent, String key) {
        ArrayList<String> value = intent.getStringArrayListExtra(key);
        return value == null ? new ArrayList<String>() : value;
    }
}
