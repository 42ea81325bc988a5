/*
 * Callback that receives an image as a BitmapDrawable once it has loaded.
 */
package com.jallevo.app.rx.base.image

import android.graphics.drawable.BitmapDrawable

interface OnImageLoadListener {
    fun loadSuccess(bitmapDrawable: BitmapDrawable)
}
