/*
 * Receives the Baidu push SDK's broadcast callbacks, logs each one, and passes on only what the
 * app uses. Bind and unbind results set the stored bound flag through Push.setBind. A successful
 * bind with a new channel id saves the channel and user ids in PushSetting and tells the shared
 * messageListener. Pass-through messages and notification clicks both hand their custom content to
 * that same listener, so it cannot tell them apart. Tag callbacks and notification arrival are
 * only logged, and every event reaches the listener only if one has been registered.
 */
package com.ixdalio.rx.push

import android.content.Context
import android.util.Log
import com.baidu.android.pushservice.PushMessageReceiver

/**
 * Push消息处理receiver。
 * onBind用来处理startWork返回值， onMessage用来接收透传消息，
 * onSetTags、onDelTags、onListTags是tag相关操作的回调，
 * onNotificationClicked在通知被点击时回调，
 * onUnbind是stopWork接口的返回值回调
 */
class MyPushMessageReceiver : PushMessageReceiver() {

    /**
     * 调用PushManager.startWork后，sdk将对push server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     * 绑定成功且channel id有变化时保存新的channel id和user id，并通知监听者。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appId     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id。在追查问题时有用
     */
    override fun onBind(context: Context, errorCode: Int, appId: String, userId: String, channelId: String, requestId: String) {
        val responseString = "onBind errorCode=" + errorCode + " appid=" + appId + " userId=" + userId + " channelId=" +
                                     channelId + " requestId=" + requestId
        Log.d(TAG, responseString)

        // Only error code 0 changes any state; a failed bind leaves the bound flag and the stored
        // ids as they were.
        if (errorCode == 0) {
            Push.setBind(context, true)
            val setting = PushSetting()
            // The stored channel id reads as "" when none has been saved, so the first successful
            // bind always saves and notifies. A repeat bind with the same id skips both. The user
            // id is saved only inside this branch, so a new user id with an unchanged channel id
            // is not stored.
            if (setting.getChannelId(context) != channelId) {
                setting.updateChannelId(context, channelId)
                setting.updateUserId(context, userId)
                // With no listener registered the new ids are still saved, but this update notice
                // is dropped and not replayed later.
                messageListener?.onPushInfoUpdated()
            }
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    override fun onMessage(context: Context, message: String, customContentString: String?) {
        val messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString
        Log.d(TAG, messageString)
        // A null custom content becomes "", so the listener always gets a non-null string,
        // possibly empty.
        messageListener?.onMessage(customContentString ?: "")
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    override fun onNotificationClicked(context: Context, title: String, description: String, customContentString: String?) {
        val notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString
        Log.d(TAG, notifyString)
        // This goes to the same listener method as onMessage, so a click and a pass-through
        // message with equal content look identical to the receiver.
        messageListener?.onMessage(customContentString ?: "")
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context       上下文
     * @param errorCode     错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags   设置成功的tag
     * @param failTags      设置失败的tag
     * @param requestId     分配给对云推送的请求的id
     */
    override fun onSetTags(context: Context, errorCode: Int, successTags: List<String>, failTags: List<String>, requestId: String) {
        val responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags + " requestId=" + requestId
        Log.d(TAG, responseString)
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context       上下文
     * @param errorCode     错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags   成功删除的tag
     * @param failTags      删除失败的tag
     * @param requestId     分配给对云推送的请求的id
     */
    override fun onDelTags(context: Context, errorCode: Int, successTags: List<String>, failTags: List<String>, requestId: String) {
        val responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags + " requestId=" + requestId
        Log.d(TAG, responseString)
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    override fun onListTags(context: Context, errorCode: Int, tags: List<String>, requestId: String) {
        val responseString = "onListTags errorCode=$errorCode tags=$tags"
        Log.d(TAG, responseString)
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
    override fun onUnbind(context: Context, errorCode: Int, requestId: String) {
        val responseString = "onUnbind errorCode=$errorCode requestId = $requestId"
        Log.d(TAG, responseString)

        // 解绑定成功，设置未绑定flag
        if (errorCode == 0) {
            // A failed unbind leaves the previous flag in place, so the stored flag can still say
            // "ok" after stopWork fails.
            Push.setBind(context, false)
        }
    }

    /**
     * Arrival of a notification is only logged; nothing is stored and no listener is called.
     */
    override fun onNotificationArrived(context: Context, title: String, description: String, customContentString: String) {
        val notifyString = "onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString
        Log.d(TAG, notifyString)
    }

    companion object {

        // 消息接收部分的LOG_TAG
        private const val TAG = "MyPushMessageReceiver"
    }

}
