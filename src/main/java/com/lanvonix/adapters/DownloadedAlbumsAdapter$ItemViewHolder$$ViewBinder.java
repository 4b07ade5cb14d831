/*
 * Attaches the nine views of an album row to the item holder's fields during ButterKnife binding,
 * from the two containers to the image and text views, and releases them by nulling the same
 * fields. Every view is looked up by id and then cast to its field's type. bind and unbind must
 * stay in step: a field added to the holder needs both a lookup here and a reset in unbind.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class DownloadedAlbumsAdapter$ItemViewHolder$$ViewBinder<T extends DownloadedAlbumsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups run one after another, so the first id missing from the layout stops binding and
    // leaves the later fields unset.
    view = finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
    target.llMainContainer = finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
    view = finder.findRequiredView(source, R.id.llDeleteContainer, "field 'llDeleteContainer'");
    target.llDeleteContainer = finder.castView(view, R.id.llDeleteContainer, "field 'llDeleteContainer'");
    view = finder.findRequiredView(source, R.id.tvAlbumSize, "field 'tvAlbumSize'");
    target.tvAlbumSize = finder.castView(view, R.id.tvAlbumSize, "field 'tvAlbumSize'");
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

  @Override
  public void unbind(T target) {
    // Nulling every field leaves the holder with no references to the row's views after unbinding.
    target.llMainContainer = null;
    target.llDeleteContainer = null;
    target.tvAlbumSize = null;
    target.ivPhoto = null;
    target.tvBoughtIndicator = null;
    target.tvAlbumName = null;
    target.tvArtistName = null;
    target.tvReleaseYear = null;
    target.ivMore = null;
  }
}
