/*
 * Callback for a change in a text row's content, with its position.
 */
package com.ixdalio.examkit.ui

interface OnInputListener {
    fun onInput(text: String, index: Int)
}
