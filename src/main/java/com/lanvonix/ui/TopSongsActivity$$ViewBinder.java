/*
 * Connects TopSongsActivity's toolbar and rvSongsList fields to the views with those IDs. bind
 * looks each view up as a required view and casts it to the field's type, and unbind sets both
 * fields back to null.
 */
package com.lanvonix.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class TopSongsActivity$$ViewBinder<T extends com.lanvonix.ui.TopSongsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
    target.rvSongsList = finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.rvSongsList = null;
  }
}
