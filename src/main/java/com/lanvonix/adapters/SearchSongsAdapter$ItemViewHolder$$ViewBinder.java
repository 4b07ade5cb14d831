/*
 * Fills an ItemViewHolder's seven view fields (animation container and image, photo, song name,
 * artist, duration and the more button) from the row layout on bind, and nulls every one of them
 * on unbind. Each field is looked up by its id and cast to its declared type, and the two steps
 * are repeated in the same pattern for all seven. The onBindViewHolder item branch of
 * SearchSongsAdapter reads all of these fields, so they must be set before that runs.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchSongsAdapter$ItemViewHolder$$ViewBinder<T extends SearchSongsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so the first id the layout lacks throws, and the fields after it
    // stay unset.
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

  /**
   * Clears each reference so the holder no longer keeps views from the layout it was bound to.
   */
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
