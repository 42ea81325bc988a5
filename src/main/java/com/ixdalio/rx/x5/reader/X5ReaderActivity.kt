/*
 * Shows a document in X5ReaderView, taking its path or url from the "path" extra set by show. init
 * registers a file-path listener on the view, stores the path and calls the view's show; when the
 * listener fires, an http(s) path is downloaded into X5.cacheDir before display, while any other
 * path is displayed directly. displayFile returns "0" on success and otherwise a message written
 * into the tv TextView. Downloads copy the stream on a worker thread and post codes to a Handler:
 * -1 for failure, 100 for done with the file path in the bundle, and any other value as a
 * percentage.
 */
package com.ixdalio.rx.x5.reader

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.rx.x5.R
import com.ixdalio.rx.x5.X5
import com.ixdalio.rx.x5.log.TLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class X5ReaderActivity : AppCompatActivity() {

    companion object {

        fun show(context: Context, url: String) {
            val intent = Intent(context, X5ReaderActivity::class.java)
            val pathBundle = Bundle()
            // The path travels as a Serializable, which is why init reads it back with
            // getSerializableExtra.
            pathBundle.putSerializable("path", url)
            intent.putExtras(pathBundle)
            context.startActivity(intent)
        }
    }

    private var filePath: String? = null
    private val TAG = "X5ReaderActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test)
        init()

        // Runs after setContentView, because translucent reads the content view's first child;
        // before that there would be no child to adjust.
        translucent()
    }

    /**
    重点  除去6.0未适配全屏模式,一定要带上
    flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
     */
    private fun translucent() {
        // On Lollipop and later, the status bar becomes transparent and the layout extends behind
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            // Turning off fitsSystemWindows on the root child stops it from padding itself below
            // the status bar, so content really draws underneath.
            val mContentView = findViewById<View>(Window.ID_ANDROID_CONTENT) as ViewGroup
            val mChildView = mContentView.getChildAt(0)
            if (mChildView != null) {
                mChildView.fitsSystemWindows = false
            }

            // On Marshmallow and later, the light-status-bar flag switches the status bar icons to
            // a dark style so they stay visible on a light background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    private fun init() {
        //监听
        findViewById<X5ReaderView>(R.id.reader).setOnGetFilePathListener(object :
            X5ReaderView.OnGetFilePathListener {
            override fun onGetFilePath(mReaderView: X5ReaderView) {
                getFilePathAndShowFile(mReaderView)
            }
        })
        val file_path = intent.getSerializableExtra("path") as String
        if (!TextUtils.isEmpty(file_path)) {
            TLog.d(TAG, "文件path:$file_path")
            filePath = file_path
        }
        findViewById<X5ReaderView>(R.id.reader).show()
    }

    private fun getFilePathAndShowFile(mReaderView: X5ReaderView) {
        // A local copy lets the nullable var property be smart-cast after the null check.
        val filePath = filePath
        if (filePath != null) {
            if (filePath.startsWith("http", true)) {
                downLoadFromNet(filePath, mReaderView)

            } else {
                val result = mReaderView.displayFile(File(filePath))
                // "0" hides the message view; any other result string is shown as the error text.
                if (result == "0") {
                    findViewById<TextView>(R.id.tv).setVisibility(View.GONE)
                } else {
                    findViewById<TextView>(R.id.tv).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv).setText(result)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        TLog.d("X5ReaderActivity-->onDestroy")
        // Tells the reader view to stop displaying when the activity is destroyed.
        findViewById<X5ReaderView>(R.id.reader).onStopDisplay()
    }

    @SuppressLint("SetTextI18n")
    private fun downLoadFromNet(url: String, mReaderView: X5ReaderView) {
        // A Handler built this way uses the Looper of the thread calling downLoadFromNet, so the
        // worker thread only posts messages and never touches views itself.
        val handler = Handler {
            findViewById<TextView>(R.id.tv).setVisibility(View.VISIBLE)
            when (it.what) {
                -1 -> {
                    findViewById<TextView>(R.id.tv).setText("文档加载失败,请稍后再试")
                }
                // Completion hides the progress text; the file is displayed only when the bundle
                // holds a non-empty path.
                100 -> {
                    findViewById<TextView>(R.id.tv).setVisibility(View.GONE)
                    val data = it.data
                    val string = data.getString(X5.TMEP_FILE_PATH)
                    if (!TextUtils.isEmpty(string)) {
                        val result = mReaderView.displayFile(File(data.getString(X5.TMEP_FILE_PATH)))
                        if (result == "0") {
                            findViewById<TextView>(R.id.tv).setVisibility(View.GONE)
                        } else {
                            findViewById<TextView>(R.id.tv).setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.tv).setText(result)
                        }
                    }
                }
                else -> {
                    // Every other code is read as a percentage, including the 0 posted when the
                    // worker starts.
                    findViewById<TextView>(R.id.tv).setText("正在加载" + it.what + "%")
                }
            }
            true
        }

        // With no listener set, no download starts and no message is posted, so the view stays
        // empty.
        X5.listener?.let {
            it.doDownload(url, object : X5.OnSteamListener {
                override fun success(inputStream: InputStream, length: Long) {
                    // The copy runs on its own thread so that a blocking read does not hold up the
                    // thread that delivered the stream.
                    Thread {
                        var outputStream: FileOutputStream? = null
                        var partialFile: File? = null
                        val msg = handler.obtainMessage()
                        msg.what = 0
                        handler.sendMessage(msg)
                        // Copies in 2048-byte chunks, posting one progress message per chunk.
                        val bytes = ByteArray(1024 * 2)
                        try {
                            val cacheDir = X5.cacheDir
                            if (!cacheDir.exists()) {
                                cacheDir.mkdirs()
                            }
                            val fileName = X5.getFileName(url)
                            val cacheFile = File(cacheDir, fileName)
                            // An existing cache file is reused without being read again; a
                            // partially written file from a failed copy is deleted.
                            if (!cacheFile.exists()) {
                                cacheFile.createNewFile()
                                partialFile = cacheFile
                                outputStream = FileOutputStream(cacheFile)
                                var read = 0L
                                var i = inputStream.read(bytes)
                                while (i != -1) {
                                    outputStream!!.write(bytes, 0, i)
                                    read += i
                                    val downMsg = handler.obtainMessage()
                                    // Percentage of length copied so far; for example, 1024 bytes
                                    // read of a 4096-byte length gives 0.25 times 100, which is
                                    // 25.
                                    downMsg.what = (read * 1f / length * 100).toInt()
                                    handler.sendMessage(downMsg)
                                    i = inputStream.read(bytes)
                                }
                                outputStream!!.flush()
                                // Cleared only after a full copy and flush, so the catch block
                                // deletes the file only when the copy failed midway.
                                partialFile = null
                            }
                            val doneMsg = handler.obtainMessage()
                            doneMsg.what = 100
                            val bundle = Bundle()
                            bundle.putString(X5.TMEP_FILE_PATH, cacheFile.absolutePath)
                            doneMsg.data = bundle
                            handler.sendMessage(doneMsg)
                        } catch (e: Exception) {
                            partialFile?.delete()
                            val errorMsg = handler.obtainMessage()
                            errorMsg.what = -1
                            handler.sendMessage(errorMsg)
                        } finally {
                            // Both streams are closed whatever happened, even on a cache hit where
                            // nothing was read; close errors are ignored.
                            try {
                                inputStream.close()
                            } catch (e: IOException) {
                            }

                            try {
                                outputStream?.close()
                            } catch (e: IOException) {
                            }
                        }
                    }.start()
                }

                // The status code is ignored; any failure shows the same load-failed text.
                override fun failed(status: Int) {
                    val failedMsg = handler.obtainMessage()
                    failedMsg.what = -1
                    handler.sendMessage(failedMsg)
                }

            })
        }
    }
}
