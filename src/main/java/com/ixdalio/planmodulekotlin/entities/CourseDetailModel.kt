/*
 * Extends BaseModel with one nullable course detail, null until assigned.
 */
package com.ixdalio.planmodulekotlin.entities

import com.ixdalio.rx.network.BaseModel

class CourseDetailModel : BaseModel() {
    var course:CourseDetailEntity? = null
}
