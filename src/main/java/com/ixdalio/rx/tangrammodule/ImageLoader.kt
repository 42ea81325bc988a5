/*
 * Declares one generic method taking any ImageView subtype and a URL string.
 */
package com.ixdalio.rx.tangrammodule

import android.widget.ImageView

interface ImageLoader {

    fun <IMAGE : ImageView> doLoad(image: IMAGE, url: String)
}
