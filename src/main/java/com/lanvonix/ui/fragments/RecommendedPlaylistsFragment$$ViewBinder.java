/*
 * Binds the rvPlaylist field of a RecommendedPlaylistsFragment to the view with id rvPlaylist,
 * failing if that view is absent, and sets the field back to null on unbind.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class RecommendedPlaylistsFragment$$ViewBinder<T extends RecommendedPlaylistsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rvPlaylist, "field 'rvPlaylist'");
    target.rvPlaylist = (RecyclerView) finder.castView(view, R.id.rvPlaylist, "field 'rvPlaylist'");
  }

  @Override
  public void unbind(T target) {
    target.rvPlaylist = null;
  }
}
