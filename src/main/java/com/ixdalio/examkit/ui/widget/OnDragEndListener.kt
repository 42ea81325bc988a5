/*
 * Callback that LinePairView uses to hand over the full answer list after a drag ends.
 */
package com.ixdalio.examkit.ui.widget

interface OnDragEndListener {
    fun onDragEnd(answerList: ArrayList<String>)
}
