// Stand-in for the app's copy of the RxGalleryFinal image picker (source absent). Instead of its own
// gallery screen it opens the system picker (ACTION_GET_CONTENT, image/*) from a headless fragment
// of the calling FragmentActivity, copies the picked images into the app's cache, and reports them:
// multiple() -> ImageMultipleResultEvent (at most maxSize images); radio() -> ImageRadioResultEvent,
// and with crop() the image is centre-cropped to the aspect ratio, scaled to the max size, saved
// as JPEG and passed as a File to RxGalleryListener's IRadioImageCheckedListener.cropAfter.
package com.jallevo.app.rx.base.image.gallery;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.jallevo.app.rx.base.image.gallery.imageloader.ImageLoaderType;
import com.jallevo.app.rx.base.image.gallery.rxbus.RxBusResultDisposable;

public class RxGalleryFinal {
    private static final String TAG = "RxGalleryFinal";

    final Context context;
    boolean multiple;
    int maxSize = 9;
    boolean crop;
    float aspectX = 1f;
    float aspectY = 1f;
    int maxWidth;
    int maxHeight;
    ImageLoaderType imageLoaderType;
    RxBusResultDisposable<Object> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /** Images only (the only kind the stand-in picks). */
    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal multiple() {
        multiple = true;
        return this;
    }

    public RxGalleryFinal radio() {
        multiple = false;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = Math.max(1, maxSize);
        return this;
    }

    public RxGalleryFinal crop() {
        crop = true;
        return this;
    }

    public RxGalleryFinal cropWithAspectRatio(float x, float y) {
        if (x > 0 && y > 0) {
            aspectX = x;
            aspectY = y;
        }
        return this;
    }

    public RxGalleryFinal cropMaxResultSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        imageLoaderType = type;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RxGalleryFinal subscribe(RxBusResultDisposable<?> subscriber) {
        this.subscriber = (RxBusResultDisposable<Object>) subscriber;
        return this;
    }

    public void openGallery() {
        if (context instanceof FragmentActivity) {
            GalleryPickFragment.pick((FragmentActivity) context, this);
        } else {
            Log.w(TAG, "openGallery needs a FragmentActivity context, got " + context);
        }
    }
}
