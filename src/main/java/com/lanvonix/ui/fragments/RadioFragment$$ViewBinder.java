/*
 * Binds RadioFragment's rvPlaylist field. bind finds the required view with id rvPlaylist in the
 * source and casts it into that field, and unbind sets the field back to null.
 */
package com.lanvonix.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class RadioFragment$$ViewBinder<T extends RadioFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvPlaylist, "field 'rvPlaylist'");
    target.rvPlaylist = finder.castView(view, R.id.rvPlaylist, "field 'rvPlaylist'");
  }

  @Override
  public void unbind(T target) {
    target.rvPlaylist = null;
  }
}
