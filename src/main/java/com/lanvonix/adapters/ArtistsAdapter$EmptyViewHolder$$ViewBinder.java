/*
 * Wires the empty-state holder's container layout and description text to the views found under
 * the inflated row, and clears both references again on unbind.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class ArtistsAdapter$EmptyViewHolder$$ViewBinder<T extends ArtistsAdapter.EmptyViewHolder>
		implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {

		View view;

		// findRequiredView throws if the id is absent, using the quoted field name in its message;
		// castView then narrows the View to the field's declared type.
		view = (View) finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
		target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");

		view = (View) finder.findRequiredView(source, R.id.tvDescription, "field 'tvDescription'");
		target.tvDescription = finder.castView(view, R.id.tvDescription, "field 'tvDescription'");
	}

	@Override
	public void unbind(T target) {

		target.llContainer = null;
		target.tvDescription = null;
	}

}
