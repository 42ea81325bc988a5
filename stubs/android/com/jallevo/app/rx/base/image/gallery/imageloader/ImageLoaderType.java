// Stand-in for the app's copy of the RxGalleryFinal image picker (source absent): which image
// loader the picker would use; the stand-in shows no thumbnails, so it is only recorded.
package com.jallevo.app.rx.base.image.gallery.imageloader;

public enum ImageLoaderType {
    /**
     * Only GLIDE exists here; the library's enum names other loaders too.
     */
    GLIDE
}
