/*
 * Binds the seven views of an album row into the matching fields of the item holder, each by a
 * required lookup of its resource id followed by a cast to the field's type, and sets all of them
 * back to null on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteAlbumsAdapter$ItemViewHolder$$ViewBinder<T extends FavoriteAlbumsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    // A required lookup fails when the inflated layout has no view with the id, and the quoted
    // field name identifies which binding was missing in that failure.
    view = finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
    target.llMainContainer = finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
    view = finder.findRequiredView(source, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    target.cbToggleFavorite = finder.castView(view, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvAlbumName, "field 'tvAlbumName'");
    target.tvAlbumName = finder.castView(view, R.id.tvAlbumName, "field 'tvAlbumName'");
    view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = finder.findRequiredView(source, R.id.tvReleaseYear, "field 'tvReleaseYear'");
    target.tvReleaseYear = finder.castView(view, R.id.tvReleaseYear, "field 'tvReleaseYear'");
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  /**
   * Setting every field to null drops the holder's references to the row's views; the fields stay
   * unusable until bind runs again on a view.
   */
  @Override
  public void unbind(T target)
  {
    target.llMainContainer = null;
    target.cbToggleFavorite = null;
    target.ivPhoto = null;
    target.tvAlbumName = null;
    target.tvArtistName = null;
    target.tvReleaseYear = null;
    target.ivMore = null;
  }
}
