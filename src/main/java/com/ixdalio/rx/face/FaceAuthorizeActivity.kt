/*
 * Runs a face-check screen: a button starts BaiduFace capture, and the captured image goes to one
 * of four verification calls chosen by the request's apiType. Results reach callers only through
 * the companion's is_authorized flag and faceListener callback, which are static and shared by
 * every instance, so faceListener must be assigned before startFaceActivity is called. onCreate
 * reads the FaceRequestData extra, builds the titles and the clickable agreement text, and wires
 * the button. The VideoPlayingVerify path differs from the others: it never touches the progress
 * bar, shows no Toast, leaves is_authorized alone and does not finish the activity.
 */
package com.ixdalio.rx.face

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixdalio.face.BaiduFace
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.ProcotolActivity
import com.ixdalio.rx.network.FaceApi
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.scan.ApiScan
import com.leaf.library.StatusBarUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaceAuthorizeActivity : AppCompatActivity() {
    companion object {
        /**
         * Set true only by authorizedSucceed, and false by authorizedFailed or back navigation;
         * nothing else resets it between launches.
         */
        var is_authorized = false
        /**
         * Defaults to a no-op; because it is static, the last assignment wins for all later face
         * checks.
         */
        var faceListener: (isAuthorized: Boolean) -> Unit = { }

        /**
         * For every type except VideoPlayingVerify, the passed activity's layout must contain
         * progressbar_login, and for failures also to_authorize, because those views are looked up
         * on it directly.
         */
        fun startFaceActivity(activity: AppCompatActivity, requestData: FaceRequestData) {
            BaiduFace.startFace(activity) { image ->
                if (requestData.apiType != FaceVerifyApiType.VideoPlayingVerify) {
                    // The progress bar is shown before the null check, so a missing image still
                    // needs the hide step further down.
                    activity.findViewById<View>(R.id.progressbar_login).visibility = View.VISIBLE
                }
                image?.let {
                    when (requestData.apiType) {
                        FaceVerifyApiType.RealNameAuth -> {
                            FaceApi.doFaceRealNameAuth(
                                it,
                                requestData.idCard,
                                requestData.realName,
                                object : Network.OnResponseBaseListener {
                                    override fun onSuccess() {
                                        authorizedSucceed(activity)
                                    }

                                    override fun onFailure(status: Int, message: String) {
                                        // Status and message are joined with no separator, so
                                        // status 401 with message "x" shows "401x".
                                        authorizedFailed(activity, "$status$message")
                                    }

                                    override fun onError(message: String) {
                                        authorizedFailed(activity, message)
                                    }
                                })
                        }

                        FaceVerifyApiType.Verify -> {
                            FaceApi.doFaceVerify(
                                it,
                                object : Network.OnResponseBaseListener {
                                    override fun onSuccess() {
                                        authorizedSucceed(activity)
                                    }

                                    override fun onFailure(status: Int, message: String) {
                                        authorizedFailed(activity, "$status$message")
                                    }

                                    override fun onError(message: String) {
                                        authorizedFailed(activity, message)
                                    }
                                })
                        }

                        FaceVerifyApiType.ScanVerify -> {
                            // The launched block runs on Dispatchers.Default; the switch to Main
                            // is needed because both helpers touch views and show a Toast.
                            GlobalScope.launch {
                                val resp = ApiScan.scanVerifyFace(requestData.token, it)
                                withContext(Dispatchers.Main) {
                                    // Only status 0 counts as success; any other status shows
                                    // resp.message as the failure tip.
                                    if (resp.status == 0) {
                                        authorizedSucceed(activity)
                                    } else {
                                        authorizedFailed(activity, resp.message)
                                    }
                                }
                            }
                        }

                        FaceVerifyApiType.VideoPlayingVerify -> {
                            Log.i("验证人脸--", "VideoPlayingVerify")
                            GlobalScope.launch {
                                val resp = FaceApi.faceVerifyFromVideoPlaying(
                                    requestData.courseId,
                                    requestData.sectionId,
                                    requestData.playPosition,
                                    requestData.packageId,
                                    requestData.studyId,
                                    it
                                )
                                // The listener is called on the background dispatcher, not the
                                // main thread, with true only when status is 0.
                                faceListener(resp.status == 0)
                            }

                        }
                        else -> Unit
                    }

                }
                // With no image, the video path reports false to the listener; the other paths
                // only hide the progress bar and keep the previous is_authorized value.
                if (image == null) {
                    if (requestData.apiType == FaceVerifyApiType.VideoPlayingVerify) {
                        faceListener(false)
                    } else activity.findViewById<View>(R.id.progressbar_login).visibility =
                        View.GONE
                }
            }
        }


        /**
         * is_authorized is set before the listener runs so the listener reads true, and finish
         * comes last.
         */
        fun authorizedSucceed(activity: AppCompatActivity) {
            activity.findViewById<View>(R.id.progressbar_login).visibility = View.GONE
            Toast.makeText(activity, "验证成功", Toast.LENGTH_LONG).show()
            is_authorized = true
            faceListener(true)
            activity.finish()
        }

        fun authorizedFailed(activity: AppCompatActivity, tip: String) {
            activity.findViewById<View>(R.id.progressbar_login).visibility = View.GONE
            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show()
            // Failure relabels the button for a retry and keeps the activity open, so the same
            // requestData can be reused.
            activity.findViewById<TextView>(R.id.to_authorize).text = "重新验证人脸"
            is_authorized = false
            faceListener(false)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing or is not a FaceRequestData, a default FaceRequestData() is used
        // instead of failing.
        val requestData =
            (intent.getParcelableExtra<Parcelable>("FaceRequestData") as? FaceRequestData) ?: FaceRequestData()
        val apiType = requestData.apiType
        setContentView(R.layout.activity_face_authorize)

        StatusBarUtil.setGradientColor(this, findViewById<Toolbar>(R.id.toolbar))
        StatusBarUtil.setDarkMode(this)

        //处理标题栏
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back)
        // Leaving via the toolbar counts as a failed check and notifies the listener with false.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            is_authorized = false
            faceListener(false)
            finish()
        }
        //处理"XX认证服务协议"文本点击事件
        val desc: CharSequence = "使用服务即视为您已阅读并同意《认证服务协议》"
        val spannableString = SpannableString(desc)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@FaceAuthorizeActivity, ProcotolActivity::class.java)
                intent.putExtra("ProtocolType", 9994)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Only the color is set, and super is not called, so the link draws without the
                // default underline.
                ds.color = Color.parseColor("#FF1565C0")
            }
        }
        // The span runs from 《 through 》; in this 22-character text those are indices 14 and 21,
        // so the end is 22, since span ends are exclusive.
        spannableString.setSpan(
            clickableSpan, desc.indexOf("《"), desc.indexOf("》") + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        findViewById<TextView>(R.id.authorize_tv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.authorize_tv).text = spannableString
        findViewById<TextView>(R.id.to_authorize).setOnClickListener {
            startFaceActivity(this, requestData)
        }

        //标题
        findViewById<TextView>(R.id.tool_title).text =
            if (apiType == FaceVerifyApiType.Verify || apiType == FaceVerifyApiType.ScanVerify) "身份验证" else "身份认证"

        //实名人脸验证页面描述不同
        findViewById<TextView>(R.id.authorize_desc).text =
            if (apiType == FaceVerifyApiType.RealNameAuth) getText(R.string.real_name_auth) else ""

    }

    //权限申请回调
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded so that the capture BaiduFace started can go on once
        // the permission is granted.
        BaiduFace.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
