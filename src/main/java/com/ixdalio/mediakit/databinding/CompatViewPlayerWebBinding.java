/*
 * Attaches the compat_view_player_web layout to a given parent and exposes its WebView as
 * webVideoView. The layout is added to the parent during inflation. The parent, not a new view, is
 * what bind receives and what getRoot later returns.
 */
package com.ixdalio.mediakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdalio.mediakit.R;

public final class CompatViewPlayerWebBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final WebView webVideoView;

  private CompatViewPlayerWebBinding(@NonNull View rootView, @NonNull WebView webVideoView) {
    this.rootView = rootView;
    this.webVideoView = webVideoView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CompatViewPlayerWebBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, LayoutInflater attaches the inflated content to
    // parent, so no addView call follows.
    inflater.inflate(R.layout.compat_view_player_web, parent);
    return bind(parent);
  }

  @NonNull
  public static CompatViewPlayerWebBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.web_video_view;
      WebView webVideoView = ViewBindings.findChildViewById(rootView, id);
      if (webVideoView == null) {
        break missingId;
      }

      return new CompatViewPlayerWebBinding(rootView, webVideoView);
    }
    // Only a missing web_video_view leads here, because it is the single required child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
