/*
 * Fills the header holder's sort spinner and album count fields from a source by id, casting each
 * view to its field's type. A missing id makes bind fail with an error that names the field.
 * unbind clears both fields and leaves the holder's cached spinner adapter and listener untouched.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.views.ReselectableAppCompatSpinner;

@SuppressWarnings("unchecked")
public class PurchasedAlbumsAdapter$HeaderViewHolder$$ViewBinder<T extends PurchasedAlbumsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    target.sSort = finder.castView(view, R.id.sSort, "field 'sSort'");
    view = finder.findRequiredView(source, R.id.tvAlbumsCount, "field 'tvAlbumsCount'");
    target.tvAlbumsCount = finder.castView(view, R.id.tvAlbumsCount, "field 'tvAlbumsCount'");
  }

  @Override public void unbind(T target) {
    target.sSort = null;
    target.tvAlbumsCount = null;
  }
}
