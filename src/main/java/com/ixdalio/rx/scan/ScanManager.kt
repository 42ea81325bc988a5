/*
 * Runs the scan flow: it opens the scanner, gates it on camera permission on API 23 and up, and
 * sends each decoded string to a screen. openScan stores the activity weakly. Every later step,
 * including the permission callback and the result handler, reads it back and does nothing if it
 * has been collected. The host activity must forward its permission results to
 * onRequestPermissionsResult, because the request code is matched here. Results arrive through
 * scanResult, which is set on ScanKit right before each launch.
 */
package com.ixdalio.rx.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.URLUtil
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.utils.AppShortcut
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.scankit.ScanKit
import com.ixdalio.scankit.ScanResult
import java.lang.ref.WeakReference

object ScanManager {

    private const val TAG = "ScanManager"

    /**
     * Only openScan writes this, and the reference is weak so the singleton does not keep the
     * activity alive. A dialog or result that arrives after the activity is collected is dropped.
     */
    private var weakActivity: WeakReference<Activity>? = null

    /**
     * 打开扫一扫
     */
    fun openScan(activity: Activity) {

        weakActivity = WeakReference(activity)

        // Runtime permissions start at API 23. Below that the camera permission is granted at
        // install, so the scanner opens at once and the shortcut is left untouched.
        if (Build.VERSION.SDK_INT >= 23) {
            openScanActivity()
        } else {
            ScanKit.scanResult = scanResult
            ScanKit.openScanActivity(activity)
        }
    }

    // 打开扫一扫
    private fun openScanActivity() {
        weakActivity?.get()?.let { activity ->
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Log.d(TAG, "已经拥有权限，可以打开扫一扫")
                // The shortcut follows the permission state: it is added when the permission is
                // granted and removed in the else branch when it is not.
                AppShortcut.addShortcut(activity, "SHORTCUT_SCAN")
                // The listener is assigned before every launch, so ScanKit reports decoded text to
                // the handler below.
                ScanKit.scanResult = scanResult
                ScanKit.openScanActivity(activity)
            } else {
                Log.d(TAG, "没有权限，显示授权请求")
                // 删除扫一扫快捷方式
                AppShortcut.removeShortcut(activity, "SHORTCUT_SCAN")
                // Once the system dialog closes, the flow continues in onRequestPermissionsResult.
                requestCameraPermission()
            }
        }
    }

    // 请求相机权限
    private fun requestCameraPermission() {
        // The rationale check is true after an earlier denial that was not permanent, and in that
        // case a dialog explains why the camera is needed before asking again. Both branches use
        // REQUEST_CAMERA, so the answer returns to the same handler.
        weakActivity?.get()?.let { activity ->
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.CAMERA
                )
            ) {
                Log.d(TAG, "之前请求过权限但被拒绝了")
                AlertDialog.Builder(activity)
                    .setMessage("扫一扫需要使用相机")
                    .setPositiveButton("授权") { _, _ ->
                        Log.d(TAG, "点击授权按钮开始调用系统授权对话框")
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(Manifest.permission.CAMERA),
                            REQUEST_CAMERA
                        )
                    }
                    .setNegativeButton("不用了") { di, _ ->
                        Log.d(TAG, "用户放弃了授权")
                        di.dismiss()
                    }
                    .show()
            } else {
                Log.d(TAG, "点击授权按钮开始调用系统授权对话框")
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_CAMERA
                )
            }
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CAMERA -> {
                // Only CAMERA is requested, so this checks one entry. An empty grantResults, as
                // when the request is interrupted, falls into the else branch and shows the
                // settings dialog.
                if (grantResults.any { e -> e == PackageManager.PERMISSION_GRANTED }) {
                    Log.d(TAG, "已授权，打开扫一扫")
                    // This re-runs the permission check, which now passes, so the shortcut is
                    // added and the scanner opens.
                    openScanActivity()
                } else {
                    // 被拒绝了，需要提升再次请求权限
                    Log.d(TAG, "已拒绝，需要再次请求权限，弹出对话框提示用户开启")
                    weakActivity?.get()?.let { activity ->
                        AlertDialog.Builder(activity)
                            .setMessage("请在设置-应用-权限中开启相机权限，以正常使用扫一扫功能")
                            .setPositiveButton("去设置") { _, _ ->
                                Log.d(TAG, "打开设置页面")
                                val intent = Intent()
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                // The package URI opens this app's details page in Settings, the
                                // only place to enable the camera after a permanent denial.
                                intent.data = Uri.fromParts("package", activity.packageName, null)
                                activity.startActivity(intent)
                            }.setNegativeButton("不用了") { di, _ ->
                                Log.d(TAG, "用户仍然放弃了授权")
                                di.dismiss()
                            }.show()
                    }
                }
            }
        }
    }

    private val scanResult = object : ScanResult {
        override fun onScanResult(result: String) {
            weakActivity?.get()?.let { activity ->
                when {
                    // Only http and https strings are treated as links. Anything else, such as
                    // plain text, is shown as it is.
                    URLUtil.isNetworkUrl(result) -> {
                        val uri = Uri.parse(result)
                        when {
                            // The substring checks run in order and the first match wins. For
                            // example, a URL containing "weixin.qq.com/g/" shows the group tip.
                            result.contains("weixin.qq.com/r/") -> {
                                showScanResult(tipsWeChat("公众号"))
                            }
                            result.contains("weixin.qq.com/g/") -> {
                                showScanResult(tipsWeChat("群"))
                            }
                            result.contains("u.wechat.com/") -> {
                                showScanResult(tipsWeChat("用户名片"))
                            }
                            // If the uuid query parameter is missing, the verify screen receives
                            // an empty string.
                            result.contains("qr/code") -> {
                                ScanVerifyActivity.openActivity(
                                    activity,
                                    uri.getQueryParameter("uuid") ?: ""
                                )
                            }
                            else -> {
                                // 跳转到 Web 页面; only the app's own pages get the login name
                                val uri = if (!Network.isH5Page(result)) uri else uri.buildUpon()
                                    .appendQueryParameter(
                                        QP_LOGIN_NAME,
                                        UserManager.getLoginName(activity)
                                    )
                                    .build()
                                // The shadowing uri carries login_name only when Network.isH5Page
                                // accepts the URL. Other sites receive the scanned URL unchanged.
                                activity.startActivity(
                                    Intent(activity, WebActivity::class.java).putExtra(
                                        "Url",
                                        uri.toString()
                                    )
                                )
                            }
                        }
                    }
                    else -> showScanResult(result)
                }
            }
        }

        // 显示扫描到的内容
        private fun showScanResult(result: String) {
            weakActivity?.get()?.let { activity ->
                val intent = Intent(activity, ScanResultActivity::class.java).apply {
                    putExtra(ScanResultActivity.ARG_SHOW_TEXT, result)
                }
                activity.startActivity(intent)
            }
        }

        private fun tipsWeChat(type: String): String {
            // The type text is placed inside the message; for example, "群" produces the tip for a
            // group code.
            return "这好像是一个微信${type}二维码，\n请使用微信扫一扫"
        }
    }

    private const val QP_LOGIN_NAME = "login_name"

    /**
     * The same code is sent with both permission requests and matched in
     * onRequestPermissionsResult, so it must stay shared.
     */
    private const val REQUEST_CAMERA = 1913
}
