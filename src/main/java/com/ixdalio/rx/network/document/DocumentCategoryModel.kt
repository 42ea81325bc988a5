/*
 * Response model for document categories; list stays null until assigned.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.BaseModel

class DocumentCategoryModel : BaseModel() {
    var list: List<DocumentCategory>? = null
}
