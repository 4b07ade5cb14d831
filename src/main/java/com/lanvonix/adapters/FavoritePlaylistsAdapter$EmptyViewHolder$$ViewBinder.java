/*
 * Connects the empty-state holder to its views. bind looks up llContainer and tvDescription by id
 * under the source and casts each to its field's type, failing if either view is missing. unbind
 * clears both fields.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoritePlaylistsAdapter$EmptyViewHolder$$ViewBinder<T extends FavoritePlaylistsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
  }

  /**
   * Nulls both fields so the holder no longer holds the views once they are released.
   */
  @Override
  public void unbind(T target) {
    target.llContainer = null;
    target.tvDescription = null;
  }
}
