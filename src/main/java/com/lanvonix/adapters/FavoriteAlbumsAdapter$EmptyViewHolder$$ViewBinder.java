/*
 * Looks up the empty-list row's container and description views by resource id through
 * ButterKnife's Finder and stores them in the holder's llContainer and tvDescription fields;
 * unbind sets both back to null so the holder no longer references those views.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class FavoriteAlbumsAdapter$EmptyViewHolder$$ViewBinder<T extends FavoriteAlbumsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
  }

  @Override
  public void unbind(T target)
  {
    target.llContainer = null;
    target.tvDescription = null;
  }
}
