/*
 * Attaches the sort spinner to a HeaderViewHolder. bind finds the required view by id and casts it
 * into sSort; unbind sets that field back to null.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class RadioListAdapter$HeaderViewHolder$$ViewBinder<T extends RadioListAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    target.sSort = finder.castView(view, R.id.sSort, "field 'sSort'");
  }

  @Override
  public void unbind(T target) {
    target.sSort = null;
  }
}
