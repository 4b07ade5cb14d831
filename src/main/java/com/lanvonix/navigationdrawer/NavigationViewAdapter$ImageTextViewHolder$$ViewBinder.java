/*
 * Binds the icon and title views of an ImageTextViewHolder from its item view and clears them on
 * unbind.
 */
package com.lanvonix.navigationdrawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class NavigationViewAdapter$ImageTextViewHolder$$ViewBinder<T extends NavigationViewAdapter.ImageTextViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both ids must exist in source; a missing one fails with the quoted field name in the
    // message.
    view = finder.findRequiredView(source, R.id.ivIcon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.ivIcon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
  }

  @Override
  public void unbind(T target) {
    // Clearing both fields releases the row's views.
    target.ivIcon = null;
    target.tvTitle = null;
  }
}
