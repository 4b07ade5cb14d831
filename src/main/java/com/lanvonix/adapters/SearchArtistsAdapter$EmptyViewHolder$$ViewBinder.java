/*
 * Wires the empty-state row of the artist search list to its layout: bind finds the container and
 * description views by id in the source and stores them on the holder, and unbind clears both
 * fields. findRequiredView fails with the quoted field name when a view is absent.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchArtistsAdapter$EmptyViewHolder$$ViewBinder<T extends SearchArtistsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The container receives the background chosen in the adapter's bind step, so it must be
        // found before the description.
        view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
        target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
        view = finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
        target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
    }

    @Override public void unbind(T target) {
        target.llContainer = null;
        target.tvDescription = null;
    }
}
