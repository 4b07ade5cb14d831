/*
 * Finds the header row's sort spinner and artist-count label by id, casts the spinner to
 * ReselectableAppCompatSpinner, and sets both fields to null on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.views.ReselectableAppCompatSpinner;

public class FavoriteArtistsAdapter$HeaderViewHolder$$ViewBinder<T extends FavoriteArtistsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Both ids must exist in the header layout, and castView also requires the sSort view to be of
   * the spinner type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    target.sSort = (ReselectableAppCompatSpinner) finder.castView(view, R.id.sSort, "field 'sSort'");
    view = (View) finder.findRequiredView(source, R.id.tvArtistsCount, "field 'tvArtistsCount'");
    target.tvArtistsCount = (TextView) finder.castView(view, R.id.tvArtistsCount, "field 'tvArtistsCount'");
  }

  @Override public void unbind(T target) {
    target.sSort = null;
    target.tvArtistsCount = null;
  }
}
