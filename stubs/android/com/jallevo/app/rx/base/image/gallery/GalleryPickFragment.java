// Part of the stand-in for the app's copy of the RxGalleryFinal image picker (source absent): the
// headless fragment that runs the system picker for RxGalleryFinal.openGallery and turns its answer
// into the picker's result events (see RxGalleryFinal).
package com.jallevo.app.rx.base.image.gallery;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jallevo.app.rx.base.image.gallery.bean.MediaBean;
import com.jallevo.app.rx.base.image.gallery.rxbus.event.ImageMultipleResultEvent;
import com.jallevo.app.rx.base.image.gallery.rxbus.event.ImageRadioResultEvent;
import com.jallevo.app.rx.base.image.gallery.ui.RxGalleryListener;
import com.jallevo.app.rx.base.image.gallery.ui.base.IRadioImageCheckedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryPickFragment extends Fragment {
    private static final String TAG = "GalleryPickFragment";
    private static final String FRAGMENT_TAG = "rx_gallery_pick";
    private static final int REQUEST_PICK = 0x6a11;

    private RxGalleryFinal request;

    static void pick(FragmentActivity activity, RxGalleryFinal request) {
        GalleryPickFragment fragment = new GalleryPickFragment();
        fragment.request = request;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (request == null) {
            // Recreated by the system after the request was lost: nothing to deliver to.
            remove();
            return;
        }
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, request.multiple);
            try {
                startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK);
            } catch (RuntimeException e) {
                Log.w(TAG, "no image picker available", e);
                remove();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        final RxGalleryFinal req = request;
        final Context appContext = requireContext().getApplicationContext();
        remove();
        if (resultCode != Activity.RESULT_OK || data == null || req == null) {
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The system picker has no count limit, so picks beyond maxSize are dropped from the end
        // without notice, and a radio pick keeps only the first.
        int limit = req.multiple ? req.maxSize : 1;
        while (uris.size() > limit) {
            uris.remove(uris.size() - 1);
        }
        if (uris.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final List<MediaBean> beans = new ArrayList<>();
            for (Uri uri : uris) {
                File copy = copyToCache(appContext, uri);
                if (copy != null) {
                    // The path is that of a private copy in the cache folder, not of the image in
                    // the media store as the library's bean gives.
                    beans.add(new MediaBean(copy.getAbsolutePath()));
                }
            }
            final File cropped = !req.multiple && req.crop && !beans.isEmpty()
                    ? cropImage(appContext, new File(beans.get(0).getOriginalPath()), req) : null;
            main.post(() -> deliver(req, beans, cropped));
        }, "gallery-pick").start();
    }

    private static void deliver(RxGalleryFinal req, List<MediaBean> beans, File cropped) {
        if (beans.isEmpty()) {
            return;
        }
        if (req.multiple) {
            if (req.subscriber != null) {
                req.subscriber.onNext(new ImageMultipleResultEvent(beans));
            }
            return;
        }
        MediaBean picked = cropped != null ? new MediaBean(cropped.getAbsolutePath()) : beans.get(0);
        if (req.subscriber != null) {
            req.subscriber.onNext(new ImageRadioResultEvent(picked));
        }
        // isActivityFinish is never asked, as there is no gallery screen to close.
        IRadioImageCheckedListener listener = RxGalleryListener.getInstance().getRadioImageCheckedListener();
        if (cropped != null && listener != null) {
            listener.cropAfter(cropped);
        }
    }

    private void remove() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private static File pickDir(Context context) {
        File dir = new File(context.getCacheDir(), "gallery");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    private static File copyToCache(Context context, Uri uri) {
        File out = new File(pickDir(context), "pick_" + System.nanoTime() + ".img");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out;
        } catch (Exception e) {
            Log.w(TAG, "could not read " + uri, e);
            //noinspection ResultOfMethodCallIgnored
            out.delete();
            return null;
        }
    }

    private static File cropImage(Context context, File source, RxGalleryFinal req) {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The library opens an interactive crop screen; here the crop is fixed and centred, e.g.
        // aspect 16:9 on a 1000x1000 image gives ch 563, a 1000x563 area starting at y 218.
        float ratio = req.aspectX / req.aspectY;
        int cw = w;
        int ch = Math.round(w / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        if (req.maxWidth > 0 && req.maxHeight > 0 && (cw > req.maxWidth || ch > req.maxHeight)) {
            float scale = Math.min(req.maxWidth / (float) cw, req.maxHeight / (float) ch);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cw * scale)),
                    Math.max(1, Math.round(ch * scale)), true);
        }
        File out = new File(pickDir(context), "crop_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return out;
        } catch (Exception e) {
            Log.w(TAG, "could not save crop", e);
            return null;
        }
    }
}
