/*
 * Butter Knife binder for ItemViewHolder that also serves as the base of the compilation binder.
 * bind resolves six views by id: the animation container and image, the position, name and
 * duration texts, and the more button. It casts each to its field's type, and a missing id makes
 * findRequiredView fail, naming the field. unbind nulls the same six fields. It runs from
 * AlbumSongsAdapter.ViewHolder's constructor for each ItemViewHolder, and through super for each
 * CompilationItemViewHolder.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class AlbumSongsAdapter$ItemViewHolder$$ViewBinder<T extends AlbumSongsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    target.rlAnimationContainer = finder.castView(view, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
    view = finder.findRequiredView(source, R.id.ivAnimation, "field 'ivAnimation'");
    target.ivAnimation = finder.castView(view, R.id.ivAnimation, "field 'ivAnimation'");
    view = finder.findRequiredView(source, R.id.tvPosition, "field 'tvPosition'");
    target.tvPosition = finder.castView(view, R.id.tvPosition, "field 'tvPosition'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
  }

  @Override public void unbind(T target) {
    target.rlAnimationContainer = null;
    target.ivAnimation = null;
    target.tvPosition = null;
    target.tvName = null;
    target.tvDuration = null;
    target.ivMore = null;
  }
}
