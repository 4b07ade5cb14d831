/*
 * Connects the views of a song row layout to the fields of PlaylistSongsAdapter.ItemViewHolder.
 * bind looks up each view by its resource id with findRequiredView, which throws if the inflated
 * layout lacks that id. It then casts the view to the field's declared type and assigns it; the
 * string argument only labels the error for that field. unbind sets every one of those fields back
 * to null, which drops the holder's references to the row's views.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class PlaylistSongsAdapter$ItemViewHolder$$ViewBinder<T extends PlaylistSongsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The eight lookups run in a fixed order over the same source view, and each field is
        // assigned right after its own lookup, so a missing id stops binding with the earlier
        // fields already set.
        View view;
        view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
        target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
        view = finder.findRequiredView(source, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
        target.rlAnimationContainer = finder.castView(view, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
        view = finder.findRequiredView(source, R.id.ivAnimation, "field 'ivAnimation'");
        target.ivAnimation = finder.castView(view, R.id.ivAnimation, "field 'ivAnimation'");
        view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
        target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
        view = finder.findRequiredView(source, R.id.tvSongName, "field 'tvSongName'");
        target.tvSongName = finder.castView(view, R.id.tvSongName, "field 'tvSongName'");
        view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
        target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
        view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
        target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
        view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
        target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same eight fields that bind assigns.
        target.llContainer = null;
        target.rlAnimationContainer = null;
        target.ivAnimation = null;
        target.ivPhoto = null;
        target.tvSongName = null;
        target.tvArtistName = null;
        target.tvDuration = null;
        target.ivMore = null;
    }
}
