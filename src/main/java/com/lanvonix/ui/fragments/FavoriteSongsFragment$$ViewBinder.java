/*
 * Looks up the rvSongsList view by its id in the given source through the ButterKnife finder,
 * casts it and stores it in the target fragment's field; unbind sets that field back to null.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteSongsFragment$$ViewBinder<T extends FavoriteSongsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
    target.rvSongsList = finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
  }

  @Override public void unbind(T target) {
    target.rvSongsList = null;
  }
}
