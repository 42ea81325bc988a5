/*
 * Callback interface that reports a click on a list item by its position.
 */
package com.ixdalio.rx.listener;

public interface OnRecyclerViewItemClickListener {
    public void onClick(int position);
}
