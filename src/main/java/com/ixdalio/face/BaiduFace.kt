/*
 * Starts a face-verification screen once camera and storage permissions are held, and configures
 * and initializes the Baidu face SDK. startFace stores the caller's activity weakly and the
 * completion callback in object-level fields that every later call reads. openFaceActivity then
 * either launches HomeActivity or asks for the missing permissions. The host activity must forward
 * its permission results to onRequestPermissionsResult, which retries or shows a settings dialog,
 * and onFaceComplete hands the resulting image string to the stored callback. initLicense applies
 * the thresholds from setFaceConfig and then initializes the SDK, reporting the outcome only to
 * the log.
 */
package com.ixdalio.face

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.ComponentActivity
import androidx.core.content.ContextCompat
import com.baidu.idl.face.platform.FaceConfig
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.baidu.idl.face.platform.listener.IInitCallback
import com.ixdalio.face.utils.IntentUtils
import java.lang.ref.WeakReference

object BaiduFace {

    /**
     * Request code that ties the permission result back to this object; onRequestPermissionsResult
     * ignores results carrying any other code.
     */
    private const val REQUEST_PERMISSION = 518

    private const val TAG = "ScanManager"

    /** OnComplete callback */
    private var onFaceComplete: ((String) -> Unit)? = null

    /**
     * Held weakly so this singleton does not keep a finished activity alive; every reader returns
     * quietly once the reference has been cleared.
     */
    private var weakActivity: WeakReference<ComponentActivity>? = null

    /**
     * Overwrites the stored activity and callback, so only the latest caller is notified. Below
     * Android M runtime permissions are granted at install time, so the screen opens without any
     * check.
     */
    fun startFace(activity: ComponentActivity, onComplete: (String) -> Unit) {
        weakActivity = WeakReference(activity)
        onFaceComplete = onComplete
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openFaceActivity()
        } else {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }
    }

    /**
     * Collects only the permissions not yet granted; with all three held it opens HomeActivity at
     * once, otherwise it requests just the missing ones under REQUEST_PERMISSION.
     */
    private fun openFaceActivity() {
        val activity = weakActivity?.get() ?: return
        val permissionList: MutableList<String> = ArrayList()
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionList.add(Manifest.permission.CAMERA)
        }
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (permissionList.isEmpty()) {
            // Have permission
            Log.d(TAG, "已经拥有权限，可以打开人脸验证")
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        } else {
            // Need authorization
            Log.d(TAG, "没有权限，显示授权请求")
            ActivityCompat.requestPermissions(
                activity,
                permissionList.toTypedArray(),
                REQUEST_PERMISSION
            )
        }
    }


    /**
     * One granted entry is enough to call openFaceActivity again, which re-checks all three
     * permissions; for example, granting camera but denying storage leads to a new request for
     * storage alone. With none granted it offers a dialog leading to this app's settings page.
     */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION) {
            val hasPermission = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
            if (hasPermission) {
                Log.d(TAG, "已授权，打开人脸验证")
                openFaceActivity()
            } else {
                // User rejected authorization
                Log.d(TAG, "已拒绝，需要再次请求权限，弹出对话框提示用户开启")
                val activity = weakActivity?.get() ?: return
                AlertDialog.Builder(activity)
                    .setMessage("请在设置-应用-权限中开启相机权限，以正常使用人脸验证功能")
                    .setPositiveButton("去设置") { _, _ ->
                        Log.d(TAG, "打开设置页面")
                        // Builds an intent for this app's system details page, identified by a
                        // package URI made from the activity's package name.
                        val intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        val uri = Uri.fromParts("package", activity.packageName, null)
                        intent.data = uri
                        activity.startActivity(intent)
                    }
                    .setNegativeButton("不用了") { dialog, _ ->
                        Log.d(TAG, "用户仍然放弃了授权")
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    /**
     * Passes the image string to the callback registered by startFace, then releases the
     * IntentUtils instance; without a prior startFace the callback is null and nothing is invoked.
     */
    @JvmStatic
    fun onFaceComplete(faceImage: String) {
        onFaceComplete?.invoke(faceImage)
        IntentUtils.getInstance().release()
    }

    /**
     * The thresholds are written into the SDK's config before initialize is called; success and
     * failure are only logged, so callers get no signal either way.
     */
    @JvmStatic
    fun initLicense(context: Context) {
        setFaceConfig()
        FaceSDKManager.getInstance().initialize(
            context,
            "zyjn-ji-face-android",
            "idl-license.face-android",
            object : IInitCallback {
                override fun initSuccess() {
                    Log.e("", "初始化成功")
                }

                override fun initFailure(errCode: Int, errMsg: String) {
                    Log.e("", "初始化失败 = $errCode $errMsg")
                }
            })
    }

    /**
     * Reads the SDK's config, tunes face size, image quality, head pose, mask and liveness
     * thresholds, and assigns the config back.
     */
    private fun setFaceConfig() {
        val faceConfig: FaceConfig = FaceSDKManager.getInstance().faceConfig
        // Minimum face size
        faceConfig.minFaceSize = 200
        // Not-face threshold
        faceConfig.notFaceValue = 0.6f
        // Image blur threshold
        faceConfig.blurnessValue = 0.7f
        // Brightness threshold
        faceConfig.brightnessValue = 82f
        // Occlusion threshold
        faceConfig.occlusionValue = 0.5f
        // Pitch angle threshold
        faceConfig.headPitchValue = 8
        // Yaw angle threshold
        faceConfig.headYawValue = 8
        // Eye open and closed threshold
        faceConfig.eyeClosedValue = 0.7f
        // Image cache count
        faceConfig.cacheImageNum = 3
        // Enable mask detection
        faceConfig.isOpenMask = true
        // Mask threshold
        faceConfig.maskValue = 0.7f
        // Liveness type
        faceConfig.livenessTypeList = arrayListOf(LivenessTypeEnum.Eye)
        // Random liveness order
        faceConfig.isLivenessRandom = false
        // Liveness voice broadcasting
        faceConfig.isSound = true
        faceConfig.scale = 1.0f
        // Crop image height
        faceConfig.cropHeight = 640
        // Enlarge rectangle box ratio
        faceConfig.enlargeRatio = 1.5f

        // Encryption type
        faceConfig.secType = 0
        // Assigns the tuned config back so the manager holds it when initLicense calls initialize
        // next.
        FaceSDKManager.getInstance().faceConfig = faceConfig
    }

}
