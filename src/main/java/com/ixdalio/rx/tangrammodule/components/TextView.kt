/*
 * Renders a text cell from the cell's parameters: the title, a horizontal position chosen by the
 * "gravity" parameter, a background that is either a solid color or an image from a URL, and text
 * size and color from the "style" JSON object. Each bind first resets the background state and
 * then applies the cell's values. postUnBindView clears the background image again, so a recycled
 * view does not show an earlier cell's background.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.ixdalio.rx.tangrammodule.R
import com.ixdalio.rx.tangrammodule.extensions.parseColorOrBlack
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils
import org.json.JSONObject

class TextView : FrameLayout, ITangramViewLifeCycle {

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
        inflate(context, R.layout.text_view_layout, this)
    }

    override fun postBindView(cell: BaseCell<out View>) {
        val title = cell.optStringParam("title")
        findViewById<android.widget.TextView>(R.id.title).text = title

        // A fresh LinearLayout.LayoutParams is built on each bind, so the gravity from a previous
        // cell never carries over.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        try {
            // The comparison ignores case: "Right" gives END|CENTER_VERTICAL and "center" gives
            // CENTER. Any other value, or none, keeps START|CENTER_VERTICAL.
            val gravity = cell.optStringParam("gravity")
            if ("right".equals(gravity, true)) {
                params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            } else if ("center".equals(gravity, true)) {
                params.gravity = Gravity.CENTER
            }
        } catch (e: Exception) {
        }
        findViewById<RelativeLayout>(R.id.layout).layoutParams = params

        // The background is reset before the parameter is read, so a value that is neither a color
        // nor a URL leaves no background at all.
        findViewById<ImageView>(R.id.background_image).setImageDrawable(null)
        findViewById<ImageView>(R.id.background_image).visibility = View.GONE
        findViewById<android.widget.TextView>(R.id.title).setBackgroundColor(Color.TRANSPARENT)
        try {
            val background = cell.optStringParam("background")
            // A value such as "#ff0000" sets the title's background color; a malformed color makes
            // parseColor throw, which is caught and leaves the title transparent. A value starting
            // with "http" in any case, which includes "https" URLs, is loaded into the background
            // image instead.
            if (background.startsWith("#")) {
                findViewById<android.widget.TextView>(R.id.title).setBackgroundColor(
                    Color.parseColor(background)
                )
                findViewById<ImageView>(R.id.background_image).visibility = View.GONE
            } else if (background.startsWith("http", true)) {
                ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.background_image), background)
                findViewById<ImageView>(R.id.background_image).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }

        var textSize = 14f
        var textColor = "#000000"

        try {
            // The textColor string is stored without checking here. A textSize such as "abc" is
            // caught and keeps 14sp, and a style that is not a JSONObject keeps both defaults.
            cell.optParam("style")?.let {
                val styleObj = it as JSONObject
                try {
                    val size = styleObj.get("textSize").toString()
                    if (!TextUtils.isEmpty(size)) {
                        textSize = size.toFloat()
                    }
                } catch (e: Exception) {
                }
                try {
                    val color = styleObj.get("textColor").toString()
                    if (!TextUtils.isEmpty(color)) {
                        textColor = color
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }

        findViewById<android.widget.TextView>(R.id.title).textSize = textSize
        // A malformed textColor falls back to the default black.
        findViewById<android.widget.TextView>(R.id.title).setTextColor(parseColorOrBlack(textColor))
    }

    override fun postUnBindView(cell: BaseCell<out View>?) {
        findViewById<ImageView>(R.id.background_image).setImageDrawable(null)
        findViewById<ImageView>(R.id.background_image).visibility = View.GONE
    }

    override fun cellInited(cell: BaseCell<out View>?) {
        // Taps go to the cell; the cast needs the cell to implement View.OnClickListener.
        setOnClickListener(cell as View.OnClickListener?)
    }
}
