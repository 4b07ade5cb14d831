/*
 * Binds the five views of the artist-albums screen into the activity's fields and releases them
 * again. bind looks up each id in the given source through the finder, which requires that the
 * view exists, and casts it to the field's type; unbind sets the same five fields to null so the
 * activity stops holding those views.
 */
package com.lanvonix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

import eightbitlab.com.blurview.BlurView;

public class ArtistAlbumsActivity$$ViewBinder<T extends ArtistAlbumsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes the field name so a missing or wrongly typed view fails with a message
    // naming the field.
    view = (View) finder.findRequiredView(source, R.id.blurView, "field 'blurView'");
    target.blurView = (BlurView) finder.castView(view, R.id.blurView, "field 'blurView'");
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = (ImageView) finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = (View) finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = (TextView) finder.castView(view, R.id.tvName, "field 'tvName'");
    view = (View) finder.findRequiredView(source, R.id.rvAlbumsList, "field 'rvAlbumsList'");
    target.rvAlbumsList = (RecyclerView) finder.castView(view, R.id.rvAlbumsList, "field 'rvAlbumsList'");
  }

  @Override public void unbind(T target) {
    target.blurView = null;
    target.toolbar = null;
    target.ivPhoto = null;
    target.tvName = null;
    target.rvAlbumsList = null;
  }
}
