package com.ixdalio.rx.activity

/**
 * Reports a tap as a section index and a position inside that section.
 */
interface OnRecyclerViewItemClickListener {
    fun onClick(section: Int, position: Int)
}
