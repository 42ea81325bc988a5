/*
 * Formats a count of seconds as a zero-padded "hh:mm:ss" string.
 */
package com.ixdalio.mediakit.play.video.util

/**
 * 格式化结果转换 "00:02:30"
 */
fun Int.formattedTime(): String {
    var power = this
    var output: String? = ""
    // For example, 3725 gives hour 1, then 125 left, min 2 and seconds 5, which formats as
    // "01:02:05".
    val hour = (power / 3600).toLong()
    power %= 3600
    val min = (power / 60).toLong()
    power %= 60
    val seconds = power.toLong()
    output = if (hour < 10) "0$hour" else "" + hour

    output += ":"
    output += if (min < 10) "0$min" else "" + min
    output += ":"
    output += if (seconds < 10) "0$seconds" else "" + seconds
    return output
}
