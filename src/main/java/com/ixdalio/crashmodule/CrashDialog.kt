/*
 * Crash notice that cannot be dismissed by a touch outside it. It shows the path of crashFile and
 * closes only from its button.
 */
package com.ixdalio.crashmodule

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.ixdalio.qx.R

/**
 * 崩溃提示：CrashHandler 在未捕获的异常后打开本页，告诉用户程序将退出，并显示写入崩溃日志的文件。
 */
class CrashDialog : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crash_dialog)
        setFinishOnTouchOutside(false)
        // With crashFile null the format gets an empty path.
        findViewById<TextView>(R.id.crash_file_tv).text =
            getString(R.string.crash_log_file, crashFile?.absolutePath ?: "")
        findViewById<Button>(R.id.crash_close_button).setOnClickListener { finish() }
    }
}
