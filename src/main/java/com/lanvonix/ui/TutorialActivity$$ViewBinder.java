/*
 * Connects TutorialActivity's pager and page indicator fields to their views and wires the
 * continue button to continueToNextScreen. unbind clears only the two fields and leaves the click
 * listener on the button.
 */
package com.lanvonix.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;
import com.lanvonix.views.LanvonixCirclePageIndicator;

public class TutorialActivity$$ViewBinder<T extends com.lanvonix.ui.TutorialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vpTutorialPages, "field 'vpTutorialPages'");
    target.vpTutorialPages = finder.castView(view, R.id.vpTutorialPages, "field 'vpTutorialPages'");
    view = finder.findRequiredView(source, R.id.vpiPagerIndicator, "field 'vpiPagerIndicator'");
    target.vpiPagerIndicator = finder.castView(view, R.id.vpiPagerIndicator, "field 'vpiPagerIndicator'");
    // The button is looked up only to attach the listener; no field holds it.
    view = finder.findRequiredView(source, R.id.btnContinue, "method 'continueToNextScreen'");
    // DebouncingOnClickListener drops taps that arrive before the main thread has run its
    // re-enabling post, so a quick burst of taps calls continueToNextScreen once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.continueToNextScreen();
        }
      });
  }

  @Override public void unbind(T target) {
    target.vpTutorialPages = null;
    target.vpiPagerIndicator = null;
  }
}
