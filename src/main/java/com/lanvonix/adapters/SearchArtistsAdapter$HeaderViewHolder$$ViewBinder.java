/*
 * Wires the section header row of the artist search list. bind finds the title view by id, casts
 * it and assigns it to the holder, and unbind sets that field back to null.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchArtistsAdapter$HeaderViewHolder$$ViewBinder<T extends SearchArtistsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    }

    @Override public void unbind(T target) {
        target.tvTitle = null;
    }
}
