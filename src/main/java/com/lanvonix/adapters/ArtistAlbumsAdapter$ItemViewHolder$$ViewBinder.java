/*
 * Fills an ItemViewHolder's six view fields (container, photo, name, song count, the tvDuration
 * text and the more button) by looking up each id in the item view and casting it to the field's
 * type. The third argument of each call is only the field description used in the error raised
 * when a required view is missing or has the wrong type.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class ArtistAlbumsAdapter$ItemViewHolder$$ViewBinder<T extends ArtistAlbumsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvSongsCount, "field 'tvSongsCount'");
    target.tvSongsCount = finder.castView(view, R.id.tvSongsCount, "field 'tvSongsCount'");
    view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  /**
   * Drops every view reference assigned in bind, so an unbound holder no longer keeps its views.
   */
  @Override public void unbind(T target) {
    target.llContainer = null;
    target.ivPhoto = null;
    target.tvName = null;
    target.tvSongsCount = null;
    target.tvDuration = null;
    target.ivMore = null;
  }
}
