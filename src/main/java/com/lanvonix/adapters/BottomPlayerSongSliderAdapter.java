package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.lanvonix.R;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * One page per queue item in the bottom player. Only the page at the current song position shows
 * the equalizer, and it animates only while that song is playing.
 */
public class BottomPlayerSongSliderAdapter extends PagerAdapter {

	//inflater for bottom player slider
	private final LayoutInflater inflater;

	private Context context;

	private List<MediaSessionCompat.QueueItem> items;

	private int currentSongPosition;
	private boolean isCurrentSongPlaying;

	//notified when the song item view is clicked
	private Callbacks callbacks;

	/**
	 * Keeps the caller's list reference rather than a copy. setItems does the same.
	 */
	public BottomPlayerSongSliderAdapter(Context context,
										 ArrayList<MediaSessionCompat.QueueItem> items,
										 Callbacks callbacks) {

		//initialize layout inflater
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.items = items;
		this.callbacks = callbacks;

	}

	/**
	 * A null list gives 0 pages; the exception is logged.
	 */
	@Override
	public int getCount() {
		try {
			return getItems().size();
		}
		catch (Exception e) {
			Timber.e(e, null);
		}

		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the layout returned from instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		//inflate the view that we assign to given position in adapter
		LinearLayout layout = (LinearLayout) this.inflater.inflate(R.layout.bottom_player_slider_item, null);

		// The position must be within the items list.
		MediaSessionCompat.QueueItem queueItem = getItems().get(position);

		//if queue item is null skip this step
		if (queueItem == null) return layout;

		//set song image
		final ImageView ivImage = (ImageView) layout.findViewById(R.id.ivImage);
		Uri uri = queueItem.getDescription().getIconUri();

		try {

			//set the image
			Picasso.with(getContext())
					.load(uri != null ? CommonUtils.adjustPictureUrl(uri.toString(),
							100,
							100,
							Constants.DEFAULT_CROP_MODE) : null)
					.placeholder(R.drawable.placeholder_microphone)
					.error(R.drawable.placeholder_microphone)
					.into(ivImage);

		}
		catch (Exception e) {
			Timber.e(e, null);
			//setToDefaults - use image from drawables
			ivImage.setImageDrawable(
					ContextCompat.getDrawable(context,
							R.drawable.placeholder_microphone));
		}

		//set song title
		try {
			final TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
			tvTitle.setText(queueItem.getDescription().getTitle());
		}
		catch (Exception e) {
			Timber.e(e, null);
		}

		//set artist name
		try {
			final TextView tvArtistName = (TextView) layout.findViewById(R.id.tvArtistName);

			// The artist name comes from the playlist metadata for this media id. Without metadata
			// the field is left as inflated.
			MediaMetadataCompat metadata =
					MusicProvider.getInstance()
							.getMediaMetadataFromPlaylist(
									queueItem.getDescription().getMediaId());

			if (metadata != null) {
				tvArtistName.setText(metadata.getString(
						MediaMetadataCompat.METADATA_KEY_ARTIST));
			}
		}
		catch (Exception e) {
			Timber.e(e, null);
		}

		//get animation container view
		final View rlAnimationContainer = layout.findViewById(R.id.rlAnimationContainer);
		//get equalizer animation
		final ImageView ivAnimation = (ImageView) layout.findViewById(R.id.ivAnimation);

		// The current page is visible but shows the paused icon when not playing. Any running
		// animation is stopped before its drawable is replaced.
		try {
			//set visibility for equalizer image
			rlAnimationContainer.setVisibility(
					currentSongPosition == position ?
							View.VISIBLE : View.GONE);

			//check if newly added view in is our current active index
			//that is playing state of the music (change animation state)
			if (currentSongPosition == position && isCurrentSongPlaying) {

				//assign to image resource
				AnimationDrawable frameAnimation =
						(AnimationDrawable) ContextCompat.getDrawable(
								context, R.drawable.equalizer);

				//Animation
				ivAnimation.setImageDrawable(frameAnimation);
				frameAnimation.start();

			}
			else {

				Drawable d = ivAnimation.getDrawable();
				//check if drawable is instance of animation drawable
				if (d != null && d instanceof AnimationDrawable) {
					((AnimationDrawable) d).stop();
				}

				//apply resource image
				ivAnimation.setImageDrawable(
						ContextCompat.getDrawable(context,
								R.drawable.ic_equalizer_paused_orange_24dp));
			}
		}
		catch (Exception e) {
			Timber.e(e, null);
		}

		//set the tag based on parameter position
		layout.setTag("bottomPlayerSongSliderItemView" + position);

		//finally, add the newly created view to viewPager
		container.addView(layout);

		//handle on click for song item view
		layout.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (callbacks != null) {
							callbacks.onClick();
						}
					}
				});

		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Reaches existing pages only after notifyDataSetChanged recreates them.
	 */
	public void setCurrentSongPosition(int currentSongPosition) {
		this.currentSongPosition = currentSongPosition;
	}

	public void setIsCurrentSongPlaying(boolean isCurrentSongPlaying) {
		this.isCurrentSongPlaying = isCurrentSongPlaying;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager recreate every page on notifyDataSetChanged, so new
		// position or playing state is drawn.
		return PagerAdapter.POSITION_NONE;
	}

	public Context getContext() {
		return context;
	}

	public List<MediaSessionCompat.QueueItem> getItems() {
		return items;
	}

	public void setItems(List<MediaSessionCompat.QueueItem> items) {
		this.items = items;
	}

	public interface Callbacks {
		void onClick();
	}

}
