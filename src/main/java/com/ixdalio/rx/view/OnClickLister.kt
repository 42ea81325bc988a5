/*
 * Callback that DocumentActionProvider calls when its thumb image is tapped.
 */
package com.ixdalio.rx.view

interface OnClickLister {
    fun onClick()
}
