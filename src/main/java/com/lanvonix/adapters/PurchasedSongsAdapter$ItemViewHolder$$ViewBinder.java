/*
 * Connects an ItemViewHolder to the nine views of a song row. bind finds each view by resource ID
 * in source, casts it to the widget type of the matching field and assigns it to target. unbind
 * clears the same nine fields to null. Every field set in bind must also be cleared in unbind, so
 * a released holder keeps no reference to its row's views.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class PurchasedSongsAdapter$ItemViewHolder$$ViewBinder<T extends PurchasedSongsAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails if the ID is absent from the inflated row, and castView fails if
		// the view is not the expected type; the quoted field name is what that error reports.
		view = (View) finder.findRequiredView(source, R.id.llMainContainer, "field 'llMainContainer'");
		target.llMainContainer = (LinearLayout) finder.castView(view, R.id.llMainContainer, "field 'llMainContainer'");
		view = (View) finder.findRequiredView(source, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
		target.rlAnimationContainer = (RelativeLayout) finder.castView(view, R.id.rlAnimationContainer, "field 'rlAnimationContainer'");
		view = (View) finder.findRequiredView(source, R.id.ivAnimation, "field 'ivAnimation'");
		target.ivAnimation = (ImageView) finder.castView(view, R.id.ivAnimation, "field 'ivAnimation'");
		view = (View) finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
		target.ivPhoto = (ImageView) finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
		view = (View) finder.findRequiredView(source, R.id.tvBoughtIndicator, "field 'tvBoughtIndicator'");
		target.tvBoughtIndicator = (TextView) finder.castView(view, R.id.tvBoughtIndicator, "field 'tvBoughtIndicator'");
		view = (View) finder.findRequiredView(source, R.id.tvSongName, "field 'tvSongName'");
		target.tvSongName = (TextView) finder.castView(view, R.id.tvSongName, "field 'tvSongName'");
		view = (View) finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
		target.tvArtistName = (TextView) finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
		view = (View) finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
		target.tvDuration = (TextView) finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
		view = (View) finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
		target.ivMore = (ImageView) finder.castView(view, R.id.ivMore, "field 'ivMore'");
	}

	/**
	 * The views themselves are left untouched; only the holder's references to them are removed.
	 */
	@Override
	public void unbind(T target) {
		target.llMainContainer = null;
		target.rlAnimationContainer = null;
		target.ivAnimation = null;
		target.ivPhoto = null;
		target.tvBoughtIndicator = null;
		target.tvSongName = null;
		target.tvArtistName = null;
		target.tvDuration = null;
		target.ivMore = null;
	}
}
