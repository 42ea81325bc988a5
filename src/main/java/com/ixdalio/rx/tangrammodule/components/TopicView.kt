/*
 * Shows a topic cell with a title, a count text and an optional image, taking their values and
 * styling from the bound cell. postBindView first picks one of two ConstraintLayout arrangements,
 * depending on whether "imgUrl" is empty. It then reads the "style" JSON object for the title
 * text, the image corner radius and a vertical gradient background, and finally reads the same
 * object again for the count text. Every bind replaces the layout params, visibility and
 * background, so the empty postUnBindView leaves nothing that the next bind does not overwrite.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixdalio.rx.tangrammodule.R
import com.ixdalio.rx.tangrammodule.extensions.parseColorOrBlack
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils
import org.json.JSONObject

class TopicView : FrameLayout, ITangramViewLifeCycle {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.topic_view_layout, this)
    }

    override fun postBindView(cell: BaseCell<out View>) {
        val title = cell.optStringParam("title")
        val imgUrl = cell.optStringParam("imgUrl")
        val count = cell.optStringParam("count")
        findViewById<android.widget.TextView>(R.id.title).text = title
        findViewById<android.widget.TextView>(R.id.count).text = count

        // With no image, the image is hidden and the title is kept to one line, centered
        // vertically between the image and the count, while the count is pinned to the parent's
        // end. ConstraintLayout treats a GONE view as a point, so the title's start constraint to
        // the image still resolves.
        if (TextUtils.isEmpty(imgUrl)) {
            findViewById<CornerImageView>(R.id.image).visibility = View.GONE
            findViewById<android.widget.TextView>(R.id.title).setLines(1)
            // Width 0 means the title fills the space between its start and end constraints. New
            // params replace all constraints from the layout file, so every needed constraint must
            // be set here.
            var params: ConstraintLayout.LayoutParams =
                ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.startToEnd = R.id.image
            params.endToStart = R.id.count
            // getDimension returns pixels, which toInt truncates to whole pixels for all four
            // margins.
            params.setMargins(
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt()
            )
            findViewById<android.widget.TextView>(R.id.title).layoutParams = params
            params = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.setMargins(
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt()
            )
            findViewById<android.widget.TextView>(R.id.count).layoutParams = params
        } else {
            // With an image, the title takes two lines at the top to the right of the image, and
            // the count sits at the bottom beside it, so the two texts stack next to the image.
            findViewById<CornerImageView>(R.id.image).visibility = View.VISIBLE
            findViewById<android.widget.TextView>(R.id.title).setLines(2)
            var params: ConstraintLayout.LayoutParams =
                ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.startToEnd = R.id.image
            params.setMargins(
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt()
            )
            findViewById<android.widget.TextView>(R.id.title).layoutParams = params
            // In this branch the count has no end constraint, only its start at the image and its
            // bottom at the parent's bottom.
            params = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.startToEnd = R.id.image
            params.setMargins(
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt(),
                context.resources.getDimension(R.dimen.topic_margin).toInt()
            )
            findViewById<android.widget.TextView>(R.id.count).layoutParams = params
        }

        // These defaults apply when the style or a key is missing: a 14sp black title, square
        // corners and no gradient.
        var textSize = 14f
        var titleColor = "#000000"
        var imgCornerRadius = 0
        var cornerRadius = 0
        var startBgColor = ""
        var endBgColor = ""

        try {
            // A style that is not a JSONObject fails the cast and is caught by the outer try,
            // leaving every default in place.
            cell.optParam("style")?.let {
                val styleObj = it as JSONObject
                try {
                    val size = styleObj.get("titleTextSize").toString()
                    if (!TextUtils.isEmpty(size)) {
                        textSize = size.toFloat()
                    }
                } catch (e: Exception) {
                }

                try {
                    // titleColor is assigned before the check, so both the empty case and the
                    // missing-key case set it back to "#000000".
                    titleColor = styleObj.get("titleTextColor").toString()
                    if (TextUtils.isEmpty(titleColor)) {
                        titleColor = "#000000"
                    }
                } catch (e: Exception) {
                    titleColor = "#000000"
                }

                try {
                    // Radii are integers in dp and are converted to pixels later. "6" gives 6,
                    // while "" or an unparsable value such as "6.5" gives 0.
                    val radiusStr = styleObj.get("imgCornerRadius").toString()
                    if (TextUtils.isEmpty(radiusStr)) {
                        imgCornerRadius = 0
                    } else {
                        imgCornerRadius = radiusStr.toInt()
                    }
                } catch (e: Exception) {
                    imgCornerRadius = 0
                }

                try {
                    val radiusStr = styleObj.get("cornerRadius").toString()
                    if (TextUtils.isEmpty(radiusStr)) {
                        cornerRadius = 0
                    } else {
                        cornerRadius = radiusStr.toInt()
                    }
                } catch (e: Exception) {
                    cornerRadius = 0
                }

                try {
                    // An empty or missing color becomes "", which the blank check below treats as
                    // no gradient.
                    startBgColor = styleObj.get("startBgColor").toString()
                    if (TextUtils.isEmpty(startBgColor)) {
                        startBgColor = ""
                    }
                } catch (e: Exception) {
                    startBgColor = ""
                }

                try {
                    endBgColor = styleObj.get("endBgColor").toString()
                    if (TextUtils.isEmpty(endBgColor)) {
                        endBgColor = ""
                    }
                } catch (e: Exception) {
                    endBgColor = ""
                }

            }
        } catch (e: Exception) {
        }

        // The gradient is applied only when both colors are given; with only one, the background is
        // cleared.
        if (!startBgColor.isBlank() && !endBgColor.isBlank()) {
            val rectShapeDrawable = GradientDrawable()
            val colors = intArrayOf(
                Color.parseColor(startBgColor),
                Color.parseColor(endBgColor))
            rectShapeDrawable.colors = colors
            // The radius is dp times density; for example, 6 dp at density 3.0 gives 18 pixels.
            // The gradient runs from startBgColor at the top to endBgColor at the bottom.
            rectShapeDrawable.cornerRadius = cornerRadius * context.resources.displayMetrics.density
            rectShapeDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
            rectShapeDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            // rootView is the top of this view's hierarchy, not necessarily this view. With no
            // gradient the previous background is cleared, so a recycled view does not keep an
            // earlier cell's gradient.
            rootView.background = rectShapeDrawable
        } else {
            rootView.background = null
        }

        // The image corner radius is passed in pixels; for example, 4 dp at density 2.0 gives 8f.
        findViewById<CornerImageView>(R.id.image).setCornerRadius(imgCornerRadius * context.resources.displayMetrics.density)
        ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.image), imgUrl)
        findViewById<android.widget.TextView>(R.id.title).textSize = textSize
        findViewById<android.widget.TextView>(R.id.title).setTextColor(parseColorOrBlack(titleColor))

        // The count text has its own defaults, 13sp and black, and reads the style object a second
        // time with the countTextSize and countTextColor keys.
        var countTextSize = 13f
        var countColor = "#000000"

        try {
            cell.optParam("style")?.let {
                val styleObj = it as JSONObject
                try {
                    // As with the title, a non-numeric size such as "large" is caught and keeps
                    // 13sp.
                    val size = styleObj.get("countTextSize").toString()
                    if (!TextUtils.isEmpty(size)) {
                        countTextSize = size.toFloat()
                    }
                } catch (e: Exception) {
                }

                try {
                    val color = styleObj.get("countTextColor").toString()
                    if (!TextUtils.isEmpty(color)) {
                        countColor = color
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
        findViewById<android.widget.TextView>(R.id.count).textSize = countTextSize
        // A malformed countTextColor falls back to black.
        findViewById<android.widget.TextView>(R.id.count).setTextColor(parseColorOrBlack(countColor))
    }

    override fun cellInited(cell: BaseCell<out View>?) {
        // Taps go to the cell, which must implement View.OnClickListener for the cast to succeed.
        setOnClickListener(cell as OnClickListener?)
    }

    override fun postUnBindView(cell: BaseCell<out View>?) {

    }
}
