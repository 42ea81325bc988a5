/*
 * Declares the callback that receives the position of a clicked row.
 */
package com.ixdalio.planmodulekotlin.base

interface OnRecylerViewItemClickLister {
    fun onItemClick(position: Int)
}
