/*
 * Screen width in pixels from the context's display metrics, callable statically from Java.
 */
package com.ixdalio.planmodulekotlin.utils

import android.content.Context

class DisplayUtil {
    companion object {
        /**
         * 屏幕宽度(px)
         */
        @JvmStatic
        fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
    }
}
