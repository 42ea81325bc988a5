/*
 * Exposes the view_media_toolbar layout, a LinearLayout root, through fields for its close image,
 * its title text, and two text views bound to the open_Audio and open_keynote IDs. inflate builds
 * the view tree and forwards its root to bind. bind resolves each child once and never returns a
 * partial binding.
 */
package com.ixdalio.mediakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdalio.mediakit.R;

public final class ViewMediaToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView mediaToolbarClose;

  @NonNull
  public final TextView mediaToolbarOpenAudio;

  @NonNull
  public final TextView mediaToolbarOpenKeynote;

  @NonNull
  public final TextView mediaToolbarTitle;

  private ViewMediaToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView mediaToolbarClose, @NonNull TextView mediaToolbarOpenAudio,
      @NonNull TextView mediaToolbarOpenKeynote, @NonNull TextView mediaToolbarTitle) {
    this.rootView = rootView;
    this.mediaToolbarClose = mediaToolbarClose;
    this.mediaToolbarOpenAudio = mediaToolbarOpenAudio;
    this.mediaToolbarOpenKeynote = mediaToolbarOpenKeynote;
    this.mediaToolbarTitle = mediaToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMediaToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMediaToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached makes inflate return the layout's own root, which is what bind expects.
    // When attaching is requested, addView does it afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.view_media_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMediaToolbarBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in this order: close, open_Audio, open_keynote, title. A layout lacking both
    // open_keynote and title reports open_keynote, because the first failure ends the block.
    missingId: {
      id = R.id.media_toolbar_close;
      ImageView mediaToolbarClose = ViewBindings.findChildViewById(rootView, id);
      if (mediaToolbarClose == null) {
        break missingId;
      }

      id = R.id.media_toolbar_open_Audio;
      TextView mediaToolbarOpenAudio = ViewBindings.findChildViewById(rootView, id);
      if (mediaToolbarOpenAudio == null) {
        break missingId;
      }

      id = R.id.media_toolbar_open_keynote;
      TextView mediaToolbarOpenKeynote = ViewBindings.findChildViewById(rootView, id);
      if (mediaToolbarOpenKeynote == null) {
        break missingId;
      }

      id = R.id.media_toolbar_title;
      TextView mediaToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaToolbarTitle == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root. Any other root type throws ClassCastException before
      // the binding is returned.
      return new ViewMediaToolbarBinding((LinearLayout) rootView, mediaToolbarClose,
          mediaToolbarOpenAudio, mediaToolbarOpenKeynote, mediaToolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though no null was dereferenced, so callers
    // that catch binding failures must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
