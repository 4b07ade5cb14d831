/*
 * Binds the fragment's rvPlaylists field to the required view with id rvPlaylists found in the
 * given source, casting it to the field's type, and sets the field back to null on unbind.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoritePlaylistsFragment$$ViewBinder<T extends com.lanvonix.ui.fragments.FavoritePlaylistsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvPlaylists, "field 'rvPlaylists'");
    target.rvPlaylists = finder.castView(view, R.id.rvPlaylists, "field 'rvPlaylists'");
  }

  @Override
  public void unbind(T target) {
    target.rvPlaylists = null;
  }
}
