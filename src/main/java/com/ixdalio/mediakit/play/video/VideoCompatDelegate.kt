/*
 * Abstract player API that the host drives, plus a factory that picks the backing implementation
 * from the default shared preferences. Callers create a delegate, call initView with a container
 * and a listener, then use startPlay and the control methods; the Tx delegate attaches its view,
 * listener and config in initView, so it expects that call before startPlay.
 */
package com.ixdalio.mediakit.play.video

import android.content.Context
import android.widget.FrameLayout
import androidx.preference.PreferenceManager
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.R

abstract class VideoCompatDelegate {

  companion object {
    /**
     * 根据设置中的播放器类型创建播放器
     */
    @JvmStatic
    fun createDelegate(context: Context): VideoCompatDelegate {
      // The setting is stored as a string; a missing key yields "0", while a non-numeric value
      // makes parseInt throw NumberFormatException.
      val playType = Integer.parseInt(
        PreferenceManager.getDefaultSharedPreferences(context).getString(
            context.getString(R.string.pref_key_player_type) ?: "player_type", "0"
          ) ?: "0"
      )

      MediaLog.d("setPlayerType = $playType")
      // Only 1 selects the web delegate; 0 and every other number fall back to the Tx delegate.
      if (playType == 1) {
        return VideoCompatDelegateImplWeb()
      } else {
        return VideoCompatDelegateImplTx(context)
      }
    }
  }


  /**
   * 初始化播放器
   */
  abstract fun initView(rootView: FrameLayout, playerListener: OnPlayerCompatListener)

  /**
   * 开始播放
   */
  abstract fun startPlay(url: String, position: Int=0, header: Map<String, String>? = null) : Int

  /**
   * 暂停播放
   */
  abstract fun pausePlay()

  /**
   * 继续播放
   */
  abstract fun resumePlay()

  /**
   * 停止播放
   */
  abstract fun stopPlay(clearLastImg: Boolean = false)

  /**
   * 进度跳转
   */
  abstract fun seekTo(duration: Int)

  /**
   * 播放中状态
   */
  abstract fun isPlaying(): Boolean

  /**
   * 获取视频时长
   */
  abstract fun getDuration(): Int

  /**
   * 获取当前进度
   */
  abstract fun getCurrentProgress(): Int

  /**
   * 获取缓冲区进度
   */
  abstract fun getBufferProgress(): Int

  /**
   * 设置缓存目录路径
   */
  abstract fun setCacheFolderPath(path: String)

  /**
   * 正常播放 1.0 / 加速播放：1.2、1.5、2.0 等 / 慢速播放 : 0.8、0.7、0.5
   */
  abstract fun onRateChange(rate: Float)

}
