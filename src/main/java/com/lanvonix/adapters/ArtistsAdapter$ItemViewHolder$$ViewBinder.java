/*
 * Looks up the photo, artist name, album-and-song counter and overflow-menu views under the
 * inflated artist row and stores them in the holder's fields. Unbind resets all four to null. Each
 * lookup is required, so a layout lacking one of these ids fails at bind time rather than later in
 * onBindViewHolder.
 */
package com.lanvonix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvonix.R;

public class ArtistsAdapter$ItemViewHolder$$ViewBinder<T extends ArtistsAdapter.ItemViewHolder>
		implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {

		View view;

		// Each find-then-cast pair narrows the found View to the field's type, ImageView or
		// TextView.
		view = (View) finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
		target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");

		view = (View) finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
		target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");

		view = (View) finder.findRequiredView(source, R.id.tvAlbumsAndSongsCounter, "field 'tvAlbumsAndSongsCounter'");
		target.tvAlbumsAndSongsCounter = finder.castView(view, R.id.tvAlbumsAndSongsCounter, "field 'tvAlbumsAndSongsCounter'");

		view = (View) finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
		target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
	}

	@Override
	public void unbind(T target) {

		target.ivPhoto = null;
		target.tvArtistName = null;
		target.tvAlbumsAndSongsCounter = null;
		target.ivMore = null;
	}

}
