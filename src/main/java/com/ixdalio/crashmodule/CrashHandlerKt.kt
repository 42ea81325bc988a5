/*
 * Shared log tag and the crash log file, which CrashHandler.init assigns.
 */
package com.ixdalio.crashmodule

import java.io.File

const val TAG = "CrashHandler"
var crashFile:File? = null
