/*
 * Holds the plan summaries of a BaseModel response, null until set.
 */
package com.ixdalio.planmodulekotlin.entities

import com.ixdalio.rx.network.BaseModel

class PlanListModel : BaseModel() {

    var list: List<PlanListEntity>? = null
}
