/*
 * Binds DownloadActivity's annotated view fields and its next_button click handler to views found
 * under a root view, and clears them again on unbind.
 */
package com.ixdalio.rx.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity_ViewBinding;
import com.google.android.material.tabs.TabLayout;

public class DownloadActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DownloadActivity target;

  private View nextButtonView;

  @UiThread
  public DownloadActivity_ViewBinding(DownloadActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadActivity_ViewBinding(final DownloadActivity target, View source) {
    super(target, source);

    this.target = target;

    target.downloadTabLayout = Utils.findRequiredViewAsType(source, R.id.download_tab_layout, "field 'downloadTabLayout'", TabLayout.class);
    target.myPager = Utils.findRequiredViewAsType(source, R.id.my_pager, "field 'myPager'", ViewPager.class);
    target.adIv = Utils.findRequiredViewAsType(source, R.id.ad_iv, "field 'adIv'", ImageView.class);
    target.wifi_layout = Utils.findRequiredView(source, R.id.wifi_layout, "field 'wifi_layout'");
    View view;
    // A missing next_button throws here instead of leaving the handler unattached; the view is
    // kept so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.next_button, "method 'onClick'");
    nextButtonView = view;
    // Debounced, so rapid repeated taps collapse into one onClick call instead of toggling edit
    // mode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DownloadActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downloadTabLayout = null;
    target.myPager = null;
    target.adIv = null;
    target.wifi_layout = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    super.unbind();
  }
}
