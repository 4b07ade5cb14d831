/*
 * Wires the artist details screen's views into the activity's fields and hooks up its three action
 * buttons. bind looks up each view id in the source through the finder, which fails with the given
 * field description when a view is missing, then casts the view to the field's type and stores it
 * on the target. The three image buttons get debounced click listeners that call playAllSongs,
 * addToPlaylist and share on the target. unbind clears the fourteen view fields again, while the
 * click listeners stay attached to their views.
 */
package com.lanvonix.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;
import com.google.android.material.tabs.TabLayout;

import eightbitlab.com.blurview.BlurView;

/**
 * The type parameter is bounded by ArtistDetailsActivity so bind can assign the activity's
 * package-private view fields directly, since both classes share one package.
 */
public class ArtistDetailsActivity$$ViewBinder<T extends ArtistDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One View variable is reused for every lookup, so each found view is held here only long
    // enough to be cast and assigned, or to receive a listener.
    View view;
    view = (View) finder.findRequiredView(source, R.id.blurView, "field 'blurView'");
    target.blurView = (BlurView) finder.castView(view, R.id.blurView, "field 'blurView'");
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.rlMainContainer, "field 'rlMainContainer'");
    target.rlMainContainer = (RelativeLayout) finder.castView(view, R.id.rlMainContainer, "field 'rlMainContainer'");
    view = (View) finder.findRequiredView(source, R.id.nsvScrollContainer, "field 'nsvScrollContainer'");
    target.nsvScrollContainer = (NestedScrollView) finder.castView(view, R.id.nsvScrollContainer, "field 'nsvScrollContainer'");
    view = (View) finder.findRequiredView(source, R.id.llPhoto, "field 'llPhoto'");
    target.llPhoto = (LinearLayout) finder.castView(view, R.id.llPhoto, "field 'llPhoto'");
    view = (View) finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = (ImageView) finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = (View) finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = (TextView) finder.castView(view, R.id.tvName, "field 'tvName'");
    view = (View) finder.findRequiredView(source, R.id.tvSongsAndAlbumsCounter, "field 'tvSongsAndAlbumsCounter'");
    target.tvSongsAndAlbumsCounter = (TextView) finder.castView(view, R.id.tvSongsAndAlbumsCounter, "field 'tvSongsAndAlbumsCounter'");
    view = (View) finder.findRequiredView(source, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    target.cbToggleFavorite = (CheckBox) finder.castView(view, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    view = (View) finder.findRequiredView(source, R.id.llTopContainer, "field 'llTopContainer'");
    target.llTopContainer = (LinearLayout) finder.castView(view, R.id.llTopContainer, "field 'llTopContainer'");
    // The layout id is tabs but the field is tabLayout, so a missing view is reported under the
    // field name 'tabLayout'.
    view = (View) finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = (View) finder.findRequiredView(source, R.id.tabsPager, "field 'tabsPager'");
    target.tabsPager = (ViewPager) finder.castView(view, R.id.tabsPager, "field 'tabsPager'");
    view = (View) finder.findRequiredView(source, R.id.llArtistOtherInfoContainer, "field 'llArtistOtherInfoContainer'");
    target.llArtistOtherInfoContainer = (LinearLayout) finder.castView(view, R.id.llArtistOtherInfoContainer, "field 'llArtistOtherInfoContainer'");
    view = (View) finder.findRequiredView(source, R.id.tvContentHtml, "field 'tvContentHtml'");
    target.tvContentHtml = (TextView) finder.castView(view, R.id.tvContentHtml, "field 'tvContentHtml'");
    // The three button views are found only to attach click handlers and are kept in no field,
    // which is why unbind has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.ivPlayAllSongs, "method 'playAllSongs'");
    // A debouncing listener ignores a second click that comes before the first has been handled,
    // so a quick double tap does not start the same action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAllSongs();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ivAddToPlaylist, "method 'addToPlaylist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToPlaylist();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ivShare, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing follows the same order as bind, and after this call any read of these fields from
    // the activity returns null.
    target.blurView = null;
    target.toolbar = null;
    target.rlMainContainer = null;
    target.nsvScrollContainer = null;
    target.llPhoto = null;
    target.ivPhoto = null;
    target.tvName = null;
    target.tvSongsAndAlbumsCounter = null;
    target.cbToggleFavorite = null;
    target.llTopContainer = null;
    target.tabLayout = null;
    target.tabsPager = null;
    target.llArtistOtherInfoContainer = null;
    target.tvContentHtml = null;
  }
}
