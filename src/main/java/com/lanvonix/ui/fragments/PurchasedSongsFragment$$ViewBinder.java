/*
 * Looks up R.id.rvSongsList in the inflated view and stores it, cast to RecyclerView, in the
 * fragment's rvSongsList field; unbind sets that field back to null so the view is not held after
 * onDestroyView.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class PurchasedSongsFragment$$ViewBinder<T extends PurchasedSongsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
    target.rvSongsList = (RecyclerView) finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
  }

  @Override
  public void unbind(T target) {
    target.rvSongsList = null;
  }
}
