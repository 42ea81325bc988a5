// Stand-in for the Umeng share SDK (not served by any registry): open() shows a plain chooser
// dialog with the listed platforms and custom buttons and reports the pick to the board listener;
// share() reaches no other app or network and reports error 2008 (platform app not installed)
// to the callback, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<SnsPlatform> board = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        if (platforms != null) {
            for (SHARE_MEDIA p : platforms) {
                if (p != null) {
                    board.add(new SnsPlatform(p.getLabel(), p.name(), null, null, p));
                }
            }
        }
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        board.add(new SnsPlatform(showWord, keyword, icon, grayIcon, null));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** Shows the share board; picking an entry calls the board listener. */
    public void open() {
        if (activity == null || activity.isFinishing() || board.isEmpty()) {
            return;
        }
        final List<SnsPlatform> entries = new ArrayList<>(board);
        CharSequence[] labels = new CharSequence[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            // Only each entry's label text goes into this dialog, so the icon and gray icon names
            // given to addButton are never drawn here, while Umeng's own share board shows an icon
            // for every entry.
            labels[i] = entries.get(i).mShowWord;
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, (dialog, which) -> {
                    dialog.dismiss();
                    SnsPlatform picked = entries.get(which);
                    if (boardListener != null) {
                        boardListener.onclick(picked, picked.mPlatform);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** No platform app is reachable from the stand-in: the callback gets onStart, then error 2008. */
    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (listener == null || target == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            listener.onStart(target);
            listener.onError(target, new Throwable("2008: no app for " + target + " on this device (share stand-in)"));
        });
    }
}
