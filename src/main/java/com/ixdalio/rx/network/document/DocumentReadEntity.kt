/*
 * A document opened for reading. Votes may be null, unlike the other text fields.
 */
package com.ixdalio.rx.network.document

data class DocumentReadEntity(
        var id: String,
        var coin: String,
        var name: String,
        var votes: String?,
        var has_voted: Boolean,
        var url: String
)
