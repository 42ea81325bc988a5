/*
 * Response model for the document column headers; list is nullable.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.BaseModel

class ColumnModel(var list: ArrayList<DocumentColumn>?) : BaseModel()
