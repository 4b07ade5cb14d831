/*
 * ButterKnife binder for AddToPlaylistActivity. bind fetches the required toolbar and playlist
 * RecyclerView into the activity's fields, then wires the bCreatePlaylist button to createPlaylist
 * through a debouncing listener that ignores rapid repeat clicks. unbind nulls only the two view
 * fields.
 */
package com.lanvonix.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;

public class AddToPlaylistActivity$$ViewBinder<T extends AddToPlaylistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rvChoosePlaylist, "field 'rvChoosePlaylist'");
    target.rvChoosePlaylist = finder.castView(view, R.id.rvChoosePlaylist, "field 'rvChoosePlaylist'");
    // The create button has no field; it is looked up as a required view only to attach the click
    // listener.
    view = finder.findRequiredView(source, R.id.bCreatePlaylist, "method 'createPlaylist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.createPlaylist();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.rvChoosePlaylist = null;
  }
}
