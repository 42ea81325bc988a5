/*
 * Connects AboutActivity's annotated fields and its onClick method to the views of a layout. The
 * constructor first lets the base binding fill the inherited fields. It then looks up each view by
 * id and assigns it to the activity; for the six clickable ones it also keeps its own reference
 * and installs a listener that forwards to onClick. unbind reverses this: it clears the activity's
 * fields, detaches every listener it installed and then calls the base unbind, and it can run only
 * once per binding.
 */
package com.ixdalio.rx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity_ViewBinding;

public class AboutActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set in the constructor and cleared first in unbind, so a second unbind finds null and throws.
   */
  private AboutActivity target;

  /**
   * Each of these fields holds a view that got a listener, kept so unbind can still remove that
   * listener after the activity's own field has been cleared.
   */
  private View settingCheckUpdateRlView;

  private View settingShareRlView;

  private View aboutBottom1View;

  private View qrCodeView;

  private View serviceTvView;

  private View privateTvView;

  /**
   * Uses the window's decor view as the search root, so any view in the activity window can be
   * found.
   */
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view is not of the
    // given class; the quoted text names the field in that error message.
    target.copyrightView = Utils.findRequiredViewAsType(source, R.id.about_copyright, "field 'copyrightView'", TextView.class);
    target.aboutVersionTv = Utils.findRequiredViewAsType(source, R.id.about_version_tv, "field 'aboutVersionTv'", TextView.class);
    target.llAboutVersionTv = Utils.findRequiredViewAsType(source, R.id.ll_about_version_tv, "field 'llAboutVersionTv'", TextView.class);
    // For clickable views the lookup and the cast are split, so the same View can be stored in the
    // activity's field and also receive the click listener.
    view = Utils.findRequiredView(source, R.id.setting_check_update_rl, "field 'settingCheckUpdateRl' and method 'onClick'");
    target.settingCheckUpdateRl = Utils.castView(view, R.id.setting_check_update_rl, "field 'settingCheckUpdateRl'", RelativeLayout.class);
    settingCheckUpdateRlView = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable it posts to the main
    // thread runs, so a fast double tap reaches onClick once; for the QR code this keeps one tap
    // from toggling it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_share_rl, "field 'settingShareRl' and method 'onClick'");
    target.settingShareRl = Utils.castView(view, R.id.setting_share_rl, "field 'settingShareRl'", RelativeLayout.class);
    settingShareRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.about_block_1 = Utils.findRequiredViewAsType(source, R.id.about_block_1, "field 'about_block_1'", LinearLayout.class);
    target.about_block_3 = Utils.findRequiredViewAsType(source, R.id.about_block_3, "field 'about_block_3'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.about_bottom_1, "field 'about_bottom_1' and method 'onClick'");
    target.about_bottom_1 = Utils.castView(view, R.id.about_bottom_1, "field 'about_bottom_1'", LinearLayout.class);
    aboutBottom1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The binding's own qrCodeView is a plain View, separate from the activity's ImageView field
    // of the same name.
    view = Utils.findRequiredView(source, R.id.about_qr_code, "field 'qrCodeView' and method 'onClick'");
    target.qrCodeView = Utils.castView(view, R.id.about_qr_code, "field 'qrCodeView'", ImageView.class);
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.service_tv, "field 'serviceTv' and method 'onClick'");
    target.serviceTv = Utils.castView(view, R.id.service_tv, "field 'serviceTv'", TextView.class);
    serviceTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.private_tv, "field 'privateTv' and method 'onClick'");
    target.privateTv = Utils.castView(view, R.id.private_tv, "field 'privateTv'", TextView.class);
    privateTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, AboutActivity's bound fields are null, so its code must not use them once unbind
    // has run.
    target.copyrightView = null;
    target.aboutVersionTv = null;
    target.llAboutVersionTv = null;
    target.settingCheckUpdateRl = null;
    target.settingShareRl = null;
    target.about_block_1 = null;
    target.about_block_3 = null;
    target.about_bottom_1 = null;
    target.qrCodeView = null;
    target.serviceTv = null;
    target.privateTv = null;

    // Listeners are removed through the binding's own references because the activity's fields
    // were cleared just above.
    settingCheckUpdateRlView.setOnClickListener(null);
    settingCheckUpdateRlView = null;
    settingShareRlView.setOnClickListener(null);
    settingShareRlView = null;
    aboutBottom1View.setOnClickListener(null);
    aboutBottom1View = null;
    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
    serviceTvView.setOnClickListener(null);
    serviceTvView = null;
    privateTvView.setOnClickListener(null);
    privateTvView = null;

    // The base unbind runs last, after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
