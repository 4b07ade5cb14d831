/*
 * Butter Knife binder that fills EmptyViewHolder's two fields from its item view. bind finds
 * llContainer and tvDescription by id and casts each to its field's type; findRequiredView fails
 * with the given field description when an id is absent. unbind sets both fields back to null, so
 * the holder no longer references the views.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class AlbumSongsAdapter$EmptyViewHolder$$ViewBinder<T extends AlbumSongsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
  }

  @Override public void unbind(T target) {
    target.llContainer = null;
    target.tvDescription = null;
  }
}
