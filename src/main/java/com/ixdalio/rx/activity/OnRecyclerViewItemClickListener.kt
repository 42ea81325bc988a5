package com.ixdalio.rx.activity

/**
 * Callback for a tapped item of a sectioned list, given by its section and its position in it.
 */
interface OnRecyclerViewItemClickListener {
    fun onClick(section: Int, position: Int)
}
