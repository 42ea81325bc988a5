package com.ixdalio.rx.tangrammodule.extensions

import android.graphics.Color

/**
 * The colour that a style string such as "#333333" names; an empty or malformed string such as
 * "red1" gives black.
 */
fun parseColorOrBlack(color: String): Int = try { Color.parseColor(color) } catch (e: Exception) { Color.BLACK }
