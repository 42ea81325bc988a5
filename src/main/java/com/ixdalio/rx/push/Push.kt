/*
 * Static entry points that start, stop and resume the Baidu push service and record their state
 * through PushSetting. initPush always starts work first and then stops it at once if the user has
 * turned push off. updateStatus saves the user's choice before telling the SDK.
 * registerMessageListener sets the global listener that MyPushMessageReceiver reads.
 */
package com.ixdalio.rx.push

import android.content.Context
import com.baidu.android.pushservice.PushManager
import kotlin.jvm.JvmStatic

/**
 * 推送管理类
 */
class Push {

    companion object {

        @JvmStatic
        fun initPush(context: Context) {
            // The application context is passed, not the caller's, so the SDK does not keep a
            // reference to an Activity.
            PushManager.startWork(context.applicationContext,
                    0,
                    "YOUR_BAIDU_PUSH_API_KEY")

            // isAvailable defaults to true, so push stays on until the user has turned it off.
            if (!PushSetting().isAvailable(context)) {
                PushManager.stopWork(context)
            }
        }

        @JvmStatic
        fun updateStatus(context: Context, isOpen: Boolean) {
            // The choice is stored first, so a later initPush applies it even if this SDK call
            // does not take effect.
            PushSetting().updatePushStatus(context, isOpen)
            if (isOpen) {
                PushManager.resumeWork(context)
            } else {
                PushManager.stopWork(context)
            }
        }

        @JvmStatic
        fun setBind(context: Context, flag: Boolean) {
            // The bound state is kept as the string "ok" or "not", not as a boolean.
            val bindFlag = if (flag) "ok" else "not"
            PushSetting().updateBindFlag(context, bindFlag)
        }

        /**
         * 注册消息消息监听
         */
        @JvmStatic
        fun registerMessageListener(listener: PushMessageListener) {
            messageListener = listener
        }

    }

}
