/*
 * Declares one method returning an optional string for two URLs; it may throw IOException.
 */
package com.ixdalio.rx.tangrammodule

import java.io.IOException

interface AsyncLoadListener {

    @Throws(IOException::class)
    fun asnycLoad(url: String, baseUrl: String): String?

}
