/*
 * Fills a FooterViewHolder's tvText field with the view found by id in the given source during
 * bind, and clears it on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchSongsAdapter$FooterViewHolder$$ViewBinder<T extends SearchSongsAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup throws if the layout lacks tvText, so a mismatched footer layout fails here.
    view = finder.findRequiredView(source, R.id.tvText, "field 'tvText'");
    target.tvText = finder.castView(view, R.id.tvText, "field 'tvText'");
  }

  @Override public void unbind(T target) {
    target.tvText = null;
  }
}
