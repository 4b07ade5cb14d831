/*
 * Binds and releases the fragment's artist list: bind looks up R.id.rvArtistsList in the source
 * through findRequiredView, which treats a missing view as an error, casts it into the field, and
 * unbind sets that field back to null.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteArtistsFragment$$ViewBinder<T extends FavoriteArtistsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvArtistsList, "field 'rvArtistsList'");
    target.rvArtistsList = finder.castView(view, R.id.rvArtistsList, "field 'rvArtistsList'");
  }

  @Override
  public void unbind(T target) {
    target.rvArtistsList = null;
  }
}
