/*
 * Finds the empty-state row's container and description views by id in the source and stores them
 * in the holder's fields, then sets both fields to null on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteArtistsAdapter$EmptyViewHolder$$ViewBinder<T extends FavoriteArtistsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent, so the no-data layout must hold both llContainer
   * and tvDescription.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = (LinearLayout) finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = (View) finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
    target.tvDescription = (TextView) finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
  }

  @Override public void unbind(T target) {
    target.llContainer = null;
    target.tvDescription = null;
  }
}
