package com.ixdalio.questionbank.view

import android.view.View
import androidx.viewpager.widget.ViewPager

class ScaleTransformer : ViewPager.PageTransformer {

    companion object {

        private const val MIN_ALPHA = 0.8f
        private const val MIN_SCALEX = 0.90f
        private const val MIN_SCALEY = 0.85f
    }

    override fun transformPage(page: View, position: Float) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.alpha = MIN_ALPHA
            page.scaleY = MIN_SCALEY
        } else if (position <= 1) { // [-1,1]
            // Shrink the page vertically as it moves away from the center
            val scaleFactor = Math.max(MIN_SCALEY, 1 - Math.abs(position))
            // Both branches equal 1 - 0.15 * |position|, so scaleY runs from 1 at the centre to
            // 0.85 (MIN_SCALEY) at ±1, matching the off-screen value with no jump.
            if (position < 0) {
                page.scaleY = 1 + 0.15f * position
            } else {
                page.scaleY = 1 - 0.15f * position
            }

            // Fade the page relative to its size.
            page.alpha = MIN_ALPHA + (scaleFactor - MIN_SCALEY) / (1 - MIN_SCALEY) * (1 - MIN_ALPHA)

        } else if (position > 1) { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.alpha = MIN_ALPHA
            page.scaleY = MIN_SCALEY
        }
    }
}
