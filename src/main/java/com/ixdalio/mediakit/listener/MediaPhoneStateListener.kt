/*
 * Pauses the video delegate when a call rings or is answered, and resumes it when the line goes
 * idle, by listening to call state and to activity lifecycle events of appApplication. startListen
 * registers both listeners and stopListen removes both. Activity resumes and stops move a shared
 * counter that decides whether playback may resume after a call and backs isInBackground.
 */
package com.ixdalio.mediakit.listener

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.appApplication
import com.ixdalio.mediakit.play.video.VideoCompatDelegate

class MediaPhoneStateListener : PhoneStateListener(), Application.ActivityLifecycleCallbacks {

  /**
   * Only onActivityResumed raises it and only onActivityStopped lowers it; e.g. registered while
   * one activity is already resumed, then that activity stops: 0 becomes -1.
   */
  private var activityCount = 0

  val isInBackground: Boolean
    get() = activityCount < 0

  /**
   * Must be set before a call arrives for pause and resume to reach a player.
   */
  var delegate: VideoCompatDelegate? = null

  fun startListen() {
    MediaLog.d("startListen")
    // If appApplication is null or the service is not a TelephonyManager, the matching
    // registration is skipped without error.
    val manager = appApplication?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    //启用监听
    manager?.listen(this, PhoneStateListener.LISTEN_CALL_STATE)
    appApplication?.registerActivityLifecycleCallbacks(this)

  }

  fun stopListen() {
    MediaLog.d("stopListen")
    val manager = appApplication?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    //停止监听
    manager?.listen(this, PhoneStateListener.LISTEN_NONE)
    appApplication?.unregisterActivityLifecycleCallbacks(this)
  }

  override fun onCallStateChanged(state: Int, incomingNumber: String?) {
    super.onCallStateChanged(state, incomingNumber)
    // Read once per state change; while delegate is null, states are only logged.
    val manager = delegate
    //监听电话的状态,有来电、通话中、空闲中
    when (state) {
      //有电话来时
      TelephonyManager.CALL_STATE_RINGING -> {
        MediaLog.d("CALL_STATE_RINGING")
        manager?.pausePlay()
      }
      //通话中
      TelephonyManager.CALL_STATE_OFFHOOK -> {
        MediaLog.d("CALL_STATE_OFFHOOK")
        manager?.pausePlay()
      }
      //无任何状态时
      TelephonyManager.CALL_STATE_IDLE -> {

        MediaLog.d("CALL_STATE_IDLE")
        // Resumes only while the counter is zero or more, the same test that isInBackground
        // negates.
        if (activityCount >= 0)
          manager?.resumePlay()
      }
    }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    MediaLog.d("activity=$activity  savedInstanceState=$savedInstanceState")
  }

  override fun onActivityDestroyed(activity: Activity) {
    MediaLog.d("activity=$activity")
  }

  override fun onActivityPaused(activity: Activity) {
    MediaLog.d("activity=$activity")

  }

  override fun onActivityResumed(activity: Activity) {
    MediaLog.d("activity=$activity")
    activityCount++
    MediaLog.d("onActivityResumed" + activityCount);

  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    MediaLog.d("activity=$activity  outState=$outState")
  }

  override fun onActivityStarted(activity: Activity) {
    MediaLog.d("activity=$activity")
  }

  override fun onActivityStopped(activity: Activity) {
    MediaLog.d("activity=$activity")
    activityCount--
    MediaLog.d("onActivityStopped" + activityCount);


  }

}
