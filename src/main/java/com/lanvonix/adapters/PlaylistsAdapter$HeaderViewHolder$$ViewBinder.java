/*
 * Finds the header's sort spinner by id in the source, casts it to ReselectableAppCompatSpinner
 * for the holder's sSort field, and clears that field on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.views.ReselectableAppCompatSpinner;

public class PlaylistsAdapter$HeaderViewHolder$$ViewBinder<T extends PlaylistsAdapter.HeaderViewHolder>
        implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Binding fails if the header layout lacks this id.
        view = finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
        target.sSort = finder.<ReselectableAppCompatSpinner>castView(view, R.id.sSort, "field 'sSort'");
    }

    @Override
    public void unbind(T target) {
        target.sSort = null;
    }
}
