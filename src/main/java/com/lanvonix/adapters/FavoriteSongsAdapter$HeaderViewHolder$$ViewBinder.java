/*
 * Looks up the header row's sort spinner and song-count text by id and assigns them to a
 * HeaderViewHolder. Unbind clears both fields again.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.views.ReselectableAppCompatSpinner;

public class FavoriteSongsAdapter$HeaderViewHolder$$ViewBinder<T extends FavoriteSongsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = (View) finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
    // castView checks the found view against the field's type, so a view of another type at this
    // id fails here at bind time.
    target.sSort = (ReselectableAppCompatSpinner) finder.castView(view, R.id.sSort, "field 'sSort'");
    view = (View) finder.findRequiredView(source, R.id.tvSongsCount, "field 'tvSongsCount'");
    target.tvSongsCount = (TextView) finder.castView(view, R.id.tvSongsCount, "field 'tvSongsCount'");
  }

  @Override
  public void unbind(T target)
  {
    target.sSort = null;
    target.tvSongsCount = null;
  }
}
