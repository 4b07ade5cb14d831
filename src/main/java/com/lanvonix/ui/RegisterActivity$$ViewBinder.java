/*
 * Wires the register screen's views to its activity: bind looks up the toolbar and stores it in
 * the target's field, then attaches debounced click listeners that call facebookLogin, googleLogin
 * and authenticate on the target. Every lookup is required, so a missing view id makes binding
 * fail.
 */
package com.lanvonix.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.btnFacebookLogin, "method 'facebookLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.btnGoogleLogin, "method 'googleLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.btnEmailSignIn, "method 'authenticate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.authenticate();
      }
    });
  }

  /**
   * Only the toolbar field is cleared; the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
  }
}
