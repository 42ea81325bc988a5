/*
 * Extends BaseModel with a nullable document, which stays null until it is assigned.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.BaseModel

/**
 * 阅读内容
 */
class DocumentReadModel : BaseModel() {

    var document: DocumentReadEntity? = null
}
