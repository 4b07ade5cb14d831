/*
 * Binds the footer row's single text view to the holder's tvText field by id as a required view,
 * and clears that field to null on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ArtistSongsAdapter$FooterViewHolder$$ViewBinder<T extends ArtistSongsAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvText, "field 'tvText'");
    target.tvText = finder.castView(view, R.id.tvText, "field 'tvText'");
  }

  @Override public void unbind(T target) {
    target.tvText = null;
  }
}
