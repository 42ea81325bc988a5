/*
 * A ViewPager whose swiping can be switched off with setNoScroll, and whose one-argument
 * setCurrentItem jumps without animation.
 */
package com.ixdalio.rx.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {
    private var noScroll = false
    constructor(context: Context,attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    fun setNoScroll(noScroll: Boolean){
        this.noScroll = noScroll
    }

    override fun onTouchEvent(arg0: MotionEvent): Boolean {
        return if (noScroll) false else super.onTouchEvent(arg0)
    }

    /**
     * While noScroll is set, both touch hooks return false. The pager then neither intercepts nor
     * handles drags, so children still receive them.
     */
    override fun onInterceptTouchEvent(arg0: MotionEvent): Boolean {
        return if (noScroll) {
            false
        } else {
            super.onInterceptTouchEvent(arg0)
        }
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

}
