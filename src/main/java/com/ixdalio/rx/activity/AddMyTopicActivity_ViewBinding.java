/*
 * Extends the base binding for AddMyTopicActivity. The base constructor binds the inherited views,
 * then this class binds the text box and the grid and routes the send button's clicks to onClick
 * through a debouncing listener. unbind clears the two fields, detaches that listener and then
 * runs the base unbind; a second call throws.
 */
package com.ixdalio.rx.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity_ViewBinding;

public class AddMyTopicActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AddMyTopicActivity target;

  private View nextButtonView;

  public AddMyTopicActivity_ViewBinding(AddMyTopicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddMyTopicActivity_ViewBinding(final AddMyTopicActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.topicContent = Utils.findRequiredViewAsType(source, R.id.topic_content, "field 'topicContent'", EditText.class);
    target.mainGridView = Utils.findRequiredViewAsType(source, R.id.main_gridView, "field 'mainGridView'", GridView.class);
    // Only a listener is attached here and no field is assigned; the button must exist in the
    // layout or this lookup throws.
    view = Utils.findRequiredView(source, R.id.next_button, "method 'onClick'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddMyTopicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicContent = null;
    target.mainGridView = null;

    // The binding keeps its own reference to the button because this class assigns no activity
    // field for it.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    super.unbind();
  }
}
