/*
 * Binds the fragment's rvSongsList field to the RecyclerView with that id when the layout is
 * bound, failing if the view is absent, and sets the field back to null on unbind.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class DownloadedSongsFragment$$ViewBinder<T extends com.lanvonix.ui.fragments.DownloadedSongsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
    target.rvSongsList = finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
  }

  @Override public void unbind(T target) {
    target.rvSongsList = null;
  }
}
