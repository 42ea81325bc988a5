/*
 * Binds the activity_new_vod layout, a RelativeLayout root, into one object of typed fields for a
 * back image, a top bar, a player frame, a play image and a SuperVideoPlayer. Both inflate
 * overloads end in bind. bind checks the five required IDs in a fixed order and either builds the
 * binding or throws, naming the first ID it could not find. The binding keeps no other state and
 * only holds references into the view tree it was given.
 */
package com.ixdalio.mediakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdalio.mediakit.R;
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer;

public final class ActivityNewVodBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout layoutPlayer;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final ImageView playBtn;

  @NonNull
  public final SuperVideoPlayer videoPlayerItem1;

  private ActivityNewVodBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBack,
      @NonNull FrameLayout layoutPlayer, @NonNull LinearLayout layoutTop,
      @NonNull ImageView playBtn, @NonNull SuperVideoPlayer videoPlayerItem1) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.layoutPlayer = layoutPlayer;
    this.layoutTop = layoutTop;
    this.playBtn = playBtn;
    this.videoPlayerItem1 = videoPlayerItem1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewVodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always receives the layout's own root. When
    // attachToParent is true, the root is then added to parent, which must not be null in that
    // case.
    View root = inflater.inflate(R.layout.activity_new_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewVodBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in field order: iv_back, layout_player, layout_top, play_btn,
    // video_player_item_1. ViewBindings.findChildViewById searches the root's children and their
    // subtrees, so the root's own ID is never matched.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layout_player;
      FrameLayout layoutPlayer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayer == null) {
        break missingId;
      }

      id = R.id.layout_top;
      LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.play_btn;
      ImageView playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.video_player_item_1;
      SuperVideoPlayer videoPlayerItem1 = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerItem1 == null) {
        break missingId;
      }

      // The root is cast without a check. A root that is not a RelativeLayout fails here with
      // ClassCastException rather than with the missing-view error.
      return new ActivityNewVodBinding((RelativeLayout) rootView, ivBack, layoutPlayer, layoutTop,
          playBtn, videoPlayerItem1);
    }
    // Reached only through a break. getResourceName turns the integer ID into a readable name such
    // as package:id/play_btn for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
