// Stand-in for the m3u8 download library the app expects under its own package (source absent):
// progress callbacks of M3U8DownloadTask, called on its worker thread.
package com.ixdalio.qx.download.m3u8.entity;

public interface OnDownloadListener {
    void onStart();

    /** currentSize bytes so far; curTs of totalTs segments done. */
    void onDownloading(long currentSize, int totalTs, int curTs);

    /** Bytes downloaded so far. */
    void onProgress(long currentSize);

    void onSuccess();

    void onError(Throwable error);
}
