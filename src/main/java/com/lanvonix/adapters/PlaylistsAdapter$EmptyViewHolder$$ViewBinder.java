/*
 * Wires the empty-state holder's container layout and description text to views found by resource
 * id in the source, and clears both references on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class PlaylistsAdapter$EmptyViewHolder$$ViewBinder<T extends PlaylistsAdapter.EmptyViewHolder>
        implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A required lookup stops binding with an error naming the quoted field, so the no-data
        // layout must contain both ids.
        view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
        target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
        view = finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
        target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
    }

    @Override
    public void unbind(T target) {
        target.llContainer = null;
        target.tvDescription = null;
    }
}
