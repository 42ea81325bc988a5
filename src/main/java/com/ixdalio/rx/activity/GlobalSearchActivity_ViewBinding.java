/*
 * Binds GlobalSearchActivity's views and listeners with ButterKnife: the constructor finds the
 * input, list, no-data layout and cancel button in the source view, stores them in the activity's
 * package-private fields and routes editor-action, item-click and click events to its annotated
 * methods. Views that got listeners are kept in fields so unbind can detach them. unbind may run
 * once; it clears the target, the field references and the listeners, then calls the base unbind.
 */
package com.ixdalio.rx.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity_ViewBinding;
import com.ixdalio.rx.view.PinnedHeaderListView;

public class GlobalSearchActivity_ViewBinding extends BaseActivity_ViewBinding {

  private GlobalSearchActivity target;

  private View globalSearchEtView;

  private View globalSearchPhlvView;

  private View globalSearchCancelTvView;

  public GlobalSearchActivity_ViewBinding(GlobalSearchActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public GlobalSearchActivity_ViewBinding(final GlobalSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws an exception naming the given field or method if the id is absent
    // from the layout.
    view = Utils.findRequiredView(source, R.id.global_search_et, "method 'onEditorAction'");
    target.globalSearchEt = Utils.castView(view, R.id.global_search_et, "field 'globalSearchEt'", EditText.class);
    globalSearchEtView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1, p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.global_search_phlv, "field 'globalSearchPhlv' and method 'onItemClick'");
    target.globalSearchPhlv = Utils.castView(view, R.id.global_search_phlv, "field 'globalSearchPhlv'", PinnedHeaderListView.class);
    globalSearchPhlvView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.noDataLayout = Utils.findRequiredView(source, com.ixdalio.app.zyjnts.hebei.R.id.no_data_layout, "field 'noDataLayout'");
    view = Utils.findRequiredView(source, R.id.global_search_cancel_tv, "method 'onClick'");
    globalSearchCancelTvView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap on
    // cancel calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    GlobalSearchActivity target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.globalSearchEt = null;
    target.globalSearchPhlv = null;
    target.noDataLayout = null;

    ((TextView) globalSearchEtView).setOnEditorActionListener(null);
    globalSearchEtView = null;
    ((AdapterView<?>) globalSearchPhlvView).setOnItemClickListener(null);
    globalSearchPhlvView = null;
    globalSearchCancelTvView.setOnClickListener(null);
    globalSearchCancelTvView = null;

    super.unbind();
  }
}
