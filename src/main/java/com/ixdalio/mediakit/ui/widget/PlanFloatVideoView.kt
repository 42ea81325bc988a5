/*
 * Plays a VOD URL through a TXVodPlayer rendered into an inflated layout, turning player events
 * into callbacks and an ongoing notification. startPlay seeks to a position and starts playback.
 * On event 2003 the listener invokes onPlayStartListener and posts the notification. On 2005 it
 * reports whole-second progress, and on 2006 it stops playback, destroys the FloatWindow, invokes
 * onPlayStopListener and cancels the notification. Negative events appear as toasts. Since
 * stopPlay also cancels, the notification lasts from a 2003 event until a stop call or a 2006
 * event.
 */
package com.ixdalio.mediakit.ui.widget

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager

import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.databinding.CompatViewPlayerTxBinding
import com.ixdalio.mediakit.service.FloatWindow
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer

class PlanFloatVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Created with the view and configured once in init; all playback goes through this single
     * instance.
     */
    private val mTxPlayer = TXVodPlayer(context)

    var videoName: String? = null
    /**
     * Called on each 2005 event with progress and duration in whole seconds.
     */
    var onPlayListener: ((progress: Int, duration: Int) -> Unit)? = null
    var onPlayStartListener: (() -> Unit)? = null
    var onPlayStopListener: (() -> Unit)? = null

    private val mPlayVodListener: ITXVodPlayListener = object : ITXVodPlayListener {
        override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
            MediaLog.d("receive event: $event , ${param.getString("EVT_MSG")}")
            when (event) {
                2003 -> {
                    onPlayStartListener?.invoke()
                    sendNotification()
                }
                2005 -> {
                    // Integer division truncates, so 61999 ms becomes 61; playable is computed
                    // only for the log line.
                    val progress = param.getInt("EVT_PLAY_PROGRESS_MS") / 1000
                    val duration = param.getInt("EVT_PLAY_DURATION_MS") / 1000
                    val playable = param.getInt("EVT_PLAYABLE_DURATION_MS") / 1000
                    MediaLog.d("onPlayEvent: progress=$progress duration=$duration playable=$playable")
                    onPlayListener?.invoke(progress, duration)
                }
                2006 -> {
                    // Stops without clearing the last image. stopPlay already cancels the
                    // notification, so the later cancelNotification call repeats it.
                    stopPlay(false)
                    FloatWindow.destroy()
                    onPlayStopListener?.invoke()
                    cancelNotification()
                }
            }
            // Checked apart from the when, so any negative event code shows its EVT_MSG as a short
            // toast.
            if (event < 0) {
                Toast.makeText(context, param.getString("EVT_MSG"), Toast.LENGTH_SHORT).show()
            }
        }

        override fun onNetStatus(player: TXVodPlayer, status: Bundle) {}
    }

    init {
        init()
    }

    private fun init() {
        val binding =
            CompatViewPlayerTxBinding.inflate(LayoutInflater.from(context), this)

        mTxPlayer.setRenderMode(1)
        mTxPlayer.setPlayerView(binding.txVideoView)
        mTxPlayer.setVodListener(mPlayVodListener)

        // Hardware decoding follows the default preferences under this key, enabled when the key
        // is absent. It is read only at construction, so a later change takes effect only in a new
        // view.
        val prefKey = context.getString(R.string.pref_key_hardware_decode)
        val isHardwareDecode = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(prefKey, true)
        mTxPlayer.enableHardwareDecode(isHardwareDecode) //硬解
        MediaLog.d("enableHardwareDecode = $isHardwareDecode")

        val mPlayConfig = TXVodPlayConfig()
        mTxPlayer.setConfig(mPlayConfig)
        mTxPlayer.setAutoPlay(true)
    }

    private fun sendNotification() {
        val builder = NotificationCompat.Builder(context, PLAY_CHANNEL_ID)
        builder.setSmallIcon(R.drawable.ic_vod_play_normal)
        builder.setContentTitle("正在播放")
        builder.setContentText(videoName)
        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        builder.setOngoing(true)
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // On Android O and later a notification needs a channel, so the channel is created before
        // notifying. Creating it again on each start with the same ID only updates the existing
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0 以上需要特殊处理
            val channel = NotificationChannel(
                PLAY_CHANNEL_ID, PLAY_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManagerCompat.createNotificationChannel(channel)
        }

        notificationManagerCompat.notify(PLAY_NOTIFICATION_ID, builder.build())
    }

    private fun cancelNotification() {
        NotificationManagerCompat.from(context).cancel(PLAY_NOTIFICATION_ID)
    }

    fun startPlay(url: String, position: Int) {
        // The start time is set before startPlay so playback begins at the given position, passed
        // as a float.
        mTxPlayer.setStartTime(position.toFloat())
        mTxPlayer.startPlay(url)
    }

    fun stopPlay(clearLastImg: Boolean) {
        mTxPlayer.stopPlay(clearLastImg)
        cancelNotification()
    }

    companion object {
        private const val PLAY_NOTIFICATION_ID = 666
        private const val PLAY_CHANNEL_ID = "MediaKit"
        private const val PLAY_CHANNEL_NAME = "后台播放通知"
    }
}
