package com.ixdalio.rx.activity

import android.util.Log
import android.view.View
import com.ixdalio.mediakit.ui.widget.CourseVideoView
import com.ixdalio.qx.R

/**
 * Runs on whatever thread reports the face check result, so all view work is posted to the UI
 * thread.
 */
internal class FaceVerifyCallback(private val activity: TaoCourseInfoActivity) : Function1<Boolean, Unit> {

    override fun invoke(p1: Boolean) {
        activity.runOnUiThread {
            activity.findViewById<View>(R.id.progressbar_login).visibility = View.GONE
            // A passed check ends face checking; a failed one keeps it on while the check is
            // opened again.
            activity.checkingFace = !p1
            activity.faceVerifyPositionInfo?.let {
                if (p1) {
                    Log.d("TaoCourseInfoActivity", "onActivityResult: ready")
                    // Removing the checked position stops the same point from asking for a face
                    // check again before playback goes on.
                    it.positionList.remove(it.currentCheckingPosition)
                    activity.findViewById<CourseVideoView>(R.id.video_view).goOnPlay()
                } else {
                    Log.d("TaoCourseInfoActivity", "onActivityResult: reopen face")
                    activity.checkingFace(it.currentCheckingPosition, true)
                }
            }
        }
    }
}
