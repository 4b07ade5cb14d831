/*
 * Binds the two views of an empty-state row onto the holder's llContainer and tvDescription
 * fields, each looked up by id in the source as a required view and cast to the field's type;
 * unbind sets both fields back to null so the holder stops referring to those views.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ArtistSongsAdapter$EmptyViewHolder$$ViewBinder<T extends ArtistSongsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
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
