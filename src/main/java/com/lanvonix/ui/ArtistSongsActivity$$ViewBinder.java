/*
 * Binds the artist-songs screen's views to the activity's fields and releases them again. For each
 * of five views, bind looks it up in the source by its resource id as a required view and casts it
 * to the target field's type. unbind sets the same five fields back to null, so it must run only
 * after bind.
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

public class ArtistSongsActivity$$ViewBinder<T extends ArtistSongsActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup passes a field description that the finder can use in its error message when the
     * required view is absent or its cast fails.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.blurView, "field 'blurView'");
        target.blurView = finder.castView(view, R.id.blurView, "field 'blurView'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
        target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
        view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
        target.rvSongsList = finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
    }

    /**
     * Clears the references so the target stops holding views once they are no longer needed.
     */
    @Override public void unbind(T target) {
        target.blurView = null;
        target.toolbar = null;
        target.ivPhoto = null;
        target.tvName = null;
        target.rvSongsList = null;
    }
}
