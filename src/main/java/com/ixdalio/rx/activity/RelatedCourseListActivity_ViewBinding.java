/*
 * Binds RelatedCourseListActivity's list view and swipe-refresh container to the views with
 * matching ids under a root view, and unbind() clears both fields before the base binding unbinds.
 */
package com.ixdalio.rx.activity;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.ixdalio.app.zyjnts.hebei.R;
import com.ixdalio.rx.base.BaseActivity_ViewBinding;

public class RelatedCourseListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RelatedCourseListActivity target;

  public RelatedCourseListActivity_ViewBinding(RelatedCourseListActivity target) {
    // The window's decor view is the lookup root, so both views must already be in the content
    // view or the lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public RelatedCourseListActivity_ViewBinding(RelatedCourseListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.courseLv = Utils.findRequiredViewAsType(source, R.id.course_lv, "field 'courseLv'", ListView.class);
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    RelatedCourseListActivity target = this.target;
    // Target is cleared on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseLv = null;
    target.swipeContainer = null;

    super.unbind();
  }
}
