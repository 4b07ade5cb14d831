/*
 * Hooks the album row's five views (cover image, album name, artist name, year text and the more
 * icon) into SearchAlbumsAdapter.ItemViewHolder. bind looks each one up by id in the source and
 * casts it to the field's widget type, in the same order the fields are declared.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchAlbumsAdapter$ItemViewHolder$$ViewBinder<T extends SearchAlbumsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = (ImageView) finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = (View) finder.findRequiredView(source, R.id.tvAlbumName, "field 'tvAlbumName'");
    target.tvAlbumName = (TextView) finder.castView(view, R.id.tvAlbumName, "field 'tvAlbumName'");
    view = (View) finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = (TextView) finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = (View) finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = (TextView) finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = (View) finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = (ImageView) finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  /**
   * Clears every field that bind set, so the holder stops referencing the row's views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.ivPhoto = null;
    target.tvAlbumName = null;
    target.tvArtistName = null;
    target.tvDuration = null;
    target.ivMore = null;
  }
}
