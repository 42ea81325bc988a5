/*
 * Writes Android log entries under the tag ScanKit, and only while ScanKit.showScanLog is true.
 * Each message is prefixed with the caller's file, method and line. Every level method captures a
 * stack trace and lets getCodeLocation copy the caller frame into the object's fields. formatMsg
 * then reads those fields, so the two steps must stay in that order.
 */
package com.ixdalio.scankit

import android.util.Log

object ScanLog {

    private var fileName = ""
    private var methodName = ""
    private var lineNumber = -1
    private const val modelName = "ScanKit"

    fun i(msg: String) {
        if (ScanKit.showScanLog) {
            val stackTrace = Throwable().stackTrace
            getCodeLocation(stackTrace)
            Log.i(modelName, formatMsg(msg))
        }
    }

    fun d(msg: String) {
        if (ScanKit.showScanLog) {
            val stackTrace = Throwable().stackTrace
            getCodeLocation(stackTrace)
            Log.d(modelName, formatMsg(msg))
        }
    }

    fun w(msg: String) {
        if (ScanKit.showScanLog) {
            val stackTrace = Throwable().stackTrace
            getCodeLocation(stackTrace)
            Log.w(modelName, formatMsg(msg))
        }
    }

    fun e(msg: String) {
        if (ScanKit.showScanLog) {
            val stackTrace = Throwable().stackTrace
            getCodeLocation(stackTrace)
            Log.e(modelName, formatMsg(msg))
        }
    }

    private fun formatMsg(msg: String): String {
        return "$fileName > $methodName[$lineNumber] : $msg"
    }

    private fun getCodeLocation(elements: Array<StackTraceElement>) {
        // Index 1 is the caller, because index 0 is the i/d/w/e method that created the trace.
        fileName = elements[1].fileName //文件名
        methodName = elements[1].methodName //方法名
        lineNumber = elements[1].lineNumber//调用的代码行号
    }
}
