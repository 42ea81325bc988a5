// Stand-in for Tencent's video player SDK (com.tencent.rtmp, not served by any registry). Nothing
// is fetched or decoded: a clock on the main looper plays a virtual video and reports the SDK's
// events to the listener - PREPARED, FIRST_I_FRAME, BEGIN, then PROGRESS every second, then END -
// so that progress saving and timed checks in the app run as with a real video.
// Length of the virtual video, in seconds: the url's "duration" query parameter if present, else
// the system property "txvod.stub.duration", else 300. A local file url that does not exist gives
// PLAY_ERR_FILE_NOT_FOUND.
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class TXVodPlayer {
    public static final String DURATION_PROPERTY = "txvod.stub.duration";
    public static final long DEFAULT_DURATION_MS = 300_000L;
    public static final long PROGRESS_INTERVAL_MS = 1000L;
    private static final String TAG = "TXVodPlayer";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;

    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private TXVodPlayConfig config = new TXVodPlayConfig();
    private boolean autoPlay = true;
    private boolean hardwareDecode;
    private int renderMode;
    private float rate = 1.0f;
    private float startTimeSec;

    private String url;
    private long durationMs;
    private long positionMs;
    private boolean prepared;
    private boolean playing;
    private boolean begun;
    private long lastTickAt;

    public TXVodPlayer(Context context) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /**
     * The view, render mode, decode flag and config are only stored; nothing here reads them or
     * draws into the view, unlike the SDK, which renders decoded frames into it.
     */
    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    /**
     * Always reports success, where the SDK returns false when hardware decoding cannot be
     * enabled.
     */
    public boolean enableHardwareDecode(boolean enable) {
        this.hardwareDecode = enable;
        return true;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config == null ? new TXVodPlayConfig() : config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Start position for the next startPlay, in seconds. */
    public void setStartTime(float seconds) {
        this.startTimeSec = Math.max(0f, seconds);
    }

    public void setRate(float rate) {
        if (rate > 0f) {
            advance();
            this.rate = rate;
        }
    }

    /** Returns 0 when playback was started, -1 for an empty url. */
    public int startPlay(String playUrl) {
        stopClock();
        if (playUrl == null || playUrl.trim().isEmpty()) {
            return -1;
        }
        url = playUrl;
        prepared = false;
        playing = false;
        begun = false;
        final File local = localFile(playUrl);
        if (local != null && !local.exists()) {
            handler.post(() -> emit(TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, "file not found: " + local, null));
            return 0;
        }
        durationMs = durationFor(playUrl);
        positionMs = Math.min(durationMs, (long) (startTimeSec * 1000f));
        startTimeSec = 0f;
        final String forUrl = playUrl;
        handler.post(() -> {
            if (!forUrl.equals(url)) {
                return;
            }
            prepared = true;
            emit(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, "prepared", null);
            if (autoPlay) {
                startClock();
            }
        });
        return 0;
    }

    public void pause() {
        if (playing) {
            advance();
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (prepared && !playing && url != null && positionMs < durationMs) {
            startClock();
        }
    }

    /**
     * clearLastFrame is ignored, as no frame is ever shown.
     */
    public int stopPlay(boolean clearLastFrame) {
        stopClock();
        url = null;
        prepared = false;
        positionMs = 0;
        return 0;
    }

    /** Jumps to the given second. */
    public void seek(int seconds) {
        seek((float) seconds);
    }

    public void seek(float seconds) {
        if (url == null) {
            return;
        }
        positionMs = Math.max(0L, Math.min(durationMs, (long) (seconds * 1000f)));
        lastTickAt = now();
        if (prepared) {
            emitProgress();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Seconds. */
    public float getDuration() {
        return durationMs / 1000f;
    }

    /** Seconds. */
    public float getCurrentPlaybackTime() {
        advance();
        return positionMs / 1000f;
    }

    /** Seconds; the virtual video counts as fully buffered. */
    public float getBufferDuration() {
        return durationMs / 1000f;
    }

    private void startClock() {
        playing = true;
        lastTickAt = now();
        if (!begun) {
            begun = true;
            emit(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, "first frame", null);
            emit(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "play begin", null);
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, PROGRESS_INTERVAL_MS);
    }

    private void stopClock() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
    }

    /**
     * Only PROGRESS and END come from the clock; no PLAY_LOADING, VOD_LOADING_END or network error
     * event is ever sent, unlike the SDK while it buffers over a network.
     */
    private void onTick() {
        if (!playing) {
            return;
        }
        advance();
        emitProgress();
        if (positionMs >= durationMs) {
            playing = false;
            emit(TXLiveConstants.PLAY_EVT_PLAY_END, "play end", null);
            return;
        }
        handler.postDelayed(tick, PROGRESS_INTERVAL_MS);
    }

    private void advance() {
        long t = now();
        if (playing) {
            positionMs = Math.min(durationMs, positionMs + (long) ((t - lastTickAt) * rate));
        }
        lastTickAt = t;
    }

    private void emitProgress() {
        Bundle extra = new Bundle();
        extra.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) positionMs);
        extra.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) durationMs);
        extra.putInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS, (int) durationMs);
        emit(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, "progress", extra);
    }

    private void emit(int event, String message, Bundle extra) {
        Bundle param = extra == null ? new Bundle() : extra;
        param.putString(TXLiveConstants.EVT_MSG, message);
        if (TXLiveBase.isConsoleEnabled()) {
            Log.d(TAG, "event " + event + " " + message);
        }
        ITXVodPlayListener l = listener;
        if (l != null) {
            l.onPlayEvent(this, event, param);
        }
    }

    private static long now() {
        return android.os.SystemClock.uptimeMillis();
    }

    private static File localFile(String playUrl) {
        if (playUrl.startsWith("/")) {
            return new File(playUrl);
        }
        if (playUrl.startsWith("file://")) {
            String path = Uri.parse(playUrl).getPath();
            return path == null ? null : new File(path);
        }
        return null;
    }

    private static long durationFor(String playUrl) {
        try {
            String q = Uri.parse(playUrl).getQueryParameter("duration");
            if (q != null) {
                long seconds = (long) Double.parseDouble(q);
                if (seconds > 0) {
                    return seconds * 1000L;
                }
            }
        } catch (RuntimeException ignored) {
            // not a hierarchical uri or not a number: fall through
        }
        String prop = System.getProperty(DURATION_PROPERTY);
        if (prop != null) {
            try {
                long seconds = (long) Double.parseDouble(prop.trim());
                if (seconds > 0) {
                    return seconds * 1000L;
                }
            } catch (NumberFormatException ignored) {
                // use the default
            }
        }
        return DEFAULT_DURATION_MS;
    }
}
