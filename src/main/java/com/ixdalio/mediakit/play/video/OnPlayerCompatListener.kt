/*
 * Numeric event codes and callbacks through which a player implementation reports its state and
 * forwards touches on the video view to the host.
 */
package com.ixdalio.mediakit.play.video

import android.view.MotionEvent

interface OnPlayerCompatListener {

  /**
   * In the Tx delegate only PLAY_EVENT_PLAY_PROGRESS carries progress and duration, in whole
   * seconds; other events keep the 0 defaults.
   */
  companion object {
    // 播放器准备开始
    const val PLAY_EVENT_PLAY_PREPARED = 1
    // 开始播放
    const val PLAY_EVENT_PLAY_BEGIN = 2
    // 播放第一帧
    const val PLAY_EVENT_PLAY_FIRST_FRAME = 3
    // 播放进度
    const val PLAY_EVENT_PLAY_PROGRESS = 4
    // 播放结束
    const val PLAY_EVENT_PLAY_END = 5
    // 开始加载
    const val PLAY_EVENT_PLAY_LOADING = 6
    // 加载结束
    const val PLAY_EVENT_PLAY_LOADING_END = 7
    // 网络断连, 已断开
    const val PLAY_EVENT_NET_DISCONNECT = 8
    // 播放文件不存在，点播地址错误
    const val PLAY_EVENT_FILE_NOT_FOUND = 9

  }

  /**
   * 播放器状态变化，初始准备，开始播放，播放结束等
   */
  fun onPlayEvent(playEvent: Int,progress:Int = 0,duration:Int = 0)

  /**
   * 播放界面点击事件，用于显示控制条等
   */
  fun onTouchEvent(event: MotionEvent): Boolean
}
