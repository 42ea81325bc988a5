/*
 * Sets up the QbSdk (X5) core and opens documents with it. initX5 stores a cache directory and a
 * download delegate, resets the core when it cannot load, starts environment init and registers
 * callbacks that only log. openFile checks isTbsInited, which re-runs initialisation when the core
 * is not ready, and then either starts X5ReaderActivity or shows a toast. Downloaded documents are
 * cached in cacheDir under names from getFileName, so getCacheFile and the reader's download code
 * map the same url to the same file. initX5 must run first, because the reader takes listener and
 * cacheDir from this object.
 */
package com.ixdalio.rx.x5

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.ixdalio.rx.x5.log.TLog
import com.ixdalio.rx.x5.reader.X5ReaderActivity
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ReaderWizard
import com.tencent.smtt.sdk.TbsListener
import java.io.File
import java.io.InputStream

object X5 {

    val TAG = "X5"

    /**
     * Bundle key under which the download thread in X5ReaderActivity passes the cached file's
     * absolute path to its handler.
     */
    val TMEP_FILE_PATH = "TMEP_FILE_PATH"

    /**
     *缓存文件
     */
    var cacheDir: File = File(Environment.getDownloadCacheDirectory(), "x5")

    /**
     * Performs the network fetches; X5ReaderActivity only starts a download when this is non-null,
     * so http paths never load until initX5 sets it.
     */
    var listener: HttpDownloadListener? = null

    /**
     * A null _cacheDir keeps the current cacheDir, so callers can supply only the download
     * delegate; a cacheDir still at the system download cache default becomes "x5" under the
     * app's own cache directory.
     */
    fun initX5(context: Context, _cacheDir: File? = null, listener: HttpDownloadListener) {
        _cacheDir?.let {
            cacheDir = it
        }
        // File equality compares paths, so this matches only while neither a _cacheDir argument
        // nor an earlier assignment has changed the default; for example, initX5(ctx, null, l)
        // ends with cacheDir at the app cache dir plus "x5".
        if (cacheDir == File(Environment.getDownloadCacheDirectory(), "x5")) {
            cacheDir = File(context.cacheDir, "x5")
        }
        this.listener = listener
        initX5(context)
    }

