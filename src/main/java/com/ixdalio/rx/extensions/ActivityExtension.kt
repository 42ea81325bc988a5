/*
 * Helpers for screen size and system bar visibility. display reads the full physical display
 * metrics. showBar and hideBar undo each other: each one clears or sets the fullscreen and
 * no-limits window flags together with the hide-navigation and sticky-immersive UI flags, and
 * leaves other bits as they were. toggleHideyBar instead flips its three UI flags from whatever
 * state they are in.
 */
package com.ixdalio.rx.extensions

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

fun Activity.display(): DisplayMetrics {
    val metric = DisplayMetrics()
    // getRealMetrics reports the whole display, including areas the system bars cover.
    windowManager.defaultDisplay.getRealMetrics(metric)
    return metric
}
fun showBar(window: Window) {
    val attributes = window.attributes
    // Masking with the inverted flag clears only the fullscreen bit.
    attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
    window.attributes = attributes
    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    //显示状态栏
    val uiVisibility = window.decorView.systemUiVisibility and
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv() and
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
    window.decorView.systemUiVisibility = uiVisibility
}

fun hideBar(window: Window) {
    val attributes = window.attributes
    attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
    window.attributes = attributes
    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    //隐藏状态栏
    val uiVisibility =
        window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    window.decorView.systemUiVisibility = uiVisibility
}

fun toggleHideyBar(window: Window) {
    // Detect current mode
    val uiOptions = window.decorView.systemUiVisibility
    var newUiOptions = uiOptions

    // The test is true when the immersive bit is already set. It only picks the log message and
    // does not change the flags.
    if ((uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE) == uiOptions) {
        Log.i("", "Turning immersive mode mode off. ")
    } else {
        Log.i("", "Turning immersive mode mode on.")
    }

    // Navigation bar, status bar and sticky immersive mode are toggled together.
    newUiOptions = newUiOptions xor
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION xor
            View.SYSTEM_UI_FLAG_FULLSCREEN xor
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    // Each bit flips on its own. For example, if hide-navigation is set and fullscreen is not, the
    // result has fullscreen set and hide-navigation cleared.
    window.decorView.systemUiVisibility = newUiOptions
}
