/*
 * Connects the profile layout to ProfileFragment through ButterKnife. bind looks up each required
 * view in source by id and stores the five display views in the target's fields. It also puts
 * click listeners on eight row containers, and each listener forwards to the target's handler
 * method of the same name. unbind clears the five view fields again. ProfileFragment calls bind
 * through ButterKnife.bind in onCreateView and unbind through ButterKnife.unbind in onDestroyView.
 */
package com.lanvonix.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the inflated layout. The quoted text names the
    // field in that error, so a layout missing any of these ids fails at bind time, not at first
    // use.
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    // castView casts the found view to the field's declared type (ImageView here, TextView below),
    // so an id pointing at a view of another type fails here.
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tvMembership, "field 'tvMembership'");
    target.tvMembership = finder.castView(view, R.id.tvMembership, "field 'tvMembership'");
    view = finder.findRequiredView(source, R.id.tvSubscription, "field 'tvSubscription'");
    target.tvSubscription = finder.castView(view, R.id.tvSubscription, "field 'tvSubscription'");
    view = finder.findRequiredView(source, R.id.tvSubscriptionExpireDate, "field 'tvSubscriptionExpireDate'");
    target.tvSubscriptionExpireDate = finder.castView(view, R.id.tvSubscriptionExpireDate, "field 'tvSubscriptionExpireDate'");
    // For click rows only the listener is attached. No field keeps the view, which is why unbind
    // has nothing to clear for these eight ids.
    view = finder.findRequiredView(source, R.id.llPersonalData, "method 'editPersonalData'");
    // DebouncingOnClickListener keeps rapid repeated taps from all reaching the handler. Here that
    // means at most one EditProfileActivity launch per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editPersonalData();
      }
    });
    view = finder.findRequiredView(source, R.id.llPreferredMusicGenres, "method 'editPreferredMusicGenres'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editPreferredMusicGenres();
      }
    });
    view = finder.findRequiredView(source, R.id.llSubscriptions, "method 'editSubscriptions'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editSubscriptions();
      }
    });
    view = finder.findRequiredView(source, R.id.llPlaylists, "method 'goToPlaylists'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToPlaylists();
      }
    });
    view = finder.findRequiredView(source, R.id.llPurchasedMusic, "method 'goToPurchasedMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToPurchasedMusic();
      }
    });
    view = finder.findRequiredView(source, R.id.llDownloadedMusic, "method 'goToDownloadedMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToDownloadedMusic();
      }
    });
    view = finder.findRequiredView(source, R.id.llFavoriteMusic, "method 'goToFavoriteMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToFavoriteMusic();
      }
    });
    view = finder.findRequiredView(source, R.id.llVouchers, "method 'goToVouchers'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVouchers();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the five stored view fields are cleared, so the fragment holds no reference to the
    // destroyed view tree. The click listeners stay on the views themselves.
    target.ivPhoto = null;
    target.tvUserName = null;
    target.tvMembership = null;
    target.tvSubscription = null;
    target.tvSubscriptionExpireDate = null;
  }
}
