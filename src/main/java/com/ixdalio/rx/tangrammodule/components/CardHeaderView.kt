/*
 * Renders a header row made of a title with an optional leading icon, an optional right-hand item
 * with text and an icon, and a bottom line. Each constructor inflates the layout into this
 * FrameLayout. cellInited sends clicks to the bound cell. postBindView reads the cell's params and
 * its "style" JSON object to set the contents, sizes, colours and line height. Every style value
 * starts from a hard-coded default and changes only when its key parses, so a partial style still
 * yields a usable header.
 */
package com.ixdalio.rx.tangrammodule.components

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixdalio.rx.tangrammodule.R
import com.ixdalio.rx.tangrammodule.extensions.dip2px
import com.ixdalio.rx.tangrammodule.extensions.parseColorOrBlack
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class CardHeaderView : FrameLayout, ITangramViewLifeCycle {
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

    /**
     * Every constructor calls this, so the child views that postBindView looks up exist before any
     * bind.
     */
    private fun initView() {
        inflate(context, R.layout.card_header_view, this)

    }

    override fun cellInited(cell: BaseCell<*>) {
        // The cell is cast to View.OnClickListener, so a cell that does not implement it throws
        // ClassCastException here.
        setOnClickListener(cell as View.OnClickListener)
    }

    @SuppressLint("ResourceAsColor")
    override fun postBindView(cell: BaseCell<*>) {

        // These defaults stay when a key is missing or fails to parse: a 20sp title, a 14sp right
        // item, black text and line, and a zero-height bottom line.
        var textSize = 20f
        var textColor = "#000000"
        var rightItemTextSize = 14f
        var rightItemTextColor = "#000000"
        var bottomLineHeight = 0
        var bottomLineBgColor = "#000000"

        //set img
        val imgUrl = cell.optStringParam("imgUrl")
        // The icon is hidden first and shown only for a non-blank URL, so an icon from a
        // previously bound cell does not stay visible.
        findViewById<ImageView>(R.id.icon).visibility = View.GONE
        if (!imgUrl.isBlank()) {
            // When an icon is present, the title gets an 8dp start margin, which dip2px converts
            // to pixels.
            findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
            ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.icon), imgUrl)
            (findViewById<TextView>(R.id.title).layoutParams as ConstraintLayout.LayoutParams).marginStart = dip2px(8)
        }
        //end set img

        findViewById<TextView>(R.id.title).text = cell.optStringParam("title")

        // The right item container starts hidden and is shown only when rightItemTitle is
        // non-blank.
        findViewById<LinearLayout>(R.id.right_item).visibility = View.GONE
        findViewById<LinearLayout>(R.id.right_item).visibility = View.GONE
        val title = cell.optStringParam("rightItemTitle")
        if (!title.isBlank()) {
            findViewById<TextView>(R.id.item_title).text = title
            findViewById<LinearLayout>(R.id.right_item).visibility = View.VISIBLE
        }
        // The right icon's visibility depends on its own URL, separately from the title check
        // above.
        val iconUrl = cell.optStringParam("rightItemImgUrl")
        findViewById<ImageView>(R.id.item_icon).visibility = View.GONE
        if (!iconUrl.isBlank()) {
            findViewById<ImageView>(R.id.item_icon).visibility = View.VISIBLE
            ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.item_icon), iconUrl)
        }

        try {
            // If "style" is absent or not a JSONObject, the cast throws and the outer catch
            // swallows it. Every default then stays, and gravity below is skipped too.
            val style = cell.optParam("style") as JSONObject
            try {
                // Each key is read in its own try, so one bad value drops only that setting, and
                // org.json's get throws on a missing key. For example, "18" gives 18sp, while
                // "large" throws NumberFormatException and 20sp stays.
                val size = style.get("textSize").toString()
                if (!TextUtils.isEmpty(size)) {
                    textSize = size.toFloat()
                }
            } catch (ex: Exception) {
            }
            try {
                textColor = style.get("textColor").toString()
                if (TextUtils.isEmpty(textColor)) {
                    textColor = "#000000"
                }
            } catch (ex: Exception) {
                textColor = "#000000"
            }
            // Gravity is a top-level cell param, not a style key. "right" and "center" match
            // case-insensitively, and any other value leaves the title's current gravity
            // unchanged.
            val gravity = cell.optStringParam("gravity")
            if ("right".equals(gravity, ignoreCase = true)) {
                findViewById<TextView>(R.id.title).gravity = Gravity.END or Gravity.CENTER_VERTICAL
            } else if ("center".equals(gravity, ignoreCase = true)) {
                findViewById<TextView>(R.id.title).gravity = Gravity.CENTER
            }

            try {
                val size = style.get("rightItemTextSize").toString()
                if (!TextUtils.isEmpty(size)) {
                    rightItemTextSize = size.toFloat()
                }
            } catch (ex: Exception) {
            }
            try {
                rightItemTextColor = style.get("rightItemTextColor").toString()
                if (TextUtils.isEmpty(rightItemTextColor)) {
                    rightItemTextColor = "#000000"
                }
            } catch (ex: Exception) {
                rightItemTextColor = "#000000"
            }

            //bottom height
            try {
                // This must parse as an integer: "2" gives 2, while "1.5" fails toInt and the
                // height stays 0.
                val size = style.get("bottomLineHeight").toString()
                if (!TextUtils.isEmpty(size)) {
                    bottomLineHeight = size.toInt()
                }
            } catch (ex: Exception) {
            }
            try {
                bottomLineBgColor = style.get("bottomLineBgColor").toString()
                if (TextUtils.isEmpty(bottomLineBgColor)) {
                    bottomLineBgColor = "#000000"
                }
            } catch (ex: Exception) {
                bottomLineBgColor = "#000000"
            }
        } catch (ex: Exception) {
        }

        findViewById<TextView>(R.id.title).textSize = textSize
        // Empty or malformed colour strings such as "red1" fall back to black.
        findViewById<TextView>(R.id.title).setTextColor(parseColorOrBlack(textColor))

        findViewById<TextView>(R.id.item_title).textSize = rightItemTextSize
        findViewById<TextView>(R.id.item_title).setTextColor(parseColorOrBlack(rightItemTextColor))

        findViewById<View>(R.id.bottom_line).setBackgroundColor(parseColorOrBlack(bottomLineBgColor))
        // The height is assigned in raw pixels with no dp conversion. The params are then set
        // back, which makes the view request a new layout.
        val params = findViewById<View>(R.id.bottom_line).layoutParams
        params.height = bottomLineHeight
        findViewById<View>(R.id.bottom_line).layoutParams = params
    }

    /**
     * Nothing is cleared on unbind; the next postBindView sets the contents again.
     */
    override fun postUnBindView(cell: BaseCell<*>) {
    }
}
