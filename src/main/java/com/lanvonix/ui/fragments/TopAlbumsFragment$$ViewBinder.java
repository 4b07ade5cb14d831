/*
 * Finds the rvAlbumsList view by its resource id in the given source and casts it into the
 * fragment's field when bind runs; unbind sets that field back to null so the fragment stops
 * holding the view.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class TopAlbumsFragment$$ViewBinder<T extends TopAlbumsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvAlbumsList, "field 'rvAlbumsList'");
    target.rvAlbumsList = finder.castView(view, R.id.rvAlbumsList, "field 'rvAlbumsList'");
  }

  @Override
  public void unbind(T target) {
    target.rvAlbumsList = null;
  }
}
