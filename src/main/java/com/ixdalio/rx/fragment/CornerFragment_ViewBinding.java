/*
 * ButterKnife binding for CornerFragment. The constructor looks up four required views in the
 * inflated layout and assigns them to the fragment's package-private fields. unbind nulls those
 * fields, and a second call throws IllegalStateException.
 */
package com.ixdalio.rx.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdalio.app.zyjnts.hebei.R;

public class CornerFragment_ViewBinding implements Unbinder {
  private CornerFragment target;

  public CornerFragment_ViewBinding(CornerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or has a different type, naming the
    // field in the message.
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", SwipeRefreshLayout.class);
    target.cornerWebview = Utils.findRequiredViewAsType(source, com.ixdalio.qx.R.id.corner_webview, "field 'cornerWebview'", WebView.class);
    target.postTopic = Utils.findRequiredViewAsType(source, com.ixdalio.qx.R.id.postTopic, "field 'postTopic'", ImageButton.class);
    target.toolbar = Utils.findRequiredView(source, com.ixdalio.rx.payment.R.id.toolbar, "field 'toolbar'");
  }

  @Override
  public void unbind() {
    CornerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeContainer = null;
    target.cornerWebview = null;
    target.postTopic = null;
    target.toolbar = null;
  }
}
