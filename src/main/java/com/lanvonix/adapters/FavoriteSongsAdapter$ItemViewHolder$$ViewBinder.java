/*
 * Attaches each view of a favorite-song row to an ItemViewHolder: the containers, the favorite
 * check box, the images and the three texts. Every view is found by id and then cast to its
 * field's type, so a missing or mistyped view fails at bind time and not later in the adapter.
 * Unbind nulls the same nine fields that bind sets.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteSongsAdapter$ItemViewHolder$$ViewBinder<T extends FavoriteSongsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    // The single view variable is reused for each lookup. Order does not matter, because each
    // field is set only from its own id.
    view = (View) finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
    target.llMainContainer = (LinearLayout) finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
    // Only the reference is stored here; the adapter attaches fresh listeners to this check box on
    // every bind.
    view = (View) finder.findRequiredView(source, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    target.cbToggleFavorite = (AppCompatCheckBox) finder.castView(view, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    // The animation container and image are passed together with the song name to SongHelper when
    // a row is bound, so the row layout must hold all three.
    view = (View) finder.findRequiredView(source, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    target.rlAnimationContainer = (RelativeLayout) finder.castView(view, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    view = (View) finder.findRequiredView(source, R.id.ivAnimation, "field 'ivAnimation'");
    target.ivAnimation = (ImageView) finder.castView(view, R.id.ivAnimation, "field 'ivAnimation'");
    view = (View) finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = (ImageView) finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = (View) finder.findRequiredView(source, R.id.tvSongName, "field 'tvSongName'");
    target.tvSongName = (TextView) finder.castView(view, R.id.tvSongName, "field 'tvSongName'");
    view = (View) finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = (TextView) finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = (View) finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = (TextView) finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = (View) finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = (ImageView) finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  /**
   * Clearing every field lets the views be released while the holder lives on. Any later read of
   * these fields through the holder then sees null.
   */
  @Override
  public void unbind(T target)
  {
    target.llMainContainer = null;
    target.cbToggleFavorite = null;
    target.rlAnimationContainer = null;
    target.ivAnimation = null;
    target.ivPhoto = null;
    target.tvSongName = null;
    target.tvArtistName = null;
    target.tvDuration = null;
    target.ivMore = null;
  }
}
