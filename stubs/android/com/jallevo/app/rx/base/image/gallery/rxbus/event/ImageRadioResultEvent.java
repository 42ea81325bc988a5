// Stand-in for the app's copy of the RxGalleryFinal image picker (source absent): the image picked
// in single-choice mode.
package com.jallevo.app.rx.base.image.gallery.rxbus.event;

import com.jallevo.app.rx.base.image.gallery.bean.MediaBean;

public class ImageRadioResultEvent {
    private final MediaBean result;

    public ImageRadioResultEvent(MediaBean result) {
        this.result = result;
    }

    public MediaBean getResult() {
        return result;
    }
}
