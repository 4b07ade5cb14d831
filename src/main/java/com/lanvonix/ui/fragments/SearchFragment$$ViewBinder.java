/*
 * Binds and releases the four views SearchFragment reads from its inflated layout. bind looks up
 * each id in source as a required view, casts it and stores it in the matching field, and unbind
 * sets the same fields back to null so the fragment no longer holds its views. bind has to run
 * before any of these fields is read.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchFragment$$ViewBinder <T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the text used to describe this view if the required lookup or the
    // cast fails.
    view = finder.findRequiredView(source, R.id.llContainer, "field 'noDataContainer'");
    target.noDataContainer = finder.castView(view, R.id.llContainer, "field 'noDataContainer'");
    view = finder.findRequiredView(source, R.id.rvArtistsList, "field 'rvArtistsList'");
    target.rvArtistsList = finder.castView(view, R.id.rvArtistsList, "field 'rvArtistsList'");
    view = finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
    target.rvSongsList = finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
    view = finder.findRequiredView(source, R.id.rvAlbumsList, "field 'rvAlbumsList'");
    target.rvAlbumsList = finder.castView(view, R.id.rvAlbumsList, "field 'rvAlbumsList'");
  }

  @Override public void unbind(T target) {
    target.noDataContainer = null;
    target.rvArtistsList = null;
    target.rvSongsList = null;
    target.rvAlbumsList = null;
  }
}
