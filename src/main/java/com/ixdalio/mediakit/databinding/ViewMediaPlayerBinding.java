/*
 * Maps the view_media_player layout onto typed fields: a RelativeLayout root containing player
 * frames, a loading frame, a tip text, and the MediaController and MediaToolbar views. The inflate
 * overloads build the tree and call bind. bind finds six children by ID and then reuses the root
 * itself as the videoInnerContainer field. Every field is set once in the constructor and never
 * changes.
 */
package com.ixdalio.mediakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdalio.mediakit.R;
import com.ixdalio.mediakit.play.video.view.MediaController;
import com.ixdalio.mediakit.play.video.view.MediaToolbar;

public final class ViewMediaPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout playerCompatFrame;

  @NonNull
  public final MediaController playerController;

  @NonNull
  public final FrameLayout playerFrameLayout;

  @NonNull
  public final FrameLayout playerLoading;

  @NonNull
  public final TextView playerTipText;

  @NonNull
  public final MediaToolbar playerToolbar;

  /**
   * Refers to the same object as rootView, because bind takes it from the root rather than from a
   * child lookup.
   */
  @NonNull
  public final RelativeLayout videoInnerContainer;

  private ViewMediaPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout playerCompatFrame, @NonNull MediaController playerController,
      @NonNull FrameLayout playerFrameLayout, @NonNull FrameLayout playerLoading,
      @NonNull TextView playerTipText, @NonNull MediaToolbar playerToolbar,
      @NonNull RelativeLayout videoInnerContainer) {
    this.rootView = rootView;
    this.playerCompatFrame = playerCompatFrame;
    this.playerController = playerController;
    this.playerFrameLayout = playerFrameLayout;
    this.playerLoading = playerLoading;
    this.playerTipText = playerTipText;
    this.playerToolbar = playerToolbar;
    this.videoInnerContainer = videoInnerContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMediaPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMediaPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached and is added to parent only when attachToParent is true. parent
    // is required in that case.
    View root = inflater.inflate(R.layout.view_media_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMediaPlayerBinding bind(@NonNull View rootView) {
    int id;
    // The six children are checked in turn. The first one missing leaves its ID in id for the
    // error message, and later children are not searched.
    missingId: {
      id = R.id.player_compat_frame;
      FrameLayout playerCompatFrame = ViewBindings.findChildViewById(rootView, id);
      if (playerCompatFrame == null) {
        break missingId;
      }

      id = R.id.player_controller;
      MediaController playerController = ViewBindings.findChildViewById(rootView, id);
      if (playerController == null) {
        break missingId;
      }

      id = R.id.player_frame_layout;
      FrameLayout playerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerFrameLayout == null) {
        break missingId;
      }

      id = R.id.player_loading;
      FrameLayout playerLoading = ViewBindings.findChildViewById(rootView, id);
      if (playerLoading == null) {
        break missingId;
      }

      id = R.id.player_tip_text;
      TextView playerTipText = ViewBindings.findChildViewById(rootView, id);
      if (playerTipText == null) {
        break missingId;
      }

      id = R.id.player_toolbar;
      MediaToolbar playerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (playerToolbar == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only beneath the root, so the root cannot be found
      // by lookup and is cast and used directly instead. A root that is not a RelativeLayout fails
      // here with ClassCastException.
      RelativeLayout videoInnerContainer = (RelativeLayout) rootView;

      return new ViewMediaPlayerBinding((RelativeLayout) rootView, playerCompatFrame,
          playerController, playerFrameLayout, playerLoading, playerTipText, playerToolbar,
          videoInnerContainer);
    }
    // getResourceName gives the entry's full name, for example package:id/player_loading when
    // player_loading was the missing child, so the failure can be traced to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
