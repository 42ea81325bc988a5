/*
 * Hosts one TbsReaderView inside this frame and opens local files in it. show only calls the
 * listener. The owner supplies a file through displayFile, which creates the reader on first use,
 * ensures a temporary folder under X5's cache directory, and opens the file when the reader
 * accepts its type. onStopDisplay stops the reader if one exists.
 */
package com.ixdalio.rx.x5.reader

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ixdalio.rx.x5.X5
import com.ixdalio.rx.x5.log.TLog
import com.tencent.smtt.sdk.TbsReaderView
import java.io.File

/**
 * Shows a local document (pdf, doc, ppt, txt...) with the X5 core's TbsReaderView. show() asks the
 * owner for the file through OnGetFilePathListener; the owner then calls displayFile.
 */
class X5ReaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val TAG = "X5ReaderView"
    private var readerView: TbsReaderView? = null
    private var onGetFilePathListener: OnGetFilePathListener? = null

    fun setOnGetFilePathListener(listener: OnGetFilePathListener) {
        onGetFilePathListener = listener
    }

    fun show() {
        onGetFilePathListener?.onGetFilePath(this)
    }

    /**
     * @return "0" when the reader opened the file, otherwise the message to show instead
     */
    fun displayFile(file: File?): String {
        // A missing file is reported before any reader is built, so a bad path never adds a view.
        if (file == null || !file.exists()) {
            TLog.e(TAG, "文件不存在: $file")
            return "文件不存在"
        }
        // The reader is made once and reused. If building it throws, the error text is returned
        // and nothing is added to the layout.
        val reader = readerView ?: try {
            // The callback ignores every event the reader sends.
            TbsReaderView(context) { _, _, _ -> }.also {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                readerView = it
            }
        } catch (e: RuntimeException) {
            TLog.e(TAG, "TbsReaderView: $e")
            return "文档阅读组件加载失败"
        }
        // The reader receives this folder alongside the file path in the same bundle.
        val tempDir = File(X5.cacheDir, "TbsReaderTemp")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        val bundle = Bundle()
        bundle.putString(TbsReaderView.KEY_FILE_PATH, file.absolutePath)
        bundle.putString(TbsReaderView.KEY_TEMP_PATH, tempDir.absolutePath)
        // preOpen is given the type that X5.getFileType takes from the file name; only when
        // preOpen returns true is the file opened.
        return if (reader.preOpen(X5.getFileType(file.name), false)) {
            reader.openFile(bundle)
            "0"
        } else {
            TLog.e(TAG, "不支持的文件: ${file.name}")
            "暂不支持打开此类文件"
        }
    }

    /**
     * Ends the reader's display session; call when the screen goes away.
     */
    fun onStopDisplay() {
        // Does nothing when no file was ever shown, because the reader is created only by
        // displayFile.
        readerView?.onStop()
    }

    interface OnGetFilePathListener {
        fun onGetFilePath(mX5ReaderView: X5ReaderView)
    }
}
