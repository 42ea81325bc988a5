/*
 * Displays a document in an X5ReaderView hosted by a fragment, either from a local path or from a
 * URL that is first downloaded into a cache directory. openFile records the path and calls show()
 * on the reader. The listener registered in onViewCreated routes the reader's file-path callback
 * into getFilePathAndShowFile, which picks between local display and download. Download progress,
 * completion and failure are posted as Message codes to a Handler, whose callback updates the
 * status TextView and hands the finished file to the reader.
 */
package com.ixdalio.rx.x5.reader

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixdalio.rx.x5.R
import com.ixdalio.rx.x5.X5
import com.ixdalio.rx.x5.log.TLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

internal class X5ReaderFragment : Fragment(){
    private val TAG = "X5ReaderFragment"
    /**
     * Set only by openFile with a non-empty value, so an empty path keeps the previous one; while
     * it is null, getFilePathAndShowFile does nothing.
     */
    private var filePath: String? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       // The fragment manager adds the view to the container itself, so it is not attached here.
       return inflater.inflate(R.layout.fragment,container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after the view exists; openFile and the handler both look up the reader and
        // text view through requireView.
        requireView().findViewById<X5ReaderView>(R.id.reader).setOnGetFilePathListener(object: X5ReaderView.OnGetFilePathListener{
            override fun onGetFilePath(mX5ReaderView: X5ReaderView) {
                getFilePathAndShowFile(mX5ReaderView)
            }
        })

    }

    /**
     * Throws through requireView if called before onViewCreated or after the view is destroyed.
     */
    fun openFile(path: String) {
        if(!TextUtils.isEmpty(path)){
            TLog.d(TAG,"文件path:"+path)
            this.filePath = path
        }
        requireView().findViewById<X5ReaderView>(R.id.reader).show()
    }


