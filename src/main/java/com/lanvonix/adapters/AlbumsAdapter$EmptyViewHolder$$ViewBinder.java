/*
 * Connects an empty-state holder to its container layout and description text by looking each up
 * by resource id in the source view, and drops both references again on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class AlbumsAdapter$EmptyViewHolder$$ViewBinder<T extends AlbumsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both lookups are required; the quoted field name identifies which binding failed when the
    // layout lacks that id.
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
