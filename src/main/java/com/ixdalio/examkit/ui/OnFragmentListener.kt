/*
 * Callbacks reporting a changed answer or mark for a question id.
 */
package com.ixdalio.examkit.ui

interface OnFragmentListener {
    /**
     * 修改答案
     */
    fun onAnswerChanged(questionId: String, userAnswer: String)

    /**
     * 修改标记
     */
    fun onMarkChanged(questionId: String, mark: Int)
}
