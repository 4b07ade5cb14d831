/*
 * Finds the header's sort spinner and album-count text view in the item view and assigns them to
 * the holder; a missing or mistyped id fails with a message naming the field, and unbind clears
 * both references.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class ArtistAlbumsAdapter$HeaderViewHolder$$ViewBinder<T extends ArtistAlbumsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    target.sSort = finder.castView(view, R.id.sSort, "field 'sSort'");
    view = finder.findRequiredView(source, R.id.tvAlbumsCount, "field 'tvAlbumsCount'");
    target.tvAlbumsCount = finder.castView(view, R.id.tvAlbumsCount, "field 'tvAlbumsCount'");
  }

  @Override public void unbind(T target) {
    target.sSort = null;
    target.tvAlbumsCount = null;
  }
}
