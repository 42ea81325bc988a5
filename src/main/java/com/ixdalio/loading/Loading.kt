/*
 * Shows a full-size list loading layout inside a given parent and later removes it, tracking both
 * views in the top-level parentView and currentView fields, so only the most recent overlay can be
 * hidden.
 */
package com.ixdalio.loading

import android.view.LayoutInflater
import android.view.ViewGroup

class Loading {

    companion object {

        /**
         * List page loading
         */
        @JvmStatic
        fun listPageLoading(_parentView: ViewGroup) {
            parentView = _parentView
            currentView = LayoutInflater.from(_parentView.context).inflate(R.layout.list_page_layout, null)
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            _parentView.addView(currentView, _parentView.childCount, params)
        }

        /**
         * Hide loading view
         * */
        fun hideLoading() {
            parentView?.removeView(currentView)
        }

    }

}
