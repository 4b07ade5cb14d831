/*
 * Connects EditPreferredGenresActivity's view fields and its save button to the inflated layout
 * through ButterKnife. bind looks up each required view by id, casts it into the matching field
 * and attaches a click handler to the save button. unbind clears the same fields, and bind must
 * run after the layout has been set.
 */
package com.lanvonix.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;

public class EditPreferredGenresActivity$$ViewBinder<T extends EditPreferredGenresActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so each of the six fields is non-null once
    // bind returns.
    view = finder.findRequiredView(source, R.id.blurView, "field 'blurView'");
    target.blurView = finder.castView(view, R.id.blurView, "field 'blurView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rlMainContainer, "field 'rlMainContainer'");
    target.rlMainContainer = finder.castView(view, R.id.rlMainContainer, "field 'rlMainContainer'");
    view = finder.findRequiredView(source, R.id.nsvScrollContainer, "field 'nsvScrollContainer'");
    target.nsvScrollContainer = finder.castView(view, R.id.nsvScrollContainer, "field 'nsvScrollContainer'");
    view = finder.findRequiredView(source, R.id.llGenresContainer, "field 'llGenresContainer'");
    target.llGenresContainer = finder.castView(view, R.id.llGenresContainer, "field 'llGenresContainer'");
    view = finder.findRequiredView(source, R.id.flGenresContainer, "field 'flGenresContainer'");
    target.flGenresContainer = finder.castView(view, R.id.flGenresContainer, "field 'flGenresContainer'");
    view = finder.findRequiredView(source, R.id.btnSave, "method 'saveFavoriteGenres'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on save reaches
    // saveFavoriteGenres once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveFavoriteGenres();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are cleared; the click listener stays attached to the save button view.
    target.blurView = null;
    target.toolbar = null;
    target.rlMainContainer = null;
    target.nsvScrollContainer = null;
    target.llGenresContainer = null;
    target.flGenresContainer = null;
  }
}
