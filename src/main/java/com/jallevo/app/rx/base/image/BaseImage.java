/*
 * Static helpers load images with Glide, either into an ImageView or to a callback, and open the
 * RxGalleryFinal picker that returns local file paths through OnImageResultListener. Every
 * URL-based loader prefixes paths that lack an http, https or file scheme with
 * Network.INSTANCE.getResUrl(), while showNativeImage passes its path through unchanged. Each
 * request uses the full disk cache. Exceptions thrown while building a request are caught and
 * printed, while load failures are left to Glide.
 */
package com.jallevo.app.rx.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixdalio.rx.network.Network;
import com.jallevo.app.rx.base.image.gallery.RxGalleryFinal;
import com.jallevo.app.rx.base.image.gallery.bean.MediaBean;
import com.jallevo.app.rx.base.image.gallery.imageloader.ImageLoaderType;
import com.jallevo.app.rx.base.image.gallery.rxbus.RxBusResultDisposable;
import com.jallevo.app.rx.base.image.gallery.rxbus.event.ImageMultipleResultEvent;
import com.jallevo.app.rx.base.image.gallery.rxbus.event.ImageRadioResultEvent;
import com.jallevo.app.rx.base.image.gallery.ui.RxGalleryListener;
import com.jallevo.app.rx.base.image.gallery.ui.base.IRadioImageCheckedListener;
import com.jallevo.app.rx.base.image.transform.GlideRoundTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseImage {

    /**
     * Receives the decoded bitmap from the listener form of showImage.
     */
    public interface Listener {
        public void success(Bitmap bm);
    }

    public static void show4ImageBase(Context context, String imageUrl, final OnImageLoadListener listener) {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")&& !imageUrl.startsWith("file://")) {
                imageUrl = Network.INSTANCE.getResUrl() + imageUrl;
            }
        }

        try {
            // Only onResourceReady is overridden, so the listener hears of successful loads only
            // and never of a failure.
            SimpleTarget<Bitmap> imageLoadTarget = new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    listener.loadSuccess(new BitmapDrawable(context.getResources(), resource));
                }
            };
            // the request loads a Bitmap (first frame for animated images), wrapped as a BitmapDrawable
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .placeholder(R.drawable.default_null)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageLoadTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showImage(String imageUrl, ImageView imageView) {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")&& !imageUrl.startsWith("file://")) {
                imageUrl = Network.INSTANCE.getResUrl() + imageUrl;
            }
        }

        try {
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.default_null)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a default corner radius of 8.
     */
    public static void showRoundImage(String imageUrl, ImageView imageView) {
        showRoundImage(imageUrl, imageView, 8);
    }

    public static void showRoundImage(String imageUrl, ImageView imageView, int radius) {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")&& !imageUrl.startsWith("file://")) {
                imageUrl = Network.INSTANCE.getResUrl() + imageUrl;
            }
        }

        try {
            // CenterCrop runs before the rounding transform, so corners are rounded on the cropped
            // image and sit at the view's edges.
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new CenterCrop(), new GlideRoundTransform(radius))
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(imageView)
                    .load(imageUrl)
                    .apply(requestOptions.placeholder(R.drawable.default_null))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No URL prefixing and no placeholder are applied; the path goes to Glide exactly as given.
     */
    public static void showNativeImage(String imagePath, ImageView imageView) {

        try {
            Glide.with(imageView.getContext())
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the default avatar drawable as the placeholder while loading.
     */
    public static void setAvatar(String imgUrl, ImageView avatar) {
        showImage(avatar, imgUrl, R.drawable.user_default_avatar);
    }

    public static void showImage(ImageView imageView, String imageUrl, int defaultRes) {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")&& !imageUrl.startsWith("file://")) {
                imageUrl = Network.INSTANCE.getResUrl() + imageUrl;
            }
        }

        try {
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .placeholder(defaultRes)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener gets a GIF's first frame or a BitmapDrawable's bitmap; any other drawable type
     * gets no callback.
     */
    public static void showImage(ImageView imageView, String imageUrl,  int defaultRes, final Listener listener) {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")
                && !imageUrl.startsWith("file://")) {
                imageUrl = Network.INSTANCE.getResUrl() + imageUrl;
            }
        }

        try {
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .placeholder(defaultRes)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (listener != null) {
                                if (resource instanceof GifDrawable) {
                                    listener.success(((GifDrawable) resource).getFirstFrame());
                                }else if (resource instanceof BitmapDrawable) {
                                    listener.success(((BitmapDrawable) resource).getBitmap());
                                }
                            }
                            // Returning false lets Glide still put the drawable into the imageView
                            // after the listener runs.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide, and the listener
                            // is not told.
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相册，注意要先申请权限
     * @param context
     * @param maxSize 支持选择图片的数量
     *
     */
    public static void openGallery(Context context, int maxSize, OnImageResultListener listener) {
        RxGalleryFinal
                .with(context)
                .image()
                .multiple()
                .maxSize(maxSize)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) {
                        List<MediaBean> list = imageMultipleResultEvent.getResult();
                        List<String> images = new ArrayList<>();
                        for (MediaBean mediaBean : list) {
                            images.add(mediaBean.getOriginalPath());
                        }
                        listener.OnImageResult(images);
                    }
                })
                .openGallery();
    }

    /**
     * 打开相册头像，注意要先申请权限
     * @param context
     *
     */
    public static void openGalleryForAvatar(Context context,  OnImageResultListener listener) {
        RxGalleryFinal
                .with(context)
                .image()
                .radio()
                .crop()
                .cropWithAspectRatio(1f, 1f)
                .cropMaxResultSize(150, 150)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) {

                    }
                })
                .openGallery();
        RxGalleryListener.getInstance().setRadioImageCheckedListener(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object o) {
                // Only a File result is reported, as a one-element list holding its absolute path.
                if (o instanceof File) {
                    List<String> images = new ArrayList<>();
                    images.add(((File)o).getAbsolutePath());
                    listener.OnImageResult(images);
                }

            }

            @Override
            public boolean isActivityFinish() {
                return true;
            }
        });
    }
}
