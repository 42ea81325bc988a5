/*
 * Launches FaceAuthorizeActivity for four kinds of face check, each packing a FaceRequestData with
 * a different apiType under the FACE_REQUEST_DATA extra. The result callback does not travel in
 * the Intent; it is stored in the activity's shared static faceListener before launch. The last
 * call made therefore wins, and starting a second check before the first reports replaces the
 * earlier callback.
 */
package com.ixdalio.rx.face

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

object FaceKit {
    /**
     * Extra key shared by every launch in this object for its FaceRequestData.
     */
    const val FACE_REQUEST_DATA="FaceRequestData"
    /**
     * Only the token is sent, and any earlier callback is replaced with one that does nothing.
     */
    fun scanVerify(context: Context, token: String) {
        FaceAuthorizeActivity.faceListener = {}
        val intent = Intent(context, FaceAuthorizeActivity::class.java)
        intent.putExtra(
            FACE_REQUEST_DATA, FaceRequestData(
                apiType = FaceVerifyApiType.ScanVerify,
                token = token
            )
        )
        context.startActivity(intent)
    }

    fun login(context: Context, callback: (Boolean) -> Unit) {
        // Set before startActivity so the callback is already in place when the activity reports
        // its result.
        FaceAuthorizeActivity.faceListener = callback
        val intent = Intent(context, FaceAuthorizeActivity::class.java)
        intent.putExtra(
            FACE_REQUEST_DATA, FaceRequestData(
                apiType = FaceVerifyApiType.Verify
            )
        )
        context.startActivity(intent)
    }

    /**
     * The user's name and id go into realName and idCard; the other request fields keep their
     * defaults.
     */
    fun realNameAuth(context: Context, realName: String, id: String, callback: (Boolean) -> Unit) {
        FaceAuthorizeActivity.faceListener = callback
        val intent = Intent(context, FaceAuthorizeActivity::class.java)
        intent.putExtra(
            FACE_REQUEST_DATA, FaceRequestData(
                apiType = FaceVerifyApiType.RealNameAuth,
                realName = realName,
                idCard = id
            )
        )
        context.startActivity(intent)
    }

    fun courseVideoPlayingVerify(
        context: AppCompatActivity,
        courseId: String,
        sectionId: String,
        playPosition: Int,
        packageId: String,
        studyId: String,
        faceVerifyCallback: (Boolean) -> Unit
    ) {
        // Unlike the other entry points, this one hands the request to startFaceActivity with an
        // AppCompatActivity rather than building the Intent here.
        FaceAuthorizeActivity.faceListener = faceVerifyCallback
        Log.i("调人脸--","courseVideoPlayingVerify")
        FaceAuthorizeActivity.startFaceActivity(
            context, FaceRequestData(
                apiType = FaceVerifyApiType.VideoPlayingVerify, courseId = courseId,
                sectionId = sectionId, playPosition = playPosition, packageId = packageId, studyId = studyId
            )
        )
    }
}
