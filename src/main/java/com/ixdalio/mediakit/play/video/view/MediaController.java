/*
 * Bottom control bar of the video player. Button clicks and seek-bar drags go to a single
 * MediaControlCallback, and the bar does nothing itself apart from cycling its own speed label and
 * clamping drags. The player pushes state in through setPlayState, setPlayProgressTxt and
 * setProgressBar. setProgressBar also records the furthest position reached, which bounds drags
 * while the fast-forward limit is on. Which buttons show depends on the page type and the enable
 * flags, and setPageType works that out again each time one of them changes.
 */
package com.ixdalio.mediakit.play.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.ixdalio.mediakit.MediaKit;
import com.ixdalio.mediakit.R;
import com.ixdalio.mediakit.databinding.ViewMediaControllerBinding;
import com.ixdalio.mediakit.play.video.util.TCUtilsKt;

/**
 * The player's bottom bar: play/pause, position and duration, seek bar, speed, playlist,
 * picture-in-picture and expand. It reports the user's actions to one MediaControlCallback and
 * shows what the player tells it. With the fast-forward limit on, the bar cannot be dragged past
 * the furthest point played so far.
 */
public class MediaController extends FrameLayout {

    /**
     * Expanded mode is the only one that shows speed, playlist and picture-in-picture.
     */
    public enum PageType {
        /** Portrait, inside the page. */
        SHRINK,
        /** Full screen. */
        EXPAND
    }

    /**
     * PLAY shows the pause icon and PAUSE shows the play icon.
     */
    public enum PlayState {
        PLAY, PAUSE
    }

    public enum ProgressState {
        /** The user starts dragging the bar. */
        START,
        /** The bar moves under the user's finger: seek there. */
        DOING,
        /** The user lets go of the bar. */
        STOP
    }

    /**
     * Each method mirrors one control; the host performs the action and then pushes the new state
     * back.
     */
    public interface MediaControlCallback {
        void onPlayTurn();

        void onPageTurn();

        void onProgressTurn(ProgressState state, int progress);

        void onRateChange(float rate);

        void onPipTurn();

        void onPlaylistTurn();
    }

    /**
     * Speeds the speed button cycles through, in order, wrapping from the last to the first.
     */
    private static final float[] RATES = {1.0f, 1.25f, 1.5f, 2.0f};

