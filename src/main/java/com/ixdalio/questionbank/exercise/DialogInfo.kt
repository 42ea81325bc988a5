/*
 * Describes a dialog's background colour int, its positive button and an optional negative button.
 */
package com.ixdalio.questionbank.exercise

import androidx.annotation.ColorInt

data class DialogInfo(
        @ColorInt
        val backgroundResId: Int,
        val positiveButton: DialogButtonInfo,
        val negativeButton: DialogButtonInfo? = null) {

}
