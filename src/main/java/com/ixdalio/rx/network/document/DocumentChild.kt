/*
 * A document entry held by a column, with every field stored as a String.
 */
package com.ixdalio.rx.network.document

data class DocumentChild(
    var coin: String,
    var downs: String,
    var id: String,
    var name: String,
    var reads: String,
    var url: String,
    var size: String
)
