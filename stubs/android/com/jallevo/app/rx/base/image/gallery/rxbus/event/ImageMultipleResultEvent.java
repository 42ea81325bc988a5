// Stand-in for the app's copy of the RxGalleryFinal image picker (source absent): the images picked
// in multiple-choice mode.
package com.jallevo.app.rx.base.image.gallery.rxbus.event;

import com.jallevo.app.rx.base.image.gallery.bean.MediaBean;

import java.util.List;

public class ImageMultipleResultEvent {
    private final List<MediaBean> result;

    public ImageMultipleResultEvent(List<MediaBean> result) {
        this.result = result;
    }

    public List<MediaBean> getResult() {
        return result;
    }
}
