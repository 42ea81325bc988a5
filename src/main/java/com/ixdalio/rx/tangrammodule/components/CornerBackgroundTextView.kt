/*
 * Renders a text label whose container height, gravity, margins, background, text size, colour and
 * padding all come from the bound cell. postBindView works in stages. It sets the title, then
 * builds fresh LinearLayout params for the inner layout. Next it resets the background and applies
 * a colour, a rounded colour or an image. Finally it applies the "style" object. A "selected" flag
 * switches the background and text colour to their selected variants when those are non-blank.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdalio.rx.tangrammodule.R
import com.ixdalio.rx.tangrammodule.extensions.parseColorOrBlack
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class CornerBackgroundTextView : FrameLayout, ITangramViewLifeCycle {
    @JvmOverloads
    constructor(context: Context) : super(context) {
        initView()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.text_view_layout, this)
    }

    override fun postBindView(cell: BaseCell<*>) {
        //set title
        val title = cell.optStringParam("title")
        findViewById<TextView>(R.id.title).text = title
        //end set title

        //set margin & layout
        var params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        try {
            val layoutHeight = cell.optIntParam("layoutHeight")
            if (layoutHeight != 0) {
                // A non-zero layoutHeight replaces the MATCH_PARENT height and is taken as pixels,
                // with no dp conversion.
                params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight)
            }
        } catch (ex: Exception) {
        }
        // Start plus vertical centre is the default. "right" or "center", matched
        // case-insensitively, override it, and any other value keeps it.
        params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        try {
            val gravity = cell.optStringParam("gravity")
            if ("right".equals(gravity, ignoreCase = true)) {
                params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            } else if ("center".equals(gravity, ignoreCase = true)) {
                params.gravity = Gravity.CENTER
            }
        } catch (ex: Exception) {
        }
        try {
            // The margin array is ordered top, right, bottom, left and is reordered for
            // setMargins. For example, [10, 20, 30, 40] gives left 40, top 10, right 20, bottom
            // 30. Non-integer entries or fewer than four items throw, the catch swallows it, and
            // the margins stay 0.
            val jsonArray = cell.optJsonArrayParam("margin")
            val top = (jsonArray.get(0) as Int)
            val right = (jsonArray.get(1) as Int)
            val bottom = (jsonArray.get(2) as Int)
            val left = (jsonArray.get(3) as Int)
            params.setMargins(left, top, right, bottom)
        } catch (ex: Exception) {
        }
        findViewById<RelativeLayout>(R.id.layout).layoutParams = params
        //end set margin & layout

        //set bg
        findViewById<ImageView>(R.id.background_image).setImageDrawable(null)
        // The image is cleared and hidden and the title made transparent before any background is
        // chosen. A bgColor that is neither "#..." nor "http..." therefore leaves no background.
        findViewById<ImageView>(R.id.background_image).visibility = View.GONE

        findViewById<TextView>(R.id.title).setBackgroundColor(Color.TRANSPARENT)
        try {
            var bgColor = cell.optStringParam("bgColor")
            val selectedBgColor = cell.optStringParam("selectedBgColor")
            // The selected colour wins only when the cell is selected and selectedBgColor is
            // non-blank; otherwise bgColor is used, even if it is blank.
            if (cell.optBoolParam("selected") && !selectedBgColor.isBlank()) {
               bgColor=selectedBgColor
            }
            // Color.parseColor throws on a malformed string, and the outer catch then leaves the
            // transparent background.
            if (bgColor.startsWith("#")) {
                findViewById<TextView>(R.id.title).setBackgroundColor(Color.parseColor(bgColor))

                //radius
                try {
                    val cornerRadius = cell.optDoubleParam("cornerRadius")
                    // This drawable replaces the plain colour set just above and adds corners of
                    // cornerRadius pixels. If building it throws, the plain colour remains.
                    val shap = GradientDrawable()
                    shap.apply {
                        shape = GradientDrawable.RECTANGLE
                        this.cornerRadius = cornerRadius.toFloat()
                        setColor(Color.parseColor(bgColor))
                    }
                    findViewById<TextView>(R.id.title).background = shap
                } catch (ex: Exception) {
                }
                //end radius

                findViewById<ImageView>(R.id.background_image).visibility = View.GONE
            } else if (bgColor.startsWith("http", true)) {
                // Any value starting with "http", in any case, is loaded as an image into the
                // background view, which is then shown.
                ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.background_image), bgColor)
                findViewById<ImageView>(R.id.background_image).visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
        }
        //end set bg

        var textColor = "#000000"
        var textSize = 14f

        try {
            // Without a "style" JSONObject, the cast throws and the title keeps 14sp black text
            // and its current padding.
            val style = cell.optParam("style") as JSONObject
            try {
                val size = style.get("textSize").toString()
                if (!TextUtils.isEmpty(size)) {
                    textSize = size.toFloat()
                }
            } catch (ex: Exception) {
            }
            try {
                // If "textColor" is missing, get throws before selectedTextColor is checked, so
                // the selected colour is not applied either.
                var color = style.get("textColor").toString()
                // A missing "selectedTextColor" reads as blank, so "textColor" is kept.
                val selectColor = style.optString("selectedTextColor")
                if (cell.optBoolParam("selected") && !selectColor.isBlank()) {
                    color=selectColor
                }
                if (!TextUtils.isEmpty(color)) {
                    textColor = color
                }
            } catch (ex: Exception) {
            }

            // Padding uses the same top, right, bottom, left order as margin. A missing or
            // malformed array throws and leaves the padding as it was.
            val jsonArray = style.getJSONArray("padding")
            val paddingTop = (jsonArray.get(0) as Int)
            val paddingRight = (jsonArray.get(1) as Int)
            val paddingBottom = (jsonArray.get(2) as Int)
            val paddingLeft = (jsonArray.get(3) as Int)
            findViewById<TextView>(R.id.title).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        } catch (ex: Exception) {
        }

        findViewById<TextView>(R.id.title).textSize = textSize
        findViewById<TextView>(R.id.title).setTextColor(parseColorOrBlack(textColor))
    }

    /**
     * Only the background image is cleared and hidden here; everything else is set again on the
     * next bind.
     */
    override fun postUnBindView(cell: BaseCell<*>?) {
        findViewById<ImageView>(R.id.background_image).setImageDrawable(null)
        findViewById<ImageView>(R.id.background_image).visibility = View.GONE
    }

    override fun cellInited(cell: BaseCell<*>?) {
        // This is a nullable cast: a null cell clears the click listener, while a non-null cell
        // that is not a View.OnClickListener throws.
        setOnClickListener(cell as View.OnClickListener?)
    }
}
