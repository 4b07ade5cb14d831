/*
 * Binds the four views of a playlist row (main container, photo, name text and more icon) from the
 * source onto the holder by resource id. Unbind clears all four, so the holder keeps no view
 * references afterwards.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class PlaylistsAdapter$ItemViewHolder$$ViewBinder<T extends PlaylistsAdapter.ItemViewHolder>
        implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a row layout missing any of these ids stops binding with an
        // error naming that field. castView takes its target type from the field it is assigned
        // to.
        view = finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
        target.llMainContainer = finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
        view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
        target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
        view = finder.findRequiredView(source, R.id.tvPlaylistName, "field 'tvPlaylistName'");
        target.tvPlaylistName = finder.castView(view, R.id.tvPlaylistName, "field 'tvPlaylistName'");
        view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
        target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
    }

    @Override
    public void unbind(T target) {
        target.llMainContainer = null;
        target.ivPhoto = null;
        target.tvPlaylistName = null;
        target.ivMore = null;
    }
}
