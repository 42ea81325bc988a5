/*
 * Holds one dialog button's background colour int, label text and click action.
 */
package com.ixdalio.questionbank.exercise

import androidx.annotation.ColorInt

data class DialogButtonInfo(
        @ColorInt
        val backgroundResId: Int,
        val title: String,
        val onClick: () -> Unit
) {
}
