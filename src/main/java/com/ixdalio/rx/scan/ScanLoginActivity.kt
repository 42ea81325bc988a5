/*
 * Runs the confirm step of a QR-code login for the URL passed in the ACTION_URL extra. onCreate
 * shows a spinner and posts the scan message, which tells the server the code was scanned. On
 * success showConfirm reveals the avatar, nickname and buttons. Pressing login posts the login
 * message, and both steps add a step query parameter to the same base URL before calling
 * ApiScan.scanLogin. A failed scan notice shows the error and closes the screen. A failed login
 * only shows the error, so the user can try again.
 */
package com.ixdalio.rx.scan

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.network.scan.ApiScan
import com.ixdalio.rx.utils.UserManager
import com.jallevo.app.rx.base.image.BaseImage

/**
 * 扫描登陆
 */
class ScanLoginActivity : AppCompatActivity() {

    /**
     * Empty until onCreate copies the intent extra here; the handler builds both request URLs from
     * it.
     */
    private var actionUri = ""

    /**
     * The Handler is created on the main thread, so message handling and the UI changes in the
     * callbacks run on it. Returning true marks a message as handled.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            MSG_NOTICE_SCAN -> {
                val queryActionUri = Uri.parse(actionUri)
                        .buildUpon()
                        .appendQueryParameter(QP_STEP, QV_SCAN)
                        .build()
                        .toString()
                Log.d(TAG, "扫描结果通知 $queryActionUri")
                ApiScan.scanLogin(queryActionUri, {
                    Log.d(TAG, "扫描结果通知完成")
                    showConfirm()
                }, { code, message ->
                    Log.d(TAG, "扫描结果通知失败 >> $code >> $message")
                    Toast.makeText(this@ScanLoginActivity, message, Toast.LENGTH_SHORT).show()
                    // If the scan notice fails the screen closes, because there is nothing for the
                    // user to confirm.
                    finish()
                })
                true
            }
            MSG_NOTICE_LOGIN -> {
                val queryActionUri = Uri.parse(actionUri)
                        .buildUpon()
                        .appendQueryParameter(QP_STEP, QV_LOGIN)
                        .appendQueryParameter(QP_LOGIN_NAME, UserManager.getLoginName(this))
                        .build()
                        .toString()
                Log.d(TAG, "扫描登陆 $queryActionUri")
                ApiScan.scanLogin(queryActionUri, {
                    Log.d(TAG, "扫描登陆完成")
                    finish()
                }, { code, message ->
                    Log.d(TAG, "扫描登陆失败 >> $code >> $message")
                    // Unlike the scan failure, this does not finish, so the confirm buttons stay
                    // on screen and login can be pressed again.
                    Toast.makeText(this@ScanLoginActivity, message, Toast.LENGTH_SHORT).show()
                })
                true
            }
            else -> {
                false
            }
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_login)
        // A missing extra becomes "", which the blank check below catches.
        actionUri = intent.getStringExtra(ACTION_URL) ?: ""
        // isBlank also rejects strings made only of spaces. The return skips the rest of setup,
        // since finish() does not stop onCreate on its own.
        if (actionUri.isBlank()) {
            Toast.makeText(this, R.string.label_scan_url_empty, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        findViewById<ImageView>(R.id.scan_close).setOnClickListener {
            finish()
        }
        BaseImage.setAvatar(UserManager.getAvatarUrl(this),
                findViewById(R.id.scan_user_avatar))
        findViewById<TextView>(R.id.scan_user_nick_name).text = UserManager.getNickName(this)

        findViewById<Button>(R.id.scan_login).setOnClickListener {
            handler.sendEmptyMessage(MSG_NOTICE_LOGIN)
        }
        findViewById<Button>(R.id.scan_cancel_login).setOnClickListener {
            finish()
        }

        // The confirm views stay hidden until the server has acknowledged the scan, so login
        // cannot be pressed before that.
        showLoading()
        handler.sendEmptyMessage(MSG_NOTICE_SCAN)
    }

    /**
     * showLoading and showConfirm switch the same six views into opposite states, so a view added
     * to one must be added to the other.
     */
    private fun showLoading() {
        findViewById<ProgressBar>(R.id.scan_loading).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.scan_user_avatar).visibility = View.GONE
        findViewById<TextView>(R.id.scan_user_nick_name).visibility = View.GONE
        findViewById<TextView>(R.id.scan_tip).visibility = View.GONE
        findViewById<Button>(R.id.scan_login).visibility = View.GONE
        findViewById<Button>(R.id.scan_cancel_login).visibility = View.GONE
    }

    private fun showConfirm() {
        findViewById<ProgressBar>(R.id.scan_loading).visibility = View.GONE

        findViewById<ImageView>(R.id.scan_user_avatar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.scan_user_nick_name).visibility = View.VISIBLE
        findViewById<TextView>(R.id.scan_tip).visibility = View.VISIBLE
        findViewById<Button>(R.id.scan_login).visibility = View.VISIBLE
        findViewById<Button>(R.id.scan_cancel_login).visibility = View.VISIBLE
    }

    companion object {

        private const val TAG = "ScanLoginActivity"

        const val ACTION_URL = "ACTION_URL"

        /**
         * The handler's when branches dispatch on these codes; any other code is returned as
         * unhandled.
         */
        private const val MSG_NOTICE_SCAN = 0//扫描完成
        private const val MSG_NOTICE_LOGIN = 1//确定登陆

        //用户登陆名key
        private const val QP_LOGIN_NAME = "login_name"
        //第几步
        private const val QP_STEP = "step"
        //登录
        private const val QV_LOGIN = "login"
        //扫码
        private const val QV_SCAN = "scan"
    }

}
