/*
 * Loads images for VirtualView image elements through Glide as bitmaps. bindImage pushes the
 * result straight into the given ImageBase, while getBitmap reports success or failure to a
 * listener. Both build their Glide request from the RecyclerView's context. Both pass the
 * requested width and height through size(), so a template that leaves a size open gets the image
 * at its own size.
 */
package com.ixdalio.rx.tangrammodule

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase

/**
 * Loads the images of virtual views (templates such as vvVerticalPage) with Glide.
 */
class TangramImageLoaderAdapter(private val recyclerView: RecyclerView) : ImageLoader.IImageLoaderAdapter {

    override fun bindImage(uri: String?, imageBase: ImageBase, reqWidth: Int, reqHeight: Int) {
        // A null or blank address does nothing: no request is made and the element keeps whatever
        // bitmap it already had.
        if (uri.isNullOrBlank()) return
        Glide.with(recyclerView.context).asBitmap().load(uri)
            .into(object : CustomTarget<Bitmap>(size(reqWidth), size(reqHeight)) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    imageBase.setBitmap(resource, true)
                }

                // The target holds nothing beyond the callback, so there is nothing to release
                // when Glide clears it.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    override fun getBitmap(uri: String?, reqWidth: Int, reqHeight: Int, lis: ImageLoader.Listener?) {
        // Unlike bindImage, a blank address is reported as a failure, so a waiting listener hears
        // back even though nothing is loaded.
        if (uri.isNullOrBlank()) {
            lis?.onImageLoadFailed()
            return
        }
        Glide.with(recyclerView.context).asBitmap().load(uri)
            .into(object : CustomTarget<Bitmap>(size(reqWidth), size(reqHeight)) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    lis?.onImageLoadSuccess(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    lis?.onImageLoadFailed()
                }

                // No placeholder is shown and nothing is kept, so clearing needs no work here.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /** A size the template leaves open (0 or less) loads the image at its own size. */
    private fun size(requested: Int) = if (requested > 0) requested else Target.SIZE_ORIGINAL
}
