/*
 * Binds the header row's sort spinner and song-count text to the holder's sSort and tvSongsCount
 * fields, each found by id as a required view and cast to the field's type; unbind nulls both so
 * the holder drops its view references.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.views.ReselectableAppCompatSpinner;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ArtistSongsAdapter$HeaderViewHolder$$ViewBinder<T extends ArtistSongsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    target.sSort = finder.castView(view, R.id.sSort, "field 'sSort'");
    view = finder.findRequiredView(source, R.id.tvSongsCount, "field 'tvSongsCount'");
    target.tvSongsCount = finder.castView(view, R.id.tvSongsCount, "field 'tvSongsCount'");
  }

  @Override public void unbind(T target) {
    target.sSort = null;
    target.tvSongsCount = null;
  }
}
