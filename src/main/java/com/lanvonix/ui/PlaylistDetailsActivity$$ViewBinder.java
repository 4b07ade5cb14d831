/*
 * Binds the views of a PlaylistDetailsActivity layout to the activity's fields and click handlers
 * through ButterKnife's Finder. bind looks up each required view by id in the source, casts it to
 * the field's type and assigns it, then attaches click listeners that call playPlaylist and share.
 * unbind only clears the field references, so the activity must not touch those views after it
 * runs. The quoted descriptions passed with each lookup name the field or method in the error
 * ButterKnife raises when a view is missing or has the wrong type.
 */
package com.lanvonix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;

import eightbitlab.com.blurview.BlurView;

public class PlaylistDetailsActivity$$ViewBinder<T extends PlaylistDetailsActivity> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        // One local is reused for every lookup; each lookup is followed by a cast into the
        // matching field before the next lookup overwrites it.
        view = (View)finder.findRequiredView(source, R.id.blurView, "field 'blurView'");
        target.blurView = (BlurView)finder.castView(view, R.id.blurView, "field 'blurView'");
        view = (View)finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar)finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = (View)finder.findRequiredView(source, R.id.rlMainContainer, "field 'rlMainContainer'");
        target.rlMainContainer = (RelativeLayout)finder.castView(view, R.id.rlMainContainer, "field 'rlMainContainer'");
        view = (View)finder.findRequiredView(source, R.id.nsvScrollContainer, "field 'nsvScrollContainer'");
        target.nsvScrollContainer = (NestedScrollView)finder.castView(view, R.id.nsvScrollContainer, "field 'nsvScrollContainer'");
        view = (View)finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
        target.ivPhoto = (ImageView)finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
        view = (View)finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
        target.tvName = (TextView)finder.castView(view, R.id.tvName, "field 'tvName'");
        view = (View)finder.findRequiredView(source, R.id.tvSongsCounter, "field 'tvSongsCounter'");
        target.tvSongsCounter = (TextView)finder.castView(view, R.id.tvSongsCounter, "field 'tvSongsCounter'");
        view = (View)finder.findRequiredView(source, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
        target.cbToggleFavorite = (AppCompatCheckBox)finder.castView(view, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
        view = (View)finder.findRequiredView(source, R.id.llSongsContainer, "field 'llSongsContainer'");
        target.llSongsContainer = (LinearLayout)finder.castView(view, R.id.llSongsContainer, "field 'llSongsContainer'");
        view = (View)finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
        target.rvSongsList = (RecyclerView)finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
        // The play and share views are only looked up for their listeners and are never stored,
        // which is why unbind has nothing to clear for them.
        view = (View)finder.findRequiredView(source, R.id.ivPlayPlaylist, "method 'playPlaylist'");
        // ButterKnife's debouncing listener drops a click that arrives too soon after the previous
        // one, so a quick double tap does not start playback twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.playPlaylist();
            }
        });
        view = (View)finder.findRequiredView(source, R.id.ivShare, "method 'share'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.share();
            }
        });
    }

    @Override
    public void unbind(T target)
    {
        // Only fields are nulled here; the click listeners set in bind stay attached to their
        // views.
        target.blurView = null;
        target.toolbar = null;
        target.rlMainContainer = null;
        target.nsvScrollContainer = null;
        target.ivPhoto = null;
        target.tvName = null;
        target.tvSongsCounter = null;
        target.cbToggleFavorite = null;
        target.llSongsContainer = null;
        target.rvSongsList = null;
    }
}
