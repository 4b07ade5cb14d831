/*
 * Wires the empty-state holder of VouchersAdapter to its layout. bind looks up the container and
 * description views by id through ButterKnife's Finder, which fails when a required view is
 * missing. unbind nulls both fields so the holder drops the views.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class VouchersAdapter$EmptyViewHolder$$ViewBinder<T extends VouchersAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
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
