/*
 * Binds AlbumDetailsActivity's view fields and click handlers to its inflated layout through
 * ButterKnife's Finder. bind looks up each view by resource id in the given source, casts it to
 * the field's type and stores it on the target. Five ids also get debounced click listeners, which
 * call the activity's buy, download, playAlbum, addToPlaylist and share methods. unbind later
 * clears the stored fields. bind must therefore run after the layout is set and before any bound
 * field is read.
 */
package com.lanvonix.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvonix.R;

/**
 * The type parameter lets one binder serve AlbumDetailsActivity or a subclass. Fields are written
 * directly from this class, so the activity's bound fields must stay non-private for this to
 * compile.
 */
public class AlbumDetailsActivity$$ViewBinder<T extends com.lanvonix.ui.AlbumDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. findRequiredView throws when an id is
    // absent and names the quoted field or method in the message, so a layout missing any of these
    // ids stops binding at that point.
    View view;
    view = finder.findRequiredView(source, R.id.blurView, "field 'blurView'");
    target.blurView = finder.castView(view, R.id.blurView, "field 'blurView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rlMainContainer, "field 'rlMainContainer'");
    target.rlMainContainer = finder.castView(view, R.id.rlMainContainer, "field 'rlMainContainer'");
    view = finder.findRequiredView(source, R.id.nsvScrollContainer, "field 'nsvScrollContainer'");
    target.nsvScrollContainer = finder.castView(view, R.id.nsvScrollContainer, "field 'nsvScrollContainer'");
    view = finder.findRequiredView(source, R.id.llPhotoGallery, "field 'llPhotoGallery'");
    target.llPhotoGallery = finder.castView(view, R.id.llPhotoGallery, "field 'llPhotoGallery'");
    view = finder.findRequiredView(source, R.id.vpPhotoGallery, "field 'vpPhotoGallery'");
    target.vpPhotoGallery = finder.castView(view, R.id.vpPhotoGallery, "field 'vpPhotoGallery'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvSongsCounterAndReleaseYear, "field 'tvSongsCounterAndReleaseYear'");
    target.tvSongsCounterAndReleaseYear = finder.castView(view, R.id.tvSongsCounterAndReleaseYear, "field 'tvSongsCounterAndReleaseYear'");
    view = finder.findRequiredView(source, R.id.ivArtistImage, "field 'ivArtistImage'");
    target.ivArtistImage = finder.castView(view, R.id.ivArtistImage, "field 'ivArtistImage'");
    view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = finder.findRequiredView(source, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    target.cbToggleFavorite = finder.castView(view, R.id.cbToggleFavorite, "field 'cbToggleFavorite'");
    view = finder.findRequiredView(source, R.id.sMore, "field 'sMore'");
    target.sMore = finder.castView(view, R.id.sMore, "field 'sMore'");
    view = finder.findRequiredView(source, R.id.llSongsContainer, "field 'llSongsContainer'");
    target.llSongsContainer = finder.castView(view, R.id.llSongsContainer, "field 'llSongsContainer'");
    view = finder.findRequiredView(source, R.id.rvSongsList, "field 'rvSongsList'");
    target.rvSongsList = finder.castView(view, R.id.rvSongsList, "field 'rvSongsList'");
    view = finder.findRequiredView(source, R.id.llAlbumOtherInfoContainer, "field 'llAlbumOtherInfoContainer'");
    target.llAlbumOtherInfoContainer = finder.castView(view, R.id.llAlbumOtherInfoContainer, "field 'llAlbumOtherInfoContainer'");
    view = finder.findRequiredView(source, R.id.llGenreContainer, "field 'llGenreContainer'");
    target.llGenreContainer = finder.castView(view, R.id.llGenreContainer, "field 'llGenreContainer'");
    view = finder.findRequiredView(source, R.id.tvGenre, "field 'tvGenre'");
    target.tvGenre = finder.castView(view, R.id.tvGenre, "field 'tvGenre'");
    // The divider fields are declared as plain View, so the found view is stored as is without
    // castView.
    view = finder.findRequiredView(source, R.id.vDivider1, "field 'vDivider1'");
    target.vDivider1 = view;
    view = finder.findRequiredView(source, R.id.llStyleContainer, "field 'llStyleContainer'");
    target.llStyleContainer = finder.castView(view, R.id.llStyleContainer, "field 'llStyleContainer'");
    view = finder.findRequiredView(source, R.id.tvStyle, "field 'tvStyle'");
    target.tvStyle = finder.castView(view, R.id.tvStyle, "field 'tvStyle'");
    view = finder.findRequiredView(source, R.id.vDivider2, "field 'vDivider2'");
    target.vDivider2 = view;
    view = finder.findRequiredView(source, R.id.llReleaseYearContainer, "field 'llReleaseYearContainer'");
    target.llReleaseYearContainer = finder.castView(view, R.id.llReleaseYearContainer, "field 'llReleaseYearContainer'");
    view = finder.findRequiredView(source, R.id.tvReleaseYear, "field 'tvReleaseYear'");
    target.tvReleaseYear = finder.castView(view, R.id.tvReleaseYear, "field 'tvReleaseYear'");
    view = finder.findRequiredView(source, R.id.vDivider3, "field 'vDivider3'");
    target.vDivider3 = view;
    view = finder.findRequiredView(source, R.id.tvContentHtml, "field 'tvContentHtml'");
    target.tvContentHtml = finder.castView(view, R.id.tvContentHtml, "field 'tvContentHtml'");
    // The description names both the field and the click method, so a lookup failure reports both
    // uses of this id. The same view then receives the listener below.
    view = finder.findRequiredView(source, R.id.ivBuy, "field 'ivBuy' and method 'buy'");
    target.ivBuy = finder.castView(view, R.id.ivBuy, "field 'ivBuy'");
    // A DebouncingOnClickListener ignores a click that arrives before its reset has run on the
    // main thread. A quick double tap therefore calls buy once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy();
      }
    });
    view = finder.findRequiredView(source, R.id.rlDownloadContainer, "field 'rlDownloadContainer' and method 'download'");
    target.rlDownloadContainer = finder.castView(view, R.id.rlDownloadContainer, "field 'rlDownloadContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download();
      }
    });
    view = finder.findRequiredView(source, R.id.ivDownload, "field 'ivDownload'");
    target.ivDownload = finder.castView(view, R.id.ivDownload, "field 'ivDownload'");
    view = finder.findRequiredView(source, R.id.rlDownloadProgressContainer, "field 'rlDownloadProgressContainer'");
    target.rlDownloadProgressContainer = finder.castView(view, R.id.rlDownloadProgressContainer, "field 'rlDownloadProgressContainer'");
    view = finder.findRequiredView(source, R.id.pbDownloadProgress, "field 'pbDownloadProgress'");
    target.pbDownloadProgress = finder.castView(view, R.id.pbDownloadProgress, "field 'pbDownloadProgress'");
    view = finder.findRequiredView(source, R.id.tvDownloadProgressPercentage, "field 'tvDownloadProgressPercentage'");
    target.tvDownloadProgressPercentage = finder.castView(view, R.id.tvDownloadProgressPercentage, "field 'tvDownloadProgressPercentage'");
    // ivPlayAlbum, ivAddToPlaylist and ivShare have no field in the activity. They are looked up
    // only to attach listeners, so their descriptions mention only the method.
    view = finder.findRequiredView(source, R.id.ivPlayAlbum, "method 'playAlbum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAlbum();
      }
    });
    view = finder.findRequiredView(source, R.id.ivAddToPlaylist, "method 'addToPlaylist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToPlaylist();
      }
    });
    view = finder.findRequiredView(source, R.id.ivShare, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.blurView = null;
    target.toolbar = null;
    target.rlMainContainer = null;
    target.nsvScrollContainer = null;
    target.llPhotoGallery = null;
    target.vpPhotoGallery = null;
    target.tvName = null;
    target.tvSongsCounterAndReleaseYear = null;
    target.ivArtistImage = null;
    target.tvArtistName = null;
    target.cbToggleFavorite = null;
    target.sMore = null;
    target.llSongsContainer = null;
    target.rvSongsList = null;
    target.llAlbumOtherInfoContainer = null;
    target.llGenreContainer = null;
    target.tvGenre = null;
    target.vDivider1 = null;
    target.llStyleContainer = null;
    target.tvStyle = null;
    target.vDivider2 = null;
    target.llReleaseYearContainer = null;
    target.tvReleaseYear = null;
    target.vDivider3 = null;
    target.tvContentHtml = null;
    target.ivBuy = null;
    target.rlDownloadContainer = null;
    target.ivDownload = null;
    target.rlDownloadProgressContainer = null;
    target.pbDownloadProgress = null;
    target.tvDownloadProgressPercentage = null;
  }
}
