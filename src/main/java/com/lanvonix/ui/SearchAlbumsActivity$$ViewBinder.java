/*
 * Binds a SearchAlbumsActivity's toolbar and album list fields to the views with matching ids in
 * the given source, and clears both fields on unbind.
 */
package com.lanvonix.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchAlbumsActivity$$ViewBinder<T extends SearchAlbumsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, so a field is set only after its view is
    // found and cast.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rvAlbumsList, "field 'rvAlbumsList'");
    target.rvAlbumsList = finder.castView(view, R.id.rvAlbumsList, "field 'rvAlbumsList'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.rvAlbumsList = null;
  }
}
