/*
 * Shows a list of top artists in a RecyclerView that never scrolls by itself, filled from the
 * artist list newInstance packs into the fragment arguments. A row click opens
 * ArtistDetailsActivity for that artist's id under request code 110, and onActivityResult applies
 * any favorite change it reports back to the adapter. View more opens TopArtistsActivity, and add
 * to playlist opens AddToPlaylistActivity with the artist id. The TopFragment callbacks are stored
 * on attach but no attach notification is sent.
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
import com.lanvonix.adapters.ArtistsAdapter;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.ui.AddToPlaylistActivity;
import com.lanvonix.ui.ArtistDetailsActivity;
import com.lanvonix.ui.TopArtistsActivity;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.views.DividerItemDecoration;

import java.util.ArrayList;

import timber.log.Timber;

public class TopArtistsFragment extends TopFragment implements ArtistsAdapter.Callbacks {

    // region // Keys

    private static final String BUNDLE_KEY_TOP_ARTISTS = "com.lanvonix.FRAGMENT_ARGUMENT_TOP_ARTISTS";

    //-----------------------------------------------------------------------------------------------------------------
    // Keys
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Activity request code

    /**
     * To receive a request code for an activity result //
     * To display top artists//
     *
     * @see TopArtistsActivity
     */
    private static final int RC_FOR_TOP_ARTISTS_ACTIVITY = 105;

    /**
     * To receive a request code for an activity result //
     * To display artist details//
     *
     * @see #onActivityResult(int, int, Intent)
     * @see ArtistDetailsActivity
     */
    private static final int RC_FOR_ARTIST_DETAILS_ACTIVITY = 110;

    //-----------------------------------------------------------------------------------------------------------------
    // Activity request code
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Views

    @Bind(R.id.rvArtistsList)
    RecyclerView rvArtistsList;

    //-----------------------------------------------------------------------------------------------------------------
    // Views
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Factory

    public static TopArtistsFragment newInstance(boolean skipAutomaticGAHits, ArrayList<ArtistModel> artists) {

        // Create fragment //
        TopArtistsFragment fragment = new TopArtistsFragment();

        // Build arguments //
        Bundle bundle = new Bundle();
        // The analytics flag uses a literal key that skipAutomaticGAHits reads back with the same
        // string, so both must change together.
        bundle.putBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", skipAutomaticGAHits);
        // The artists are stored as Parcelable items and cast back to ArtistModel one by one in
        // onViewCreated.
        bundle.putParcelableArrayList(BUNDLE_KEY_TOP_ARTISTS, artists);

        // Set arguments //
        fragment.setArguments(bundle);

        return fragment;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Factory
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Attach

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike TopArtistSongsFragment, no onFragmentAttached notification follows; the callbacks
        // are only stored, where TopFragment.requestHeight reads them.
        setCallbacks(FragmentUtils.castToCallbackInterface(this, TopFragment.Callbacks.class));
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Attach
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Fragment lifecycle

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_top_artists, container, false);

        // Apply binding //
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get artists list //
        ArrayList<ArtistModel> artists = new ArrayList<>();
        // Missing arguments give an empty list, and the adapter is still built with no rows.
        ArrayList<Parcelable> parcelableArtists = getArguments() != null ? getArguments().getParcelableArrayList(BUNDLE_KEY_TOP_ARTISTS) : null;
        if (parcelableArtists != null && !parcelableArtists.isEmpty()) {
            // Each entry is cast on its own: a null entry is skipped, and an entry of another type
            // throws ClassCastException, which is logged and skipped, so [artistA, null, artistB]
            // yields [artistA, artistB].
            for (Parcelable parcelable : parcelableArtists) {
                try {
                    ArtistModel artist = (ArtistModel) parcelable;
                    if (artist != null)
                        artists.add(artist);
                } catch (Exception e) {
                    Timber.e(e, null);
                }
            }
        }

        // Apply adapter //
        ArtistsAdapter artistsAdapter = new ArtistsAdapter(getContext(), artists, this);
        artistsAdapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        rvArtistsList.setAdapter(artistsAdapter);

        // Set list data //
        rvArtistsList.setHasFixedSize(true);
        // Set layout manager //
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            // Vertical scrolling is refused, so the RecyclerView never scrolls its own rows.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvArtistsList.setLayoutManager(layoutManager);
        // DefaultItemAnimator animates row changes such as favorite updates, whereas the songs
        // fragment turns item animation off.
        rvArtistsList.setItemAnimator(new DefaultItemAnimator());
        rvArtistsList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider_item_decoration_1px_graycc), false, false, ContextCompat.getColor(getActivity(), R.color.grayCC)));
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super clears rvArtistsList, so a later result in onActivityResult meets
        // a null view and its catch block logs the exception.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Fragment lifecycle
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Analytics

    @Override
    public boolean skipAutomaticGAHits() {
        // Returns true when there are no arguments or the flag is missing; with arguments from
        // newInstance(false, ...) it returns false.
        return getArguments() == null || getArguments().getBoolean("com.lanvonix.FRAGMENT_ARGUMENT_SKIP_AUTOMATIC_GA_HITS", true);
    }

    @Override
    public String getGAScreenName() {
        return null;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Analytics
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Click callbacks

    /**
     * Item click.
     */
    @Override
    public void onItemClicked(ArtistModel artist) {
        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artist.getId());
        // Request code 110 routes the result back to onActivityResult, where a reported favorite
        // change is applied to this list.
        startActivityForResult(intent, RC_FOR_ARTIST_DETAILS_ACTIVITY);
    }

    /**
     * View more.
     */
    @Override
    public void onViewMore(Class<?> callLocation) {
        Intent intent = new Intent(getContext(), TopArtistsActivity.class);
        // onActivityResult has no case for request code 105, so whatever TopArtistsActivity
        // returns leaves this list unchanged.
        startActivityForResult(intent, RC_FOR_TOP_ARTISTS_ACTIVITY);
    }

    @Override
    public void onAddToPlaylist(ArtistModel artist) {
        if (artist == null) return;

        Intent i = new Intent(getContext(), AddToPlaylistActivity.class);
        // Only the artist id travels to AddToPlaylistActivity, not the whole ArtistModel.
        i.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", artist.getId());
        startActivityForResult(i, AddToPlaylistActivity.REQUEST_CODE);
        // The slide transition is applied only while the fragment is added, because getActivity is
        // not available once it is detached.
        if (isAdded())
            getActivity().overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Click callbacks
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

    // region // Activity result callbacks

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 110 with resultCode RESULT_ARTIST_FAVORITE_STATUS_CHANGED
        // is acted on; any other pair passes through the switch with no effect.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case RC_FOR_ARTIST_DETAILS_ACTIVITY:
                // If the favorite status has changed, notify adapter //
                if (resultCode == ArtistDetailsActivity.RESULT_ARTIST_FAVORITE_STATUS_CHANGED) {
                    // A missing id extra yields -1.
                    int artistId = data.getIntExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", -1);
                    // The favorite flag arrives as an int: 1 means favorite, while 0, any other
                    // value, or a missing extra (default -1) means not favorite.
                    boolean isFavorite = data.getIntExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", -1) == 1;
                    // Adapter errors, such as a null rvArtistsList after onDestroyView, are logged
                    // and not thrown.
                    try {
                        ArtistsAdapter adapter = (ArtistsAdapter) rvArtistsList.getAdapter();
                        adapter.updateItemFavoriteStatus(artistId, isFavorite);
                    } catch (Exception e) {
                        Timber.e(e, null);
                    }
                }
                break;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Activity result callbacks
    //-----------------------------------------------------------------------------------------------------------------
    // endregion

}
