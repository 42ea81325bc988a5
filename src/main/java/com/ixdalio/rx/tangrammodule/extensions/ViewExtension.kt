package com.ixdalio.rx.tangrammodule.extensions

import android.view.View

/**
 * dp to pixels at this view's screen density, rounded.
 */
fun View.dip2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
