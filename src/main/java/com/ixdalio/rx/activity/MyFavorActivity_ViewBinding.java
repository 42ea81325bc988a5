/*
 * Binds MyFavorActivity's tab strip, pager and next button to views found under a root view, and
 * routes the button's debounced click to target.onClick(). unbind() clears the same fields and the
 * listener before handing off to the base binding.
 */
package com.ixdalio.rx.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdalio.questionbank.R;
import com.ixdalio.rx.base.BaseActivity_ViewBinding;
import com.google.android.material.tabs.TabLayout;

public class MyFavorActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyFavorActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view it was attached to.
   */
  private View view1255;

  public MyFavorActivity_ViewBinding(MyFavorActivity target) {
    // The window's decor view is the lookup root, so every required view must already be in the
    // content view or the lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public MyFavorActivity_ViewBinding(final MyFavorActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.myPager = Utils.findRequiredViewAsType(source, com.ixdalio.qx.R.id.my_pager, "field 'myPager'", ViewPager.class);
    view1255 = Utils.findRequiredView(source, com.ixdalio.qx.R.id.next_button, "method 'onClick'");
    view1255.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    MyFavorActivity target = this.target;
    // Target is cleared on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.myPager = null;

    view1255.setOnClickListener(null);
    view1255 = null;

    super.unbind();
  }
}
