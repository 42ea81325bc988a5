/*
 * Subclass of the Baidu liveness screen that reacts only to its completion callback. A successful
 * capture takes the "bestImage0" frame, stores it in IntentUtils, closes the screen and passes the
 * frame to BaiduFace.onFaceComplete. The three timeout statuses only show a toast, and any other
 * status does nothing.
 */
package com.ixdalio.face

import android.widget.Toast
import com.baidu.idl.face.platform.FaceStatusEnum
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.ixdalio.face.utils.IntentUtils

/**
 * The face capture screen that BaiduFace.startFace opens: once the liveness check passes, the best
 * frame goes to BaiduFace.onFaceComplete and the screen closes. A capture that times out only
 * says so; leaving the screen with back delivers nothing.
 */
class HomeActivity : FaceLivenessActivity() {

    override fun onLivenessCompletion(status: FaceStatusEnum, message: String, base64ImageMap: HashMap<String, String>?) {
        // The base screen handles the status first.
        super.onLivenessCompletion(status, message, base64ImageMap)
        if (status === FaceStatusEnum.OK && mIsCompletion) {
            // With no best frame the screen stays open and nothing is delivered.
            val image = base64ImageMap?.get("bestImage0") ?: return
            // The frame is kept in IntentUtils as well as being passed directly.
            IntentUtils.getInstance().faceImage = image
            finish()
            BaiduFace.onFaceComplete(image)
        } else if (status === FaceStatusEnum.Error_DetectTimeout || status === FaceStatusEnum.Error_LivenessTimeout || status === FaceStatusEnum.Error_Timeout) {
            // Nothing was captured: the screen stays open and the user may leave it with back.
            Toast.makeText(this, "采集超时", Toast.LENGTH_LONG).show()
        }
    }
}
