/*
 * Binds the footer holder's single text view by resource id and clears it again on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class AlbumsAdapter$FooterViewHolder$$ViewBinder<T extends AlbumsAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvText, "field 'tvText'");
    target.tvText = finder.castView(view, R.id.tvText, "field 'tvText'");
  }

  /**
   * Clearing the field lets the holder stop referencing the view.
   */
  @Override public void unbind(T target) {
    target.tvText = null;
  }
}
