// Stand-in for the app's copy of the RxGalleryFinal image picker (source absent): holds the
// listener that receives the cropped file of a single-choice pick.
package com.jallevo.app.rx.base.image.gallery.ui;

import com.jallevo.app.rx.base.image.gallery.ui.base.IRadioImageCheckedListener;

public final class RxGalleryListener {
    private static final RxGalleryListener INSTANCE = new RxGalleryListener();

    private volatile IRadioImageCheckedListener radioListener;

    private RxGalleryListener() {
    }

    public static RxGalleryListener getInstance() {
        return INSTANCE;
    }

    public RxGalleryListener setRadioImageCheckedListener(IRadioImageCheckedListener listener) {
        this.radioListener = listener;
        return this;
    }

    public IRadioImageCheckedListener getRadioImageCheckedListener() {
        return radioListener;
    }
}
