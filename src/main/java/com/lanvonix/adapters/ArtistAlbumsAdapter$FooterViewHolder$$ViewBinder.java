/*
 * Finds the footer's tvText view in the item view, failing if it is absent or mistyped, assigns it
 * to the holder, and nulls it again on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class ArtistAlbumsAdapter$FooterViewHolder$$ViewBinder<T extends ArtistAlbumsAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvText, "field 'tvText'");
    target.tvText = finder.castView(view, R.id.tvText, "field 'tvText'");
  }

  @Override public void unbind(T target) {
    target.tvText = null;
  }
}
