/*
 * Wires the "more artists" footer row of the search list. bind looks up the text view by id and
 * stores it on the holder, and unbind nulls it so the holder stops referencing the view.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchArtistsAdapter$FooterViewHolder$$ViewBinder<T extends SearchArtistsAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvText, "field 'tvText'");
        target.tvText = finder.castView(view, R.id.tvText, "field 'tvText'");
    }

    @Override public void unbind(T target) {
        target.tvText = null;
    }
}
