// Stand-in for the Umeng share SDK (not served by any registry): a share thumbnail, either a
// drawable resource or an image URL. Nothing is loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }
}