    private  fun getFilePathAndShowFile(mX5ReaderView: X5ReaderView) {
        if(filePath!=null) {
            // Case-insensitive prefix test, so "https" and "HTTP" URLs also take the download
            // path; anything else is treated as a local file path.
            if(filePath!!.startsWith("http",true)){
                downLoadFromNet(filePath!!,mX5ReaderView)
            }else{
                val filePath = File(this.filePath!!)
                val result = mX5ReaderView.displayFile(filePath)
                // The reader returns the string "0" for success; any other string is shown to the
                // user as the error text.
                if(result=="0") { //隐藏
                    requireView().findViewById<TextView>(R.id.tv).setVisibility(View.GONE)
                }else{ //显示异常提示
                    requireView().findViewById<TextView>(R.id.tv).setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.tv).setText(result)
                }
            }
        }
    }

   private fun downLoadFromNet(url:String,mX5ReaderView: X5ReaderView){


        // The callback runs on the looper of the thread that builds this Handler, so worker-thread
        // messages reach the views there. Codes: 100 completes with a path bundle, -1 fails, and
        // any other value is shown as a percentage.
        val handler = Handler(Handler.Callback {
            msg ->
            if (view == null) return@Callback true
            requireView().findViewById<TextView>(R.id.tv).setVisibility(View.VISIBLE)
            when(msg.what){
                //更新成功
                100 ->{
                    requireView().findViewById<TextView>(R.id.tv).setVisibility(View.GONE)
                    val data = msg.data
                    // A computed progress of exactly 100 also lands in this branch, but without a
                    // bundle, so it only hides the text; the explicit 100 message sent after the
                    // copy carries the path.
                    if(!TextUtils.isEmpty(data.getString(X5.TMEP_FILE_PATH))) {
                        //显示
                        var result = mX5ReaderView.displayFile(File(data.getString(X5.TMEP_FILE_PATH)))
                        if(result=="0"){
                            requireView().findViewById<TextView>(R.id.tv).setVisibility(View.GONE)
                        }else{
                            requireView().findViewById<TextView>(R.id.tv).setVisibility(View.VISIBLE)
                            requireView().findViewById<TextView>(R.id.tv).setText(result)
                        }
                    }
                }
                //更新失败
                -1 ->{
                    requireView().findViewById<TextView>(R.id.tv).setText("文档加载失败,请稍后再试")
                }
                else ->{
                    requireView().findViewById<TextView>(R.id.tv).setText("正在加载"+msg.what+"%")

                }
            }
            true
        })
        // Shows "0%" immediately. If X5.listener is null and there is no cache hit, no further
        // message arrives, so the text stays at 0%.
        var message:Message = handler.obtainMessage()
        message.what = 0
        handler.sendMessage(message)

        // A cached copy skips the download and goes straight to completion.
        val cacheDir = X5.getCacheFile(url)
        if(cacheDir!=null){
            message = handler.obtainMessage()
            message.what = 100
            val data = Bundle()
            data.putString(X5.TMEP_FILE_PATH,cacheDir.absolutePath)
            message.data = data
            handler.sendMessage(message)
        }else {
            X5.listener?.doDownload(url, object : X5.OnSteamListener {
                override fun success(inputStream: InputStream, length: Long){
                    // The copy runs off the handler's thread; only Messages reach the UI.
                    val thread: Thread = object : Thread() {
                        override fun run() {
                            message = handler.obtainMessage()
                            message.what = 0
                            handler.sendMessage(message)
                            var fileOutputStream: FileOutputStream? = null
                            var partFile: File? = null
                            try {
                                val bytes = ByteArray(1024 * 2)
                                var currentReadCount: Int

                                val cacheDir = X5.cacheDir
                                if (!cacheDir.exists()) {
                                    cacheDir.mkdirs();
                                }
                                // The cache name comes from X5.getFileName(url), so the same URL
                                // maps to the same file on later runs.
                                var tempFile = File(cacheDir, X5.getFileName(url))
                                // An existing file with this name is reused without writing. A
                                // download that fails partway deletes its partial file.
                                if (!tempFile.exists()) {
                                    tempFile.createNewFile()
                                    partFile = tempFile
                                    fileOutputStream = FileOutputStream(tempFile)
                                    currentReadCount = inputStream.read(bytes)
                                    var totalReadCount = 0L;
                                    while (currentReadCount != -1) {
                                        fileOutputStream!!.write(bytes, 0, currentReadCount)
                                        totalReadCount += currentReadCount.toLong()
                                        message = handler.obtainMessage()
                                        // Percentage of the reported length, for example 2048 of
                                        // 8192 bytes gives 25, shown as "正在加载25%".
                                        message.what = ((totalReadCount * 1.0f / length) * 100).toInt()
                                        handler.sendMessage(message)
                                        currentReadCount = inputStream.read(bytes)
                                    }

                                    fileOutputStream!!.flush()
                                    // Clearing partFile marks the file complete, so a later
                                    // exception does not delete it.
                                    partFile = null
                                }
                                //启动文件
                                message = handler.obtainMessage()
                                message.what = 100
                                val data = Bundle()
                                data.putString(X5.TMEP_FILE_PATH,tempFile.absolutePath)
                                message.data = data
                                handler.sendMessage(message)
                            } catch (e: Exception) {
                                // 发生异常
                                partFile?.delete()
                                message = handler.obtainMessage()

                                message.what = -1
                                handler.sendMessage(message)
                            } finally {
                                // Both streams are closed whether the copy succeeds, fails or is
                                // skipped, and close errors are ignored.
                                try {
                                    inputStream.close()
                                } catch (e: IOException) {
                                }
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream!!.close()
                                    } catch (e: IOException) {
                                    }
                                }
                            }
                        }
                    }

                    thread.start()



                }

                // Any failure status is reported with the same -1 code and message.
                override fun failed(status: Int){
                    message = handler.obtainMessage()
                    message.what = -1
                    handler.sendMessage(message)

                }
            })
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the reader's display when the view is torn down; the safe call skips this if the
        // view is already gone.
        view?.findViewById<X5ReaderView>(R.id.reader)?.onStopDisplay()
    }
}
