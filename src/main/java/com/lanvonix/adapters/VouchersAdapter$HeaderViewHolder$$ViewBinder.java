/*
 * Binds the header holder's single count TextView by id through ButterKnife's Finder, failing if
 * the layout lacks it, and clears the field again on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class VouchersAdapter$HeaderViewHolder$$ViewBinder<T extends VouchersAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvVouchersCount, "field 'tvVouchersCount'");
    target.tvVouchersCount = finder.castView(view, R.id.tvVouchersCount, "field 'tvVouchersCount'");
  }

  @Override public void unbind(T target) {
    target.tvVouchersCount = null;
  }
}
