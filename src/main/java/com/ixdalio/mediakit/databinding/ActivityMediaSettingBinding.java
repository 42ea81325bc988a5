/*
 * Wraps the activity_media_setting layout, whose root is a LinearLayout, and holds references to
 * its content FrameLayout and its Toolbar. Both inflate overloads build the view tree and hand its
 * root to bind. Code that already has an inflated root can call bind directly. bind looks each
 * required child up once and throws if any is absent, so every field of a returned binding is
 * non-null.
 */
package com.ixdalio.mediakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixdalio.mediakit.R;

public final class ActivityMediaSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settingContent;

  @NonNull
  public final Toolbar settingToolbar;

  private ActivityMediaSettingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout settingContent, @NonNull Toolbar settingToolbar) {
    this.rootView = rootView;
    this.settingContent = settingContent;
    this.settingToolbar = settingToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its LayoutParams are applied to the new root. Attaching is done
    // by hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_media_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaSettingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before the null check, so a break leaves id naming the first
    // missing view. For example, with setting_content present and setting_toolbar absent, id ends
    // as R.id.setting_toolbar.
    missingId: {
      id = R.id.setting_content;
      FrameLayout settingContent = ViewBindings.findChildViewById(rootView, id);
      if (settingContent == null) {
        break missingId;
      }

      id = R.id.setting_toolbar;
      Toolbar settingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (settingToolbar == null) {
        break missingId;
      }

      return new ActivityMediaSettingBinding((LinearLayout) rootView, settingContent,
          settingToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
