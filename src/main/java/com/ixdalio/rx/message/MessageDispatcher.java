/*
 * Routes taps on in-app message list items and on push notifications to the matching screen.
 * messageListItemClick opens a detail page for plan messages and, for tip and notification
 * messages, hands the model's source type and business id to parseMessageType. notificationMessage
 * turns the push extra JSON into a NotificationModel with Gson and opens MainActivity whenever
 * parseMessageType reports that nothing was handled. Every start adds FLAG_ACTIVITY_NEW_TASK,
 * which Android requires when the context is not an Activity.
 */
package com.ixdalio.rx.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdalio.rx.activity.MainActivity;
import com.ixdalio.rx.activity.TaoCourseInfoActivity;
import com.ixdalio.rx.activity.TopicInfoActivity;
import com.ixdalio.rx.activity.WebActivity;
import com.ixdalio.rx.network.annotation.MessageType;
import com.ixdalio.rx.network.annotation.SourceType;
import com.ixdalio.rx.network.message.MessageModel;
import com.ixdalio.rx.network.message.NotificationModel;
import com.ixdalio.rx.payment.Payment;
import com.ixdalio.rx.utils.UserManager;
import com.google.gson.Gson;

public class MessageDispatcher {

    /**
     * A message type that matches none of the three cases does nothing, and a null type throws
     * NullPointerException because Java's switch on String dereferences it.
     */
    static void messageListItemClick(Context context, String messageType, MessageModel model) {
        switch (messageType) {
            case MessageType.MESSAGE_TYPE_PLAN:
                openMessageDetail(context, model);
                break;
            case MessageType.MESSAGE_TYPE_TIPS:
            case MessageType.MESSAGE_TYPE_NOTIFICATION:
                // The model itself is passed as the extra so that a source type of "text" can open
                // the detail page; the push path passes a plain string instead.
                parseMessageType(context, model.getSourceType(), model.getBusinessId(), model);
                break;
        }
    }


    /**
     * 处理推送点击的消息
     *
     * @param context     上下文
     * @param customLINKS 附加字段
     */
    public static void notificationMessage(Context context, String customLINKS) {
        if (TextUtils.isEmpty(customLINKS)) {
            return;
        }

        // Gson maps the JSON keys onto NotificationModel fields; a malformed string throws from
        // here because nothing in this method catches it.
        NotificationModel model = new Gson().fromJson(customLINKS, NotificationModel.class);

        if (model != null && !TextUtils.isEmpty(model.getType())) {
            // The extra "square" is not a MessageModel, so a "text" type returns false here just
            // like an unknown type or an empty id, and the user lands on the main screen instead.
            if (!parseMessageType(context, model.getType(), model.getId(), "square")) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The application context is used for the fallback start, so the NEW_TASK flag
                // added above is required.
                context.getApplicationContext().startActivity(intent);
            }
        }
    }


    /**
     * Returns true only when a screen was opened for the type, or for "order" even when no screen
     * opens. An unknown type or an empty content returns false. The two URL cases return
     * true after they start an activity.
     */
    private static boolean parseMessageType(Context context, String type, String content, Object extra) {

        // The type must be non-null: notificationMessage checks this, but messageListItemClick
        // passes the model's source type unchecked.
        switch (type) {
            case SourceType.SOURCE_TYPE_COURSE:
                if (!TextUtils.isEmpty(content)) {
                    Intent intent = new Intent(context, TaoCourseInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("course_id", content);
                    context.startActivity(intent);
                    return true;
                }
                break;
            case SourceType.SOURCE_TYPE_TOPIC:
                if (!TextUtils.isEmpty(content)) {
                    openTopic(context, content);
                    return true;
                }
                break;
            case SourceType.INTERNAL_URL:
                if (!TextUtils.isEmpty(content)) {
                    Uri uri = Uri.parse(content);
                    Uri.Builder builder = uri.buildUpon();

                    //如果uri中未包含login_name，则把当前的login_name添加到uri
                    if (uri.getQuery() != null && !uri.getQuery().contains("login_name")) {
                        // 添加用户名参数
                        builder.appendQueryParameter("login_name", UserManager.INSTANCE.getLoginName(context));
                    }

                    //scheme为空时补上http
                    if (uri.getScheme() == null) {
                        builder = uri.getAuthority() == null ? Uri.parse("http://" + builder.build()).buildUpon() : builder.scheme("http");
                    }

                    uri = builder.build();
                    // WebActivity reads the finished URL from the "Url" extra, so the app opens it
                    // in its own web view.
                    context.startActivity(new Intent(context, WebActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("Url", uri.toString()));
                    return true;
                }
                break;
            case SourceType.EXTERNAL_URL:
                if (!TextUtils.isEmpty(content)) {
                    Uri uri = Uri.parse(content);
                    Uri.Builder builder = uri.buildUpon();

                    //如果uri中未包含login_name，则把当前的login_name添加到uri
                    if (uri.getQuery() != null && !uri.getQuery().contains("login_name")) {
                        // 添加用户名参数
                        builder.appendQueryParameter("login_name", UserManager.INSTANCE.getLoginName(context));
                    }
                    //scheme为空时补上http
                    if (uri.getScheme() == null) {
                        // Same scheme repair as the internal case, so both branches build the URL
                        // the same way.
                        builder = uri.getAuthority() == null ? Uri.parse("http://" + builder.build()).buildUpon() : builder.scheme("http");
                    }
                    uri = builder.build();
                    // ACTION_VIEW with no component lets the system choose an outside app, usually
                    // a browser, to open the URL.
                    context.startActivity(new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(uri));
                    return true;
                }
                break;
            case SourceType.SOURCE_TYPE_ORDER:
                if (UserManager.INSTANCE.isLogin(context)) {
                    Payment.userOrder(context, UserManager.INSTANCE.getLoginName(context));
                }
                // Returns true even when no user is logged in and no screen opens, so a push of
                // this type never falls back to the main screen.
                return true;
            case SourceType.SOURCE_TYPE_TEXT:
                // Only list taps pass a MessageModel, so only they reach the detail page through
                // this branch.
                if (extra instanceof MessageModel) {
                    MessageModel model = (MessageModel) extra;
                    openMessageDetail(context, model);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Shows a message's title, creation time and content in MessageDetailActivity, under the extra
     * keys "TITLE", "TIME" and "CONTENT".
     */
    private static void openMessageDetail(Context context, MessageModel model) {
        context.startActivity(new Intent(context, MessageDetailActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("TITLE", model.getTitle())
                .putExtra("TIME", model.getCreateTime())
                .putExtra("CONTENT", model.getContent()));
    }

    /**
     * Opens TopicInfoActivity with the id in the "topic_id" extra.
     */
    private static void openTopic(Context context, String topicId) {
        Intent intent = new Intent(context, TopicInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

}
