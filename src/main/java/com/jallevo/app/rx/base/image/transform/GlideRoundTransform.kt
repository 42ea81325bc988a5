/*
 * Glide bitmap transformation that paints the source into a bitmap of the same size with rounded
 * corners. The radius is given in dp and turned into pixels once. It feeds the disk cache key,
 * equals and hashCode, so transforms with different radii are cached and compared apart.
 */
package com.jallevo.app.rx.base.image.transform

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest

class GlideRoundTransform
@JvmOverloads constructor(dp: Int = 4) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The cache key holds the class ID and the radius, so each radius has its own cache entry.
        messageDigest.update(ID_BYTES)
        messageDigest.update(radius.toString().toByteArray(Charset.forName("UTF-8")))
    }

    // Radius in pixels, e.g. 4 dp at density 3.0 gives 12f.
    private var radius: Float = 0f

    companion object {

        private const val ID = "com.bumptech.glide.transformations.GlideRoundTransform"

        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
    }

    init {
        this.radius = Resources.getSystem().displayMetrics.density * dp
    }

    // outWidth and outHeight are ignored, so the output keeps the source's size.
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? = roundCrop(pool, toTransform)

    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        // A pooled bitmap is reused when one fits. Otherwise a new one is made, which starts
        // transparent, so the area outside the rounded corners stays transparent.
        var result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        }

        result?.let {
            val canvas = Canvas(it)
            val paint = Paint()
            // The rectangle covers the whole bitmap, so the clamped shader maps source pixels one
            // to one.
            paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.isAntiAlias = true
            val rectF = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
            canvas.drawRoundRect(rectF, radius, radius, paint)
            return it
        }
        return result
    }

    val id: String
        get() {
            // A radius of 12f gives the class name followed by 12.
            return this.javaClass.name + Math.round(radius)
        }

    // Two instances count as equal when their radius matches, consistent with the
    // hashCode.
    override fun equals(other: Any?): Boolean {
        return other is GlideRoundTransform && other.radius == radius
    }

    override fun hashCode(): Int {
        return 356303905 + radius.hashCode()
    }
}
