/*
 * Shows one album's details, songs, favorite state, purchase and download controls for the album
 * id passed in the intent. onCreate prepares empty UI, then either starts a thread that waits
 * until onResume has registered the bus subscribers before requesting the album from the API, or
 * loads a downloaded copy from the local database. Responses, errors, favorite results and album
 * progress arrive as bus events in LocalSubscribers, which set the album field and refresh the
 * gallery, song list, details and download controls. A static Handler turns file downloader
 * progress into finished-song counts and posts album progress back through the bus.
 */
package com.lanvonix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.adapters.AlbumPhotoGallerySliderAdapter;
import com.lanvonix.adapters.AlbumSongsAdapter;
import com.lanvonix.adapters.MoreOptionsSpinnerAdapter;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.DatabaseHelper;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.SongModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.other.UpdateDownloadAlbumProgressEvent;
import com.lanvonix.helpers.SerializableRunnable;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderTaskItem;
import com.lanvonix.interfaces.ToolbarTitleFormatter;
import com.lanvonix.player.MusicProvider;
import com.lanvonix.player.playback.PlaybackManager;
import com.lanvonix.player.utils.SongHelper;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddRemoveFavoritesApiHelper;
import com.lanvonix.rest.helpers.AlbumDetailsApiHelper;
import com.lanvonix.rest.helpers.DownloadedSongApiHelper;
import com.lanvonix.rest.pojos.AddRemoveFavoritesApiRequestPojo;
import com.lanvonix.rest.pojos.AlbumDetailsApiRequestPojo;
import com.lanvonix.ui.fragments.SearchFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CheckBoxInteractionListener;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.CustomRenderScriptBlur;
import com.lanvonix.utils.FontUtils;
import com.lanvonix.utils.ImplementedMapEntry;
import com.lanvonix.utils.NetworkUtils;
import com.lanvonix.utils.SharedPrefsUtils;
import com.lanvonix.utils.SpinnerInteractionListener;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import ro.ixnenia.filedownloader.AbstractTaskItem;
import ro.ixnenia.filedownloader.Task;
import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;

import timber.log.Timber;

/**
 * AlbumSongsAdapter.Callbacks routes song-row actions back here: onItemClicked, onAddToPlaylist,
 * onSeeArtist and updateSongFavoriteStatus. ToolbarTitleFormatter supplies the styled toolbar
 * title.
 */
