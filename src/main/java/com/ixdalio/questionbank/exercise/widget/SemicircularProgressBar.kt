/*
 * Draws a semicircular gauge: a bordered background arc, a gradient progress arc over it, a ring
 * of 61 tick marks and an optional label under the gauge. The style values come from XML
 * attributes in init and can be replaced later through the setters. Every setter, init and each
 * onDraw call invalidatePaintAndMeasurements, which recomputes all bounding rectangles from the
 * current size and padding and reapplies widths, colours and the gradient to the paints. Because
 * onDraw recomputes on every pass, a change to progress or to the view size shows up on the next
 * draw.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.ixdalio.questionbank.R

class SemicircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var _label: String? = null
    var progress = 0
    private var textHeight = 0f //Measurement of label
    private var textWidth = 0f

    private val contentRectF = RectF()
    private val progressRectF = RectF()
    private val scaleLargeRectF = RectF()
    private val scaleRectF = RectF()

    private var _labelColor = Color.RED
    private var _labelSize = 14f
    private lateinit var textPaint: TextPaint

    private var _progressWidth: Float //Stroke width of the progress arc
    private lateinit var progressPaint: Paint
    private lateinit var progressBgPaint: Paint
    private lateinit var progressBorderPaint: Paint
    private var _progressBorderSize: Float   //progress border width
    private var _progressStartColor: Int //Starting color of the Arc
    private var _progressEndColor: Int //Ending color of the Arc
    private var _progressBgColor: Int
    private var _progressBorderColor: Int

    private var _scaleColor: Int
    private var _scaleWidth: Float //Stroke width of the scale ticks
    private var scalePaint: Paint
    private var scaleLargePaint: Paint

    var progressMax: Int   //Maximum progress

    var label: String?
        get() = this._label
        set(value) {
            _label = value
            invalidatePaintAndMeasurements()
        }

    var labelColor: Int
        get() = this._labelColor
        set(value) {
            _labelColor = value
            invalidatePaintAndMeasurements()
        }

    var labelSize: Float
        get() = this._labelSize
        set(value) {
            // The setter takes sp and stores pixels, while the getter returns pixels, so writing
            // back a value read from the getter scales it a second time. The same holds for the dp
            // setters below.
            _labelSize = transformSizeSpToPx(value)
            invalidatePaintAndMeasurements()
        }

    var progressWidth: Float
        get() = _progressWidth
        set(value) {
            _progressWidth = transformSizeDpToPx(value)
            invalidatePaintAndMeasurements()
        }

    var scaleWidth: Float
        get() = _scaleWidth
        set(value) {
            _scaleWidth = transformSizeDpToPx(value)
            invalidatePaintAndMeasurements()
        }

    var progressBorderSize: Float
        get() = this._progressBorderSize
        set(value) {
            _progressBorderSize = transformSizeDpToPx(value)
            invalidatePaintAndMeasurements()
        }

    var scaleColor: Int
        get() = _scaleColor
        set(value) {
            _scaleColor = value
            invalidatePaintAndMeasurements()
        }

    var progressStartColor: Int
        get() = this._progressStartColor
        set(value) {
            _progressStartColor = value
            invalidatePaintAndMeasurements()
        }

    var progressEndColor: Int
        get() = this._progressEndColor
        set(value) {
            _progressEndColor = value
            invalidatePaintAndMeasurements()
        }

    var progressBgColor: Int
        get() = this._progressBgColor
        set(value) {
            _progressBgColor = value
            invalidatePaintAndMeasurements()
        }

    var progressBorderColor: Int
        get() = this._progressBorderColor
        set(value) {
            _progressBorderColor = value
            invalidatePaintAndMeasurements()
        }

    init {
        // The paint settings made here are overwritten by invalidatePaintAndMeasurements at the
        // end of init. Only the style, cap and anti-alias flags set here persist.
        textPaint = TextPaint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textAlign = Paint.Align.LEFT
        }
        _progressWidth = 50f
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressWidth - progressBorderSize
        }

        progressBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressBgColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressWidth - progressBorderSize
        }

        progressBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressBorderColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressWidth
        }

        _progressBorderSize = 5f
        _progressStartColor = Color.parseColor("#04d00c")
        _progressEndColor = Color.parseColor("#4fea74")
        _progressBgColor = Color.WHITE
        _progressBorderColor = Color.LTGRAY

        _scaleWidth = 50f
        _scaleColor = Color.RED
        scalePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = _scaleColor
            style = Paint.Style.STROKE
            strokeWidth = scaleWidth
        }
        scaleLargePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = _scaleColor
            style = Paint.Style.STROKE
            strokeWidth = scaleWidth * 1.3f
        }

        // progressMax must be above zero, because both the gradient stop and the sweep in onDraw
        // divide by it.
        progressMax = 100

        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SemicircularProgressBar, defStyle, 0
        )

        // Each default passed in is the value set in the init block above, so an attribute missing
        // from XML keeps that value. An absent label yields null, and then no text is drawn.
        _label = typedArray.getString(R.styleable.SemicircularProgressBar_label)
        _labelColor = typedArray.getColor(R.styleable.SemicircularProgressBar_labelColor, labelColor)
        _labelSize = typedArray.getDimension(R.styleable.SemicircularProgressBar_labelSize, labelSize)
        _progressWidth = typedArray.getDimension(R.styleable.SemicircularProgressBar_progressWidth, progressWidth)
        _progressBorderSize = typedArray.getDimension(R.styleable.SemicircularProgressBar_progressBorderSize, progressBorderSize)
        _progressStartColor = typedArray.getColor(R.styleable.SemicircularProgressBar_progressStartColor, progressStartColor)
        _progressEndColor = typedArray.getColor(R.styleable.SemicircularProgressBar_progressEndColor, progressEndColor)

        _scaleWidth = typedArray.getDimension(R.styleable.SemicircularProgressBar_scaleWidth, scaleWidth)
        _scaleColor = typedArray.getColor(R.styleable.SemicircularProgressBar_scaleColor, scaleColor)

        typedArray.recycle()

        // Update TextPaint and text measurements from attributes
        invalidatePaintAndMeasurements()
    }

    private fun invalidatePaintAndMeasurements() {

        contentRectF.apply {
            left = paddingLeft.toFloat()
            top = paddingTop.toFloat()
            right = (width - paddingRight).toFloat()
            // Before layout, width and height are 0, so these rectangles are only meaningful from
            // the first onDraw on.
            bottom = (height - paddingBottom).toFloat()

            val h = height()
            val w = width()
            // The content area is trimmed to a 2:1 box, which bounds the top half of a circle. For
            // a padded area of 400x300, w/2 = 200 < 300, so the height shrinks to 200 around the
            // centre. For 400x100, the width shrinks to 200 around the centre.
            if (w / 2 < h) {
                val cy = centerY()
                val r = w / 2 / 2
                top = cy - r
                bottom = cy + r
            } else {
                val cx = centerX()
                val r = h.toFloat()
                left = cx - r
                right = cx + r
            }
        }

        progressRectF.apply {
            // Bounds of the ring
            left = contentRectF.left
            top = contentRectF.top
            right = contentRectF.right
            // Doubling the height turns the 2:1 box into the square of the full circle, whose top
            // half is the visible gauge.
            bottom = contentRectF.bottom + contentRectF.height()
            // A stroke is centred on its path, so the inset of half the progress width keeps the
            // arc inside the square, and the extra 40 plus scaleWidth leaves room for the ticks.
            // With a 400 wide box and both widths at 50, the inset is 115 and the ring diameter is
            // 170.
            inset(40f + scaleWidth + progressWidth * 0.5f, 40f + scaleWidth + progressWidth * 0.5f)
        }

        scaleLargeRectF.apply {
            // Bounds of the ring
            left = contentRectF.left
            top = contentRectF.top
            right = contentRectF.right
            bottom = contentRectF.bottom + contentRectF.height()
            // The large ticks sit on a ring inset by 0.5 of scaleWidth, while the small ticks use
            // 0.6, so the large ticks reach further outward. They are also drawn 1.3 times
            // thicker.
            inset(scaleWidth / 2f, scaleWidth / 2f)
        }

        scaleRectF.apply {
            // Bounds of the ring
            left = contentRectF.left
            top = contentRectF.top
            right = contentRectF.right
            bottom = contentRectF.bottom + contentRectF.height()
            inset(scaleWidth * 3/5, scaleWidth * 3/5)
        }

        label?.let { labelText ->
            (textPaint).run {
                textSize = labelSize
                color = labelColor
                textWidth = measureText(labelText)
                // textHeight holds the font's bottom metric, not the full line height. When label
                // is null, the previous measurements are kept.
                textHeight = fontMetrics.bottom
            }
        }

        // Sweep gradient stops are fractions of a full turn, while the gauge spans half of one, so
        // the end colour is reached at half the progress fraction. For progress 50 of 100, the
        // stop is 0.25, or 90 degrees.
        val sweepGradient = SweepGradient(progressRectF.centerX(), progressRectF.centerY(), intArrayOf(progressStartColor, progressEndColor), floatArrayOf(0f, progress / progressMax.toFloat() / 2f))
        val gradientMatrix = Matrix()
        // The rotation moves the gradient's zero angle to 175 degrees, just before the arc start
        // at 187, so the start colour falls at the beginning of the progress arc. Past the last
        // stop, the end colour continues.
        gradientMatrix.setRotate(175f, progressRectF.centerX(), progressRectF.centerY())
        sweepGradient.setLocalMatrix(gradientMatrix)

        // The fill paints are narrower than the border paint by progressBorderSize. The border
        // therefore shows progressBorderSize/2 on each side of the background arc.
        progressPaint.strokeWidth= progressWidth - progressBorderSize
        progressPaint.shader = sweepGradient

        progressBgPaint.color = progressBgColor
        progressBgPaint.strokeWidth= progressWidth - progressBorderSize

        progressBorderPaint.color = progressBorderColor
        progressBorderPaint.strokeWidth= progressWidth

        scalePaint.color = scaleColor
        scalePaint.strokeWidth= scaleWidth

        scaleLargePaint.color = scaleColor
        scaleLargePaint.strokeWidth= scaleWidth * 1.3f
    }

    private fun transformSizeSpToPx(size:Float):Float {
        return transformSizeToPx(TypedValue.COMPLEX_UNIT_SP, size)
    }

    private fun transformSizeDpToPx(size:Float):Float {
        return transformSizeToPx(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    private fun transformSizeToPx(typedValue:Int, size:Float):Float {
        return TypedValue.applyDimension(
            typedValue, size, (context?.resources
                ?: Resources.getSystem())
            .displayMetrics
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Update paints and measurements
        invalidatePaintAndMeasurements()

        //绘制底色
        canvas.drawArc(progressRectF, 187f, 166f, false, progressBorderPaint)
        // The arc runs from 187 to 353 degrees and is symmetric about 270, the top of the circle.
        // The background is drawn after the border so that it covers the border's middle.
        canvas.drawArc(progressRectF, 187f, 166f, false, progressBgPaint)

        //绘制进度
        val progress = progress * 166f / progressMax
        // The sweep scales progress onto the 166 degree span: 50 of 100 gives 83 degrees. It is
        // not clamped, so a value above progressMax sweeps past the background's end.
        canvas.drawArc(progressRectF, 187f, progress, false, progressPaint)

        var start = 180f
        val count = 61
        // The 61 ticks are 3 degrees apart and run from 180 to 360, covering the whole half
        // circle. Each tick is a 0.5 degree arc.
        for (i in 0 until count) {
            // Every fifth tick, 13 in all, also gets a larger tick drawn under the small one.
            if ( i % 5 == 0) {
                canvas.drawArc(scaleLargeRectF, start, 0.5f, false, scaleLargePaint)
            }

            canvas.drawArc(scaleRectF, start, 0.5f, false, scalePaint)
            start += 3f
        }

        // Draw the label text
        label?.run {
            // The text is centred horizontally, and its baseline sits half the font's bottom
            // metric below the bottom of the semicircle box.
            canvas.drawText(this@run, contentRectF.centerX() - textWidth / 2, contentRectF.bottom + textHeight / 2 , textPaint)
        }
    }
}