    private final ViewMediaControllerBinding binding;
    /**
     * While null, clicks and drags still update the bar but report nothing.
     */
    private MediaControlCallback mediaControl;
    private PageType pageType = PageType.SHRINK;
    private boolean playSpeedEnable = false;
    private boolean playlistEnable = false;
    private boolean fastForwardLimit = false;
    /**
     * Set once by forceLandscapeMode; nothing in this class clears it, so the expand button stays
     * hidden from then on.
     */
    private boolean forceLandscape = false;
    /**
     * Furthest seek-bar position seen so far, in the units of the bar's max. Only setProgressBar,
     * resetPlayMaxProgress and playFinish change it.
     */
    private int maxPlayProgress = 0;
    /**
     * Index into RATES for the speed now shown.
     */
    private int rateIndex = 0;

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaController(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = ViewMediaControllerBinding.inflate(LayoutInflater.from(context), this, true);
        binding.pause.setOnClickListener(v -> {
            if (mediaControl != null) {
                mediaControl.onPlayTurn();
            }
        });
        binding.mediaControllerExpand.setOnClickListener(v -> {
            if (mediaControl != null) {
                mediaControl.onPageTurn();
            }
        });
        binding.mediaControllerPip.setOnClickListener(v -> {
            if (mediaControl != null) {
                mediaControl.onPipTurn();
            }
        });
        binding.mediaControllerPlaylist.setOnClickListener(v -> {
            if (mediaControl != null) {
                mediaControl.onPlaylistTurn();
            }
        });
        binding.mediaControllerSpeed.setOnClickListener(v -> {
            // For example, index 3 (2.0) becomes (3 + 1) % 4 = 0, giving 1.0 again.
            rateIndex = (rateIndex + 1) % RATES.length;
            // Float concatenation gives labels such as "1.0X" and "1.25X".
            binding.mediaControllerSpeed.setText(RATES[rateIndex] + "X");
            if (mediaControl != null) {
                mediaControl.onRateChange(RATES[rateIndex]);
            }
        });
        binding.mediaControllerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Calls to setProgress from code also arrive here; they are ignored so player
                // updates do not come back as seeks.
                if (!fromUser) {
                    return;
                }
                // For example, with the furthest point at 120 a drag to 300 snaps back to 120, and
                // 120 is what gets reported. The setProgress call comes back with fromUser false
                // and returns early.
                if (fastForwardLimit && progress > maxPlayProgress) {
                    progress = maxPlayProgress;
                    seekBar.setProgress(progress);
                }
                if (mediaControl != null) {
                    mediaControl.onProgressTurn(ProgressState.DOING, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mediaControl != null) {
                    // START and STOP report the bar's position as it is then, which has already
                    // been clamped.
                    mediaControl.onProgressTurn(ProgressState.START, seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaControl != null) {
                    mediaControl.onProgressTurn(ProgressState.STOP, seekBar.getProgress());
                }
            }
        });
        // Starts at RATES[0], the normal speed.
        binding.mediaControllerSpeed.setText(RATES[rateIndex] + "X");
        // Sets the initial icons and hides the expanded-only buttons.
        setPageType(PageType.SHRINK);
    }

    public void setMediaControl(MediaControlCallback mediaControl) {
        this.mediaControl = mediaControl;
    }

    public void setPlayState(PlayState playState) {
        binding.pause.setImageResource(playState == PlayState.PLAY ? R.drawable.ic_vod_pause_normal : R.drawable.ic_vod_play_normal);
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
        // Every visibility is worked out again from the current flags, so the order in which the
        // setters are called does not matter.
        boolean expand = pageType == PageType.EXPAND;
        binding.mediaControllerExpand.setImageResource(expand ? R.drawable.ic_vod_shrink : R.drawable.ic_vod_expand);
        binding.mediaControllerExpand.setVisibility(forceLandscape ? View.GONE : View.VISIBLE);
        binding.mediaControllerSpeed.setVisibility(expand && playSpeedEnable ? View.VISIBLE : View.GONE);
        binding.mediaControllerPlaylist.setVisibility(expand && playlistEnable ? View.VISIBLE : View.GONE);
        // Picture-in-picture also needs MediaKit's global switch.
        binding.mediaControllerPip.setVisibility(expand && MediaKit.getEnablePictureInPicture() ? View.VISIBLE : View.GONE);
    }

    /**
     * For players that are always full screen: no expand button, the full-screen controls.
     */
    public void forceLandscapeMode() {
        forceLandscape = true;
        setPageType(PageType.EXPAND);
    }

    public void setPlayProgressTxt(int currentTime, int totalTime) {
        // Position and duration are formatted separately; callers pass both each time.
        binding.timePos.setText(TCUtilsKt.formattedTime(currentTime));
        binding.timeDuration.setText(TCUtilsKt.formattedTime(totalTime));
    }

    public void setProgressBar(int totalTime, int currentTime, int secondProgress) {
        SeekBar seekBar = binding.mediaControllerProgress;
        // Arguments come as total, current, secondary, which is not the order setPlayProgressTxt
        // uses.
        seekBar.setMax(totalTime);
        seekBar.setProgress(currentTime);
        seekBar.setSecondaryProgress(secondProgress);
        // Only ever raises the furthest point; seeking back does not lower it, so the user can
        // always return to where they were.
        if (currentTime > maxPlayProgress) {
            maxPlayProgress = currentTime;
        }
    }

    /**
     * A new video starts: nothing of it has been played yet.
     */
    public void resetPlayMaxProgress() {
        // Without this, the limit from the previous video would carry over to the next one.
        maxPlayProgress = 0;
    }

    public void playFinish(int duration) {
        // The whole video now counts as played, so the fast-forward limit no longer holds it back.
        maxPlayProgress = duration;
        binding.mediaControllerProgress.setMax(duration);
        // Fills the bar, shows duration/duration and switches to the play icon.
        binding.mediaControllerProgress.setProgress(duration);
        setPlayProgressTxt(duration, duration);
        setPlayState(PlayState.PAUSE);
    }

    public void hideProgressBar() {
        // Only the seek bar is hidden; the time labels stay.
        binding.mediaControllerProgress.setVisibility(View.GONE);
    }

    public SeekBar getProgressView() {
        return binding.mediaControllerProgress;
    }

    public boolean isPlaySpeedEnable() {
        return playSpeedEnable;
    }

    public void setPlaySpeedEnable(boolean playSpeedEnable) {
        this.playSpeedEnable = playSpeedEnable;
        // Shows or hides the speed button at once for the current page type.
        setPageType(pageType);
    }

    public boolean isPlaylistEnable() {
        return playlistEnable;
    }

    public void setPlaylistEnable(boolean playlistEnable) {
        this.playlistEnable = playlistEnable;
        setPageType(pageType);
    }

    public boolean isFastForwardLimit() {
        return fastForwardLimit;
    }

    public void setFastForwardLimit(boolean fastForwardLimit) {
        // Only affects later drags; the bar's current position is left as it is.
        this.fastForwardLimit = fastForwardLimit;
    }
}
