/*
 * Looks up the sort spinner and the album-count text view by id, stores them in the header
 * holder's fields, and clears those fields again in unbind.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class DownloadedAlbumsAdapter$HeaderViewHolder$$ViewBinder<T extends DownloadedAlbumsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both lookups are required, so a header layout lacking either id fails at bind time.
    view = finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    target.sSort = finder.castView(view, R.id.sSort, "field 'sSort'");
    view = finder.findRequiredView(source, R.id.tvAlbumsCount, "field 'tvAlbumsCount'");
    target.tvAlbumsCount = finder.castView(view, R.id.tvAlbumsCount, "field 'tvAlbumsCount'");
  }

  @Override
  public void unbind(T target) {
    target.sSort = null;
    target.tvAlbumsCount = null;
  }
}
