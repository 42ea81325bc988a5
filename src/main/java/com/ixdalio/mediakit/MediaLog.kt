/*
 * Writes debug and info lines under one tag, only while MediaKit.showMediaLog is true, each
 * prefixed with the calling file, method and line.
 */
package com.ixdalio.mediakit

import android.util.Log

object MediaLog {

  private const val modelName = "MediaKit"

  private var fileName = ""
  private var methodName = ""
  private var lineNumber = -1

  fun d(msg: String) {
    if (MediaKit.showMediaLog) {
      // Index 0 of this trace is d itself, so index 1 is its caller; the fields hold that location
      // until formatMsg reads them, so this call must come first.
      getCodeLocation(Throwable().stackTrace)
      Log.d(modelName, formatMsg(msg))
    }
  }

  fun i(msg: String) {
    if (MediaKit.showMediaLog) {
      getCodeLocation(Throwable().stackTrace)
      Log.i(modelName, formatMsg(msg))
    }
  }

  private fun formatMsg(msg: String): String {
    return "$fileName > $methodName[$lineNumber] : $msg"
  }

  private fun getCodeLocation(elements: Array<StackTraceElement>) {
    fileName = elements[1].fileName
    methodName = elements[1].methodName
    lineNumber = elements[1].lineNumber
  }
}
