/*
 * Binds ProcotolActivity's WebView field to the view with the matching id under a root view, and
 * unbind() clears it before the base binding unbinds.
 */
package com.ixdalio.rx.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity_ViewBinding;

public class ProcotolActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ProcotolActivity target;

  public ProcotolActivity_ViewBinding(ProcotolActivity target) {
    // The window's decor view is the lookup root, so the WebView must already be in the content
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public ProcotolActivity_ViewBinding(ProcotolActivity target, View source) {
    super(target, source);

    this.target = target;

    target.ProcotolWebview = Utils.findRequiredViewAsType(source, R.id.Procotol_webview, "field 'ProcotolWebview'", WebView.class);
  }

  @Override
  public void unbind() {
    ProcotolActivity target = this.target;
    // Target is cleared on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ProcotolWebview = null;

    super.unbind();
  }
}
