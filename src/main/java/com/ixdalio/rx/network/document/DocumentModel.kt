package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.BaseModel

import java.util.ArrayList

/**
 * 知识文库
 */
class DocumentModel(var columns: ArrayList<DocumentColumn>?,
                    var category: DocumentCategory) : BaseModel()
