// Stand-in for the app's copy of the RxGalleryFinal image picker (source absent): told about the
// cropped file of a single-choice pick.
package com.jallevo.app.rx.base.image.gallery.ui.base;

public interface IRadioImageCheckedListener {
    void cropAfter(Object t);

    boolean isActivityFinish();
}
