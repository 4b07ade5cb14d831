/*
 * Looks up the two required views of a UserPlaylistsFragment layout by id, casts them and stores
 * them in the fragment's fields; unbind clears both fields again.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class UserPlaylistsFragment$$ViewBinder<T extends UserPlaylistsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view = (View) finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = (LinearLayout) finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = (View) finder.findRequiredView(source, R.id.rvPlaylist, "field 'rvPlaylist'");
    target.rvPlaylist = (RecyclerView) finder.castView(view, R.id.rvPlaylist, "field 'rvPlaylist'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the fragment tell that its view is gone, which
    // getPlaylistsOnNewThread checks through rvPlaylist.
    target.llContainer = null;
    target.rvPlaylist = null;
  }
}
