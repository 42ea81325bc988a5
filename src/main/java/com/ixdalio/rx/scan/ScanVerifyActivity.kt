/*
 * Checks a scanned token with the server. openActivity puts the token in an extra, and onCreate
 * reads it and calls ApiScan.scanVerifyToken in a coroutine. On status 0 the token goes to
 * FaceKit.scanVerify and the screen closes. Otherwise, the message is posted to the result
 * LiveData, whose observer writes it to the text view, and tapping that view closes the screen.
 */
package com.ixdalio.rx.scan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.ixdalio.qx.R
import com.ixdalio.rx.face.FaceKit
import com.ixdalio.rx.network.scan.ApiScan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 扫描验证二维码
 */
class ScanVerifyActivity : AppCompatActivity(R.layout.activity_scan_verify) {
    /**
     * "正在验证" stays on screen until the server call finishes.
     */
    private val result = MutableLiveData("正在验证")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = intent.getStringExtra(KEY_TOKEN) ?: ""
        result.observe(this) {
            findViewById<AppCompatTextView>(R.id.scan_verify_result).text = it
        }
        findViewById<AppCompatTextView>(R.id.scan_verify_result)
            .setOnClickListener {
                finish()
            }
        // lifecycleScope cancels this work when the activity is destroyed. Because the work runs
        // on Dispatchers.Default rather than the main thread, the text is updated with postValue.
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                ApiScan.scanVerifyToken(token).apply {
                    if (status == 0) {
                        // 验证成功
                        FaceKit.scanVerify(this@ScanVerifyActivity, token)
                        this@ScanVerifyActivity.finish()
                    } else {
                        // 若返回非 0 状态码显示错误信息
                        result.postValue("$message($status)\n\n点击屏幕返回")
                    }
                }
            } catch (e: Exception) {
                // Network and parsing failures end up here, and the exception text is shown under
                // the message.
                result.postValue("扫码服务暂时不可用，点击屏幕返回\n${e.localizedMessage}")
            }
        }
    }

    companion object {
        private const val KEY_TOKEN = "KEY_TOKEN"
        /**
         * Starts verification for a token. An empty token is passed on unchanged.
         */
        fun openActivity(context: Context, token: String) {
            val intent = Intent(context, ScanVerifyActivity::class.java)
            intent.putExtra(KEY_TOKEN, token)
            context.startActivity(intent)
        }
    }
}
