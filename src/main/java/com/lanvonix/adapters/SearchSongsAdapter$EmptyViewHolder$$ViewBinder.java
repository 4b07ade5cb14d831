/*
 * Fills an EmptyViewHolder's llContainer and tvDescription fields with the matching views from its
 * layout when bound, and sets both back to null on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchSongsAdapter$EmptyViewHolder$$ViewBinder<T extends SearchSongsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, using the quoted field name in the message;
    // castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
  }

  /**
   * Nulling the fields means the holder no longer references those views.
   */
  @Override public void unbind(T target) {
    target.llContainer = null;
    target.tvDescription = null;
  }
}
