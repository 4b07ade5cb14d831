/*
 * Finds the toolbar and the expandable playlist list by id in the given source, casts them and
 * stores them on the activity's fields; unbind sets both fields back to null.
 */
package com.lanvonix.ui;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.lanvonix.R;

// Generated code from Butter Knife. Do not modify!
public class CurrentPlaylistActivity$$ViewBinder<T extends CurrentPlaylistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field text is used in the error raised when a required view cannot be found.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.exlvPlaylist, "field 'exlvPlaylist'");
    target.exlvPlaylist = finder.castView(view, R.id.exlvPlaylist, "field 'exlvPlaylist'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.exlvPlaylist = null;
  }
}
