/*
 * Generated ButterKnife binder for the songs list: bind looks up the required view with id
 * rvSongsList and casts it into the fragment's field, and unbind sets that field back to null.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class TopArtistSongsFragment$$ViewBinder<T extends TopArtistSongsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view = finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
    target.rvSongsList = finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
  }

  @Override
  public void unbind(T target) {
    target.rvSongsList = null;
  }
}
