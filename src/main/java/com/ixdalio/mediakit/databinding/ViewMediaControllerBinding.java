/*
 * Turns the view_media_controller layout, a LinearLayout root, into an object whose fields point
 * at its control images, speed and playlist labels, progress bar and time labels. inflate creates
 * the tree from the resource and passes its root to bind. bind can also be called on a root that
 * other code inflated. Lookups happen once, in bind, and a binding is built only when all eight
 * children are present, so callers can use the fields without null checks.
 */
package com.ixdalio.mediakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdalio.mediakit.R;

public final class ViewMediaControllerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView mediaControllerExpand;

  @NonNull
  public final ImageView mediaControllerPip;

  @NonNull
  public final TextView mediaControllerPlaylist;

  @NonNull
  public final SeekBar mediaControllerProgress;

  @NonNull
  public final TextView mediaControllerSpeed;

  @NonNull
  public final ImageView pause;

  @NonNull
  public final TextView timeDuration;

  @NonNull
  public final TextView timePos;

  private ViewMediaControllerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView mediaControllerExpand, @NonNull ImageView mediaControllerPip,
      @NonNull TextView mediaControllerPlaylist, @NonNull SeekBar mediaControllerProgress,
      @NonNull TextView mediaControllerSpeed, @NonNull ImageView pause,
      @NonNull TextView timeDuration, @NonNull TextView timePos) {
    this.rootView = rootView;
    this.mediaControllerExpand = mediaControllerExpand;
    this.mediaControllerPip = mediaControllerPip;
    this.mediaControllerPlaylist = mediaControllerPlaylist;
    this.mediaControllerProgress = mediaControllerProgress;
    this.mediaControllerSpeed = mediaControllerSpeed;
    this.pause = pause;
    this.timeDuration = timeDuration;
    this.timePos = timePos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMediaControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMediaControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root the parent's
    // LayoutParams while leaving it detached. The addView below then attaches it only on request.
    // Calling with attachToParent true and a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_media_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMediaControllerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block replaces a chain of nested ifs: any null lookup breaks out with id still
    // set to that lookup's ID, and the constructor is skipped. For example, if time_duration is
    // missing, the first six checks pass, id becomes R.id.time_duration, and time_pos is never
    // looked up.
    missingId: {
      id = R.id.media_controller_expand;
      ImageView mediaControllerExpand = ViewBindings.findChildViewById(rootView, id);
      if (mediaControllerExpand == null) {
        break missingId;
      }

      id = R.id.media_controller_pip;
      ImageView mediaControllerPip = ViewBindings.findChildViewById(rootView, id);
      if (mediaControllerPip == null) {
        break missingId;
      }

      id = R.id.media_controller_playlist;
      TextView mediaControllerPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (mediaControllerPlaylist == null) {
        break missingId;
      }

      id = R.id.media_controller_progress;
      SeekBar mediaControllerProgress = ViewBindings.findChildViewById(rootView, id);
      if (mediaControllerProgress == null) {
        break missingId;
      }

      id = R.id.media_controller_speed;
      TextView mediaControllerSpeed = ViewBindings.findChildViewById(rootView, id);
      if (mediaControllerSpeed == null) {
        break missingId;
      }

      id = R.id.pause;
      ImageView pause = ViewBindings.findChildViewById(rootView, id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.time_duration;
      TextView timeDuration = ViewBindings.findChildViewById(rootView, id);
      if (timeDuration == null) {
        break missingId;
      }

      id = R.id.time_pos;
      TextView timePos = ViewBindings.findChildViewById(rootView, id);
      if (timePos == null) {
        break missingId;
      }

      // All eight children are known to be non-null at this point. The cast assumes the layout's
      // root is a LinearLayout and fails with ClassCastException otherwise.
      return new ViewMediaControllerBinding((LinearLayout) rootView, mediaControllerExpand,
          mediaControllerPip, mediaControllerPlaylist, mediaControllerProgress, mediaControllerSpeed,
          pause, timeDuration, timePos);
    }
    // Resolves the failed ID to its resource name, so the NullPointerException message says which
    // view the layout lacks rather than giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
