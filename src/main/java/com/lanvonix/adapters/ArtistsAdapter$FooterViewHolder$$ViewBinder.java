/*
 * Binds the footer holder's single text view to the inflated row by id, and clears it on unbind,
 * using the same find-then-cast pattern as the other holder binders.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class ArtistsAdapter$FooterViewHolder$$ViewBinder<T extends ArtistsAdapter.FooterViewHolder>
		implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {

		View view;

		view = (View) finder.findRequiredView(source, R.id.tvText, "field 'tvText'");
		target.tvText = finder.castView(view, R.id.tvText, "field 'tvText'");
	}

	@Override
	public void unbind(T target) {

		// Dropping the reference stops the holder from keeping the footer's text view after
		// unbind.
		target.tvText = null;
	}

}
