/*
 * Installs a process-wide uncaught-exception handler that appends a crash report to a daily log
 * file, shows CrashDialog and then ends the process. init must run first: it saves the previous
 * default handler, picks the log file and starts tracking live activities through lifecycle
 * callbacks. On a crash, handleException starts a background thread that gathers version and Build
 * fields and writes the report, while uncaughtException opens the dialog, waits two seconds and
 * finishes every tracked activity before System.exit.
 */
package com.ixdalio.crashmodule

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.LazyThreadSafetyMode

class CrashHandler : Thread.UncaughtExceptionHandler {
    //系统默认的UncaughtException处理类
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    //程序的Context对象
    private var mContext: Context? = null
    //用来存储设备信息
    private val deviceInfos = HashMap<String, String>()
    private var formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * Holds activities that have been created and not yet destroyed; exitApp finishes these on a
     * crash.
     */
    private val activityList = Collections.synchronizedList(ArrayList<Activity>())
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks{
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityList.add(activity)
            Log.i("aaaaaaa", "onActivityCreated"+activity)
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityList.remove(activity)
        }

    }

    /**
     * CrashModule.listener must be set beforehand, or getApplication throws at the end. The
     * previous default handler is read before this one replaces it, so uncaughtException can still
     * hand work to it.
     */
    fun init(context: Context) {
        mContext = context
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
        // The name is fixed here as crash_<yyyy-MM-dd>.log for the day init runs, so a process
        // running past midnight keeps appending to that day's file.
        val fileName = "crash_" + formatter.format(Date()) + ".log"
        val file = File(mContext?.getExternalFilesDir(null),"rongxue")
        if (!file.exists()) {
            file.mkdirs()
        }
        crashFile = File(file, fileName)
        CrashModule.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        // handleException returns false only for a null throwable. In that case the previous
        // handler takes over if there is one; otherwise the dialog-and-exit path runs.
        if (!handleException(ex) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler!!.uncaughtException(thread, ex)
        } else {
            //Sleep一会后结束程序
            //来让线程停止一会是为了显示崩溃提示界面给用户，然后结束程序
            try {
                val intent = Intent(mContext, CrashDialog::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                mContext?.startActivity(intent)

                // The report thread started by handleException runs during this pause, and exitApp
                // follows whether or not that thread has finished.
                Thread.sleep(2000)
            } catch (e: InterruptedException) {
                Log.e(TAG, "error : ", e)
            }

            exitApp()
        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存到文件.
     * @param ex
     * *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        try {
            // Collecting and writing run off the crashing thread, and true is returned as soon as
            // that thread starts, not once the file is written.
            Thread {
                        collectDeviceInfo(mContext!!)
                        //保存日志文件
                        saveCrashInfo(ex)
                    }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }


    //保存错误信息到文件中
    private fun saveCrashInfo(ex: Throwable) {
        // Report layout: a CRLF and a timestamp line, one key=value line per collected field, then
        // the stack trace of ex followed by the trace of each cause down the chain.
        var sb = StringBuffer()
        try {

            val date = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
            sb.append("\r\n"+date+"\n")
            for ((key, value) in deviceInfos) {
                sb.append("$key=$value\n")
            }

            val writer = StringWriter()
            val printWriter = PrintWriter(writer)
            ex.printStackTrace(printWriter)
            var cause: Throwable? = ex.cause
            while (cause != null) {
                cause.printStackTrace(printWriter)
                cause = cause.cause
            }
            printWriter.close()
            val result = writer.toString()
            sb.append(result)
            writeCrash(sb.toString())
        } catch (e: Exception) {
            Log.e(TAG, "an error occured while writing file...", e)
            sb.append("an error occured while writing file...\r\n")
            writeCrash(sb.toString())
        }

    }

    /**
     * 收集设备参数信息
     * @param ctx
     */
    private fun collectDeviceInfo(ctx: Context) {
        try {
            val pm = ctx.packageManager
            val pi = pm.getPackageInfo(ctx.packageName,
                    PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                val versionName = pi.versionName + ""
                val versionCode = pi.versionCode.toString() + ""
                deviceInfos.put("versionName", versionName)
                deviceInfos.put("versionCode", versionCode)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "an error occured when collect package info", e)
        }

        // Reads every declared static field of Build by reflection, such as MODEL, and stores each
        // value's toString under the field name. A field that fails is logged and skipped, and
        // repeat crashes overwrite keys of the same name.
        val fields = Build::class.java.getDeclaredFields()
        for (field in fields) {
            try {
                field.setAccessible(true)
                deviceInfos.put(field.getName(), field.get(null).toString() + "")

            } catch (e: Exception) {
                Log.e(TAG, "an error occured when collect crash info", e)
            }

        }
    }

    private fun writeCrash(sb: String) {
        // Writes only when external storage reports MEDIA_MOUNTED; otherwise the report is
        // dropped. The stream opens in append mode, so several crashes on one day build up in one
        // file as UTF-8.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            var bw = BufferedOutputStream(
                    FileOutputStream(crashFile, true))
            bw.write(sb.toByteArray(Charsets.UTF_8))

            bw.flush()
            bw.close()
        }
    }

    private fun upLoadCrashFile(){
        //读取日志文件内容并输出到日志
        try {
            // Reads the log in 1024-byte chunks; s grows with each chunk, and the whole text so
            // far is logged after every read.
            val inputStream = BufferedInputStream(FileInputStream(crashFile))
            val buffer = ByteArray(1024)
            var s:String = ""
            var bytes = inputStream.read(buffer)
            while (bytes != -1) {
                s += String(buffer, 0, bytes, Charsets.UTF_8)
                Log.i(TAG, s)
                bytes = inputStream.read(buffer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 删除单个文件
     *
     * @param fileName
     * 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    fun deleteFile(fileName: String): Boolean {
        // Returns true only when the path names an existing regular file and the delete succeeds;
        // directories and missing paths give false.
        val file = File(fileName)
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile) {
            if (file.delete()) {
                Log.i(TAG, "删除单个文件" + fileName + "成功！")
                return true
            } else {
                Log.i(TAG, "删除单个文件" + fileName + "失败！")
                return false
            }
        } else {
            Log.i(TAG, "删除单个文件失败：" + fileName + "不存在！")
            return false
        }
    }

    /**
     * 退出程序
     */
    private fun exitApp(){
        // Each tracked activity is finished and removed through the iterator, so the list is empty
        // before System.exit ends the process with status 0.
        val iterator = activityList.iterator()
        while (iterator.hasNext()) {
            iterator.next().finish()
            iterator.remove()
        }
        activityList.clear()
        System.exit(0)
    }

    companion object {
        /**
         * Created once, lazily and under a lock, so every caller shares the same handler and its
         * saved state.
         */
        @JvmStatic
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CrashHandler()
        }
    }
}
