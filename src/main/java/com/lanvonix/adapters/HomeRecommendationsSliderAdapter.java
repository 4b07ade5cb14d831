/*
 * Feeds a ViewPager with recommendation pages, each showing an item's picture beside a vinyl disc
 * graphic and forwarding taps to the Callbacks given at construction. The recommendation type
 * picks the image source and placeholder. Type 1 uses the cover image URL with the album
 * placeholder, and other types use the image URL with the artist placeholder. Pages are inflated
 * in instantiateItem, keyed by their own view, and removed in destroyItem.
 * updateItemFavoriteStatus edits the held item objects in place and asks the pager to refresh.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.lanvonix.R;
import com.lanvonix.db.models.RecommendedModel;
import com.lanvonix.ui.fragments.HomeFragment;
import com.lanvonix.utils.ArrayUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class HomeRecommendationsSliderAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private Context context;
    private List<RecommendedModel> items;
    /**
     * Set the first time page 0 is built, so the disc animation starts from this adapter at most
     * once per instance.
     */
    private boolean firstItemAnimatedOnce = false;

    private Callbacks callbacks;

    public HomeRecommendationsSliderAdapter(Context context, List<RecommendedModel> items, Callbacks callbacks) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        setItems(items);
        this.callbacks = callbacks;
    }

    @Override
    public int getCount() {
        // A null list is logged and reported as zero pages.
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
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.home_recommendation_slider_item, null);

        final RecommendedModel recommendedItem = getItems().get(position);
        if (recommendedItem == null) return layout;

        final RecommendedModel.Item item = recommendedItem.getItem();
        if (item == null) return layout;

        ImageView ivDisc = (ImageView) layout.findViewById(R.id.ivDisc);
        Picasso.with(getContext()).load(R.drawable.vinyl_disc).resize(600, 600).into(ivDisc);
        // Shifts the disc 62 dp to the left, converted to pixels for the screen density.
        ViewCompat.setTranslationX(ivDisc, CommonUtils.dpToPx(getContext(), 62.0F) * -1);
        // Only the first build of page 0 starts the animation through HomeFragment's listener
        // helper; later rebuilds of page 0 do not.
        if (!firstItemAnimatedOnce && position == 0) {
            HomeFragment.RecommendationsPageChangeListener.startAnimation(ivDisc);
            firstItemAnimatedOnce = true;
        }

        ImageView ivImage = (ImageView) layout.findViewById(R.id.ivImage);
        // ArrayUtils.inArray with {1} tests for type 1, and the placeholder and error drawables
        // agree: album for type 1, artist otherwise, e.g. type 2 loads getImageUrl with the artist
        // placeholder.
        Picasso.with(getContext())
                .load(CommonUtils.adjustPictureUrl(ArrayUtils.inArray(recommendedItem.getType(), new int[]{1}) ? item.getCoverImageUrl() : item.getImageUrl(), 600, 600, Constants.DEFAULT_CROP_MODE))
                .placeholder(ArrayUtils.inArray(recommendedItem.getType(), new int[]{1}) ?
                        R.drawable.placeholder_album : R.drawable.placeholder_artist)
                .error(!ArrayUtils.inArray(recommendedItem.getType(), new int[]{1}) ?
                        R.drawable.placeholder_artist : R.drawable.placeholder_album)
                .into(ivImage);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1, 2 and 3 each forward the type and item to the callback; any other type,
                // or a null callbacks, makes the tap do nothing.
                switch (recommendedItem.getType()) {
                    case 1: {
                        if (callbacks != null)
                            callbacks.onItemClicked(recommendedItem.getType(), item);
                        break;
                    }
                    case 2: {
                        if (callbacks != null)
                            callbacks.onItemClicked(recommendedItem.getType(), item);
                        break;
                    }
                    case 3: {
                        if (callbacks != null)
                            callbacks.onItemClicked(recommendedItem.getType(), item);
                        break;
                    }
                }
            }
        });

        // Tag such as "recommendationItem0" for position 0, usable with findViewWithTag.
        layout.setTag("recommendationItem" + position);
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

    public List<RecommendedModel> getItems() {
        return items;
    }

    public void setItems(List<RecommendedModel> items) {
        this.items = items;
    }

    /**
     * Scans all entries and sets isFavorite to 1 or 0 on each one whose type and item id both
     * match. The scan continues past a match, so every duplicate is updated and
     * notifyDataSetChanged runs once per match.
     */
    public void updateItemFavoriteStatus(int type, int id, boolean isFavorite) {
        for (int i = 0; i < getItems().size(); i++) {
            RecommendedModel recommendedItem = getItems().get(i);
            if (recommendedItem == null) continue;

            if (recommendedItem.getType() != type) continue;

            RecommendedModel.Item item = getItems().get(i).getItem();
            if (item == null) continue;

            if (item.getId() != id) continue;

            item.setIsFavorite(isFavorite ? 1 : 0);
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host; item is the RecommendedModel.Item of the tapped page.
     */
    public interface Callbacks {

        void onItemClicked(int type, Object item);
    }
}
