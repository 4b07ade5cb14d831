/*
 * Binds and releases the list view of DownloadedAlbumsFragment: bind finds the required
 * rvAlbumsList view in the source, casts it to RecyclerView and stores it on the target, and
 * unbind sets that field back to null.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class DownloadedAlbumsFragment$$ViewBinder<T extends DownloadedAlbumsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rvAlbumsList, "field 'rvAlbumsList'");
    target.rvAlbumsList = (RecyclerView) finder.castView(view, R.id.rvAlbumsList, "field 'rvAlbumsList'");
  }

  @Override
  public void unbind(T target) {
    target.rvAlbumsList = null;
  }
}
