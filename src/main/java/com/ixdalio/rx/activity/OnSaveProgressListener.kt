/*
 * Callback pair reporting whether saving progress succeeded, with a message on failure.
 */
package com.ixdalio.rx.activity

interface OnSaveProgressListener {
    fun onSaveSuccess()
    fun onSaveFail(msg: String)
}
