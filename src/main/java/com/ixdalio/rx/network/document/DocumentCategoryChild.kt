/*
 * Child category entry; isTitle defaults to false when not given.
 */
package com.ixdalio.rx.network.document

data class DocumentCategoryChild(
    var id: String, var image_url: String?,
    var name: String, var isTitle: Boolean = false
)
