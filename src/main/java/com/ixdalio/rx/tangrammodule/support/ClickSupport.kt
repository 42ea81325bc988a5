/*
 * Handles Tangram cell clicks by running the default handling, building a business model from the
 * cell and passing it to the listener. It then routes two actions into the reactive streams:
 * "refresh" sends the cell's parent card and "switch_tab" sends the clicked cell. Every other
 * listed action is a no-op here. Any exception during this work is turned into a short toast.
 */
package com.ixdalio.rx.tangrammodule.support

import android.view.View
import android.widget.Toast
import com.ixdalio.rx.tangrammodule.ClickListener
import com.ixdalio.rx.tangrammodule.helper.EventHelper
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.support.SimpleClickSupport
import com.tmall.wireless.tangram.support.async.CardLoadSupport

class ClickSupport(l: ClickListener, cls: CardLoadSupport) : SimpleClickSupport() {

    var listener : ClickListener? = l

    /**
     * Clicks are routed into the refresh and switch streams of this CardLoadSupport, whose
     * emitters are shared across all instances.
     */
    private var cardLoadSupport: CardLoadSupport? = cls

    init {
        setOptimizedMode(true)
    }

    override fun defaultClick(targetView: View, cell: BaseCell<*>, eventType: Int) {
        super.defaultClick(targetView, cell, eventType)
        try{
            val businessModel = EventHelper.getBusinessModel(cell)
            // The listener runs before routing, so it sees every action, including refresh and
            // switch_tab.
            if(listener != null){
                listener?.onClick(businessModel)
            }
            // Only refresh and tab switching are handled here; other actions are left to the listener
            when (businessModel.action.toLowerCase()) {
                "refresh" -> {
                    // The refresh stream receives the card that contains the clicked cell, not the
                    // cell.
                    cardLoadSupport?.reactiveDoRefresh(cell.parent)
                }
                "course_categories" -> {
                }
                "more_categories" -> {
                }
                "more_module_data" -> {
                }
                "switch_tab" -> {
                    cardLoadSupport?.reactiveDoSwitch(cell)
                }
                "internal_url" -> {
                }
                "external_url" -> {
                }
                "userCourseTag"-> {
                }
                "course_info" -> {
                }
                "train" -> {
                }
                "magazine" -> {
                }
                "topic_info" -> {
                }
                else -> {
                }
            }
        }catch (e : Exception){
            // Exceptions are not rethrown. Any failure from the model lookup, the listener or the
            // routing only shows a toast.
            Toast.makeText(targetView.context,"点击异常(no action)",Toast.LENGTH_SHORT).show()
        }
    }
}
