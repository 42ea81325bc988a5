/*
 * Holds a BaseModel response's list of course entities, null until set.
 */
package com.ixdalio.planmodulekotlin.entities

import com.ixdalio.rx.network.BaseModel

class UnselectedCourseModel :BaseModel(){
    var list:List<CourseEntity>? = null
}