public class AlbumDetailsActivity extends BaseActivity
    implements ToolbarTitleFormatter, AlbumSongsAdapter.Callbacks
{
    /**
     * Request code other screens can use to start this one. RESULT_ALBUM_FAVORITE_STATUS_CHANGED
     * is the result code set, together with the album id and favorite flag, after a favorite
     * request either succeeds or fails.
     */
    public static final int REQUEST_CODE = 109;
    public static final int RESULT_ALBUM_FAVORITE_STATUS_CHANGED = 9109;
    /**
     * Request code for PurchaseActivity. onActivityResult reloads the album only for results
     * returned under this code.
     */
    public static final int BUY_REQUEST_CODE = 10002;


    /**
     * Always true. It makes onApiErrorEvent fall back to the downloaded copy when the details
     * request fails, and makes loadAlbumFromLocalStorage show the loaded-from-storage toast.
     */
    private static final boolean ON_FAILURE_LOAD_ALBUM_FROM_LOCAL_STORAGE = true;


    /**
     * The album currently shown. It stays null until an API response or the local database
     * supplies one, and most action methods return early while it is null.
     */
    private AlbumModel album;
    /**
     * Adapter for rvSongsList, created once in initSongsList and later refreshed in place rather
     * than replaced.
     */
    private AlbumSongsAdapter adapter;
    /**
     * Copy of the album's songs made in updateSongsList. playAlbum and onItemClicked compare this
     * exact object by reference with MusicProvider's playlist before handing it over.
     */
    private ArrayList<SongModel> songs;

    /**
     * The bus subscribers are registered in onResume and unregistered in onPause, so events posted
     * while the screen is paused do not reach these handlers.
     */
    private LocalSubscribers localSubscribers;
    /**
     * A one-shot latch with count 1. GetAlbumDetailsThread blocks on it and onResume releases it,
     * so the first details request is sent only after localSubscribers is registered and its
     * response cannot be missed.
     */
    private CountDownLatch getAlbumDetailsLatch;

    @Bind(R.id.blurView)
    BlurView blurView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rlMainContainer)
    RelativeLayout rlMainContainer;
    @Bind(R.id.nsvScrollContainer)
    NestedScrollView nsvScrollContainer;
    @Bind(R.id.llPhotoGallery)
    LinearLayout llPhotoGallery;
    @Bind(R.id.vpPhotoGallery)
    ViewPager vpPhotoGallery;
    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.tvSongsCounterAndReleaseYear)
    TextView tvSongsCounterAndReleaseYear;
    @Bind(R.id.ivArtistImage)
    ImageView ivArtistImage;
    @Bind(R.id.tvArtistName)
    TextView tvArtistName;
    @Bind(R.id.cbToggleFavorite)
    AppCompatCheckBox cbToggleFavorite;
    @Bind(R.id.sMore)
    AppCompatSpinner sMore;
    @Bind(R.id.llSongsContainer)
    LinearLayout llSongsContainer;
    @Bind(R.id.rvSongsList)
    RecyclerView rvSongsList;
    @Bind(R.id.llAlbumOtherInfoContainer)
    LinearLayout llAlbumOtherInfoContainer;
    @Bind(R.id.llGenreContainer)
    LinearLayout llGenreContainer;
    @Bind(R.id.tvGenre)
    TextView tvGenre;
    @Bind(R.id.vDivider1)
    View vDivider1;
    @Bind(R.id.llStyleContainer)
    LinearLayout llStyleContainer;
    @Bind(R.id.tvStyle)
    TextView tvStyle;
    @Bind(R.id.vDivider2)
    View vDivider2;
    @Bind(R.id.llReleaseYearContainer)
    LinearLayout llReleaseYearContainer;
    @Bind(R.id.tvReleaseYear)
    TextView tvReleaseYear;
    @Bind(R.id.vDivider3)
    View vDivider3;
    @Bind(R.id.tvContentHtml)
    TextView tvContentHtml;
    @Bind(R.id.ivBuy)
    ImageView ivBuy;
    @Bind(R.id.rlDownloadContainer)
    RelativeLayout rlDownloadContainer;
    @Bind(R.id.ivDownload)
    ImageView ivDownload;
    @Bind(R.id.rlDownloadProgressContainer)
    RelativeLayout rlDownloadProgressContainer;
    @Bind(R.id.pbDownloadProgress)
    ProgressBar pbDownloadProgress;
    @Bind(R.id.tvDownloadProgressPercentage)
    TextView tvDownloadProgressPercentage;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_details);
        ButterKnife.bind(this);


        // try to obtain album id from intent extras and read it
        final int albumId = getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
        // Ids of zero or less are rejected, including the -1 default for a missing extra. In that
        // case the screen shows a toast and closes before any subscriber, latch or handler is
        // created.
        if(albumId <= 0)
        {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        localSubscribers = new LocalSubscribers();
        getAlbumDetailsLatch = new CountDownLatch(1);


        final View activityView = getWindow().getDecorView();
        final View contentView = activityView.findViewById(android.R.id.content);
        final Drawable windowBackground = activityView.getBackground();
        // The blur samples the content view over the window background with radius 16. It stays
        // switched off until the user scrolls away from the top.
        blurView.setupWith(contentView)
            .windowBackground(windowBackground)
            .blurAlgorithm(new CustomRenderScriptBlur(this, true))
            .blurRadius(16f);

        // Posted so it runs after the first layout pass. setWillNotDraw(true) keeps the blur from
        // drawing while the content sits at the top.
        blurView.post(new Runnable()
        {
            @Override
            public void run()
            {
                blurView.setWillNotDraw(true);
                blurView.invalidate();
            }
        });


        if(toolbar != null)
        {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this,
                R.drawable.ic_arrow_back_white));
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
            ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4f));
        }


        // Only the edges matter. Leaving the top (oldScrollY 0, scrollY for example 120) turns on
        // the blur and the gray translucent toolbar; reaching scrollY 0 turns both off. Scrolls
        // between two non-zero offsets change nothing.
        nsvScrollContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                int oldScrollY)
            {
                if(oldScrollY == 0 && scrollY != 0)
                {
                    if(toolbar != null)
                    {
                        blurView.setOverlayColor(ContextCompat.getColor(AlbumDetailsActivity.this,
                            R.color.gray_40_opacity));
                        blurView.setWillNotDraw(false);
                        blurView.invalidate();
                        toolbar.setBackgroundColor(ContextCompat.getColor(AlbumDetailsActivity.this,
                            R.color.gray_40_opacity));
                    }
                }

                else if(scrollY == 0)
                {
                    if(toolbar != null)
                    {
                        blurView.setOverlayColor(ContextCompat.getColor(AlbumDetailsActivity.this,
                            android.R.color.transparent));
                        blurView.setWillNotDraw(true);
                        blurView.invalidate();
                        toolbar.setBackgroundColor(ContextCompat.getColor(AlbumDetailsActivity.this,
                            android.R.color.transparent));
                    }
                }
            }
        });


        // Starts the gallery with an empty adapter that updatePhotoGalleryUi later fills. The
        // gallery section stays hidden until images arrive.
        initPhotoGalleryUi(new ArrayList<String>());


        // init checkbox appearance and listener
        cbToggleFavorite.setButtonDrawable(ContextCompat.getDrawable(this,
            R.drawable.bg_fav_checkbox));
        cbToggleFavorite.setChecked(false);
        // One listener object serves as both the touch listener and the checked-change listener.
        // Its onUserCheckedChanged, defined further down, is what sends the favorite request.
        cbToggleFavorite.setOnTouchListener(favoriteCheckBoxInteractionListener);
        cbToggleFavorite.setOnCheckedChangeListener(favoriteCheckBoxInteractionListener);


        // populate sMore spinner and set listeners
        setupMoreSpinner();


        initSongsList();


        // file downloader progress handler for "external" progress listening
        fileDownloaderProgressHandler = new FileDownloaderProgressHandler(this);


        // init download ui
        ivDownload.setVisibility(View.VISIBLE);
        ivDownload.setImageDrawable(ContextCompat.getDrawable(this,
            R.drawable.ic_download_gray99_24dp));
        rlDownloadProgressContainer.setVisibility(View.GONE);
        pbDownloadProgress.setProgress(0);


        // Hidden until updateAlbumDetailsUi or updateUi has written album data. If neither source
        // yields an album, the screen stays blank.
        rlMainContainer.setVisibility(View.GONE);


        // The API path needs a logged-in user whose data mode is checked and an available network.
        // In every other case the album comes only from the local database.
        if(UserHelper.getInstance(this).userIsLogged()
            && UserHelper.getInstance(this).getLoggedUser().hasDataChecked()
            && NetworkUtils.networkIsAvailable(this))
            new GetAlbumDetailsThread(albumId).start();
        else
            loadAlbumFromLocalStorage();


        // From here on, the task manager also delivers download progress to this activity's
        // handler, including for tasks started by other screens.
        FileDownloaderHelper.getInstance(AlbumDetailsActivity.this).getTaskManager()
            .addExternalProgressHandler(fileDownloaderProgressHandler);


    }

    @Override
    public void onResume()
    {
        // Runs on every return to the screen. It registers the bus subscribers, releases the latch
        // on the first resume only, asks EventManager to produce events for this class, and
        // re-reads the playing song.
        super.onResume();


        final int albumId = getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1);
        // Covers the case where onCreate closed the screen early on a bad id. Once an album is
        // loaded, the intent id is no longer consulted.
        if(album == null && albumId <= 0)
        {
            Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG).show();
            finish();
        }


        // register subscriber
        BusProvider.getInstance().register(localSubscribers);


        // do the count down
        if(getAlbumDetailsLatch.getCount() > 0)
        {
            getAlbumDetailsLatch.countDown();
        }


        // produce events
        EventManager.getInstance().produceEvents(AlbumDetailsActivity.class);


        // Playback may have changed while the screen was in the background. The current song and
        // its playing state are therefore read again from PlaybackManager and the media
        // controller.
        setCurrentSong(adapter);
        setCurrentSongState(adapter);
    }

    @Override
    public void onPause()
    {
        // unregister subscriber
        BusProvider.getInstance().unregister(localSubscribers);


        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Removes the handler so the task manager stops sending it messages once the activity is
        // gone.
        FileDownloaderHelper.getInstance(AlbumDetailsActivity.this).getTaskManager()
            .removeExternalProgressHandler(fileDownloaderProgressHandler);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Both result codes reload the album with AFTER_BUY. 15002 takes the album id from the
        // returned intent, while 15003 reuses the album already shown and is skipped while it is
        // null.
        if(requestCode == BUY_REQUEST_CODE)
        {
            if(resultCode == 15002)
                getAlbumDetails(data.getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1),
                    AlbumDetailsApiHelper.RELOAD_TYPE.AFTER_BUY);
            if(resultCode == 15003 && album != null)
                getAlbumDetails(album.getId(), AlbumDetailsApiHelper.RELOAD_TYPE.AFTER_BUY);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Expanding the search action shows SearchFragment in flSearchContainer, and collapsing it
        // removes the fragment. Submitting a query runs a search in that fragment starting at
        // offset 0 with SearchFragment.LIMIT results.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_search_white_24dp));

        MenuItemCompat.setOnActionExpandListener(searchItem,
            new MenuItemCompat.OnActionExpandListener()
            {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item)
                {
                    // Add search fragment to activity
                    openSearchFragment();


                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item)
                {
                    // Remove search fragment from activity
                    closeSearchFragment();


                    return true;
                }
            });

        SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.flSearchContainer);

                // The container may hold nothing, or another fragment, while the action view is
                // open. In that case the query is swallowed without a search.
                if(fragment != null && fragment instanceof SearchFragment)
                    ((SearchFragment)fragment).search(true, query, SearchFragment.LIMIT, 0);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Returning false leaves text changes to the SearchView's default handling, so
                // searches run only on submit.
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Add search fragment to activity
     */
    private void openSearchFragment()
    {
        FragmentManager fm;
        FragmentTransaction ft;

        // The transaction is pushed to the back stack under this name. closeSearchFragment pops by
        // the same literal, so the two strings must stay equal.
        String searchFragmentTag = "search_opened";
        {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction(); // init transaction

            ft.replace(R.id.flSearchContainer,
                SearchFragment.newInstance(false), SearchFragment.FRAGMENT_TAG)
                .addToBackStack(searchFragmentTag);


            // commit would throw IllegalStateException once the activity state is saved, so then
            // it commits in a way that may lose state.
            if(fm.isStateSaved())
            {
                ft.commitAllowingStateLoss();
            } else
            {
                ft.commit();
            }


            try
            {
                // Runs the commit immediately so the fragment exists before the user types. A
                // failure here is logged and not rethrown.
                fm.executePendingTransactions();
            } catch(Exception ex)
            {
                Timber.e(ex, null);
            }
        }
    }

    /**
     * Remove search fragment from activity
     */
    private void closeSearchFragment()
    {
        FragmentManager fm = getSupportFragmentManager();

        String searchFragmentTag = "search_opened";
        // POP_BACK_STACK_INCLUSIVE also pops the named entry itself. This removes the fragment
        // added by openSearchFragment together with anything pushed after it.
        fm.popBackStackImmediate(searchFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public SpannableString formatToolbarTitle(String title)
    {
        // A null title becomes an empty string. One range from 0 to the title's length then gets
        // Roboto Regular and the white from getFormattedToolbarTitleColor; for a five-letter title
        // the range is 0 to 5. Any exception is logged and null is returned.
        title = CommonUtils.checkString(title, "");
        try
        {
            ArrayList<ImplementedMapEntry<Integer[], String>> fontsList = new ArrayList<>();
            ArrayList<ImplementedMapEntry<Integer[], Integer>> colorsList = new ArrayList<>();


            fontsList.add(new ImplementedMapEntry<>(
                new Integer[]{0, title.length()},
                "Roboto/Roboto-Regular.ttf"));


            colorsList.add(new ImplementedMapEntry<>(new Integer[]{0, title.length()},
                getFormattedToolbarTitleColor()));


            return FontUtils.styleStringWithFontsAndForegroundColors(this, title, fontsList, colorsList);
        } catch(Exception e)
        {
            Timber.e(e, null);
        }


        return null;
    }

    @Override
    public int getFormattedToolbarTitleColor()
    {
        return ContextCompat.getColor(this, android.R.color.white);
    }

    @Override
    protected void onMediaControllerConnected()
    {
        // Once the media controller is connected, its playback state becomes readable, which the
        // adapter overload of setCurrentSongState depends on.
        setCurrentSongState(adapter);
    }

    @Override
    public void onBasePlaybackStateChanged(PlaybackStateCompat state)
    {
        // Live playback updates only toggle the playing flag on the adapter; which row is current
        // comes from metadata changes.
        setCurrentSongState(state);
    }

    @Override
    public void onBaseMetadataChanged(MediaMetadataCompat metadata)
    {
        // The metadata's media id marks which song row the adapter treats as current.
        setCurrentSong(metadata);
    }

    private void initPhotoGalleryUi(ArrayList<String> galleryImages)
    {
        // This local adapter shadows the songs adapter field. It exists only for the gallery
        // pager.
        AlbumPhotoGallerySliderAdapter adapter = new AlbumPhotoGallerySliderAdapter(this, galleryImages);
        vpPhotoGallery.setAdapter(adapter);
        llPhotoGallery.setVisibility(View.GONE);
    }

    private void updatePhotoGalleryUi(ArrayList<String> galleryImages)
    {
        // Reuses the adapter set by initPhotoGalleryUi. A null image list leaves that adapter
        // untouched, and the section is shown only for a non-empty list.
        AlbumPhotoGallerySliderAdapter adapter = (AlbumPhotoGallerySliderAdapter)vpPhotoGallery
            .getAdapter();

        if(adapter != null && galleryImages != null)
        {
            adapter.setItems(galleryImages);
            adapter.notifyDataSetChanged();
        }

        llPhotoGallery.setVisibility(galleryImages != null && !galleryImages.isEmpty() ?
            View.VISIBLE : View.GONE);
    }

    private void setupMoreSpinner()
    {
        // The spinner holds one entry at key 0. Picking it opens AddToPlaylistActivity for the
        // whole album.
        SparseArray<String> items = new SparseArray<>();
        items.put(0, getString(R.string.add_to_playlist));


        MoreOptionsSpinnerAdapter adapter = new MoreOptionsSpinnerAdapter(this, items,
            R.layout.no_text_spinner_item_gray);
        sMore.setAdapter(adapter);
        // Selection 0 is set before the listener is attached. Only the listener's
        // onUserItemSelected opens the playlist screen, and it returns while the album is still
        // null.
        sMore.setSelection(0);


        SpinnerInteractionListener listener = new SpinnerInteractionListener()
        {
            @Override
            public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if(album == null)
                    return;


                Intent intent = new Intent(AlbumDetailsActivity.this, AddToPlaylistActivity.class);
                intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
                startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
                overridePendingTransition(R.anim.animation_in_from_right,
                    R.anim.animation_out_from_right);
            }

            @Override
            public void onUserNothingSelected(AdapterView<?> parent)
            {
            }
        };
        sMore.setOnTouchListener(listener);
        sMore.setOnItemSelectedListener(listener);
    }

    private void initSongsList()
    {
        // The compilation flag is false at this point because the album has not loaded yet.
        // updateAlbumDetailsUi sets it again once data arrives.
        adapter = new AlbumSongsAdapter(this, new ArrayList<SongModel>(), this);
        adapter.setAlbumCompilation(album != null && album.isCompilation());
        adapter.setEmptyViewBackground(R.drawable.bg_white_bottom_rounded_corners);
        rvSongsList.setAdapter(adapter);
        rvSongsList.setHasFixedSize(true);


        // Vertical scrolling is refused, so the RecyclerView lays out every row inside
        // nsvScrollContainer and lets that container do the scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this)
        {
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSongsList.setLayoutManager(layoutManager);
        rvSongsList.setItemAnimator(new DefaultItemAnimator());


        llSongsContainer.setVisibility(View.GONE);
    }

    private void updateSongsList(List<SongModel> songModels)
    {
        // Fills the song list and sets the download controls. A null list counts as empty. When
        // the server sends no songs and the logged user has an authorized subscription or the
        // album is purchased, the list is rebuilt from this user's downloaded-song rows for the
        // album.
        if(songModels == null)
            songModels = new ArrayList<>();


        if(songModels.isEmpty() && album != null)
        {
            UserHelper uh = UserHelper.getInstance(AlbumDetailsActivity.this);
            if(uh.userIsLogged()
                && ((uh.userIsLogged() && uh.getLoggedUser().getSubscription() != null
                && uh.getLoggedUser().getSubscription().isAuthorized()) || album.isPurchased()))
            {
                Map<String, Object> fieldValues = new HashMap<>();
                fieldValues.put("user_hash", uh.getLoggedUser().getHash());
                fieldValues.put("album_id", album.getId());


                List<DownloadedSongModel> downloadedSongs = UserHelper
                    .getInstance(AlbumDetailsActivity.this).userIsLogged() ?
                    DatabaseManager.getInstance(AlbumDetailsActivity.this).getHelper()
                        .getDownloadedSongDao().queryForFieldValues(fieldValues) : null;


                if(downloadedSongs == null || downloadedSongs.isEmpty())
                    downloadedSongs = new ArrayList<>();


                // Rows whose model, converted song or task item is null are skipped. The
                // file-exists check keeps songs whose files were deleted out of the list.
                for(DownloadedSongModel downloadedSong : downloadedSongs)
                {
                    if(downloadedSong == null)
                        continue;


                    SongModel song = downloadedSong.toSongModel();
                    if(song == null)
                        continue;


                    FileDownloaderTaskItem taskItem = song
                        .toFileDownloaderTaskItem(AlbumDetailsActivity.this);
                    if(taskItem == null)
                        continue;


                    if(FileProviderUtils.fileExists(AlbumDetailsActivity.this, taskItem))
                        songModels.add(song);
                }


                // Surviving local songs also become the album's songs, so the download check
                // further down sees them.
                if(!songModels.isEmpty())
                    album.setSongs(songModels);
            }
        }


        // This is the same adapter object as the field. Reading it from the RecyclerView keeps the
        // refresh tied to what is actually displayed.
        AlbumSongsAdapter adapter = (AlbumSongsAdapter)rvSongsList.getAdapter();
        if(adapter != null)
        {
            adapter.addItems(songModels);
            adapter.notifyDataSetChanged();
            setCurrentSong(adapter);
            setCurrentSongState(adapter);
        }

        songs = new ArrayList<>(album.getSongs());

        // The section follows the list that was just shown, including locally rebuilt songs.
        llSongsContainer.setVisibility(!songModels.isEmpty() ? View.VISIBLE : View.GONE);


        // With no songs there is nothing to download, so the gray icon is shown and the container
        // stays clickable.
        if(album == null || album.getSongs() == null || album.getSongs().isEmpty())
        {
            ivDownload.setVisibility(View.VISIBLE);
            rlDownloadContainer.setEnabled(true);
            ivDownload.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_download_gray99_24dp));
            rlDownloadProgressContainer.setVisibility(View.GONE);
        } else
        {
            Map.Entry<LinkedHashMap<FileDownloaderTaskItem, Boolean>, Boolean> isAlbumDownloaded
                = isAlbumDownloaded(this, album);


            // A fully downloaded album gets the orange icon and a disabled container. A disabled
            // view does not fire its click listener, so download() is not reached by taps.
            if(isAlbumDownloaded.getValue())
            {
                ivDownload.setVisibility(View.VISIBLE);
                rlDownloadContainer.setEnabled(false);
                ivDownload.setImageDrawable(ContextCompat.getDrawable(this,
                    R.drawable.ic_download_orange_24dp));
                rlDownloadProgressContainer.setVisibility(View.GONE);
            } else
            {
                // Otherwise downloadedSongsCount is recomputed from the per-song statuses, capped
                // at the album's song count. For example, 5 downloaded entries with a song count
                // of 4 give 4. The icons are left as they are here.
                downloadedSongsCount = 0;


                if(isAlbumDownloaded.getKey() != null && !isAlbumDownloaded.getKey().isEmpty())
                {
                    for(Map.Entry<FileDownloaderTaskItem, Boolean> tDownloadStatus : isAlbumDownloaded
                        .getKey().entrySet())
                        if(tDownloadStatus.getValue()
                            && downloadedSongsCount < album.getSongCount())
                            downloadedSongsCount++;
                }
            }
        }
    }

    public void setCurrentSongState(PlaybackStateCompat state)
    {
        // Public overload fed by live playback state changes. It is ignored before the adapter
        // exists.
        if(state != null && adapter != null)
            adapter.setCurrentSongPlaying(state.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    private void setCurrentSongState(AlbumSongsAdapter adapter)
    {
        // Reads the state from the media controller. It returns silently when there is no adapter,
        // no queue manager, or no controller state yet.
        if(adapter == null)
            return;

        if(PlaybackManager.getInstance().getQueueManager() == null)
            return;


        MediaControllerCompat controller = getMediaControllerCompat();
        if(controller != null && controller.getPlaybackState() != null)
            adapter.setCurrentSongPlaying(
                controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    private void setCurrentSong(MediaMetadataCompat metadata)
    {
        // Marks the row whose media id matches the metadata. A null description leaves the
        // highlight unchanged.
        if(adapter != null && metadata != null && metadata.getDescription() != null)
            adapter.setCurrentSong(metadata.getDescription().getMediaId());
    }

    private void setCurrentSong(AlbumSongsAdapter adapter)
    {
        // Takes the current item from PlaybackManager's queue rather than from the media session,
        // so it works right after resume before any metadata callback.
        if(adapter == null)
            return;

        if(PlaybackManager.getInstance().getQueueManager() == null)
            return;


        MediaSessionCompat.QueueItem queueItem = PlaybackManager.getInstance().getQueueManager()
            .getCurrentMusic();
        if(queueItem != null && queueItem.getDescription() != null)
            adapter.setCurrentSong(queueItem.getDescription().getMediaId());
    }

    private void updateAlbumDetailsUi()
    {
        // Writes the album's fields to the views. Each info row is shown only when its value is
        // present, and the release year counts as present only above 0.
        if(album == null)
            return;


        if(adapter != null)
        {
            adapter.setAlbumCompilation(album.isCompilation());
        }


        tvName.setText(album.getName());


        // Formats the count with its plural form. For example, 12 becomes "12 " followed by the
        // plural string chosen for 12. That text and the release year are passed to
        // text_dot_number.
        tvSongsCounterAndReleaseYear.setText(getString(R.string.text_dot_number,
            String.format(Locale.US, "%d %s", album.getSongCount(),
                getResources().getQuantityString(R.plurals.songs, album.getSongCount())),
            album.getReleaseYear()));


        // Picasso's load throws IllegalArgumentException for an empty path. That case sets the
        // placeholder directly; other load failures use the error drawable.
        try
        {
            Picasso.with(this)
                .load(CommonUtils.adjustPictureUrl(album.getArtistImageUrl(), 150, 150, Constants.DEFAULT_CROP_MODE))
                .transform(new CropCircleTransformation())
                .placeholder(R.drawable.placeholder_artist_rounded)
                .error(R.drawable.placeholder_artist_rounded)
                .into(ivArtistImage);
        } catch(IllegalArgumentException e)
        {
            ivArtistImage.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.placeholder_artist_rounded));
        }


        // A purchased album shows the orange icon and disables ivBuy, so buy() cannot be started
        // again from it.
        ivBuy.setImageDrawable(ContextCompat.getDrawable(this,
            album.isPurchased() ? R.drawable.ic_buy_orange_24dp :
                R.drawable.ic_buy_gray99_24dp));
        ivBuy.setEnabled(!album.isPurchased());


        tvArtistName.setText(album.getArtist());


        // Set from the model. The listener attached in onCreate is also registered for this
        // programmatic change.
        cbToggleFavorite.setChecked(album.isFavorite());


        // The whole info block is hidden when genres, styles, a positive year and content are all
        // absent.
        llAlbumOtherInfoContainer.setVisibility(album.hasGenres() || album.hasStyles()
            || album.getReleaseYear() > 0 || album.hasContentHtml() ? View.VISIBLE : View.GONE);


        llGenreContainer.setVisibility(album.hasGenres() ? View.VISIBLE : View.GONE);
        tvGenre.setText(album.getGenres());


        llStyleContainer.setVisibility(album.hasStyles() ? View.VISIBLE : View.GONE);
        tvStyle.setText(album.getStyles());


        llReleaseYearContainer.setVisibility(album.getReleaseYear() > 0 ? View.VISIBLE : View.GONE);
        tvReleaseYear.setText(String.valueOf(album.getReleaseYear()));


        tvContentHtml.setVisibility(album.hasContentHtml() ? View.VISIBLE : View.GONE);
        // Content is HTML and is rendered through Html.fromHtml. Without content the text is
        // cleared to null.
        tvContentHtml.setText(album.hasContentHtml() ?
            Html.fromHtml(album.getContentHtml()) : null);


        // A divider sits under a section only when some later section is visible. With genres, no
        // styles, year 2001 and no content, divider1 shows while divider2 and divider3 stay
        // hidden.
        vDivider1.setVisibility((album.hasGenres() && (album.hasStyles() || album.getReleaseYear() > 0
            || album.hasContentHtml())) ? View.VISIBLE : View.GONE);
        vDivider2.setVisibility((album.hasStyles() && (album.getReleaseYear() > 0
            || album.hasContentHtml())) ? View.VISIBLE : View.GONE);
        vDivider3.setVisibility((album.getReleaseYear() > 0 && album.hasContentHtml())
            ? View.VISIBLE : View.GONE);
    }


    @OnClick(R.id.ivPlayAlbum)
    public void playAlbum()
    {
        // Does nothing until updateSongsList has filled songs.
        if(songs == null || songs.isEmpty())
            return;


        // The comparison is by reference, so MusicProvider gets this list only when it does not
        // already hold this very object. Playback then starts at the first song with history
        // reset.
        if(songs != MusicProvider.getInstance().getSongPlaylistShuffledOrNot())
            MusicProvider.getInstance().setSongPlaylist(songs);


        SongHelper.playThisSongAndResetHistory(songs.get(0), getMediaControllerCompat());
    }

    @OnClick(R.id.ivAddToPlaylist)
    public void addToPlaylist()
    {
        if(album == null)
            return;

        // The checks run in order: a logged-in user (otherwise a logout broadcast), a checked data
        // mode (otherwise a warning dialog), then the network (otherwise a toast). Only after all
        // three pass does AddToPlaylistActivity open with the album id.
        if(!UserHelper.getInstance(AlbumDetailsActivity.this).userIsLogged())
        {
            Broadcasters.Logout.broadcast(AlbumDetailsActivity.this, false);


            return;
        }

        if(!UserHelper.getInstance(AlbumDetailsActivity.this).getLoggedUser().hasDataChecked())
        {
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                getString(R.string.warning), true,
                getString(R.string.user_data_mode_is_offline));


            return;
        }

        if(!NetworkUtils.networkIsAvailable(this))
        {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG)
                .show();


            return;
        }


        Intent intent = new Intent(AlbumDetailsActivity.this, AddToPlaylistActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @OnClick(R.id.ivBuy)
    public void buy()
    {
        // Runs the same three checks as addToPlaylist, then reloads the details with CHECK_BUY.
        // onAlbumDetailsApiResponseEvent opens PurchaseActivity only if the fresh data still says
        // the album is not purchased.
        if(album == null)
            return;


        if(!UserHelper.getInstance(AlbumDetailsActivity.this).userIsLogged())
        {
            Broadcasters.Logout.broadcast(AlbumDetailsActivity.this, false);


            return;
        }
        if(!UserHelper.getInstance(AlbumDetailsActivity.this).getLoggedUser().hasDataChecked())
        {
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                getString(R.string.warning), true,
                getString(R.string.user_data_mode_is_offline));


            return;
        }

        if(!NetworkUtils.networkIsAvailable(this))
        {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG)
                .show();


            return;
        }

        getAlbumDetails(album.getId(), AlbumDetailsApiHelper.RELOAD_TYPE.CHECK_BUY);
    }

    @OnClick(R.id.rlDownloadContainer)
    public void download()
    {
        // An album without songs cannot be downloaded. After the usual login, data-mode and
        // network checks, the remaining steps are: stop if already complete, divert to buy() if
        // downloads aren't allowed, count present songs, ask about mobile data, then show progress
        // and start the missing tasks.
        if(album == null || album.getSongs() == null || album.getSongs().isEmpty())
            return;


        if(!UserHelper.getInstance(AlbumDetailsActivity.this).userIsLogged())
        {
            Broadcasters.Logout.broadcast(AlbumDetailsActivity.this, false);


            return;
        }
        if(!UserHelper.getInstance(AlbumDetailsActivity.this).getLoggedUser().hasDataChecked())
        {
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                getString(R.string.warning), true,
                getString(R.string.user_data_mode_is_offline));


            return;
        }

        if(!NetworkUtils.networkIsAvailable(this))
        {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG)
                .show();


            return;
        }


        final Map.Entry<LinkedHashMap<FileDownloaderTaskItem, Boolean>, Boolean> isAlbumDownloaded
            = isAlbumDownloaded(this, album);
        // Already complete. The UI is brought in line with that, and no task is started.
        if(isAlbumDownloaded.getValue())
        {
            ivDownload.setVisibility(View.VISIBLE);
            rlDownloadContainer.setEnabled(false);
            ivDownload.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_download_orange_24dp));
            rlDownloadProgressContainer.setVisibility(View.GONE);


            return;
        }

        // Albums the user may not download go through the purchase flow instead.
        if(!album.canDownload())
        {
            buy();


            return;
        }

        // Same capped count as in updateSongsList. It seeds the progress that the handler advances
        // as each song finishes.
        downloadedSongsCount = 0;
        if(isAlbumDownloaded.getKey() != null && !isAlbumDownloaded.getKey().isEmpty())
        {
            for(Map.Entry<FileDownloaderTaskItem, Boolean> tDownloadStatus : isAlbumDownloaded
                .getKey().entrySet())
                if(tDownloadStatus.getValue() && downloadedSongsCount < album.getSongCount())
                    downloadedSongsCount++;
        }


        // Every song is already present, so there is nothing to start and the UI is left as is.
        if(downloadedSongsCount == album.getSongCount())
            return;


        // On a non-Wi-Fi connection, unless the user chose to skip this alert, a confirmation
        // dialog is shown. Its first runnable repeats the progress setup and task start from
        // below; the second does nothing on cancel.
        if(!SharedPrefsUtils.skipDownloadingOnMobileNetworkAlert(this)
            && !NetworkUtils.isWifiNetworkAvailable(AlbumDetailsActivity.this))
        {
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                getString(R.string.warning), false,
                getString(R.string.are_you_sure_to_download_album_using_mobile_data),
                new SerializableRunnable()
                {
                    @Override
                    public void run()
                    {
                        // Percentage of songs already present. For example, 3 of 12 gives 25. The
                        // bar receives the value clamped to 0..100.
                        int progress = (int)(downloadedSongsCount * 100f / album.getSongCount());
                        if(progress < 100)
                        {
                            ivDownload.setVisibility(View.GONE);
                            rlDownloadContainer.setEnabled(true);
                            ivDownload.setImageDrawable(
                                ContextCompat.getDrawable(AlbumDetailsActivity.this,
                                    R.drawable.ic_download_gray99_24dp));
                            rlDownloadProgressContainer.setVisibility(View.VISIBLE);
                            pbDownloadProgress.setProgress(progress < 0 ? 0 : (progress > 100 ? 100 :
                                progress));
                            tvDownloadProgressPercentage.setText(
                                String.format(Locale.US, "%d%%", progress));
                        }


                        // Only entries whose flag is false get a task, and tasks already in the
                        // task manager are left alone.
                        if(isAlbumDownloaded.getKey() != null
                            && !isAlbumDownloaded.getKey().isEmpty())
                        {
                            for(FileDownloaderTaskItem tDownloadStatus : isAlbumDownloaded.getKey()
                                .keySet())
                            {
                                if(isAlbumDownloaded.getKey().get(tDownloadStatus))
                                    continue;


                                if(tDownloadStatus == null)
                                {
                                    Toast.makeText(AlbumDetailsActivity.this,
                                        getString(R.string.service_unavailable),
                                        Toast.LENGTH_LONG).show();
                                    continue;
                                }


                                if(!FileDownloaderHelper.getInstance(AlbumDetailsActivity.this)
                                    .getTaskManager().containsTask(tDownloadStatus))
                                {
                                    Timber.i("XXX >> task manager does not contains task for %s",
                                        tDownloadStatus.getFileName());


                                    FileDownloaderHelper.getInstance(AlbumDetailsActivity.this)
                                        .getTaskManager()
                                        .startTask(AlbumDetailsActivity.this, tDownloadStatus);
                                }
                            }
                        }
                    }
                }, new SerializableRunnable()
                {
                    @Override
                    public void run()
                    {

                    }
                }, true);


            return;
        }


        // The same setup as the dialog's runnable, run directly on Wi-Fi or when the alert is
        // skipped.
        int progress = (int)(downloadedSongsCount * 100f / album.getSongCount());
        if(progress < 100)
        {
            ivDownload.setVisibility(View.GONE);
            rlDownloadContainer.setEnabled(true);
            ivDownload.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_download_gray99_24dp));
            rlDownloadProgressContainer.setVisibility(View.VISIBLE);
            pbDownloadProgress.setProgress(progress < 0 ? 0 : (progress > 100 ? 100 : progress));
            tvDownloadProgressPercentage.setText(String.format(Locale.US, "%d%%", progress));
        }


        if(isAlbumDownloaded.getKey() != null && !isAlbumDownloaded.getKey().isEmpty())
        {
            // Starts a task for each song not yet downloaded that the task manager does not
            // already contain, so repeated taps do not queue duplicates. A null key shows the
            // service-unavailable toast and is skipped.
            for(FileDownloaderTaskItem tDownloadStatus : isAlbumDownloaded.getKey().keySet())
            {
                if(isAlbumDownloaded.getKey().get(tDownloadStatus))
                    continue;


                if(tDownloadStatus == null)
                {
                    Toast.makeText(this, getString(R.string.service_unavailable), Toast.LENGTH_LONG)
                        .show();
                    continue;
                }


                if(!FileDownloaderHelper.getInstance(AlbumDetailsActivity.this).getTaskManager()
                    .containsTask(tDownloadStatus))
                {
                    FileDownloaderHelper.getInstance(AlbumDetailsActivity.this).getTaskManager()
                        .startTask(AlbumDetailsActivity.this, tDownloadStatus);
                }
            }
        }
    }

    public static Map.Entry<LinkedHashMap<FileDownloaderTaskItem, Boolean>, Boolean> isAlbumDownloaded(
        Context context, AlbumModel album)
    {
        // Returns the per-song map (task item to downloaded flag, in song order) as the key and
        // the album verdict as the value. A null album yields (null, false).
        if(album == null)
            return new ImplementedMapEntry<>(null, false);


        boolean isAlbumDownloaded = false;
        // The verdict needs a downloaded-album row for this user and album. A logged-out user
        // never has one, so the result is false for them.
        if(UserHelper.getInstance(context).userIsLogged())
        {
            Map<String, Object> fieldValues = new HashMap<>(2);
            fieldValues.put("album_id", album.getId());
            fieldValues.put("user_hash", UserHelper.getInstance(context).getLoggedUser().getHash());


            List<DownloadedAlbumModel> trackedAlbums = DatabaseManager.getInstance(context)
                .getHelper().getDownloadedAlbumDao()
                .queryForFieldValues(fieldValues);

            isAlbumDownloaded = trackedAlbums != null && !trackedAlbums.isEmpty();
        }


        // Songs whose task item is null are left out of both the map and the verdict. An album
        // whose songs all lack a task item therefore depends only on the album row.
        LinkedHashMap<FileDownloaderTaskItem, Boolean> statuses = new LinkedHashMap<>(
            album.getSongs().size());
        boolean areAllSongsDownloaded = true;
        for(SongModel song : album.getSongs())
        {
            if(song == null)
                continue;


            Map.Entry<FileDownloaderTaskItem, Boolean> tDownloadStatus
                = FullScreenPlayerActivity.isSongDownloaded(context, song);
            if(tDownloadStatus.getKey() == null)
                continue;


            statuses.put(tDownloadStatus.getKey(), tDownloadStatus.getValue());
            areAllSongsDownloaded = areAllSongsDownloaded && tDownloadStatus.getValue();
        }


        return new ImplementedMapEntry<>(statuses, isAlbumDownloaded && areAllSongsDownloaded);
    }

    @OnClick(R.id.ivShare)
    public void share()
    {
        // Returns when there is no share text. On Lollipop and later FLAG_ACTIVITY_NEW_DOCUMENT is
        // added, on older versions the deprecated CLEAR_WHEN_TASK_RESET flag, and the chooser
        // sends the text as text/plain.
        if(album == null || TextUtils.isEmpty(album.getShareData()))
            return;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else
        {
            //noinspection deprecation
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, album.getShareData());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent,
            getResources().getText(R.string.txt_share_via)));
    }

    private void getAlbumDetails(int id)
    {
        // The NONE reload type lets the response handler fall back to the downloaded copy when the
        // server sends no album.
        getAlbumDetails(id, AlbumDetailsApiHelper.RELOAD_TYPE.NONE);
    }

    private void getAlbumDetails(int id, AlbumDetailsApiHelper.RELOAD_TYPE reloadType)
    {
        // Shows progress and posts the request tagged for this activity class. stopProgress runs
        // later in the response or error handler.
        startProgress();


        final AlbumDetailsApiRequestPojo pojo = new AlbumDetailsApiRequestPojo.Builder()
            .id(id)
            .build();


        AlbumDetailsApiHelper.getAlbumDetails(AlbumDetailsActivity.this, reloadType,
            new AlbumDetailsApiHelper.AlbumDetailsApiRequestEvent(
                new Class[]{AlbumDetailsActivity.class}, null, pojo));
    }

    @Override
    public String getGAScreenName()
    {
        return "Detalii album";
    }

    @Override
    public boolean shouldConnectToMediaSession()
    {
        return true;
    }

    @Override
    public boolean shouldDisplayPlaybackControls()
    {
        return true;
    }

    @Override
    protected boolean useExitMechanism()
    {
        return false;
    }

    private class LocalSubscribers extends AbstractSubscribers
    {

        @Subscribe
        public void onAlbumDetailsApiResponseEvent(
            AlbumDetailsApiHelper.AlbumDetailsApiResponseEvent response)
        {
            // Details responses carry a null content constraint, so any details response addressed
            // to this class is accepted.
            if(response == null || response.getObject() == null
                || !response.canBeProcessed(AlbumDetailsActivity.class) ||
                !response.satisfiesContentConstraint(null))
                return;


            EventManager.getInstance().removeEvent(response.getUuid());


            // The field is overwritten even with null. For NONE reloads a null album falls back to
            // the downloaded copy; AFTER_BUY and CHECK_BUY reloads keep null and leave the screen
            // as it was.
            album = response.getObject().getAlbum();
            if(response.getReloadType() == AlbumDetailsApiHelper.RELOAD_TYPE.NONE && album == null)
            {
                album = loadDownloadedAlbum(AlbumDetailsActivity.this,
                    getIntent().getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1));
            }


            if(album != null)
            {
                // The gallery uses the album's image list. When that is empty it falls back to a
                // single cover URL, and when neither exists the gallery is hidden.
                ArrayList<String> galleryImages = new ArrayList<>();
                if(album.getImages() != null && !album.getImages().isEmpty())
                    galleryImages.addAll(album.getImages());
                else if(!TextUtils.isEmpty(CommonUtils.checkString(album.getCoverImageUrl(), null)))
                    galleryImages.add(album.getCoverImageUrl());
                AlbumDetailsActivity.this.updatePhotoGalleryUi(galleryImages);


                if(response.getReloadType() == AlbumDetailsApiHelper.RELOAD_TYPE.AFTER_BUY)
                {
                    // After a purchase the old rows are cleared before updateSongsList adds the
                    // album's new songs. The playlist's current songs are swapped, and the song
                    // the queue reports as current is played again from the new playlist. A
                    // missing queue leaves mediaId null after logging.
                    adapter.clearDataList();


                    MusicProvider.getInstance().replaceCurrentSongsInPlaylist(album.getSongs());
                    String mediaId = null;
                    try
                    {
                        mediaId = PlaybackManager.getInstance().getQueueManager().getCurrentMusic()
                            .getDescription().getMediaId();
                    } catch(Exception e)
                    {
                        Timber.e(e, null);
                    }
                    SongModel currentSong = MusicProvider.getInstance().getCurrentSongFromPlaylist(
                        mediaId);
                    SongHelper.playThisSong(currentSong, getMediaControllerCompat());
                } else if(response.getReloadType() == AlbumDetailsApiHelper.RELOAD_TYPE.CHECK_BUY
                    && !album.isPurchased())
                    AlbumDetailsActivity.this.startPurchaseActivity();


                // The song list is refreshed before the details, then the hidden main container is
                // revealed.
                updateSongsList(album.getSongs());
                updateAlbumDetailsUi();


                rlMainContainer.setVisibility(View.VISIBLE);
            }


            // Runs even when no album was obtained, so the progress indicator started in
            // getAlbumDetails always ends here for accepted responses.
            stopProgress();
        }

        @Subscribe
        public void onAddRemoveFavoriteAlbumApiResponseEvent(
            AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiResponseEvent<AlbumModel> response)
        {
            if(response == null || response.getObject() == null
                || !response.canBeProcessed(AlbumDetailsActivity.class))
                return;

            // Favorite responses are addressed by album id, so a response for another album is
            // ignored.
            if(album == null || !response.satisfiesContentConstraint(album.getId()))
                return;


            EventManager.getInstance().removeEvent(response.getUuid());


            // A success means the server applied the user's toggle, so the model's flag is flipped
            // to follow the checkbox. For example, 0 becomes 1 after an ADD.
            album.setIsFavorite(!album.isFavorite() ? 1 : 0);
            cbToggleFavorite.setChecked(album.isFavorite());


            DatabaseHelper dbHelper = DatabaseManager.getInstance(AlbumDetailsActivity.this)
                .getHelper();
            // A downloaded copy of the album gets the same flag, so the offline version agrees
            // with the server.
            DownloadedAlbumModel downloadedAlbum = DatabaseUtils
                .getUserDownloadedAlbumByAlbumId(AlbumDetailsActivity.this, album.getId());
            if(downloadedAlbum != null)
            {
                downloadedAlbum.setIsFavorite(album.getIsFavorite());
                dbHelper.getDownloadedAlbumDao().update(downloadedAlbum);
            }


            // The caller receives the album id and new flag under
            // RESULT_ALBUM_FAVORITE_STATUS_CHANGED, replacing any earlier result.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
            resultIntent.putExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", album.getIsFavorite());
            setResult(RESULT_ALBUM_FAVORITE_STATUS_CHANGED, resultIntent);


            stopProgress();
        }

        @Subscribe
        public void onUpdateDownloadAlbumProgressEvent(UpdateDownloadAlbumProgressEvent response)
        {
            if(response == null || response.getObject() == null
                || !response.canBeProcessed(AlbumDetailsActivity.class))
                return;

            if(album == null || !response.satisfiesContentConstraint(album.getId()))
                return;


            EventManager.getInstance().removeEvent(response.getUuid());


            // Values at or below the bar are ignored unless the event bypasses that check, so late
            // or repeated events cannot move the bar back.
            if(!response.isLowerProgressCheckIgnored()
                && response.getObject() <= pbDownloadProgress.getProgress())
                return;


            // 0 and 100 show the icon (orange at 100) and hide the progress row. A value such as
            // 40 hides the icon and shows the row at 40%.
            ivDownload.setImageDrawable(
                ContextCompat.getDrawable(AlbumDetailsActivity.this,
                    response.getObject() == 100 ?
                        R.drawable.ic_download_orange_24dp :
                        R.drawable.ic_download_gray99_24dp));
            ivDownload.setVisibility(response.getObject() == 0 || response.getObject() == 100 ?
                View.VISIBLE : View.GONE);
            rlDownloadProgressContainer.setVisibility(
                response.getObject() != 0 && response.getObject() != 100 ? View.VISIBLE : View.GONE);
            pbDownloadProgress.setProgress(response.getObject() < 0 ? 0 :
                (response.getObject() > 100 ? 100 : response.getObject()));
            tvDownloadProgressPercentage.setText(
                String.format(Locale.US, "%d%%", response.getObject()));
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent response)
        {
            if(response == null || response.getObject() == null
                || !response.canBeProcessed(AlbumDetailsActivity.class))
                return;

            // Errors from the favorite add or remove URLs must name this album. Every other error
            // must have a null content constraint.
            if(response.getObject().getUrl() != null && (response.getObject().getUrl().toString()
                .equals(ApiServiceUtils.getAddFavoriteAlbumMethodUrl())
                || response.getObject().getUrl().toString()
                .equals(ApiServiceUtils.getRemoveFavoriteAlbumMethodUrl())))
            {
                if(album == null || !response.satisfiesContentConstraint(album.getId()))
                    return;
            } else
            {
                if(!response.satisfiesContentConstraint(null))
                    return;
            }


            EventManager.getInstance().removeEvent(response.getUuid());


            Timber.i(response.getObject().toString());


            if(response.getObject().getUrl() != null && (response.getObject().getUrl().toString()
                .equals(ApiServiceUtils.getAddFavoriteAlbumMethodUrl())
                || response.getObject().getUrl().toString()
                .equals(ApiServiceUtils.getRemoveFavoriteAlbumMethodUrl())))
            {
                // The model was not flipped for the failed request. Re-applying its flag and
                // checking the box from it returns the checkbox to the last confirmed state.
                album.setIsFavorite(album.isFavorite() ? 1 : 0);
                cbToggleFavorite.setChecked(album.isFavorite());


                Intent resultIntent = new Intent();
                resultIntent.putExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
                resultIntent.putExtra("com.lanvonix.INTENT_EXTRA_IS_FAVORITE", album.getIsFavorite());
                setResult(RESULT_ALBUM_FAVORITE_STATUS_CHANGED, resultIntent);
            } else if(response.getObject().getUrl() != null && response.getObject().getUrl()
                .toString().equals(ApiServiceUtils.getAlbumDetailsMethodUrl()))
            {
                // A failed details request falls back to the downloaded copy if nothing is shown
                // yet. The alert, delayed by a second, reports either that local data was used or
                // the server's error text.
                if(ON_FAILURE_LOAD_ALBUM_FROM_LOCAL_STORAGE)
                {
                    if(album == null)
                    {
                        album = loadDownloadedAlbum(AlbumDetailsActivity.this, getIntent()
                            .getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1));
                        updateUi(album);
                    }


                    showAlbumLoadedFromLocalStorageAlert(response.getObject().getErrorBody());
                }
            } else
                AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                    getString(R.string.error), true,
                    CommonUtils.checkString(response.getObject().getErrorBody(),
                        getString(R.string.service_unavailable)));


            // Ends the progress started by either getAlbumDetails or the favorite listener.
            stopProgress();
        }

    }

    /**
     * Static, and holds the activity only through a WeakReference, so pending download messages do
     * not keep a destroyed activity alive. Once the activity is collected, messages are still
     * logged but change nothing.
     */
    private static class FileDownloaderProgressHandler extends Handler
    {
        private WeakReference<AlbumDetailsActivity> weakReference;


        public FileDownloaderProgressHandler(AlbumDetailsActivity activity)
        {
            weakReference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            // Messages without a progress type in their bundle are ignored.
            if(data == null || !data.containsKey("bundle_key_progress_type"))
                return;


            Task.ProgressType progressType = (Task.ProgressType)data.getSerializable
                ("bundle_key_progress_type");
            if(progressType == null)
                return;


            // msg.obj must be the task item. Its own progress for this phase is used when the
            // bundle carries no value.
            AbstractTaskItem taskItem = (AbstractTaskItem)msg.obj;
            final int progress = data.getInt("bundle_key_progress_value",
                taskItem.getProgress(progressType));


            // Maps a phase's 0..100 onto a slice of the overall bar: DOWNLOAD 0–85, ENCRYPTION
            // 85–95, SAVE 95–100, SCHEDULED 0–33.3. For example, DOWNLOAD at 50 gives 42 and SAVE
            // at 100 gives 100.
            int offset = 0;
            double width = 33.3;


            switch(progressType)
            {
                case SCHEDULED:
                    break;

                case DOWNLOAD:
                    width = 85;
                    break;

                case ENCRYPTION:
                    offset = 85;
                    width = 10;
                    break;

                case SAVE:
                    offset = 95;
                    width = 5;
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }


            final int lastProgress = (int)(progress * width / 100) + offset;
            Timber.i("%s Task progress: %d", taskItem.getFileName(), lastProgress);

            AlbumDetailsActivity activity = weakReference.get();


            // With phase values up to 100, only SAVE at 100 reaches 100, so a song counts as
            // finished once its file is saved. The task's song must belong to this album, and the
            // cast expects a FileDownloaderTaskItem.
            if(activity != null && activity.album != null
                && activity.album.getId() == ((FileDownloaderTaskItem)taskItem).getSong()
                .getAlbumId() && lastProgress == 100)
            {
                activity.downloadedSongsCount++;


                // The album percentage comes from the finished songs; for example, the 3rd of 12
                // posts 25. It travels through the bus to onUpdateDownloadAlbumProgressEvent,
                // which drops it unless it is above the bar.
                int progressToReach = (int)(activity.downloadedSongsCount * 100f /
                    activity.album.getSongCount());
                UpdateDownloadAlbumProgressEvent event = new UpdateDownloadAlbumProgressEvent(
                    new Class[]{AlbumDetailsActivity.class}, new Integer[]{activity.album.getId()},
                    progressToReach);
                BusProvider.getInstance().post(event);


                // The finished song is stored locally and reported to the server. The album row is
                // written after the song row; the request event names no receiving class.
                DownloadedSongModel downloadedSongModel = ((FileDownloaderTaskItem)taskItem).getSong()
                    .toDownloadedSongModel(activity);
                if(downloadedSongModel != null)
                {
                    DatabaseUtils.createOrUpdateDownloadedSong(activity,
                        downloadedSongModel);

                    DownloadedSongApiHelper.request(activity,
                        new DownloadedSongApiHelper.DownloadedSongApiRequestEvent(new Class[]{},
                            null, downloadedSongModel.getSongId()));


                    DownloadedAlbumModel downloadedAlbumModel = activity.album
                        .toDownloadedAlbumModel(activity);
                    if(downloadedAlbumModel != null)
                        DatabaseUtils.createOrUpdateDownloadedAlbum(activity,
                            downloadedAlbumModel);
                }
            }
        }
    }

    private CheckBoxInteractionListener favoriteCheckBoxInteractionListener
        = new CheckBoxInteractionListener()
    {
        // Sends ADD when checked and REMOVE when unchecked. The album's own flag changes only when
        // the response or error arrives.
        @Override
        public void onUserCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // A logged-out user triggers the logout broadcast, and the checkbox is not reset here.
            if(!UserHelper.getInstance(AlbumDetailsActivity.this).userIsLogged())
            {
                Broadcasters.Logout.broadcast(AlbumDetailsActivity.this, false);


                return;
            }

            if(!UserHelper.getInstance(AlbumDetailsActivity.this).getLoggedUser().hasDataChecked())
            {
                // In offline data mode, and below without a network, the checkbox is reset to the
                // model's value before the message, so it never shows an unsent change.
                cbToggleFavorite.setChecked(album != null && album.isFavorite());


                AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                    getString(R.string.warning), true,
                    getString(R.string.user_data_mode_is_offline));


                return;
            }

            if(!NetworkUtils.networkIsAvailable(AlbumDetailsActivity.this))
            {
                cbToggleFavorite.setChecked(album != null && album.isFavorite());
                Toast.makeText(AlbumDetailsActivity.this, getString(R.string.no_network_message),
                    Toast.LENGTH_LONG).show();


                return;
            }

            // A null album stops here, after the checks, without any request or progress.
            if(album == null)
                return;


            // Progress starts here and is stopped by the favorite response or the favorite branch
            // of onApiErrorEvent.
            startProgress();
            final AddRemoveFavoritesApiRequestPojo requestPojo
                = new AddRemoveFavoritesApiRequestPojo.Builder()
                .id(album.getId())
                .build();
            AddRemoveFavoritesApiHelper.request(AddRemoveFavoritesApiHelper.Type.ALBUM,
                isChecked ? AddRemoveFavoritesApiHelper.Action.ADD :
                    AddRemoveFavoritesApiHelper.Action.REMOVE,
                AlbumDetailsActivity.this,
                new AddRemoveFavoritesApiHelper.AddRemoveFavoritesApiRequestEvent(
                    new Class[]{AlbumDetailsActivity.class}, new Integer[]{album.getId()},
                    requestPojo));
        }
    };

    /**
     * A background thread used only to wait on getAlbumDetailsLatch without blocking the UI
     * thread. The request itself is made back on the UI thread.
     */
    private class GetAlbumDetailsThread extends Thread
    {
        private int id;


        public GetAlbumDetailsThread(int id)
        {
            super();
            this.id = id;
        }


        @Override
        public void run()
        {
            try
            {
                getAlbumDetailsLatch.await();


                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlbumDetailsActivity.this.getAlbumDetails(GetAlbumDetailsThread.this.id);
                    }
                });
            } catch(InterruptedException e)
            {
                Timber.e(e, null);
            }
        }
    }

    @Override
    public void onItemClicked(SongModel song)
    {
        // Uses the same reference check as playAlbum, then plays the tapped song without resetting
        // history.
        if(songs != MusicProvider.getInstance().getSongPlaylistShuffledOrNot())
            MusicProvider.getInstance().setSongPlaylist(songs);

        SongHelper.playThisSong(song, getMediaControllerCompat());
    }

    @Override
    public void onAddToPlaylist(SongModel song)
    {
        // Sends the song id instead of the album id, so AddToPlaylistActivity adds a single song.
        if(song == null)
            return;


        Intent intent = new Intent(AlbumDetailsActivity.this, AddToPlaylistActivity.class);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_SONG_ID", song.getId());
        startActivityForResult(intent, AddToPlaylistActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_from_right);
    }

    @Override
    public void onSeeArtist(SongModel song)
    {
        // Runs the same login, data-mode and network checks before the song's artist id is
        // checked. CLEAR_TOP reuses an ArtistDetailsActivity already on the stack, clearing
        // whatever sits above it.
        if(!UserHelper.getInstance(AlbumDetailsActivity.this).userIsLogged())
        {
            Broadcasters.Logout.broadcast(AlbumDetailsActivity.this, false);


            return;
        }
        if(!UserHelper.getInstance(AlbumDetailsActivity.this).getLoggedUser().hasDataChecked())
        {
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null,
                getString(R.string.warning), true,
                getString(R.string.user_data_mode_is_offline));


            return;
        }

        if(!NetworkUtils.networkIsAvailable(this))
        {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG)
                .show();


            return;
        }


        if(song == null || song.getArtistId() == null)
            return;


        Intent intent = new Intent(AlbumDetailsActivity.this, ArtistDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanvonix.INTENT_EXTRA_ARTIST_ID", song.getArtistId());
        startActivityForResult(intent, ArtistDetailsActivity.REQUEST_CODE);
    }

    @Override
    public void updateSongFavoriteStatus(int songId, boolean isFavorite)
    {
        // The base behaviour runs first, then the matching row is updated. A failing cast or a
        // missing adapter is logged and ignored.
        super.updateSongFavoriteStatus(songId, isFavorite);


        try
        {
            ((AlbumSongsAdapter)rvSongsList.getAdapter()).updateItemFavoriteStatus(songId,
                isFavorite);
        } catch(Exception e)
        {
            Timber.e(e, null);
        }
    }


    private static AlbumModel loadDownloadedAlbum(Context context, int albumId)
    {
        // Returns null for logged-out users or when no row qualifies. Among this user's
        // downloaded-album rows for the id, the first one is returned if the user has an
        // authorized subscription or that row is marked purchased.
        UserHelper uh = UserHelper.getInstance(context);
        if(uh.userIsLogged())
        {
            Map<String, Object> fieldValues = new HashMap<>(2);
            fieldValues.put("album_id", albumId);
            fieldValues.put("user_hash", UserHelper.getInstance(context).getLoggedUser().getHash());


            List<DownloadedAlbumModel> tracks = UserHelper
                .getInstance(context).userIsLogged() ?
                DatabaseManager.getInstance(context).getHelper().getDownloadedAlbumDao()
                    .queryForFieldValues(fieldValues) :
                null;


            if(tracks != null && !tracks.isEmpty())
            {
                for(DownloadedAlbumModel track : tracks)
                {
                    if(track == null || track.getAlbumId() != albumId)
                        continue;


                    if((uh.userIsLogged() && uh.getLoggedUser().getSubscription() != null
                        && uh.getLoggedUser().getSubscription().isAuthorized()) || track.isPurchased())
                        return track.toAlbumModel();
                }
            }
        }


        return null;
    }


    private void startPurchaseActivity()
    {
        // Passes the album's id, name, artist and cover URL to PurchaseActivity. Its result
        // returns under BUY_REQUEST_CODE to onActivityResult.
        if(album == null)
            return;


        Intent intent = new Intent(AlbumDetailsActivity.this, PurchaseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.lanvonix.INTENT_EXTRA_IS_ALBUM", true);
        bundle.putInt("com.lanvonix.INTENT_EXTRA_ALBUM_ID", album.getId());
        bundle.putString("com.lanvonix.INTENT_EXTRA_TITLE", album.getName());
        bundle.putString("com.lanvonix.INTENT_EXTRA_ARTIST_NAME", album.getArtist());
        bundle.putString("com.lanvonix.INTENT_EXTRA_IMAGE", album.getCoverImageUrl());
        intent.putExtras(bundle);
        startActivityForResult(intent, BUY_REQUEST_CODE);
    }

    private void updateUi(AlbumModel album)
    {
        // Same display steps as the details response handler, without its purchase branches. A
        // null album leaves the screen hidden.
        if(album != null)
        {
            ArrayList<String> galleryImages = new ArrayList<>();
            if(album.getImages() != null && !album.getImages().isEmpty())
                galleryImages.addAll(album.getImages());
            else if(!TextUtils.isEmpty(CommonUtils.checkString(album.getCoverImageUrl(), null)))
                galleryImages.add(album.getCoverImageUrl());
            updatePhotoGalleryUi(galleryImages);


            updateSongsList(album.getSongs());
            updateAlbumDetailsUi();


            rlMainContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showAlbumLoadedFromLocalStorageAlert(final String msg)
    {
        // Posted 1000 ms later on a Handler bound to the current thread's looper. The message
        // depends on whether an album is loaded by the time it runs.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialogUtils.showAlertDialog(getSupportFragmentManager(),
                    null, getString(R.string.warning), true,
                    album != null ? getString(R.string.album_was_loaded_from_local_storage) :
                        CommonUtils.checkString(msg, getString(R.string.service_unavailable)));
            }
        }, 1000);
    }

    private void showAlbumLoadedFromLocalStorageToast(String msg)
    {
        // Toast form of the same message, used by the offline load path.
        Toast.makeText(this, album != null ? getString(R.string.album_was_loaded_from_local_storage) :
            CommonUtils.checkString(msg, getString(R.string.service_unavailable)),
            Toast.LENGTH_LONG).show();
    }

    private void loadAlbumFromLocalStorage()
    {
        // Fetches the downloaded copy only if nothing is loaded yet. The toast appears only when
        // an album ended up available, so a missing copy leaves the hidden screen without a
        // message.
        if(album == null)
        {
            album = loadDownloadedAlbum(this, getIntent()
                .getIntExtra("com.lanvonix.INTENT_EXTRA_ALBUM_ID", -1));
            updateUi(album);
        }


        if(album != null)
        {
            if(ON_FAILURE_LOAD_ALBUM_FROM_LOCAL_STORAGE)
                showAlbumLoadedFromLocalStorageToast(null);
        }
    }

    /**
     * Kept so onDestroy removes the same handler instance that onCreate registered.
     */
    private FileDownloaderProgressHandler fileDownloaderProgressHandler;
    /**
     * Songs of this album counted as downloaded. updateSongsList and download recompute it with a
     * cap at the song count, and the handler adds one per finished song.
     */
    private int downloadedSongsCount = 0;

}
