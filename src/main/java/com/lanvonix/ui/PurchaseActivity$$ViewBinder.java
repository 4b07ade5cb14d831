/*
 * Binds PurchaseActivity's views: bind looks up each required view by its resource ID in the
 * source, casts it into the matching field of the target, and wires the cancel button to the
 * target's close method. unbind clears the same fields.
 */
package com.lanvonix.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;

public class PurchaseActivity$$ViewBinder<T extends PurchaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
    view = finder.findRequiredView(source, R.id.ivImage, "field 'ivImage'");
    target.ivImage = finder.castView(view, R.id.ivImage, "field 'ivImage'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = finder.findRequiredView(source, R.id.rvInAppItems, "field 'rvInAppItems'");
    target.rvInAppItems = finder.castView(view, R.id.rvInAppItems, "field 'rvInAppItems'");
    // The cancel button gets no field. Its debounced click listener calls close on the target.
    view = finder.findRequiredView(source, R.id.bCancel, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close();
      }
    });
  }

  /**
   * Only the five view fields are cleared here. The listener set on the cancel button is left on
   * that view.
   */
  @Override public void unbind(T target) {
    target.rlContainer = null;
    target.ivImage = null;
    target.tvTitle = null;
    target.tvArtistName = null;
    target.rvInAppItems = null;
  }
}
