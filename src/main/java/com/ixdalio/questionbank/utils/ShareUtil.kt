/*
 * Runs the share flow for a subject, optionally with a record id. checkPermissionForShare stores
 * the activity and ids and ensures storage permission on API 23 and later. getShareUrl then
 * fetches share data from ApiQuestionBank, and toShare opens a platform board whose chosen entry
 * shares a web link with toast feedback. The activity, subjectId and recordId are singleton fields
 * that each checkPermissionForShare call overwrites, and the host activity must forward its
 * onRequestPermissionsResult here for a granted request to resume sharing with those values.
 * getShareUrl can also be called directly to skip the permission check.
 */
package com.ixdalio.questionbank.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.lang.ref.WeakReference

object ShareUtil {

    /**
     * Held weakly so this singleton does not keep a finished activity from being collected; each
     * later use returns without doing anything if it has been.
     */
    private var weakActivity: WeakReference<Activity>? = null
    private var subjectId = ""
    private var recordId = ""

    /**
     * 分享题库
     *
     * @param subjectId 题库id
     */
    fun getShareUrl(activity: Activity, subjectId: String, recordId: String = "") {
        // Failures are only logged, so the user sees nothing when the share data cannot be
        // fetched.
        ApiQuestionBank.getShareUrl(
            subjectId,
            recordId,
            { shareModel ->
                activity.runOnUiThread {
                    // Posted to the UI thread because toShare builds and opens the share board,
                    // whichever thread the success callback arrives on.
                    toShare(activity, shareModel.url, shareModel.content, shareModel.title)
                }
            },
            { code, message ->
                Log.d("share", "$code$message")
            }
        )
    }

    /**
     * 分享
     *
     * @param url     分享的URL
     * @param desc    分享的描述
     * @param title   分享的标题
     */
    private fun toShare(activity: Activity, url: String, desc: String, title: String) {
        val shareList = arrayOf(
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
        )
        // This first action only shows the board with the five listed platforms; the real share is
        // a second ShareAction built once a platform is picked.
        val action = ShareAction(activity).setDisplayList(*shareList)

        // A null platform from the board is ignored and nothing is shared.
        action.setShareboardclickCallback { _, share_media ->
            share_media?.let {
                val thumb = UMImage(activity, R.drawable.ic_launcher_share)
                val web = UMWeb(url).apply {
                    description = desc
                    this.title = title
                    setThumb(thumb)
                }
                ShareAction(activity).setPlatform(it).withMedia(web)
                    .setCallback(object : UMShareListener {
                        override fun onResult(share_media: SHARE_MEDIA) {
                            Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show()
                        }

                        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable?) {
                            // An error whose message contains "2008" gets the not-installed toast;
                            // any other message, or a null throwable, gets the generic failure
                            // toast.
                            if (throwable?.message?.contains("2008") == true) {
                                Toast.makeText(activity, "分享失败,未安装应用", Toast.LENGTH_LONG)
                                    .show()
                            } else {
                                Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onCancel(share_media: SHARE_MEDIA) {
                            Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show()
                        }

                        override fun onStart(share_media: SHARE_MEDIA) {
                        }
                    })
                    .share()

            }
        }
        // Shows the board; sharing happens only from the click callback set above.
        action.open()
    }

    fun checkPermissionForShare(activity: Activity, subjectId: String, recordId: String = "") {
        weakActivity = WeakReference(activity)
        this.subjectId = subjectId
        this.recordId = recordId
        // Runtime permissions start at API 23; below it the share starts at once.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            openSharePermission()
        } else {
            getShareUrl(activity, subjectId, recordId)
        }
    }

    /**
     * 手机6.0以上打开调用存储权限
     */
    private fun openSharePermission() {
        weakActivity?.get()?.let { activity ->
            val hasStoragePermission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // When granted, sharing starts now; otherwise the flow continues in
            // onRequestPermissionsResult after the system dialog.
            if (hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
                //有存储权限
                Log.d(TAG, "已经拥有权限，可以分享")
                getShareUrl(activity, subjectId, recordId)
            } else {
                //没有权限，申请权限。
                Log.d(TAG, "没有权限，显示授权请求")
                requestStorePermission()
            }
        }

    }

    /**
     * 申请权限
     */
    private fun requestStorePermission() {
        // After an earlier denial, shouldShowRequestPermissionRationale is true and an explanation
        // dialog comes first; choosing its negative button ends the flow with no share.
        weakActivity?.get()?.let { activity ->
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {

                //判断是否需要 向用户解释，为什么要申请该权限
                Log.d(TAG, "之前请求过权限但被拒绝了")

                AlertDialog.Builder(activity)
                    .setMessage("分享需要使用存储")
                    .setPositiveButton("授权") { _, _ ->
                        Log.d(TAG, "点击授权按钮开始调用系统授权对话框")
                        //请求授权
                        ActivityCompat.requestPermissions(
                            activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            requestPermissionsCode
                        )
                    }
                    .setNegativeButton(
                        "不用了"
                    ) { dialog, _ ->
                        Log.d(TAG, "用户放弃了授权")
                        dialog.dismiss()
                    }
                    .show()
            } else {
                Log.d(TAG, "点击授权按钮开始调用系统授权对话框")
                //请求授权
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    requestPermissionsCode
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
        // Matches the value of requestPermissionsCode; results for any other code are ignored.
        if (requestCode == 123) {
            var hasPermission = false
            // Any one granted entry counts; an empty grantResults array, as for a cancelled
            // request, counts as denied and leads to the settings dialog.
            for (grant in grantResults) {
                if (grant == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true
                    break
                }
            }
            if (hasPermission) {
                Log.d(TAG, "已授权")
                // Returns without sharing if no share was started or the stored activity has been
                // collected.
                val activityRef = weakActivity ?: return
                val activity = activityRef.get() ?: return
                getShareUrl(activity, subjectId, recordId)
            } else {
                Log.d(TAG, "已拒绝，需要再次请求权限，弹出对话框提示用户开启")
                val activityRef = weakActivity ?: return
                val activity = activityRef.get() ?: return
                AlertDialog.Builder(activity)
                    .setMessage("请在设置-应用-权限中开启相机权限，以正常使用扫一扫功能")
                    .setPositiveButton(
                        "去设置"
                    ) { dialog, which ->
                        Log.d(TAG, "打开设置页面")
                        //设置页面
                        val intent = Intent()
                        // Opens this app's details page in system settings; this object does not
                        // resume the share on return, so the user must start it again after
                        // granting.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", activity.packageName, null)
                        intent.data = uri
                        activity.startActivity(intent)

                    }
                    .setNegativeButton(
                        "不用了"
                    ) { dialog, _ ->
                        Log.d(TAG, "用户仍然放弃了授权")
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    private const val TAG = "sharePermission"
    /**
     * Used by both requestPermissions calls and equal to the code checked in
     * onRequestPermissionsResult.
     */
    private const val requestPermissionsCode = 123
}
