/*
 * Adapts a TXVodPlayer to the VideoCompatDelegate API: control calls are forwarded to the player,
 * and the vod listener maps the player's event codes onto OnPlayerCompatListener codes. initView
 * inflates the video view into the given container, attaches the touch and event listeners,
 * applies the hardware decode setting, hands the player the shared config and turns on auto play,
 * so it is expected before startPlay. setCacheFolderPath edits that same config object.
 */
package com.ixdalio.mediakit.play.video

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.databinding.CompatViewPlayerTxBinding
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer

class VideoCompatDelegateImplTx(context: Context) : VideoCompatDelegate() {

  private val mTxPlayer: TXVodPlayer
  private var playerListener: OnPlayerCompatListener? = null

  /**
   * Carries the cache folder and item limit from setCacheFolderPath; initView sets it on the
   * player.
   */
  private val playConfig = TXVodPlayConfig()

  init {
    mTxPlayer = TXVodPlayer(context)
  }

  override fun initView(rootView: FrameLayout, playerListener: OnPlayerCompatListener) {
    this.playerListener = playerListener
    val context = rootView.context
    val binding = CompatViewPlayerTxBinding.inflate(LayoutInflater.from(context), rootView)
    binding.txVideoView.setOnTouchListener(mOnTouchVideoListener)
    mTxPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
    mTxPlayer.setPlayerView(binding.txVideoView)
    mTxPlayer.setVodListener(mPlayVodListener)
    // 配置是否使用硬解
    val enable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
      context.getString(R.string.pref_key_hardware_decode), true
    )
    // The setting defaults to true, so hardware decoding stays on until the preference is turned
    // off.
    mTxPlayer.enableHardwareDecode(enable)
    MediaLog.d("enableHardwareDecode = $enable")
    mTxPlayer.setConfig(playConfig) //自带缓存
    mTxPlayer.setAutoPlay(true) // 自动播放
  }

  override fun startPlay(url: String, position: Int, header: Map<String, String>?): Int {
    // Headers go on a new config, not playConfig, so a call with headers leaves the player with a
    // config that has no cache folder or item limit; without headers the last config set stays.
    if (header != null) {
      val config = TXVodPlayConfig()
      config.setHeaders(header)
      mTxPlayer.setConfig(config)
    }

    // position is passed as the start time, converted to Float; the player's startPlay result is
    // returned unchanged.
    mTxPlayer.setStartTime(position.toFloat())

    return mTxPlayer.startPlay(url)
  }

  override fun pausePlay() {
    mTxPlayer.pause()
  }

  override fun resumePlay() {
    mTxPlayer.resume()
  }

  override fun stopPlay(clearLastImg: Boolean) {
    mTxPlayer.stopPlay(clearLastImg)
  }

  override fun seekTo(duration: Int) {
    mTxPlayer.seek(duration)
  }

  override fun isPlaying(): Boolean {
    return mTxPlayer.isPlaying
  }

  override fun getDuration(): Int {
    // toInt drops the fraction of the player's value, e.g. 12.9 becomes 12; the two getters below
    // do the same.
    return mTxPlayer.duration.toInt()
  }

  override fun getCurrentProgress(): Int {
    return mTxPlayer.currentPlaybackTime.toInt()
  }

  override fun getBufferProgress(): Int {
    return mTxPlayer.bufferDuration.toInt()
  }

  override fun setCacheFolderPath(path: String) {
    // A blank path is only logged; a usable path also limits the cache to one item.
    if (path.isNotBlank()) {
      playConfig.setCacheFolderPath(path)
      playConfig.setMaxCacheItems(1)
    } else {
      MediaLog.d("缓存目录地址为空")
    }
  }

  override fun onRateChange(rate: Float) {
    mTxPlayer.setRate(rate)
  }

  /**
   * Without a listener this returns false, so the touch is not consumed.
   */
  private val mOnTouchVideoListener = View.OnTouchListener { view, event ->
    playerListener?.onTouchEvent(event) ?: false
  }

  private val mPlayVodListener: ITXVodPlayListener = object : ITXVodPlayListener {
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
      MediaLog.d("receive event: " + event + " , " + param.getString("EVT_MSG"))
      // Events not listed here only go to the log, plus a toast if their code is negative.
      when (event) {
        TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {

          playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_BEGIN)
        }

        TXLiveConstants.PLAY_EVT_PLAY_END -> {

          playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_END)
        }

        TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> {

          playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_PREPARED)
        }

        TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> {

          playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_FIRST_FRAME)
        }

        TXLiveConstants.PLAY_EVT_VOD_LOADING_END -> {
          playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_LOADING_END)

        }

        TXLiveConstants.PLAY_EVT_PLAY_LOADING -> {
          playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_LOADING)
        }

        // Milliseconds are turned into seconds by integer division, e.g. 65999 ms becomes 65;
        // playable is only logged, and the return skips the toast check below.
        TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
          // 更新播放进度
          val progress =
            (param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) / 1000)

          val duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS) / 1000
          val playable =
            param.getInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS) / 1000

          MediaLog.d("onPlayEvent: progress=$progress duration=$duration playable=$playable")

          playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_PROGRESS, progress, duration)
          return
        }

        TXLiveConstants.PLAY_ERR_NET_DISCONNECT -> {
          playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_NET_DISCONNECT)
        }

        TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND -> {
          playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_FILE_NOT_FOUND)
        }
      }
      // Any negative event code shows its EVT_MSG text as a short toast, after any mapping above;
      // context is the constructor argument, captured by this property initializer.
      if (event < 0) {
        Toast.makeText(context, param.getString("EVT_MSG"), Toast.LENGTH_SHORT).show()
      }
    }

    override fun onNetStatus(player: TXVodPlayer, status: Bundle) {

    }
  }

}
