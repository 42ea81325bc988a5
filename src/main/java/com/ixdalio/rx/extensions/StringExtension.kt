/*
 * Writes a string to the app's private files and reads it back, both as UTF-8, through Context.
 * saveToFile returns true or false. readFile uses the receiver as the file name and returns an
 * empty string if the file cannot be opened.
 */
package com.ixdalio.rx.extensions

import android.content.Context
import java.io.ByteArrayOutputStream
import kotlin.text.Charsets

/**
 * 保存字符串到文件
 */
fun String.saveToFile(context: Context, fileName: String, mode: Int) = try {
    context.openFileOutput(fileName, mode).let {
        it.write(this.toByteArray(Charsets.UTF_8))
        it.flush()
        it.close()
        true
    }
} catch (ex: java.lang.Exception) {
    false
}
/**
 * 读取文件内容
 */
fun String.readFile(context: Context): String {
    val sb = StringBuilder("")
    try {
        context.openFileInput(this@readFile).let {
            val bytes = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var count = it.read(buffer)
            // read returns -1 at the end of the stream, which ends the loop.
            while (count > 0) {
                bytes.write(buffer, 0, count)
                count = it.read(buffer)
            }
            sb.append(String(bytes.toByteArray(), Charsets.UTF_8))
            it.close()
        }
    } catch (ex: Exception) {
    }
    return sb.toString()
}
