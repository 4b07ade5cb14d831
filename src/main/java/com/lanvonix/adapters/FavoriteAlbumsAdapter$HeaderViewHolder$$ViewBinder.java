/*
 * Fills the header holder's sSort spinner and tvAlbumsCount text field from its view through
 * ButterKnife's Finder, which requires each id to exist in the layout and casts the found view to
 * the field's type; unbind sets both fields back to null.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteAlbumsAdapter$HeaderViewHolder$$ViewBinder<T extends FavoriteAlbumsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    target.sSort = finder.castView(view, R.id.sSort, "field 'sSort'");
    view = finder.findRequiredView(source, R.id.tvAlbumsCount, "field 'tvAlbumsCount'");
    target.tvAlbumsCount = finder.castView(view, R.id.tvAlbumsCount, "field 'tvAlbumsCount'");
  }

  @Override
  public void unbind(T target)
  {
    target.sSort = null;
    target.tvAlbumsCount = null;
  }
}
