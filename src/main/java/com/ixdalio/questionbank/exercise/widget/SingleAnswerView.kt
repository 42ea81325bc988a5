/*
 * Single-choice answer view built on AbsChoiceAnswerView. setItemClick makes a tap on an item
 * clear every item in itemViewList back to Normal, mark the tapped one Selected, then pass that
 * item's code text to onAnswerDone.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.ixdalio.questionbank.R

class SingleAnswerView : AbsChoiceAnswerView {

    /**
     * The default callback does nothing, so a tap only changes the selection until a handler is
     * assigned.
     */
    override var onAnswerDone: (String) -> Unit = {}

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun setItemClick(itemView: View) {
        itemView.setOnClickListener {
            itemViewList.forEach {
                // All items are reset first, so exactly one item stays Selected after any tap,
                // including a repeated tap on the same item.
                updateItemStatus(it, ItemChoiceStatus.Normal)
            }
            // Here `it` is again the tapped view; the `it` inside forEach only shadowed it within
            // that lambda.
            updateItemStatus(it, ItemChoiceStatus.Selected)

            val code = it.findViewById<TextView>(R.id.view_item_code).text.toString()
            onAnswerDone.invoke(code)
        }
    }
}
