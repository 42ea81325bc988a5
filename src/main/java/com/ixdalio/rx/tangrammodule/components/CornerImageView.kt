/*
 * Clips an ImageView's drawing to a rounded rectangle that covers the whole view. setCornerRadius
 * stores the radius and redraws only when it changes. onDraw rebuilds the clip path from the
 * current width and height on every draw, so the clip follows resizes. It skips clipping when the
 * radius is not positive.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose content is clipped to a rectangle with rounded corners; the radius is in
 * pixels and 0 draws square corners.
 */
class CornerImageView : AppCompatImageView {

    private var cornerRadius = 0f
    private val clipPath = Path()
    private val rect = RectF()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setCornerRadius(radius: Float) {
        if (cornerRadius != radius) {
            cornerRadius = radius
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (cornerRadius > 0f) {
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
            // save and restore bracket the clip, so it limits only the image drawn by super and
            // not drawing done on this canvas afterwards.
            canvas.save()
            canvas.clipPath(clipPath)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
