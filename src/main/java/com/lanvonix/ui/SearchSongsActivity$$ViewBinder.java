/*
 * Looks up the toolbar and the song list views of a SearchSongsActivity in the given source, casts
 * them and assigns them to its fields, failing through the finder when either view is absent;
 * unbind clears both fields so the activity stops holding those views.
 */
package com.lanvonix.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchSongsActivity$$ViewBinder<T extends SearchSongsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
    target.rvSongsList = (RecyclerView) finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.rvSongsList = null;
  }
}
