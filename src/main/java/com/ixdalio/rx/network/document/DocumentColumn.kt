/*
 * Groups document entries under a column's id, name and type. Gson fills children from the JSON
 * key documents, not from children.
 */
package com.ixdalio.rx.network.document

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class DocumentColumn(
        var id: String,
        var name: String,
        var type: String,
        @SerializedName("documents")
        var children: ArrayList<DocumentChild>
)
