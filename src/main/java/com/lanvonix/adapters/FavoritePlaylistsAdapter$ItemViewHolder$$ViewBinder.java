/*
 * Fills the five view fields of a playlist row holder. bind looks up each id in the source,
 * requiring it to exist, and casts it to the field's declared type, such as the checkbox or the
 * image views. unbind nulls the same five fields, so the holder stops referencing the row's views
 * after release.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoritePlaylistsAdapter$ItemViewHolder$$ViewBinder<T extends FavoritePlaylistsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
    target.llMainContainer = finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
    // The cast must match the checkbox type of cbToggleFavorite, or binding fails here rather than
    // later in onBindViewHolder.
    view = finder.findRequiredView(source, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    target.cbToggleFavorite = finder.castView(view, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvPlaylistName, "field 'tvPlaylistName'");
    target.tvPlaylistName = finder.castView(view, R.id.tvPlaylistName, "field 'tvPlaylistName'");
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  /**
   * Clears every field set in bind, in the same order, so nothing from an unbound row stays
   * reachable through the holder.
   */
  @Override
  public void unbind(T target) {
    target.llMainContainer = null;
    target.cbToggleFavorite = null;
    target.ivPhoto = null;
    target.tvPlaylistName = null;
    target.ivMore = null;
  }
}
