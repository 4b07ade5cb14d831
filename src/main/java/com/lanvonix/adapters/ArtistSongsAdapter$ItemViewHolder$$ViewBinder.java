/*
 * Binds the seven views of one song row onto the matching holder fields: the outer container, the
 * container and image used for the playing animation, the photo, the song name, the duration and
 * the overflow button. Each is looked up by id in the source as a required view and cast to the
 * field's declared type. unbind nulls every field that bind set.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ArtistSongsAdapter$ItemViewHolder$$ViewBinder<T extends ArtistSongsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from ArtistSongsAdapter.ViewHolder's constructor through ButterKnife.bind, so every field
   * is set before the subclass constructor returns.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    target.rlAnimationContainer = finder.castView(view, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    view = finder.findRequiredView(source, R.id.ivAnimation, "field 'ivAnimation'");
    target.ivAnimation = finder.castView(view, R.id.ivAnimation, "field 'ivAnimation'");
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvSongName, "field 'tvSongName'");
    target.tvSongName = finder.castView(view, R.id.tvSongName, "field 'tvSongName'");
    view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  /**
   * Mirrors bind field for field; a field added to bind without a matching null here would keep
   * holding its view.
   */
  @Override public void unbind(T target) {
    target.llContainer = null;
    target.rlAnimationContainer = null;
    target.ivAnimation = null;
    target.ivPhoto = null;
    target.tvSongName = null;
    target.tvDuration = null;
    target.ivMore = null;
  }
}
