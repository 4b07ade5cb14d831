/*
 * Looks up the toolbar and the expandable genre list by their layout ids in the given source,
 * casts each to its declared type and stores it in the activity's fields; unbind sets those same
 * two fields back to null.
 */
package com.lanvonix.ui;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.lanvonix.R;

// Generated code from Butter Knife. Do not modify!
public class GenresActivity$$ViewBinder<T extends GenresActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted field
    // name goes into that failure message.
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.exlvGenres, "field 'exlvGenres'");
    target.exlvGenres = (ExpandableListView) finder.castView(view, R.id.exlvGenres, "field 'exlvGenres'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.exlvGenres = null;
  }
}
