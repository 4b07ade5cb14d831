/*
 * Connects the header holder to its layout. bind finds the sort spinner and the playlist-count
 * label by id in the source and casts them into sSort and tvPlaylistsCount, failing if either is
 * missing. unbind clears both fields again.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoritePlaylistsAdapter$HeaderViewHolder$$ViewBinder<T extends FavoritePlaylistsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    target.sSort = finder.castView(view, R.id.sSort, "field 'sSort'");
    view = finder.findRequiredView(source, R.id.tvPlaylistsCount, "field 'tvPlaylistsCount'");
    target.tvPlaylistsCount = finder.castView(view, R.id.tvPlaylistsCount, "field 'tvPlaylistsCount'");
  }

  @Override
  public void unbind(T target) {
    target.sSort = null;
    target.tvPlaylistsCount = null;
  }
}
