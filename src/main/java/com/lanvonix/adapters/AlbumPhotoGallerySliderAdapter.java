/*
 * Shows a list of image URLs as pager pages, each page a center-cropped ImageView created when the
 * pager asks for its position and removed again in destroyItem. The view itself is the page key,
 * so instantiateItem and isViewFromObject stay in step. setItems only swaps the list; the pager
 * sees the change after notifyDataSetChanged, and getItemPosition then makes it rebuild every
 * page.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lanvonix.R;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pager of an album's photos, one image URL per page.
 */
public class AlbumPhotoGallerySliderAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> items;

    public AlbumPhotoGallerySliderAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        setItems(items);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never asks instantiateItem for a
        // position.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Before loading, the URL goes through CommonUtils.adjustPictureUrl with 600 by 600 and
        // the default crop mode; Picasso shows the album placeholder while loading and again if
        // the load fails.
        Picasso.with(context)
                .load(CommonUtils.adjustPictureUrl(items.get(position), 600, 600, Constants.DEFAULT_CROP_MODE))
                .placeholder(R.drawable.placeholder_album)
                .error(R.drawable.placeholder_album)
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt after notifyDataSetChanged, since setItems may replace any URL.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }
}
