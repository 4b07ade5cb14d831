/*
 * Connects the empty-list row's container and description views to the fields of
 * PlaylistSongsAdapter.EmptyViewHolder; bind looks up and casts both views, and unbind sets both
 * fields back to null.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class PlaylistSongsAdapter$EmptyViewHolder$$ViewBinder<T extends PlaylistSongsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the inflated layout lacks this id; the string only names the
        // field in that error.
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
