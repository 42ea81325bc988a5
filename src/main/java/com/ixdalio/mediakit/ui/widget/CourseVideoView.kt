/*
 * Specialises SuperVideoPlayer for course playback. Construction hides the toolbar and controller
 * and turns on play speed and touch back/forward. playCourseVideo sets the URL and loads it, shows
 * the toolbar only when a title is given, then picks the page type from the current orientation.
 * Configuration changes reapply that choice, so landscape maps to EXPAND and every other
 * orientation to SHRINK.
 */
package com.ixdalio.mediakit.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet

import androidx.core.view.isVisible
import androidx.preference.PreferenceManager

import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.play.video.view.MediaController
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer

class CourseVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SuperVideoPlayer(context, attrs, defStyleAttr) {

    init {
        binding.playerToolbar.isVisible = false
        binding.playerController.isVisible = false
        this.isMediaToolbarAvailable = false
        binding.playerController.isPlaySpeedEnable = true
        this.isTouchBackForwardAvailable = true
    }

    fun enablePlaySpeed(enable: Boolean) {
        binding.playerController.isPlaySpeedEnable = enable
    }

    fun enablePlaylist(enable: Boolean) {
        binding.playerController.isPlaylistEnable = enable
    }

    fun enableTouchBackForward(enable: Boolean) {
        this.isTouchBackForwardAvailable = enable
    }

    fun hidePlayProgressBar() {
        binding.playerController.hideProgressBar()
    }

    /**
     * 加载并播放视频
     *
     * @param url 视频地址
     * @param position 上次播放断点
     * @param title 视频名称
     */
    fun playCourseVideo(
        url: String,
        position: Int,
        title: String? = null,
        header: Map<String, String>? = null
    ) {
        // The position is the saved breakpoint, handed to setPlayUrl before loadVideo. A null or
        // blank title leaves isMediaToolbarAvailable unchanged, which is false from init unless an
        // earlier call set it.
        setPlayUrl(url, position, header)
        loadVideo()
        if (!title.isNullOrBlank()) {
            this.isMediaToolbarAvailable = true
            this.updateTitle(title)
        }
        orientationViewSet(context.resources.configuration.orientation)
    }

    override fun checkPlayer() {
        val prefKey = context.getString(R.string.pref_key_player_type)
        // Writes the string "0" under the player-type preference key on every call; nothing in
        // this class reads the stored value back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, "0").apply()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let {
            orientationViewSet(newConfig.orientation)
        }
    }

    fun firstPlay(open: Boolean = true) {
        // The default argument of true turns on the controller's isFastForwardLimit.
        binding.playerController.isFastForwardLimit = open
    }

    private fun orientationViewSet(currentOrientation: Int) {
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPageType(MediaController.PageType.EXPAND)
        } else {
            setPageType(MediaController.PageType.SHRINK)
        }
    }

    fun getVideoDuration(): Int {
        return duration
    }

    fun getVideoProgress(): Int {
        return progress
    }
}
