/*
 * ButterKnife binding for BaseActivity: the constructor looks up each view under source and
 * assigns it to the target's fields. It wires the favor and share clicks to onBaseClick through
 * debouncing listeners, and the loading overlay's touches to onTouch. unbind nulls those fields,
 * detaches the listeners and marks the binding as cleared, so it can run only once.
 */
package com.ixdalio.rx.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdalio.qx.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  private View favorClickView;
  private View shareClickView;
  private View loadingTouchView;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // With no explicit root, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    // Optional lookups leave the field null when the layout has no view with that id.
    target.commonTitleTv = Utils.findOptionalViewAsType(source, R.id.common_title_tv, "field 'commonTitleTv'", TextView.class);
    target.closeIb = Utils.findOptionalViewAsType(source, com.ixdalio.app.zyjnts.hebei.R.id.close_ib, "field 'closeIb'", ImageButton.class);
    target.deleteIb = Utils.findOptionalViewAsType(source, R.id.delete_ib, "field 'deleteIb'", ImageButton.class);
    // castView passes a missing view through as null, and the click listener is attached only when
    // the view exists.
    view = source.findViewById(R.id.favor_ib);
    target.favorIb = Utils.castView(view, R.id.favor_ib, "field 'favorIb'", ImageButton.class);
    if (view != null) {
      favorClickView = view;
      // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession, so
      // a double tap does not start two share boards or two favor requests.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBaseClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.share_ib);
    target.shareIb = Utils.castView(view, R.id.share_ib, "field 'shareIb'", ImageButton.class);
    if (view != null) {
      shareClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBaseClick(p0);
        }
      });
    }
    target.searchBtn = Utils.findOptionalViewAsType(source, R.id.search_btn, "field 'searchBtn'", ImageButton.class);
    target.newsSearchLayout = Utils.findOptionalViewAsType(source, R.id.news_search_layout, "field 'newsSearchLayout'", RelativeLayout.class);
    target.newsSearchEt = Utils.findOptionalViewAsType(source, R.id.news_search_et, "field 'newsSearchEt'", EditText.class);
    target.newsSearchCancelTv = Utils.findOptionalViewAsType(source, R.id.news_search_cancel_tv, "field 'newsSearchCancelTv'", TextView.class);
    target.nextButton = Utils.findOptionalViewAsType(source, R.id.next_button, "field 'nextButton'", TextView.class);
    // The loading view is required: the lookup throws if the layout lacks it, so every layout
    // bound here must contain it.
    view = Utils.findRequiredView(source, com.ixdalio.app.zyjnts.hebei.R.id.loading, "method 'onTouch'");
    target.loading = Utils.castView(view, com.ixdalio.app.zyjnts.hebei.R.id.loading, "field 'loading'", LinearLayout.class);
    loadingTouchView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commonTitleTv = null;
    target.closeIb = null;
    target.deleteIb = null;
    target.favorIb = null;
    target.shareIb = null;
    target.searchBtn = null;
    target.newsSearchLayout = null;
    target.newsSearchEt = null;
    target.newsSearchCancelTv = null;
    target.nextButton = null;
    target.loading = null;

    // The click views may be absent, so they are only cleared when the constructor found them.
    if (favorClickView != null) {
      favorClickView.setOnClickListener(null);
      favorClickView = null;
    }
    if (shareClickView != null) {
      shareClickView.setOnClickListener(null);
      shareClickView = null;
    }
    // No null check is needed here, because the required lookup always set this view.
    loadingTouchView.setOnTouchListener(null);
    loadingTouchView = null;
  }
}
