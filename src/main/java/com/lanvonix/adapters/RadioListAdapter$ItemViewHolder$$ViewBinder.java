/*
 * Fills the four view fields of an ItemViewHolder from its inflated layout. For each id, bind
 * calls findRequiredView, which fails with the given field description when the view is absent,
 * and then castView converts the view to the field's declared type. The holder's own constructor
 * starts this through ButterKnife.bind.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class RadioListAdapter$ItemViewHolder$$ViewBinder<T extends RadioListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
    target.llMainContainer = finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvPlaylistName, "field 'tvPlaylistName'");
    target.tvPlaylistName = finder.castView(view, R.id.tvPlaylistName, "field 'tvPlaylistName'");
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  /**
   * Nulls the same four fields, so the holder stops referencing its views.
   */
  @Override
  public void unbind(T target) {
    target.llMainContainer = null;
    target.ivPhoto = null;
    target.tvPlaylistName = null;
    target.ivMore = null;
  }
}
