/*
 * Sets up Tencent live SDK console logging and plays audio from a URL in a floating window built
 * on the application context. openShadowFloatAudioPlayer first tears down any running player, then
 * checks the permission tested by Util.hasPermission, then whether notifications are enabled, and
 * only then reaches openFloatWindow. Each failed check shows a dialog instead of playing. The
 * created PlanFloatVideoView is held weakly in the companion so closeShadowFloatAudioPlayer can
 * stop it and destroy the FloatWindow.
 */
package com.ixdalio.mediakit

import android.app.Application
import android.content.Intent
import android.os.Build
import android.view.animation.BounceInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.ixdalio.mediakit.service.FloatActivity
import com.ixdalio.mediakit.service.FloatWindow
import com.ixdalio.mediakit.service.PermissionListener
import com.ixdalio.mediakit.service.Util
import com.ixdalio.mediakit.storage.clearProgress
import com.ixdalio.mediakit.ui.widget.PlanFloatVideoView
import com.tencent.rtmp.TXLiveBase
import java.lang.ref.WeakReference

/**
 * Shared application reference, set by both initWith and config; it stays null until one of them
 * runs.
 */
internal var appApplication: Application? = null

class MediaKit {

    companion object {
        private var weakPlanFloatVideoView: WeakReference<PlanFloatVideoView>? = null

        @JvmStatic
        var enablePictureInPicture = false

        /**
         * The setter forwards every change to TXLiveBase, so assigning this flag turns the SDK
         * console log on or off immediately.
         */
        @JvmStatic
        var showMediaLog = false
            set(value) {
                field = value
                TXLiveBase.setConsoleEnabled(field)
            }

        @JvmStatic
        val REQUEST_PLAN_PLAYER_ACTIVITY = 1311

        /**
         * Assigns through the showMediaLog setter, so the console log state follows the argument.
         */
        @JvmStatic
        fun initWith(application: Application, showMediaLog: Boolean) {
            appApplication = application
            MediaKit.showMediaLog = showMediaLog
        }

        /**
         * Configure the media kit with the application
         */
        @JvmStatic
        fun config(application: Application) {
            // Disables the console directly without touching showMediaLog, so that flag keeps its
            // earlier value.
            appApplication = application
            TXLiveBase.setConsoleEnabled(false)
        }

        /**
         * Clear video playback progress
         */
        @JvmStatic
        fun clearProgressRecord() {
            clearProgress()
        }

        /**
         * Open the audio play window
         */
        @JvmStatic
        fun openShadowFloatAudioPlayer(compatActivity: AppCompatActivity, url: String, progress: Int, videoName: String? = null,
                                       onPlayStart: (() -> Unit)? = null,
                                       onPlay: ((duration: Int, position: Int) -> Unit)? = null,
                                       onPlayStop: (() -> Unit)? = null) {
            // Close the background window first
            closeShadowFloatAudioPlayer()

            // Below Android M, or when Util.hasPermission passes, goes straight to the
            // notification check. Otherwise the dialog sends the user to FloatActivity.request,
            // and only its onSuccess continues the flow, while onFail and Cancel stop here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Util.hasPermission(compatActivity)) {
                checkNotification(compatActivity, url, progress, videoName, onPlayStart, onPlay, onPlayStop)
            } else {
                AlertDialog.Builder(compatActivity)
                    .setTitle("提示")
                    .setMessage("使用此功能需要您的授权\n\n继续使用请点击“去设置”，前往设置页面开启授权。\n放弃使用请点击“取消”。")
                    .setPositiveButton("去设置") { _, _ ->
                        FloatActivity.request(compatActivity, object : PermissionListener {
                            override fun onSuccess() {
                                checkNotification(compatActivity, url, progress, videoName, onPlayStart, onPlay, onPlayStop)
                            }

                            override fun onFail() {
                            }
                        })
                    }
                    .setNegativeButton("取消") { _, _ -> }
                    .show()
            }
        }

        /**
         * Close the background audio playback interface
         */
        @JvmStatic
        fun closeShadowFloatAudioPlayer() {
            // Stops the current player if its view is still reachable, then drops the reference
            // and destroys the floating window; with no player held, only FloatWindow.destroy has
            // any effect.
            weakPlanFloatVideoView?.get()?.stopPlay(true)

            weakPlanFloatVideoView?.clear()
            weakPlanFloatVideoView = null

            FloatWindow.destroy()
        }

        /**
         * Check notification
         */
        private fun checkNotification(compatActivity: AppCompatActivity, url: String, progress: Int, playName: String? = null,
                                      onPlayStart: (() -> Unit)? = null,
                                      onPlay: ((Int, Int) -> Unit)? = null,
                                      onPlayStop: (() -> Unit)? = null) {
            // When notifications are off, the dialog opens the system application settings list,
            // and playback is not started from this path.
            if (NotificationManagerCompat.from(compatActivity).areNotificationsEnabled()) {
                openFloatWindow(compatActivity, url, progress, playName, onPlayStart, onPlay, onPlayStop)
            } else {
                AlertDialog.Builder(compatActivity)
                    .setTitle("提示")
                    .setMessage("使用此功能需要您打开通知\n\n继续使用请点击“去设置”，前往设置页面开启授权。\n放弃使用请点击“取消”。")
                    .setPositiveButton("去设置") { _, _ ->
                        compatActivity.startActivity(Intent("android.settings.APPLICATION_SETTINGS"))
                    }
                    .setNegativeButton("取消") { _, _ -> }
                    .show()
            }
        }

        /**
         * Open background audio play interface
         */
        private fun openFloatWindow(compatActivity: AppCompatActivity, url: String, progress: Int, playName: String? = null,
                                    onPlayStart: (() -> Unit)? = null,
                                    onPlay: ((Int, Int) -> Unit)? = null,
                                    onPlayStop: (() -> Unit)? = null) {
            // Clears a window left registered before a new one is built.
            if (FloatWindow.get() != null) {
                FloatWindow.destroy()
            }

            // The listeners and name are attached before startPlay, so any callbacks fired from it
            // reach the caller.
            val view = PlanFloatVideoView(compatActivity)
            view.onPlayListener = onPlay
            view.onPlayStopListener = onPlayStop
            view.onPlayStartListener = onPlayStart
            view.videoName = playName
            MediaLog.d("url=$url progress=$progress")
            view.startPlay(url, progress)
            // Kept weakly so closeShadowFloatAudioPlayer can reach the view without this companion
            // keeping it alive.
            weakPlanFloatVideoView = WeakReference(view)
            // The player view is hosted through the application context rather than the activity,
            // in a window sized 1 by 1 at 0,0; build runs first and get().show() then displays the
            // built window.
            FloatWindow.with(compatActivity.applicationContext)
                .setView(view)
                .setWidth(1)
                .setHeight(1)
                .setX(0)
                .setY(0)
                .setMoveType(3)
                .setFilter(false)
                .setMoveStyle(500L, BounceInterpolator())
                .build()
            FloatWindow.get().show()
        }
    }
}
