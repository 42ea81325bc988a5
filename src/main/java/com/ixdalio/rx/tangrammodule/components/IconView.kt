/*
 * Shows one icon cell: a title text and an image loaded from a URL, both read from the bound
 * cell's parameters, with optional text size and color taken from the cell's "style" JSON object.
 * All three constructors inflate the same layout, so the child views exist before the framework
 * binds a cell through cellInited and postBindView.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixdalio.rx.tangrammodule.R
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils
import org.json.JSONObject

class IconView : FrameLayout, ITangramViewLifeCycle {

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
        inflate(context, R.layout.icon_view_layout, this)
    }

    override fun cellInited(cell: BaseCell<out View>) {
        // The cell itself becomes the click listener, so taps are handled by the cell; the cast
        // requires the cell to implement View.OnClickListener.
        setOnClickListener(cell as OnClickListener?)
    }

    override fun postBindView(cell: BaseCell<out View>) {
        val title = cell.optStringParam("title")
        val imgUrl = cell.optStringParam("imgUrl")
        findViewById<android.widget.TextView>(R.id.textView).text = title
        ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.imageView), imgUrl)
        var textSize = 14f
        var textColor = "#000000"
        // The outer try covers a "style" value that is not a JSONObject. Each key then has its own
        // try, so a bad textSize such as "abc" keeps 14 but still lets textColor apply.
        try {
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
                        Color.parseColor(color)
                        textColor = color
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
        // The size is in scaled pixels, so "16" in style gives 16sp.
        findViewById<android.widget.TextView>(R.id.textView).textSize = textSize
        // parseColor throws on a malformed color such as "red1", so textColor was checked inside
        // the try block above.
        findViewById<android.widget.TextView>(R.id.textView).setTextColor(Color.parseColor(textColor))
    }

    /**
     * Nothing is reset here, because each bind sets the text, image, size and color again.
     */
    override fun postUnBindView(cell: BaseCell<out View>) {

    }
}
