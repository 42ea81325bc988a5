/*
 * Holds a single plan detail in a BaseModel response, null until set.
 */
package com.ixdalio.planmodulekotlin.entities

import com.ixdalio.rx.network.BaseModel

class PlanInfoModel :BaseModel(){
    var plan:PlanInfoEntity? = null
}
