/*
 * Binds and releases the header row's sort spinner and song-count text. bind finds each view by
 * resource ID in source, casts it to the field's type and assigns it to target. unbind sets both
 * fields back to null, so the holder drops its view references.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.views.ReselectableAppCompatSpinner;

public class PurchasedSongsAdapter$HeaderViewHolder$$ViewBinder<T extends PurchasedSongsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The spinner is cast to ReselectableAppCompatSpinner, so the layout must declare that
		// exact view class under sSort or the cast fails.
		view = (View) finder.findRequiredView(source, R.id.sSort, "field 'sSort'");
		target.sSort = (ReselectableAppCompatSpinner) finder.castView(view, R.id.sSort, "field 'sSort'");
		view = (View) finder.findRequiredView(source, R.id.tvSongsCount, "field 'tvSongsCount'");
		target.tvSongsCount = (TextView) finder.castView(view, R.id.tvSongsCount, "field 'tvSongsCount'");
	}

	@Override
	public void unbind(T target) {
		target.sSort = null;
		target.tvSongsCount = null;
	}
}
