/*
 * Renders a cell with a rounded cover image, a title, a price and a count, each taken from cell
 * params. postBindView sets the three texts first. It then reads the "style" JSON object three
 * separate times: once for the cover radius and title, once for the price, and once for the count.
 * Each read sits in its own try, so a missing or malformed style leaves only that group at its
 * defaults. Unbinding changes nothing.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.ixdalio.rx.tangrammodule.R
import com.ixdalio.rx.tangrammodule.extensions.parseColorOrBlack
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class CourseView : FrameLayout, ITangramViewLifeCycle {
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
        inflate(context, R.layout.course_view_layout, this)
    }

    /**
     * Taps on the whole view go to the cell. A cell that is not an OnClickListener throws
     * ClassCastException.
     */
    override fun cellInited(cell: BaseCell<*>) {
        setOnClickListener(cell as OnClickListener)
    }

    override fun postBindView(cell: BaseCell<*>) {
        //set cover
        val imgUrl = cell.optStringParam("imgUrl")
        //end set cover

        //set title
        var textColor = "#000000"
        // The defaults are a 14sp title, 13sp price and count, and black text throughout.
        var textSize = 14f

        var priceTextSize = 13f
        var priceTextColor = "#000000"

        val title = cell.optStringParam("title")
        // The title, price and count strings are set as given, and none is hidden when empty.
        findViewById<TextView>(R.id.title).text = title

        //set price
        val price = cell.optStringParam("price")
        findViewById<TextView>(R.id.price).text = price
        //end set price

        //set count
        var countTextSize = 13f
        var countTextColor = "#000000"
        val count = cell.optStringParam("count")
        findViewById<TextView>(R.id.count).text = count
        //end set count

        //set style
        var coverCornerRadius = 0
        try {
            val style = cell.optParam("style") as JSONObject
            try {
                // The radius is given in dp and scaled by the display density below, so 4 at
                // density 2.0 becomes 8 pixels. A non-integer value leaves it at 0, which gives
                // square corners.
                val v = style.get("coverCornerRadius").toString()
                if (!TextUtils.isEmpty(v)) {
                    coverCornerRadius = v.toInt()
                }
            } catch (ex: Exception) {
            }
            try {
                val v = style.get("titleTextSize").toString()
                if (!TextUtils.isEmpty(v)) {
                    textSize = v.toFloat()
                }
            } catch (ex: Exception) {
            }
            try {
                textColor = style.get("titleTextColor").toString()
                if (TextUtils.isEmpty(textColor)) {
                    textColor = "#000000"
                }
            } catch (ex: Exception) {
                textColor = "#000000"
            }
        } catch (e: Exception) {
        }
        //end set style

        //set textsize & color
        findViewById<CornerImageView>(R.id.cover).setCornerRadius(coverCornerRadius * context.resources.displayMetrics.density)
        ImageUtils.doLoadImageUrl(findViewById<CornerImageView>(R.id.cover), imgUrl)
        findViewById<TextView>(R.id.title).textSize = textSize
        findViewById<TextView>(R.id.title).setTextColor(parseColorOrBlack(textColor))
        //end set textsize & color

        //set price color
        try {
            // Price size is reset to 13sp explicitly on an empty value or a parse failure. The
            // result is the same as keeping the default.
            val style = cell.optParam("style") as JSONObject
            try {
                val priceS = style.get("priceTextSize").toString()
                if (!TextUtils.isEmpty(priceS)) {
                    priceTextSize = priceS.toFloat()
                } else
                    priceTextSize = 13f
            } catch (ex: Exception) {
                priceTextSize = 13f
            }

            try {
                priceTextColor = style.get("priceTextColor").toString()
                if (TextUtils.isEmpty(priceTextColor)) {
                    priceTextColor = "#000000"
                }
            } catch (ex: Exception) {
                priceTextColor = "#000000"
            }
        } catch (ex: Exception) {
        }
        findViewById<TextView>(R.id.price).textSize = priceTextSize
        findViewById<TextView>(R.id.price).setTextColor(parseColorOrBlack(priceTextColor))
        //end set price color

        //set count color & size
        try {
            val style = cell.optParam("style") as JSONObject
            try {
                val size = style.get("countTextSize").toString()
                if (!TextUtils.isEmpty(size)) {
                    countTextSize = size.toFloat()
                }
            } catch (ex: Exception) {
            }

            // This read has no inner try, so a missing countTextColor throws to the outer catch
            // and the colour stays black. The count size read above is still kept.
            val color = style.get("countTextColor").toString()
            if (!TextUtils.isEmpty(color)) {
                countTextColor = color
            }
        } catch (ex: Exception) {
        }

        findViewById<TextView>(R.id.count).textSize = countTextSize
        // A malformed color string from the style falls back to black.
        findViewById<TextView>(R.id.count).setTextColor(parseColorOrBlack(countTextColor))
        //end set count color & size
    }

    /**
     * Nothing is cleared on unbind, because every text, size, colour and the cover are set again
     * on each bind.
     */
    override fun postUnBindView(cell: BaseCell<*>) {
    }
}
