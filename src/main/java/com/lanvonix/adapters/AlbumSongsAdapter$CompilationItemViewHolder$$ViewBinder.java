/*
 * Butter Knife binder for CompilationItemViewHolder, built on the ItemViewHolder binder. bind lets
 * the parent fill the six shared views first, then looks up tvArtistName, failing if the layout
 * lacks it. unbind clears the parent's fields and then its own.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class AlbumSongsAdapter$CompilationItemViewHolder$$ViewBinder<T extends AlbumSongsAdapter.CompilationItemViewHolder> extends AlbumSongsAdapter$ItemViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.tvArtistName = null;
  }
}
