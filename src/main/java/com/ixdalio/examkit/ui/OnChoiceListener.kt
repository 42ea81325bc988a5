/*
 * Callback for a checkbox row changing its checked state.
 */
package com.ixdalio.examkit.ui

interface OnChoiceListener {
    fun onChecked(isChecked: Boolean, index: Int)
}
