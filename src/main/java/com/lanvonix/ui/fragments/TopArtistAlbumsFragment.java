/*
 * Shows a non-scrolling list of one artist's albums handed in through the fragment arguments, and
 * turns the adapter's callbacks into launches of the album detail, add-to-playlist and
 * artist-albums screens. newInstance packs a skip flag, the artist and the album list into a
 * Bundle; onAttach resolves the callbacks and reports attachment; onCreateView binds rvAlbumsList
 * before onViewCreated reads the arguments back and configures the adapter. Sort and see-artist
 * requests do nothing here, and a favorite change from the album detail screen is applied to the
 * adapter through onActivityResult.
 */
package com.lanvonix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.adapters.ArtistAlbumsAdapter;
import com.lanvonix.adapters.SortFilterSpinnerAdapter;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.ui.AddToPlaylistActivity;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.ArtistAlbumsActivity;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.DividerItemDecoration;

import java.util.ArrayList;

import timber.log.Timber;

public class TopArtistAlbumsFragment extends TopFragment implements ArtistAlbumsAdapter.Callbacks {
    @Bind(R.id.rvAlbumsList) RecyclerView rvAlbumsList;

    /**
     * Request code for the album detail screen; onActivityResult reacts only to results carrying
     * it with the favorite-changed result code.
     */
    private static final int REQUEST_CODE_FAVORITE_ALBUM = 109;
    private static final int REQUEST_CODE_ADD_TO_PLAYLIST = 114;

    /**
     * The artist goes in as a single parcelable next to the list; onViewCreated reads both back
     * under these same keys.
     */
    public static TopArtistAlbumsFragment newInstance(boolean skipAutomaticGAHits, ArtistModel artist,
                                                      ArrayList<AlbumModel> topAlbums) {
        TopArtistAlbumsFragment fragment = new TopArtistAlbumsFragment();

        Bundle args = new Bundle();
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        args.putParcelable("com.lanvonix.FRAGMENT_ARGUMENT_ARTIST", artist);
        args.putParcelableArrayList("com.lanvonix.FRAGMENT_ARGUMENT_TOP_ALBUMS", topAlbums);
        fragment.setArguments(args);

        return fragment;
    }

    public TopArtistAlbumsFragment() {
        // Required empty constructor.
    }

    @Override public void onAttach(Context activity) {
        super.onAttach(activity);
        this.setCallbacks(FragmentUtils.castToCallbackInterface(TopArtistAlbumsFragment.this, TopFragment.Callbacks.class));
        // Only when a callbacks object was resolved is it told that this fragment class was
        // attached, so a null result just skips the notice.
        if (getCallbacks() != null) {
            getCallbacks().onFragmentAttached(TopArtistAlbumsFragment.class);
        }
    }

    @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_albums, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The artist is null when there are no arguments or no artist under the key, and the
        // adapter then receives a null artist.
        ArtistModel artist = getArguments() != null ?
                (ArtistModel) getArguments().getParcelable("com.lanvonix.FRAGMENT_ARGUMENT_ARTIST") : null;

        ArrayList<Parcelable> parcelableAlbums = getArguments() != null ?
                getArguments().getParcelableArrayList("com.lanvonix.FRAGMENT_ARGUMENT_TOP_ALBUMS") : null;

        ArrayList<AlbumModel> albums = new ArrayList<>();

        if (parcelableAlbums != null && !parcelableAlbums.isEmpty()) {
            // Each element is cast on its own, so a non-album entry only logs its
            // ClassCastException and is skipped, while null entries are dropped.
            for (Parcelable p : parcelableAlbums) {
                try {
                    AlbumModel album = (AlbumModel) p;

                    if (album != null) {
                        albums.add(album);
                    }
                }
                catch (Exception ex) {
                    Timber.e(ex, null);
                }
            }
        }

