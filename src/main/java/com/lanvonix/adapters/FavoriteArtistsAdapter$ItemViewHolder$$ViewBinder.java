/*
 * Fills the six view fields of an artist row holder: container, favorite checkbox, photo, name,
 * counters label and more button. Each view is found by id in the source and cast to its field's
 * type. bind runs while the holder is being built. unbind sets the same six fields to null in the
 * same order, so the holder keeps no references to views.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteArtistsAdapter$ItemViewHolder$$ViewBinder<T extends FavoriteArtistsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the item layout must supply each id. A missing id stops the bind
   * at that field and leaves the fields after it unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
    target.llMainContainer = (LinearLayout) finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
    view = (View) finder.findRequiredView(source, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    target.cbToggleFavorite = (AppCompatCheckBox) finder.castView(view, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    view = (View) finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = (ImageView) finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = (View) finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = (TextView) finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = (View) finder.findRequiredView(source, R.id.tvAlbumsAndSongsCounter, "field 'tvAlbumsAndSongsCounter'");
    target.tvAlbumsAndSongsCounter = (TextView) finder.castView(view, R.id.tvAlbumsAndSongsCounter, "field 'tvAlbumsAndSongsCounter'");
    view = (View) finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = (ImageView) finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  @Override public void unbind(T target) {
    target.llMainContainer = null;
    target.cbToggleFavorite = null;
    target.ivPhoto = null;
    target.tvArtistName = null;
    target.tvAlbumsAndSongsCounter = null;
    target.ivMore = null;
  }
}
