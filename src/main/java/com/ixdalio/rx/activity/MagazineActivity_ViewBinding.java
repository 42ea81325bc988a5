/*
 * Binds MagazineActivity's WebView field to R.id.magazine_webview when constructed and clears it
 * on unbind, which may be called only once; the one-argument constructor binds against the
 * window's decor view.
 */
package com.ixdalio.rx.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity_ViewBinding;

public class MagazineActivity_ViewBinding extends BaseActivity_ViewBinding {

  private MagazineActivity target;

  public MagazineActivity_ViewBinding(MagazineActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MagazineActivity_ViewBinding(MagazineActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the id is missing or the view found is not a WebView.
    target.magazineWebview = Utils.findRequiredViewAsType(source, R.id.magazine_webview, "field 'magazineWebview'", WebView.class);
  }

  @Override
  public void unbind() {
    MagazineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.magazineWebview = null;

    super.unbind();
  }
}
