/*
 * Binds the rvAlbumsList RecyclerView of a PurchasedAlbumsFragment by its layout id, failing if
 * the view is missing, and sets the field back to null on unbind.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

/**
 * Runs through ButterKnife.bind and ButterKnife.unbind in the fragment's onCreateView and
 * onDestroyView.
 */
public class PurchasedAlbumsFragment$$ViewBinder<T extends PurchasedAlbumsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rvAlbumsList, "field 'rvAlbumsList'");
    target.rvAlbumsList = (RecyclerView) finder.castView(view, R.id.rvAlbumsList, "field 'rvAlbumsList'");
  }

  @Override
  public void unbind(final T target) {
    target.rvAlbumsList = null;
  }
}
