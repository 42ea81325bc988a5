/*
 * Forwards every scroll of the list to the Tangram engine, which decides for itself whether to
 * load more; the scroll distances are not used.
 */
package com.ixdalio.rx.tangrammodule

import androidx.recyclerview.widget.RecyclerView
import com.tmall.wireless.tangram.TangramEngine

/**
 * Tells the engine about each scroll, so that cards which load more start loading their next page
 * when their end comes into view.
 */
class TangramScrollListener(private val engine: TangramEngine) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        engine.onScrolled()
    }
}
