/*
 * Looks up the header row's sort spinner and song-count text by id and assigns them to the header
 * holder; unbind sets both fields back to null.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class DownloadedSongsAdapter$HeaderViewHolder$$ViewBinder<T extends DownloadedSongsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView casts each found view to the field's declared type, so these ids must name a
    // spinner and a text view in the layout.
    view = finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    target.sSort = finder.castView(view, R.id.sSort, "field 'sSort'");
    view = finder.findRequiredView(source, R.id.tvSongsCount, "field 'tvSongsCount'");
    target.tvSongsCount = finder.castView(view, R.id.tvSongsCount, "field 'tvSongsCount'");
  }

  @Override public void unbind(T target) {
    target.sSort = null;
    target.tvSongsCount = null;
  }
}
