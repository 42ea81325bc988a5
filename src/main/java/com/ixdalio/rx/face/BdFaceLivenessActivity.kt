/*
 * Runs the face liveness capture screen and then sends the best captured image to FaceApi,
 * enrolling the face when the caller passed authorizeType "authorize" and verifying it for any
 * other value. onCreate reads that type from the launching intent and asks for the camera
 * permission. Once the superclass reports completion, onLivenessCompletion picks the upload call.
 * Each network callback shows a toast, sets RESULT_OK or RESULT_CANCELED and finishes, so the
 * caller receives exactly one result per upload. A back press cancels; a timeout only shows a
 * toast and leaves the screen open.
 */
package com.ixdalio.rx.face

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.baidu.idl.face.platform.FaceStatusEnum
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.ixdalio.rx.network.FaceApi
import com.ixdalio.rx.network.Network

class BdFaceLivenessActivity : FaceLivenessActivity() {
    /**
     * Defaults to "", so a missing extra sends the image down the verification branch.
     */
    var type = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Request code 99 is the same one used for the retry in onRequestPermissionsResult.
        requestPermissions(99, Manifest.permission.CAMERA)
        type = intent.getStringExtra("authorizeType") ?: ""
    }

    override fun onLivenessCompletion(status: FaceStatusEnum, message: String, base64ImageMap: HashMap<String, String>?) {
        super.onLivenessCompletion(status, message, base64ImageMap)
        // Both the OK status and the inherited mIsCompletion flag must hold before anything is
        // uploaded.
        if (status === FaceStatusEnum.OK && mIsCompletion) {
            // A null map or a missing "bestImage0" key returns without setting a result, so the
            // activity stays open with nothing sent.
            var base64 = base64ImageMap?.get("bestImage0") ?: return
            // Logs only the length of the Base64 string, not the image data.
            Log.i("bestImage--", "${base64.length} chars")
            // Must match the exact string that FaceLinvenessConfig.faceQueryAndStartActivity
            // passes as the extra.
            if (type == "authorize") {
                Log.i("add---", type)
                val faceApi = FaceApi
                // Enrollment: onSuccess reports RESULT_OK, and onFailure and onError both report
                // RESULT_CANCELED with the same toast.
                faceApi.doFaceAdd(base64, object : Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        Toast.makeText(this@BdFaceLivenessActivity, "人脸录入成功", Toast.LENGTH_LONG).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onFailure(code: Int, message: String) {
                        Toast.makeText(this@BdFaceLivenessActivity, "人脸录入失败，请重新录入", Toast.LENGTH_LONG).show()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }

                    override fun onError(message: String) {
                        Toast.makeText(this@BdFaceLivenessActivity, "人脸录入失败，请重新录入", Toast.LENGTH_LONG).show()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                })
            } else {
                val faceApi = FaceApi
                // Verification follows the same result mapping as enrollment, with verification
                // toasts.
                faceApi.doFaceVerify(base64, object : Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        Toast.makeText(this@BdFaceLivenessActivity, "验证成功", Toast.LENGTH_LONG).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onFailure(code: Int, message: String) {
                        Toast.makeText(this@BdFaceLivenessActivity, "验证失败，请重新验证", Toast.LENGTH_LONG).show()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }

                    override fun onError(message: String) {
                        Toast.makeText(this@BdFaceLivenessActivity, "验证失败，请重新验证", Toast.LENGTH_LONG).show()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                })
            }
        } else if (status === FaceStatusEnum.Error_DetectTimeout || status === FaceStatusEnum.Error_LivenessTimeout || status === FaceStatusEnum.Error_Timeout) {
            // Only the three timeout statuses get here. No result is set and finish is not called,
            // and any other non-OK status is ignored.
            Toast.makeText(this, "采集超时", Toast.LENGTH_LONG).show()
        }
    }

    companion object {
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reports RESULT_CANCELED to the caller on back press, the same code as a failed upload.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Does nothing for a null or empty permission, and does not ask below API 23. Any exception
     * from the check or the request is printed and swallowed.
     */
    private fun requestPermissions(requestCode: Int, permission: String?) {
        if (permission == null || permission.isEmpty()) {
            return
        }
        try {
            // 6.0以下安装时即已授权，无需运行时申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(permission), requestCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var hasPermissionGranted = false
        // A single grant anywhere in the arrays counts. An empty result, as when the request is
        // dismissed, leaves the flag false.
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                hasPermissionGranted = true
            }
        }
        // 没有任何权限被授予时重新申请相机权限, unless the user chose not to be asked again (the
        // system would deny each request at once)
        if (!hasPermissionGranted && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA)
        }
    }
}
