// Stand-in for the app's copy of the RxGalleryFinal image picker (source absent): one picked image,
// as a file the app can read.
package com.jallevo.app.rx.base.image.gallery.bean;

public class MediaBean {
    /**
     * Only the path is kept, unlike the library's bean with size and thumbnail fields.
     */
    private final String originalPath;

    public MediaBean(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
