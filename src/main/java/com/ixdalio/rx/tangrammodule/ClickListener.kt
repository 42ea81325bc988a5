/*
 * Declares one callback, onClick, which takes a BusinessModel and returns nothing.
 */
package com.ixdalio.rx.tangrammodule

import com.ixdalio.rx.tangrammodule.model.BusinessModel

interface ClickListener {
    fun onClick(businessModel: BusinessModel)
}
