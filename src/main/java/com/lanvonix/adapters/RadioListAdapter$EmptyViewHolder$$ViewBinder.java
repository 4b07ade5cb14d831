/*
 * Wires an EmptyViewHolder to its layout. bind looks up the container and description views by id
 * through the ButterKnife finder, which fails if either is missing, and stores the cast views in
 * the holder's fields; unbind clears both fields.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class RadioListAdapter$EmptyViewHolder$$ViewBinder<T extends RadioListAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
  }

  @Override
  public void unbind(T target) {
    target.llContainer = null;
    target.tvDescription = null;
  }
}
