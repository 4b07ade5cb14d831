/*
 * Fills the empty-state holder's container and description fields from its row layout on bind, and
 * sets both back to null on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class DownloadedSongsAdapter$EmptyViewHolder$$ViewBinder<T extends DownloadedSongsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the inflated layout lacks this
    // id.
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
  }

  @Override public void unbind(T target) {
    target.llContainer = null;
    target.tvDescription = null;
  }
}
