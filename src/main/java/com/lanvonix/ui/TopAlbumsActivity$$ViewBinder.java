/*
 * Binds the toolbar and album list from the layout onto a TopAlbumsActivity's fields by view id
 * and casts each to its type, and clears both fields in unbind so the activity stops holding those
 * views.
 */
package com.lanvonix.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class TopAlbumsActivity$$ViewBinder<T extends TopAlbumsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, citing the quoted field, when the id is absent, so a binding is
    // never silently left null.
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.rvAlbumsList, "field 'rvAlbumsList'");
    target.rvAlbumsList = (RecyclerView) finder.castView(view, R.id.rvAlbumsList, "field 'rvAlbumsList'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.rvAlbumsList = null;
  }
}
