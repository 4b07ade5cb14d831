/*
 * Looks up the toolbar and artist list views by id in the given source and assigns them to the
 * activity's fields, then sets both fields back to null on unbind so the activity stops
 * referencing those views.
 */
package com.lanvonix.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class TopArtistsActivity$$ViewBinder<T extends TopArtistsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The required lookup fails when the id is absent, and the cast then checks the view's
        // type before assignment.
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = (View) finder.findRequiredView(source, R.id.rvArtistsList, "field 'rvArtistsList'");
        target.rvArtistsList = (RecyclerView) finder.castView(view, R.id.rvArtistsList, "field 'rvArtistsList'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.rvArtistsList = null;
    }
}
