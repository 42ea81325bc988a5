/*
 * Binds the compat_view_player_tx layout, which holds a TXCloudVideoView, to a parent supplied by
 * the caller. The layout is inflated straight into that parent, and the parent itself becomes the
 * binding's root, so getRoot returns the caller's ViewGroup.
 */
package com.ixdalio.mediakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdalio.mediakit.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class CompatViewPlayerTxBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TXCloudVideoView txVideoView;

  private CompatViewPlayerTxBinding(@NonNull View rootView,
      @NonNull TXCloudVideoView txVideoView) {
    this.rootView = rootView;
    this.txVideoView = txVideoView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CompatViewPlayerTxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at run time, so a null parent is rejected here before the
    // inflater is called.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.compat_view_player_tx, parent);
    // bind receives the parent rather than a newly inflated view. The tx_video_view lookup
    // therefore searches the parent's whole subtree, including any children it already held.
    return bind(parent);
  }

  @NonNull
  public static CompatViewPlayerTxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tx_video_view;
      TXCloudVideoView txVideoView = ViewBindings.findChildViewById(rootView, id);
      if (txVideoView == null) {
        break missingId;
      }

      return new CompatViewPlayerTxBinding(rootView, txVideoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
