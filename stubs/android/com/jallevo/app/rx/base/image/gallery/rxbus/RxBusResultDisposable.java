// Stand-in for the app's copy of the RxGalleryFinal image picker (source absent): receives the
// picker's result event once, on the main thread.
package com.jallevo.app.rx.base.image.gallery.rxbus;

public abstract class RxBusResultDisposable<T> {
    protected abstract void onEvent(T t);

    /** Delivers the result event to onEvent. */
    public final void onNext(T t) {
        onEvent(t);
    }
}
