/*
 * Finds the empty-state holder's container and description views by id and stores them in its
 * fields, then clears those fields again in unbind.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class DownloadedAlbumsAdapter$EmptyViewHolder$$ViewBinder<T extends DownloadedAlbumsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the inflated layout, and castView converts
    // the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
  }

  @Override
  public void unbind(T target) {
    target.llContainer = null;
    target.tvDescription = null;
  }
}
