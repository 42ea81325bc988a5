/*
 * Contract for a view that receives a code string, a picture bitmap and messages.
 */
package com.ixdalio.rx.view

import android.graphics.Bitmap

interface VerifyView {
    fun setVerificationCode(code: String)

    fun displayPictureVVerification(bitmap: Bitmap)

    fun displayMessage(msg: String)
}
