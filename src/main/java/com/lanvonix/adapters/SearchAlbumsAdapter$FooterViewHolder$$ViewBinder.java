/*
 * Hooks the footer's single text view into SearchAlbumsAdapter.FooterViewHolder on bind and sets
 * that field back to null on unbind, so the holder stops referencing the view.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchAlbumsAdapter$FooterViewHolder$$ViewBinder<T extends SearchAlbumsAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tvText, "field 'tvText'");
    target.tvText = (TextView) finder.castView(view, R.id.tvText, "field 'tvText'");
  }

  @Override public void unbind(T target) {
    target.tvText = null;
  }
}
