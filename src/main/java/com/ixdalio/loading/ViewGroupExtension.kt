/*
 * Extension versions of list loading that keep no state: the overlay is added as the last child,
 * each of its children runs the alpha animation, and hideLoading removes whatever child is last.
 */
package com.ixdalio.loading

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils

/**
 * List page loading
 */
fun ViewGroup.listPageLoading() {
    val view = LayoutInflater.from(context).inflate(R.layout.list_page_layout, null)
    val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    addView(view, childCount, params)

    val v = view as ViewGroup
    for (i in 0 until v.childCount) {
        v.getChildAt(i).startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.alpha))
    }
}

/**
 * Hide last view
 * */
fun ViewGroup.hideLoading() {
    removeViewAt(childCount - 1)
}
