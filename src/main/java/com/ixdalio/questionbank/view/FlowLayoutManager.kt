/*
 * Positions every adapter item on each layout pass, using decorated sizes so that item decorations
 * count as space. With auto-measure on, RecyclerView measures itself by running this layout.
 */
package com.ixdalio.questionbank.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out left to right and wraps to a new line when the next one does not fit;
 * totalHeight is the height of all lines, read by NestedRecyclerView to size itself.
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {

    var totalHeight = 0
        private set

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    override fun isAutoMeasureEnabled() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // All views are scrapped and added again, so every pass lays out every item starting from
        // position 0.
        detachAndScrapAttachedViews(recycler)
        var left = paddingLeft
        var top = paddingTop
        var lineHeight = 0
        val right = width - paddingRight
        for (position in 0 until itemCount) {
            val child = recycler.getViewForPosition(position)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val childWidth = getDecoratedMeasuredWidth(child)
            val childHeight = getDecoratedMeasuredHeight(child)
            // A line always takes its first item, even one wider than the line
            if (left + childWidth > right && left > paddingLeft) {
                left = paddingLeft
                top += lineHeight
                lineHeight = 0
            }
            layoutDecorated(child, left, top, left + childWidth, top + childHeight)
            // Example: width 300, no padding, items 120 wide: they go at 0 and 120, and the third
            // would end at 360, so it starts a new line at 0.
            left += childWidth
            lineHeight = maxOf(lineHeight, childHeight)
        }
        totalHeight = top + lineHeight - paddingTop
    }
}
