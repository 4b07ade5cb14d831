/*
 * Fills the album row holder's seven view fields from a source. Each id is looked up as a required
 * view and cast to its field's type, so a layout that lacks any id makes bind fail with an error
 * naming that field. unbind nulls the same seven fields, so the holder keeps no view references.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

@SuppressWarnings("unchecked")
public class PurchasedAlbumsAdapter$ItemViewHolder$$ViewBinder<T extends PurchasedAlbumsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in field order, and bind stops at the first missing id, so the fields after it
   * stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
    target.llMainContainer = finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvBoughtIndicator, "field 'tvBoughtIndicator'");
    target.tvBoughtIndicator = finder.castView(view, R.id.tvBoughtIndicator, "field 'tvBoughtIndicator'");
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
   * Clears every field that bind set, so the holder must be bound again before its views are used.
   */
  @Override public void unbind(T target) {
    target.llMainContainer = null;
    target.ivPhoto = null;
    target.tvBoughtIndicator = null;
    target.tvAlbumName = null;
    target.tvArtistName = null;
    target.tvReleaseYear = null;
    target.ivMore = null;
  }
}
