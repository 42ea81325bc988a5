/*
 * Builds a window background drawable with a repeated watermark. waterMark drops null or empty
 * values and passes the remaining lines with the display's scaled density to WaterMarkDrawable.
 * draw fills white and then tiles the lines diagonally over an area larger than its bounds.
 */
package com.ixdalio.planmodulekotlin.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class WaterMarkTextUtil {
    /**
     * The login name comes before the version; with both null or empty the drawable is plain
     * white.
     */
    companion object {
        /**
         * 水印背景: the login name and the version, drawn faintly and tilted, repeated over the
         * whole window.
         */
        @JvmStatic
        fun waterMark(context: Context, loginName: String?, versionName: String?): Drawable =
            WaterMarkDrawable(listOf(loginName ?: "", versionName ?: "").filter { it.isNotEmpty() },
                context.resources.displayMetrics.scaledDensity)
    }

    private class WaterMarkDrawable(private val lines: List<String>, scaledDensity: Float) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Black at low alpha, so the text stays faint over the white fill.
            color = Color.parseColor("#1A000000")
            // 14 scaled pixels; for example, at density 2 the text is 28 px.
            textSize = 14 * scaledDensity
        }

        override fun draw(canvas: Canvas) {
            val width = bounds.width()
            val height = bounds.height()
            // The white fill covers every pixel, which is what makes getOpacity's OPAQUE true.
            canvas.drawColor(Color.WHITE)
            if (lines.isEmpty()) return
            // With 28 px text: line height 42, horizontal step 336, and for two lines a vertical
            // step of 42 × 5 = 210.
            val lineHeight = paint.textSize * 1.5f
            val stepX = paint.textSize * 12
            val stepY = lineHeight * (lines.size + 3)
            canvas.save()
            // Rotates the canvas 30 degrees counterclockwise about the center.
            canvas.rotate(-30f, width / 2f, height / 2f)
            // The loops run from minus one to two times each size so that the rotated tiling still
            // reaches the corners of the bounds.
            var y = -height.toFloat()
            while (y < height * 2) {
                var x = -width.toFloat()
                while (x < width * 2) {
                    lines.forEachIndexed { i, text -> canvas.drawText(text, x, y + i * lineHeight, paint) }
                    x += stepX
                }
                y += stepY
            }
            canvas.restore()
        }

        /**
         * Alpha and color filter change only the text, not the white fill.
         */
        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        override fun getOpacity(): Int = PixelFormat.OPAQUE
    }
}
