/*
 * Hooks the header's title text view into SearchAlbumsAdapter.HeaderViewHolder on bind and sets
 * that field back to null on unbind, so the holder stops referencing the view.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchAlbumsAdapter$HeaderViewHolder$$ViewBinder<T extends SearchAlbumsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
  }
}
