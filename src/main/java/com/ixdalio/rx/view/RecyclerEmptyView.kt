/*
 * Swaps a RecyclerView for a separate empty view whenever its adapter is missing or has no items.
 * setAdapter moves a data observer from the old adapter to the new one. checkIfEmpty runs on every
 * change the observer hears and whenever the adapter or the empty view is set.
 */
package com.ixdalio.rx.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that shows an empty view (a TextView beside it in the layout) instead of itself
 * while its adapter has no items.
 */
class RecyclerEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var emptyView: View? = null

    /**
     * Only changes that can alter the item count are handled; moves and in-place updates leave the
     * count as it is.
     */
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // The old adapter loses the observer before the switch, or its later changes would keep
        // toggling this list.
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        checkIfEmpty()
    }

    /**
     * Uses the TextView with this id (looked up beside this list) as the empty view, showing text.
     */
    fun setText4EmptyView(viewId: Int, text: CharSequence) {
        // The parent is searched first and the whole view tree second. An id that is not found
        // leaves emptyView null, and the list then always stays visible.
        val view = (parent as? View)?.findViewById<TextView>(viewId) ?: rootView.findViewById(viewId)
        view?.text = text
        emptyView = view
        checkIfEmpty()
    }

    private fun checkIfEmpty() {
        val empty = adapter == null || adapter!!.itemCount == 0
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        // The list hides only when there is an empty view to take its place.
        visibility = if (empty && emptyView != null) View.GONE else View.VISIBLE
    }
}
