/*
 * Draws a circular progress ring: a fixed shadow ring, a background ring and a green gradient arc
 * whose sweep follows progress on a 0 to 100 scale. Attributes are read once at construction and
 * copied into three Paint objects; onMeasure then fixes the centre and radius, and onDraw rebuilds
 * the arc bounds and the sweep gradient each frame from those values. Assigning progress triggers
 * a redraw.
 */
package com.ixdalio.questionbank.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.ixdalio.questionbank.R

open class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    private var viewWidth = 0f   // 宽
    private var viewHeight = 0f  // 高
    private var circleX = 0f     // 圆心x
    private var circleY = 0f     // 圆心y


    private val paint = Paint() // 进度条颜色
    private val bgPain = Paint() // 进度条背景颜色
    private val shadowPaint = Paint() // 进度条填充颜色 阴影
    /**
     * Converted with the system display density, so 45 dp at density 3 is 135 px.
     */
    private var progressRadius = dpToPx(45f) // 进度条填充半径
    /**
     * Kept so onMeasure can derive progressRadius from it without compounding earlier adjustments.
     */
    private var baseProgressRadius = progressRadius // configured radius before padding adjustment
    private var progressStrokeWidth = dpToPx(5f) // 进度条宽度
    private var progressBgStrokeWidth = dpToPx(5f) // 进度条背景宽度
    private var shadowStrokeWidth = dpToPx(18f) // 阴影宽度
    private var progressBackgroundColor = Color.WHITE // 进度条背景色
    private var shadowBgColor = Color.parseColor("#22000374") // 进度条阴影色
    private var progressStartAngle = -90f       // 进度条开始起始角度

    private val circleF = RectF()       // 进度条画弧的范围  矩形 通过 新的圆心 和 半径 来确定

    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Runs after the Paint and size fields above are initialised, because Kotlin runs initialisers
     * and init blocks in declaration order.
     */
    init {
        init(context, attrs)
    }

    private fun init(ctx: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.CircleProgressView)
            progress = typedArray.getFloat(R.styleable.CircleProgressView_android_progress, 0f)
            progressBackgroundColor = typedArray.getColor(R.styleable.CircleProgressView_progress_background_color, progressBackgroundColor)
            progressBgStrokeWidth = typedArray.getDimension(R.styleable.CircleProgressView_progress_bg_stroke_width, progressBgStrokeWidth)
            progressStartAngle = typedArray.getFloat(R.styleable.CircleProgressView_progress_start_angle, progressStartAngle)
            progressStrokeWidth = typedArray.getDimension(R.styleable.CircleProgressView_progress_stroke_width, progressStrokeWidth)
            progressRadius = typedArray.getDimension(R.styleable.CircleProgressView_progress_radius, progressRadius)
            typedArray.recycle()
        }
        // Shadow width and colour are not read from attributes; only the defaults are used.
        baseProgressRadius = progressRadius

        shadowPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = shadowStrokeWidth
            color = shadowBgColor
        }

        bgPain.apply {
            style = Paint.Style.STROKE
            strokeWidth = progressBgStrokeWidth
            color = progressBackgroundColor
        }

        paint.apply {
            style = Paint.Style.STROKE
            isAntiAlias = true   // 抗锯齿
            strokeCap = Paint.Cap.ROUND   // 进度圆角
            strokeWidth = progressStrokeWidth    // 动态修改宽度
        }

    }

    /**
     * Rebuilt on each draw because the gradient is centred on circleX/circleY, which are only
     * known after measuring.
     */
    private fun initSweepGradient() {
        val sweepGradient: SweepGradient
        val gradientRotateMatrix: Matrix
        val cols = intArrayOf(Color.parseColor("#09D212"), Color.parseColor("#4AE86F"))
        val positions: FloatArray?
        gradientRotateMatrix = Matrix()

        if (progress < 100) {
            // Colour stops at 0 and progress / 100, e.g. progress 50 blends the two greens over
            // the first half of the sweep and holds the second colour beyond.
            positions = floatArrayOf(0.0f, progress / 100)
            // Below 100 the gradient start is rotated 280 degrees about the centre; at 100 or more
            // it is 270.
            gradientRotateMatrix.setRotate(280f, circleX, circleY)
        } else {
            positions = floatArrayOf(0.0f, (progress.toFloat() / 100))
            gradientRotateMatrix.setRotate(270f, circleX, circleY)
        }

        sweepGradient = SweepGradient(circleX, circleY, cols, positions)
        sweepGradient.setLocalMatrix(gradientRotateMatrix)
        paint.shader = sweepGradient    // 设置渐变
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        viewWidth = measuredWidth.toFloat()
        viewHeight = measuredHeight.toFloat()

        // 测量圆心 之类
        circleX = viewWidth / 2          // 圆心的X
        circleY = viewHeight / 2          // 圆心的Y

        // onMeasure may run several times; the radius is recomputed from the configured value each
        // run, so it stays stable across measure passes.
        progressRadius = baseProgressRadius - (paddingLeft - paddingRight) // 计算画笔的半径
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        circleF.apply {
            // The square spans radius plus half the background stroke on each side, e.g. centre
            // 100, radius 90, stroke 10 gives left 5 and right 195.
            left = circleX - progressRadius - progressBgStrokeWidth / 2
            top = circleY - progressRadius - progressBgStrokeWidth / 2
            right = circleX + progressRadius + progressBgStrokeWidth / 2 // 计算方式 有问题后 可以修改
            bottom = circleY + progressRadius + progressBgStrokeWidth / 2 // 计算方式 有问题后 可以修改
        }

        // Start 360 and sweep 360 draw a complete circle.
        canvas.drawArc(circleF, 360f, 360f, false, shadowPaint) // 画阴影

        canvas.drawArc(circleF, 360f, 360f, false, bgPain) // 画进度条背景
        initSweepGradient()                     // 设置渐变颜色

        paint.color = Color.parseColor("#09D212")// 设置进度颜色
        // Between 90 and 100 the arc is shortened by 10 degrees, e.g. 95 gives -(342 - 10) = -332;
        // a negative sweep runs counterclockwise from progressStartAngle.
        if (progress > 90f && progress < 100f) {
            canvas.drawArc(circleF, progressStartAngle, -(360 * progress / 100 - 10), false, paint)// 画进度条
        } else {
            canvas.drawArc(circleF, progressStartAngle, -(360 * progress / 100), false, paint)
        }
        // Drops the shader so the Paint holds no gradient until initSweepGradient sets a new one
        // on the next draw.
        paint.shader = null                      // 清除画笔的渐变颜色
    }

    private fun getScreenDensity(): Float {
        return Resources.getSystem().displayMetrics.density
    }
    private fun dpToPx(dp: Float): Float {
        return dp * getScreenDensity()
    }
}
