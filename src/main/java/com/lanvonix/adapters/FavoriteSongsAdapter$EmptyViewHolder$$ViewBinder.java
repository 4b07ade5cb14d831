/*
 * Attaches the empty-state row's container and description views to an EmptyViewHolder on bind.
 * Unbind sets both fields back to null so the holder stops holding those views.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteSongsAdapter$EmptyViewHolder$$ViewBinder<T extends FavoriteSongsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    // findRequiredView fails instead of returning null when the id is missing, and the quoted
    // field name labels that failure.
    view = (View) finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = (LinearLayout) finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = (View) finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
    target.tvDescription = (TextView) finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
  }

  @Override
  public void unbind(T target)
  {
    target.llContainer = null;
    target.tvDescription = null;
  }
}
