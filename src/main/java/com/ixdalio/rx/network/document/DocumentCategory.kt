/*
 * Document category whose JSON "list" key fills children through Gson's SerializedName.
 */
package com.ixdalio.rx.network.document

import com.google.gson.annotations.SerializedName

data class DocumentCategory(
    var id: String, var image_url: String?, var name: String,
    @SerializedName("list") var children: ArrayList<DocumentCategoryChild>
)
