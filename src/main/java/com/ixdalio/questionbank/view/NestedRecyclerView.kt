/*
 * Measures a RecyclerView driven by FlowLayoutManager so it can sit inside another scrolling view.
 * Exact sizes are kept; otherwise the width becomes the screen width and the height becomes the
 * manager's totalHeight plus vertical padding.
 */
package com.ixdalio.questionbank.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NestedRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)

        // This requires a FlowLayoutManager; any other layout manager throws ClassCastException
        // here.
        val manager = layoutManager as FlowLayoutManager

        val widthMode = View.MeasureSpec.getMode(widthSpec)
        val widthSize = View.MeasureSpec.getSize(widthSpec)
        val heightMode = View.MeasureSpec.getMode(heightSpec)
        val heightSize = View.MeasureSpec.getSize(heightSpec)

        val calculatedWidth: Int
        val calculatedHeight: Int

        calculatedWidth = if (widthMode == View.MeasureSpec.EXACTLY) {
            widthSize
        } else {
            context.resources.displayMetrics.widthPixels
        }
        calculatedHeight = if (heightMode == View.MeasureSpec.EXACTLY) {
            heightSize
        } else {
            // AT_MOST and UNSPECIFIED both ignore the given size, so a totalHeight of 400 with 8px
            // padding top and bottom gives 416.
            manager.totalHeight + paddingTop + paddingBottom
        }

        setMeasuredDimension(calculatedWidth, calculatedHeight)
    }
}
