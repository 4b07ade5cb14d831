/*
 * Wires each artist row of the search list: bind resolves the photo, name, counter and overflow
 * views by id in the source, casts each one to its field's type and assigns it to the holder.
 * unbind nulls all four fields. Each lookup is required, so a layout missing any of these ids
 * fails during binding and names the field in the error.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class SearchArtistsAdapter$ItemViewHolder$$ViewBinder<T extends SearchArtistsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
        target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
        view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
        target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
        view = finder.findRequiredView(source, R.id.tvAlbumsAndSongsCounter, "field 'tvAlbumsAndSongsCounter'");
        target.tvAlbumsAndSongsCounter = finder.castView(view, R.id.tvAlbumsAndSongsCounter, "field 'tvAlbumsAndSongsCounter'");
        // The overflow icon is bound last; the adapter attaches its popup menu listener to this
        // view.
        view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
        target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
    }

    @Override public void unbind(T target) {
        target.ivPhoto = null;
        target.tvArtistName = null;
        target.tvAlbumsAndSongsCounter = null;
        target.ivMore = null;
    }
}
