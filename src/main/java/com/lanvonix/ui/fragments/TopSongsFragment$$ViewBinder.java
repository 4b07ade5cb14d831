/*
 * Looks up rvSongsList in the bound source, casts it to RecyclerView and stores it on the target;
 * unbind clears that field again.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class TopSongsFragment$$ViewBinder<T extends TopSongsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails when the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
    target.rvSongsList = (RecyclerView) finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
  }

  @Override
  public void unbind(T target) {
    target.rvSongsList = null;
  }
}
