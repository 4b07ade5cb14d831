/*
 * Generated binder that finds the required RecyclerView by id in the inflated view, casts it, and
 * assigns it to the fragment's rvAlbumsList field, then sets that field back to null on unbind.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteAlbumsFragment$$ViewBinder<T extends FavoriteAlbumsFragment> implements ButterKnife.ViewBinder<T> {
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
