/*
 * Displays a single image cell whose URL comes from the cell's "imgUrl" parameter, with a scale
 * type and a corner radius read from the cell's "style" JSON object. The radius is converted from
 * dp to pixels and sent as a query parameter on the image URL before ImageUtils loads it into this
 * view. postUnBindView restores the same FIT_XY default that postBindView starts from, so a
 * recycled view begins each bind from one known scale type.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils
import org.json.JSONObject

class SingleImageView : AppCompatImageView, ITangramViewLifeCycle {
    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    override fun cellInited(cell: BaseCell<out View>) {
        // Taps go to the cell, which must implement View.OnClickListener for the cast to succeed.
        setOnClickListener(cell as OnClickListener?)
    }

    override fun postBindView(cell: BaseCell<out View>) {
        val imgUrl = cell.optStringParam("imgUrl")
        // FIT_XY is the fallback for a missing style, a missing key or an unmatched name.
        var scalType = ImageView.ScaleType.FIT_XY
        var cornerRadius = 0
        try {
            cell.optParam("style")?.let {
                val styleObj = it as JSONObject
                try {
                    // Matching compares against the lowercased enum names, so "CENTER_CROP" and
                    // "center_crop" both select CENTER_CROP, while "centerCrop" becomes
                    // "centercrop", matches nothing and keeps FIT_XY.
                    val scaleTypeStr = styleObj.get("scaleType").toString().toLowerCase()
                    if (scaleTypeStr == ImageView.ScaleType.MATRIX.toString().toLowerCase()) {
                        scalType = ImageView.ScaleType.MATRIX
                    } else if (scaleTypeStr == ImageView.ScaleType.FIT_XY.toString()
                            .toLowerCase()
                    ) {
                        scalType = ImageView.ScaleType.FIT_XY
                    } else if (scaleTypeStr == ImageView.ScaleType.FIT_START.toString()
                            .toLowerCase()
                    ) {
                        scalType = ImageView.ScaleType.FIT_START
                    } else if (scaleTypeStr == ImageView.ScaleType.FIT_CENTER.toString()
                            .toLowerCase()
                    ) {
                        scalType = ImageView.ScaleType.FIT_CENTER
                    } else if (scaleTypeStr == ImageView.ScaleType.FIT_END.toString()
                            .toLowerCase()
                    ) {
                        scalType = ImageView.ScaleType.FIT_END
                    } else if (scaleTypeStr == ImageView.ScaleType.CENTER.toString()
                            .toLowerCase()
                    ) {
                        scalType = ImageView.ScaleType.CENTER
                    } else if (scaleTypeStr == ImageView.ScaleType.CENTER_CROP.toString()
                            .toLowerCase()
                    ) {
                        scalType = ImageView.ScaleType.CENTER_CROP
                    } else if (scaleTypeStr == ImageView.ScaleType.CENTER_INSIDE.toString()
                            .toLowerCase()
                    ) {
                        scalType = ImageView.ScaleType.CENTER_INSIDE
                    }
                } catch (e: Exception) {
                }
                try {
                    // The radius is an integer in dp. An empty value gives 0, and a value such as
                    // "4.5" fails toInt, is caught and leaves 0.
                    val radiusStr = styleObj.get("cornerRadius").toString()
                    if (TextUtils.isEmpty(radiusStr)) {
                        cornerRadius = 0
                    } else {
                        cornerRadius = radiusStr.toInt()
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
        // The radius is always appended, even when it is 0. For example, 8 dp at density 2.75
        // gives 22 after truncation, so the URL gains cornerRadius=22 at its end.
        val uri = Uri.parse(imgUrl)
            .buildUpon()
            .appendQueryParameter(
                "cornerRadius",
                (cornerRadius * context.resources.displayMetrics.density).toInt().toString()
            )
            .build()
        ImageUtils.doLoadImageUrl(this, uri.toString())
        scaleType = scalType
    }

    override fun postUnBindView(cell: BaseCell<out View>) {
        scaleType = ScaleType.FIT_XY
    }

}
