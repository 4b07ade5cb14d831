/*
 * Fills the empty-state holder's container and description fields from a source by id, casting
 * each view to its field's type. A missing id makes bind fail with an error that names the field.
 * unbind clears both references.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

@SuppressWarnings("unchecked")
public class PurchasedAlbumsAdapter$EmptyViewHolder$$ViewBinder<T extends PurchasedAlbumsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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