        ArtistAlbumsAdapter albumsAdapter = new ArtistAlbumsAdapter(getContext(), artist, albums, this);
        // These adapter flags are set before the adapter is attached; setSeeArtistShown(false)
        // matches onSeeArtist doing nothing in this fragment.
        albumsAdapter.setHeaderIgnored(true);
        albumsAdapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        albumsAdapter.setSeeArtistShown(false);

        rvAlbumsList.setAdapter(albumsAdapter);
        rvAlbumsList.setHasFixedSize(true);

        // Vertical scrolling is switched off, so the RecyclerView does not scroll its rows by
        // itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override public boolean canScrollVertically() {
                return false;
            }
        };

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvAlbumsList.setLayoutManager(layoutManager);

        rvAlbumsList.setItemAnimator(new DefaultItemAnimator());
        rvAlbumsList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider_item_decoration_1px_graycc),
                false, false, ContextCompat.getColor(getActivity(), R.color.grayCC)));
    }

    /**
     * Unbinding before super nulls rvAlbumsList, so a later result makes the adapter lookup in
     * onActivityResult throw inside its try, where it is only logged.
     */
    @Override public void onDestroyView() {
        // Remember to call unbind().
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override public boolean skipAutomaticGAHits() {
        // Returns false only when arguments exist and hold false under the key; a missing Bundle
        // or a missing flag both give true.
        return getArguments() == null || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    @Nullable  @Override public String getGAScreenName() {
        return null;
    }

    /**
     * Called when there is a click on an album item.
     * @param object The clicked album
     */
    @Override public void onItemClicked(AlbumModel object) {
        Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", object.getId());

        startActivityForResult(intent, REQUEST_CODE_FAVORITE_ALBUM);
    }

    /**
     * Called when the user wants to see the rest of the albums.
     */
    @Override public void onViewMore(Class<?> callLocation, ArtistModel artist) {
        // Without an artist there is nothing to open, so the request is dropped.
        if (artist == null) {
            return;
        }

        // Only the id, name, image URL and album count are copied into a fresh ArtistModel, so any
        // other fields of the artist are not sent in the intent extra.
        ArtistModel newArtist = new ArtistModel();
        newArtist.setId(artist.getId());
        newArtist.setName(artist.getName());
        newArtist.setImageUrl(artist.getImageUrl());
        newArtist.setAlbumCount(artist.getAlbumCount());

        Intent intent = new Intent(getContext(), ArtistAlbumsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST", newArtist);

        startActivityForResult(intent, ArtistAlbumsActivity.REQUEST_CODE);
    }

    /**
     * Sort requests from the adapter are ignored, so the list keeps the order it had in the
     * arguments.
     */
    @Override public void onSort(SortFilterSpinnerAdapter.Filter filter) {
        // Method not implemented.
    }

    @Override public void onAddToPlaylist(AlbumModel album) {
        if (album == null) {
            return;
        }

        Intent i = new Intent(getContext(), AddToPlaylistActivity.class);
        i.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());

        startActivityForResult(i, REQUEST_CODE_ADD_TO_PLAYLIST);

        // isAdded guards getActivity(), which returns null once the fragment is detached, before
        // the transition of the launch just started is overridden.
        if (isAdded()) {
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
        }
    }

    @Override public void onSeeArtist(AlbumModel album) {
        // No need for this options here.

        if (album == null) {
            return;
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FAVORITE_ALBUM && resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
            // The id falls back to -1 when absent, and the favorite extra counts as true only when
            // it equals 1; a 0 or a missing extra (read as -1) gives false.
            int albumId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
            boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

            // A failed cast or a null rvAlbumsList throws inside the try, so the error is logged
            // and the favorite update is dropped.
            try {
                ((ArtistAlbumsAdapter) rvAlbumsList.getAdapter()).updateItemFavoriteStatus(albumId, isFavorite);
            }
            catch (Exception ex) {
                Timber.e(ex, null);
            }
        }
    }
}
