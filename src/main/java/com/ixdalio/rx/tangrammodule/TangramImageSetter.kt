/*
 * Loads Tangram cell images into an ImageView with Glide and can round their corners.
 * doLoadImageUrl clears the view for a missing address and otherwise hands off to doLoad. doLoad
 * reads the cornerRadius parameter, rebuilds the address without it, and adds a RoundedCorners
 * transform only when the radius is positive.
 */
package com.ixdalio.rx.tangrammodule

import android.net.Uri
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.tmall.wireless.tangram.util.IInnerImageSetter

/**
 * Loads the images of Tangram's cells (ImageUtils.doLoadImageUrl) with Glide. A "cornerRadius"
 * query parameter (in pixels, see SingleImageView) is taken off the address and rounds the
 * corners of the loaded image.
 */
class TangramImageSetter(private val recyclerView: RecyclerView) : IInnerImageSetter, ImageLoader {

    override fun <IMAGE : ImageView> doLoadImageUrl(view: IMAGE, url: String?) {
        if (url.isNullOrBlank()) {
            view.setImageDrawable(null)
            return
        }
        doLoad(view, url)
    }

    override fun <IMAGE : ImageView> doLoad(image: IMAGE, url: String) {
        val uri = Uri.parse(url)
        // A radius that is absent, not a whole number or not positive leaves the corners square;
        // opaque addresses such as mailto: have no query, so the check is skipped.
        val radius = if (uri.isHierarchical) uri.getQueryParameter(CORNER_RADIUS)?.toIntOrNull() ?: 0 else 0
        val address = if (uri.isHierarchical && uri.getQueryParameter(CORNER_RADIUS) != null) {
            val builder = uri.buildUpon().clearQuery()
            // Example: a.png?w=2&cornerRadius=8&w=3 becomes a.png?w=2&w=3 with radius 8. Repeated
            // names keep all their values, grouped by name in the order the names first appear.
            uri.queryParameterNames.filter { it != CORNER_RADIUS }.forEach { name ->
                uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
            }
            builder.build().toString()
        } else {
            url
        }
        val request = Glide.with(recyclerView.context).load(address)
        if (radius > 0) {
            request.transform(RoundedCorners(radius)).into(image)
        } else {
            request.into(image)
        }
    }

    companion object {
        const val CORNER_RADIUS = "cornerRadius"
    }
}
