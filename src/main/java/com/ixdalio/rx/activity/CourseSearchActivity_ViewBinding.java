/*
 * Binds CourseSearchActivity's annotated fields and click handlers to views found under a root
 * view, and removes them again in unbind. The constructor looks up each view by id and fails if a
 * required view is missing. It forwards item clicks and debounced cancel clicks to the activity's
 * methods. The views that carry listeners are kept so that unbind can detach them.
 */
package com.ixdalio.rx.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity_ViewBinding;

public class CourseSearchActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CourseSearchActivity target;

  private View searchCourseLvView;

  private View globalSearchCancelTvView;

  @UiThread
  public CourseSearchActivity_ViewBinding(CourseSearchActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseSearchActivity_ViewBinding(final CourseSearchActivity target, View source) {
    // The base binding handles the base class's fields first.
    super(target, source);

    this.target = target;

    View view;
    // The description names the field and method in the error that is thrown when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.search_course_lv, "field 'searchCourseLv' and method 'onItemClick'");
    target.searchCourseLv = Utils.castView(view, R.id.search_course_lv, "field 'searchCourseLv'", ListView.class);
    // Kept so unbind can remove the item click listener.
    searchCourseLvView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.noDataLayout = Utils.findRequiredView(source, com.ixdalio.app.zyjnts.hebei.R.id.no_data_layout, "field 'noDataLayout'");
    target.globalSearchEt = Utils.findRequiredViewAsType(source, R.id.global_search_et, "field 'globalSearchEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.global_search_cancel_tv, "field 'globalSearchCancelTv' and method 'onClick'");
    target.globalSearchCancelTv = Utils.castView(view, R.id.global_search_cancel_tv, "field 'globalSearchCancelTv'", TextView.class);
    globalSearchCancelTvView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, so a single tap finishes the
    // activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.swipeContainer = Utils.findRequiredViewAsType(source, com.ixdalio.app.zyjnts.hebei.R.id.swipe_container, "field 'swipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    CourseSearchActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled and listeners detached, so neither the activity nor the views keep
    // references through this binding.
    target.searchCourseLv = null;
    target.noDataLayout = null;
    target.globalSearchEt = null;
    target.globalSearchCancelTv = null;
    target.swipeContainer = null;

    ((AdapterView<?>) searchCourseLvView).setOnItemClickListener(null);
    searchCourseLvView = null;
    globalSearchCancelTvView.setOnClickListener(null);
    globalSearchCancelTvView = null;

    // Base bindings are cleared last.
    super.unbind();
  }
}
