/*
 * Returns the same offset for every item, so layout managers that measure decorated sizes, such as
 * FlowLayoutManager, place items space apart.
 */
package com.ixdalio.questionbank.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves space pixels to the right of and below every item.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, space, space)
    }
}
