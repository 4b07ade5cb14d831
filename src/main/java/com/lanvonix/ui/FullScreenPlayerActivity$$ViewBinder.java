/*
 * Binds the player screen's views into the activity's fields and attaches click listeners that
 * forward taps to the activity's handler methods. bind looks up each view by id through the
 * Finder, casts it to the field's declared type, stores it, and for views that have an action
 * wraps the handler call in a DebouncingOnClickListener. unbind clears the same thirteen fields
 * that bind sets. Views bound only for a click (close, repeat, play/pause, shuffle, add to
 * playlist) get no field, so unbind has nothing to clear for them.
 */
package com.lanvonix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;
import com.lanvonix.views.SwipeableViewPager;

// Generated code from Butter Knife. Do not modify!
public class FullScreenPlayerActivity$$ViewBinder<T extends FullScreenPlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: a missing id fails with an exception whose message is the quoted
   * description, such as "field 'rlDownload'", so a layout change that drops one of these ids
   * breaks the whole screen rather than leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlDownload, "field 'rlDownload'");
    target.rlDownload = finder.castView(view, R.id.rlDownload, "field 'rlDownload'");
    // One lookup serves both the field and the click method; the description string names both so
    // a failure message points at either use.
    view = finder.findRequiredView(source, R.id.ivDownload, "field 'ivDownload' and method 'download'");
    target.ivDownload = finder.castView(view, R.id.ivDownload, "field 'ivDownload'");
    // The debouncing listener drops further clicks on debounced views until the current click has
    // been handled, so a double tap on download does not run download twice in one frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download();
      }
    });
    view = finder.findRequiredView(source, R.id.rlDownloadProgressContainer, "field 'rlDownloadProgressContainer'");
    target.rlDownloadProgressContainer = finder.castView(view, R.id.rlDownloadProgressContainer, "field 'rlDownloadProgressContainer'");
    view = finder.findRequiredView(source, R.id.pbDownloadProgress, "field 'pbDownloadProgress'");
    target.pbDownloadProgress = finder.castView(view, R.id.pbDownloadProgress, "field 'pbDownloadProgress'");
    view = finder.findRequiredView(source, R.id.tvDownloadProgressPercentage, "field 'tvDownloadProgressPercentage'");
    target.tvDownloadProgressPercentage = finder.castView(view, R.id.tvDownloadProgressPercentage, "field 'tvDownloadProgressPercentage'");
    view = finder.findRequiredView(source, R.id.ivBuy, "field 'ivBuy' and method 'buy'");
    target.ivBuy = finder.castView(view, R.id.ivBuy, "field 'ivBuy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy();
      }
    });
    view = finder.findRequiredView(source, R.id.llSkipPrev, "field 'llSkipPrev' and method 'skipPrev'");
    target.llSkipPrev = finder.castView(view, R.id.llSkipPrev, "field 'llSkipPrev'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipPrev();
      }
    });
    view = finder.findRequiredView(source, R.id.llSkipNext, "field 'llSkipNext' and method 'skipNext'");
    target.llSkipNext = finder.castView(view, R.id.llSkipNext, "field 'llSkipNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipNext();
      }
    });
    view = finder.findRequiredView(source, R.id.llShare, "field 'llShare' and method 'share'");
    target.llShare = finder.castView(view, R.id.llShare, "field 'llShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    view = finder.findRequiredView(source, R.id.llFirstRow, "field 'llFirstRow'");
    target.llFirstRow = finder.castView(view, R.id.llFirstRow, "field 'llFirstRow'");
    // vSeparator is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.vSeparator, "field 'vSeparator'");
    target.vSeparator = view;
    view = finder.findRequiredView(source, R.id.ivCurrentPlaylist, "field 'ivCurrentPlaylist' and method 'playlist'");
    target.ivCurrentPlaylist = finder.castView(view, R.id.ivCurrentPlaylist, "field 'ivCurrentPlaylist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playlist();
      }
    });
    view = finder.findRequiredView(source, R.id.vpSongs, "field 'vpSongs'");
    target.vpSongs = finder.castView(view, R.id.vpSongs, "field 'vpSongs'");
    // llClose is bound only for its click action; the activity keeps no field for it.
    view = finder.findRequiredView(source, R.id.llClose, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.llRepeat, "method 'repeat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.repeat();
      }
    });
    view = finder.findRequiredView(source, R.id.llPlayPause, "method 'playPause'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPause();
      }
    });
    view = finder.findRequiredView(source, R.id.llShuffle, "method 'shuffle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shuffle();
      }
    });
    view = finder.findRequiredView(source, R.id.ivAddToPlaylist, "method 'addToPlaylist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToPlaylist();
      }
    });
  }

  /**
   * Clears only the fields bind assigned; the click listeners remain on the views themselves.
   */
  @Override public void unbind(T target) {
    target.rlDownload = null;
    target.ivDownload = null;
    target.rlDownloadProgressContainer = null;
    target.pbDownloadProgress = null;
    target.tvDownloadProgressPercentage = null;
    target.ivBuy = null;
    target.llSkipPrev = null;
    target.llSkipNext = null;
    target.llShare = null;
    target.llFirstRow = null;
    target.vSeparator = null;
    target.ivCurrentPlaylist = null;
    target.vpSongs = null;
  }
}