    /**
     * Logs the core's load state, resets and clears the core when canLoadX5 is false, then starts
     * initX5Environment. Nothing here waits for the callbacks, so readiness is checked later
     * through isTbsInited.
     */
    private fun initX5(context: Context) {
        Log.i(
            "====0", " onViewInitFinished VERSION:1 canLoadVideo:${QbSdk.canLoadVideo(context)} canLoadX5:${
                QbSdk.canLoadX5(
                    context
                )
            }"
        )
        Log.i(
            "====0", " onViewInitFinished canLoadX5FirstTimeThirdApp:${
                QbSdk.canLoadX5FirstTimeThirdApp(context)
            } checkTbsValidity:${QbSdk.checkTbsValidity(context)} getTBSInstalling:${
                QbSdk.getTBSInstalling()
            }"
        )
        Log.i(
            "====0", " onViewInitFinished isTbsCoreInited:${
                QbSdk.isTbsCoreInited()
            } getTbsVersion:${QbSdk.getTbsVersion(context)}"
        )
        // Callback handed to initX5Environment; its name shadows the listener property, which this
        // method leaves untouched.
        val listener = object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
                Log.i("====", "onCoreInitFinished")
                Log.i(
                    "====4", " onViewInitFinished VERSION:1 canLoadVideo:${QbSdk.canLoadVideo(context)} canLoadX5:${
                        QbSdk.canLoadX5(
                            context
                        )
                    }"
                )
                Log.i(
                    "====4", " onViewInitFinished canLoadX5FirstTimeThirdApp:${
                        QbSdk.canLoadX5FirstTimeThirdApp(context)
                    } checkTbsValidity:${QbSdk.checkTbsValidity(context)} getTBSInstalling:${
                        QbSdk.getTBSInstalling()
                    }"
                )
                Log.i(
                    "====4", " onViewInitFinished isTbsCoreInited:${
                        QbSdk.isTbsCoreInited()
                    } getTbsVersion:${QbSdk.getTbsVersion(context)}"
                )
            }

            override fun onViewInitFinished(b: Boolean) {
                Log.i("====", "$b onViewInitFinished")
                Log.i(
                    "====5", " onViewInitFinished VERSION:1 canLoadVideo:${QbSdk.canLoadVideo(context)} canLoadX5:${
                        QbSdk.canLoadX5(
                            context
                        )
                    }"
                )
                Log.i(
                    "====5", " onViewInitFinished canLoadX5FirstTimeThirdApp:${
                        QbSdk.canLoadX5FirstTimeThirdApp(context)
                    } checkTbsValidity:${QbSdk.checkTbsValidity(context)} getTBSInstalling:${
                        QbSdk.getTBSInstalling()
                    }"
                )
                Log.i(
                    "====5", " onViewInitFinished isTbsCoreInited:${
                        QbSdk.isTbsCoreInited()
                    } getTbsVersion:${QbSdk.getTbsVersion(context)}"
                )
            }
        }

        if (!QbSdk.canLoadX5(context)) {
            // X5 core cannot be loaded: reset and clear it before initialising again
            QbSdk.reset(context)
            QbSdk.clear(context)
        }
        QbSdk.initX5Environment(context, listener)

        QbSdk.setTbsListener(
            object : TbsListener {
                override fun onInstallFinish(p0: Int) {
                    Log.i("====", "onInstallFinish")
                }

                override fun onDownloadFinish(p0: Int) {
                    Log.i("====", "onDownloadFinish")
                }

                override fun onDownloadProgress(step: Int) {
                    Log.i("====", "onDownloadProgress")
                }
            }
        )
        // Lets QbSdk fetch its core over connections other than Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true)
    }

    /**
     *显示本地文件
     *
     * @param filePath
     */
    fun openFile(activity: Activity, filePath: String) {
        //再次初始化
        if (isTbsInited(activity)) {
            //在展示文件之前最好判断一下x5是否初始化完成
            X5ReaderActivity.show(activity, filePath)
        } else {
            Toast.makeText(activity, "正在初始化,请稍后...", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the state read before any retry: when the core is not inited it calls initX5 again
     * and still returns false, so openFile shows the toast and a later call may succeed.
     */
    fun isTbsInited(context: Context): Boolean {
        val isTbsCoreInited = QbSdk.isTbsCoreInited()
        if (!isTbsCoreInited) {
            //初始化加载
            initX5(context)
        }
        return isTbsCoreInited
    }

    fun isSupportCurrentPlatform(context: Context): Boolean {
        return ReaderWizard.isSupportCurrentPlatform(context)
    }

    /**
     * Finds a file already saved by the reader's download for this url, using the same name rule;
     * returns null when none exists.
     */
    fun getCacheFile(url: String): File? {
        val tempFile = File(cacheDir, getFileName(url))
        if (tempFile.exists()) {
            return tempFile
        }
        return null
    }

    /**
     * The cache name is Md5Tool.hashKey(url) plus "." plus getFileType(url); a url with no usable
     * extension gives a name ending in a bare dot, and a query after the last dot becomes part of
     * the extension.
     */
    fun getFileName(url: String): String {
        return Md5Tool.hashKey(url) + "." + getFileType(url)
    }

    /**
     * Returns the text after the last '.', or "" when the input is empty, has no dot, or has a '/'
     * after its last dot. "x.tar.gz"
     * gives "gz"; a query string after the dot is kept as part of the result.
     */
    fun getFileType(paramString: String): String {
        if (TextUtils.isEmpty(paramString)) {
            TLog.d(TAG, "paramString---->null")
            return ""
        }

        TLog.d(TAG, "paramString:$paramString")
        val i = paramString.lastIndexOf('.')
        if (i > -1 && paramString.indexOf('/', i) < 0) {
            val substring = paramString.substring(i + 1)
            TLog.d(TAG, "paramString.substring(i + 1)------>$substring")
            return substring
        }
        TLog.d(TAG, "i <= -1")

        return ""
    }

    /**
     * Implemented by the app to fetch url by any means and report back through onSteamListener;
     * the reader calls doDownload once per network document it opens.
     */
    interface HttpDownloadListener {
        fun doDownload(url: String, onSteamListener: OnSteamListener)
    }

    /**
     * success must supply the body stream and its total length, which the reader uses as the
     * progress denominator; failed's status is never inspected, since any call shows the failure
     * text.
     */
    interface OnSteamListener {
        fun success(inputStream: InputStream, length: Long)
        fun failed(status: Int)
    }


}
