/*
 * Fills a song row holder with its seven views: the animation container and image, the photo, the
 * song name, artist and duration texts, and the more-options button. bind looks up each required
 * id in the source view, casts it and assigns the holder field, while unbind nulls the same seven
 * fields.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SongsAdapter$ItemViewHolder$$ViewBinder<T extends SongsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a field description that the finder uses in its error when the id is
    // missing, so a row layout lacking one of these ids fails here instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    target.rlAnimationContainer = finder.castView(view, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    view = finder.findRequiredView(source, R.id.ivAnimation, "field 'ivAnimation'");
    target.ivAnimation = finder.castView(view, R.id.ivAnimation, "field 'ivAnimation'");
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvSongName, "field 'tvSongName'");
    target.tvSongName = finder.castView(view, R.id.tvSongName, "field 'tvSongName'");
    view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  @Override public void unbind(T target) {
    target.rlAnimationContainer = null;
    target.ivAnimation = null;
    target.ivPhoto = null;
    target.tvSongName = null;
    target.tvArtistName = null;
    target.tvDuration = null;
    target.ivMore = null;
  }
}
