/*
 * Binds and releases the two views of the empty-state row. bind looks up llContainer and
 * tvDescription in source by resource ID, casts each to its field type and stores it on the
 * holder. unbind sets both fields back to null, so the holder no longer references those views.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class PurchasedSongsAdapter$EmptyViewHolder$$ViewBinder<T extends PurchasedSongsAdapter.EmptyViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails when the ID is missing from the layout, and castView fails when
		// the view is not the field's type; the quoted text names the field in that error.
		view = (View) finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
		target.llContainer = (LinearLayout) finder.castView(view, R.id.llContainer, "field 'llContainer'");
		view = (View) finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
		target.tvDescription = (TextView) finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
	}

	@Override
	public void unbind(T target) {
		target.llContainer = null;
		target.tvDescription = null;
	}
}
