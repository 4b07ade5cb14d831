/*
 * Connects the activity's toolbar and artist list fields to views from the layout. bind finds each
 * required view by id in the source and casts it to the field's type, and unbind sets both fields
 * back to null.
 */
package com.lanvonix.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

@SuppressWarnings("unchecked")
public class SearchArtistsActivity$$ViewBinder<T extends SearchArtistsActivity> implements ButterKnife.ViewBinder<T>{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rvArtistsList, "field 'rvArtistsList'");
    target.rvArtistsList = finder.castView(view, R.id.rvArtistsList, "field 'rvArtistsList'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.rvArtistsList = null;
  }
}
