/*
 * Feeds a ViewPager with one full-screen artwork page per media-session queue item. The pager
 * reads the page total from getCount. It then calls instantiateItem to inflate a page, start a
 * Picasso load of the item's icon and attach the page to the container, and later calls
 * destroyItem to detach it. The inflated view is itself the page key, which isViewFromObject
 * checks by identity. The item list is held by reference and can be swapped with setItems.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.lanvonix.R;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class FullScreenSongSliderAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private Context context;
    private List<MediaSessionCompat.QueueItem> items;

    public FullScreenSongSliderAdapter(Context context, List<MediaSessionCompat.QueueItem> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        setItems(items);
    }

    @Override
    public int getCount() {
        // A null item list makes size() throw; the error is logged and the pager sees zero pages.
        try {
            return getItems().size();
        } catch (Exception ignored) {
            Timber.e(ignored, null);
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with no parent, because the page is attached to the container only at the end,
        // after its image request is set up.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.full_screen_slider_item, null);

        MediaSessionCompat.QueueItem queueItem = getItems().get(position);
        if (queueItem == null) return layout;

        ImageView ivImage = (ImageView) layout.findViewById(R.id.ivImage);
        Uri iconUri = queueItem.getDescription().getIconUri();
        try {
            // When an icon URI is present, it goes through CommonUtils.adjustPictureUrl with 600
            // by 600 and the default crop mode; the microphone placeholder shows while loading and
            // on load errors.
            Picasso
                    .with(getContext())
                    .load(iconUri != null ? CommonUtils.adjustPictureUrl(iconUri.toString(), 600, 600, Constants.DEFAULT_CROP_MODE) : null)
                    .placeholder(R.drawable.placeholder_microphone)
                    .error(R.drawable.placeholder_microphone)
                    .into(ivImage);
        } catch (Exception ignored) {
            // If building the Picasso request throws, the placeholder is set directly so the page
            // still shows an image.
            Timber.e(ignored, null);
            ivImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder_microphone));
        }

        // Position-based tag, e.g. position 3 gives "fullScreenSliderItemView3", so the page can
        // be found with findViewWithTag.
        layout.setTag("fullScreenSliderItemView" + position);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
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
}
