/*
 * Shows a non-scrolling list of albums handed in through the fragment arguments, and turns the
 * adapter's item callbacks into launches of the album detail, add-to-playlist, artist detail and
 * more-albums screens. newInstance packs a skip flag and the album list into a Bundle;
 * onCreateView inflates and binds rvAlbumsList before onViewCreated reads the list back and builds
 * the adapter. A favorite change reported by the album detail screen returns through
 * onActivityResult and is applied to the adapter in place.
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
import com.lanvonix.adapters.AlbumsAdapter;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.ui.AddToPlaylistActivity;
import com.lanvonix.ui.AlbumDetailsActivity;
import com.lanvonix.ui.ArtistDetailsActivity;
import com.lanvonix.ui.TopAlbumsActivity;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.DividerItemDecoration;

import java.util.ArrayList;

import timber.log.Timber;

public class TopAlbumsFragment extends TopFragment implements AlbumsAdapter.Callbacks {
    @Bind(R.id.rvAlbumsList) RecyclerView rvAlbumsList;

    /**
     * Request code for the album detail screen; onActivityResult acts only on results that carry
     * this code together with the favorite-changed result code.
     */
    private static final int REQUEST_CODE_FAVORITE_ALBUM = 109;
    /**
     * No branch in onActivityResult checks this code, so results from the playlist screen go only
     * to the superclass.
     */
    private static final int REQUEST_CODE_ADD_TO_PLAYLIST = 114;

    /**
     * onViewCreated and skipAutomaticGAHits read back the keys written here, so renaming a key
     * here alone leads to an empty list and to GA hits being skipped.
     */
    public static TopAlbumsFragment newInstance(boolean skipAutomaticGAHits, ArrayList<AlbumModel> topAlbums) {
        TopAlbumsFragment fragment = new TopAlbumsFragment();

        Bundle args = new Bundle();
        args.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        args.putParcelableArrayList("com.lanvonix.FRAGMENT_ARGUMENT_TOP_ALBUMS", topAlbums);
        fragment.setArguments(args);

        return fragment;
    }

    public TopAlbumsFragment() {
        // Required empty constructor.
    }

    @Override public void onAttach(Context activity) {
        super.onAttach(activity);
        // Hands TopFragment the callbacks object that FragmentUtils.castToCallbackInterface
        // resolves for this fragment.
        this.setCallbacks(FragmentUtils.castToCallbackInterface(TopAlbumsFragment.this, TopFragment.Callbacks.class));
    }

    @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_albums, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, or no list under the key, parcelableAlbums is null and the adapter is
        // built with an empty list.
        ArrayList<Parcelable> parcelableAlbums = getArguments() != null ?
                getArguments().getParcelableArrayList("com.lanvonix.FRAGMENT_ARGUMENT_TOP_ALBUMS") : null;
        ArrayList<AlbumModel> albums = new ArrayList<>();

        if (parcelableAlbums != null && !parcelableAlbums.isEmpty()) {
            for (Parcelable p : parcelableAlbums) {
                // Each element is cast on its own, so a non-album entry only logs its
                // ClassCastException and is skipped, null entries are dropped, and the remaining
                // albums still load.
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

        AlbumsAdapter albumsAdapter = new AlbumsAdapter(getContext(), albums, this);
        albumsAdapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);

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
     * Unbinding before super sets rvAlbumsList to null; a result arriving after this makes the
     * adapter lookup in onActivityResult throw inside its try, and that exception is only logged.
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
        // The album id travels under the same extra key that onActivityResult reads from the
        // returned data.
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", object.getId());

        startActivityForResult(intent, REQUEST_CODE_FAVORITE_ALBUM);
    }

    /**
     * Called when the user wants to see the rest of the albums.
     */
    @Override public void onViewMore(Class<?> callLocation) {
        // callLocation is ignored; the more-albums screen opens with no extras.
        Intent intent = new Intent(getContext(), TopAlbumsActivity.class);
        startActivityForResult(intent, TopAlbumsActivity.REQUEST_CODE);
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
        if (album == null || album.getArtistId() == null) {
            return;
        }

        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        // With CLEAR_TOP, an ArtistDetailsActivity already in the task is brought forward and the
        // activities above it are finished, instead of another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", album.getArtistId());

        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FAVORITE_ALBUM && resultCode == AlbumDetailsActivity.RESULT_ALBUM_FAVORITE_STATUS_CHANGED) {
            // The id falls back to -1 when absent, and the favorite extra counts as true only when
            // it equals 1; a 0, a missing extra (read as -1) or any other value gives false.
            int albumId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
            boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;

            // A failed cast or a null rvAlbumsList throws inside the try, so the error is logged
            // and the favorite update is dropped.
            try {
                ((AlbumsAdapter) rvAlbumsList.getAdapter()).updateItemFavoriteStatus(albumId, isFavorite);
            }
            catch (Exception ex) {
                Timber.e(ex, null);
            }
        }
    }
}
