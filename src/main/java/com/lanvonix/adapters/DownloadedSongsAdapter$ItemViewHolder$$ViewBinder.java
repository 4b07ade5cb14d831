/*
 * Connects the eleven views of a downloaded-song row to the item holder. bind finds each view by
 * its layout id, casts it to the type of the matching holder field and stores it there. unbind
 * sets every one of those fields back to null. The two methods list the same fields, and they have
 * to stay in step so that unbind clears every view that bind assigned.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class DownloadedSongsAdapter$ItemViewHolder$$ViewBinder<T extends DownloadedSongsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: if any id is missing from the inflated row, binding stops with an
   * error naming that field, and the fields after it are left unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
    target.llMainContainer = finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
    view = finder.findRequiredView(source, R.id.llDeleteContainer, "field 'llDeleteContainer'");
    target.llDeleteContainer = finder.castView(view, R.id.llDeleteContainer, "field 'llDeleteContainer'");
    view = finder.findRequiredView(source, R.id.tvFileSize, "field 'tvFileSize'");
    target.tvFileSize = finder.castView(view, R.id.tvFileSize, "field 'tvFileSize'");
    // The animation container and image found here are the views the adapter passes to SongHelper
    // to mark the current song.
    view = finder.findRequiredView(source, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    target.rlAnimationContainer = finder.castView(view, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    view = finder.findRequiredView(source, R.id.ivAnimation, "field 'ivAnimation'");
    target.ivAnimation = finder.castView(view, R.id.ivAnimation, "field 'ivAnimation'");
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvBoughtIndicator, "field 'tvBoughtIndicator'");
    target.tvBoughtIndicator = finder.castView(view, R.id.tvBoughtIndicator, "field 'tvBoughtIndicator'");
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
   * After this the holder's view fields are null, so adapter code that touches them would fail
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.llMainContainer = null;
    target.llDeleteContainer = null;
    target.tvFileSize = null;
    target.rlAnimationContainer = null;
    target.ivAnimation = null;
    target.ivPhoto = null;
    target.tvBoughtIndicator = null;
    target.tvSongName = null;
    target.tvArtistName = null;
    target.tvDuration = null;
    target.ivMore = null;
  }
}
