/*
 * Shows the navigation drawer menu as a RecyclerView drawn over a blurred copy of the activity
 * content, and reports the chosen item to the host activity through NavigationViewCallbacks. The
 * current selection is resolved in onCreate, applied to the adapter and the host in onViewCreated,
 * and saved to shared preferences in onSaveInstanceState. It then changes on clicks, on outside
 * calls to selectItem, or through a one-shot adapter observer after a menu refresh. Which menu is
 * shown depends on whether the logged user has data checked, and that flag is read again from
 * UserHelper each time. Views and callbacks can be null outside their lifecycle windows, hence the
 * repeated null checks.
 */
package com.lanvonix.navigationdrawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.base.BaseFragment;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.other.RefreshNavigationMenuListEvent;
import com.lanvonix.eventbus.other.UserProfileUpdatedEvent;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.ui.fragments.DownloadedMusicFragment;
import com.lanvonix.utils.CustomRenderScriptBlur;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.SharedPrefsUtils;
import com.squareup.otto.Subscribe;

import eightbitlab.com.blurview.BlurView;

import timber.log.Timber;

/**
 * The adapter receives this fragment as its callbacks, so row clicks and list refresh requests
 * come back through onItemClicked and onRefreshNavigationMenuList.
 */
public class NavigationViewFragment extends BaseFragment implements NavigationViewAdapterCallbacks {

    @Bind(R.id.blurView)
    BlurView blurView;

    @Bind(R.id.rvMenuList)
    RecyclerView rvMenuList;
    /**
     * Host activity callbacks, set in onAttach and cleared in onDetach, so this is null outside
     * that window.
     */
    private NavigationViewCallbacks callbacks;
    private LocalSubscribers localSubscribers;
    /**
     * Setting this to null also unmarks the previous row in the adapter, but setting a non-null
     * item does not mark its row; selectItem does that through the adapter.
     */
    private AbstractNavigationMenuItem currentSelectedItem;

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public NavigationViewFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Built before the cast so that the same message is thrown whether the cast fails or
        // yields null callbacks.
        ClassCastException classCastException = new ClassCastException("Activity must implement " + NavigationViewCallbacks.class.getSimpleName());
        try {
            setCallbacks(FragmentUtils.castToCallbackInterface(this, NavigationViewCallbacks.class));
        } catch (ClassCastException e) {
            throw classCastException;
        }
        if (getCallbacks() == null) throw classCastException;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localSubscribers = new LocalSubscribers();

        // initialize current selected item
        boolean userHasDataChecked = UserHelper.getInstance(getContext()).userIsLogged() && UserHelper.getInstance(getContext()).getLoggedUser().hasDataChecked();
        // Takes the item already flagged as selected in the menu config, or else the first item
        // that has a content class; the activity is asked for a default only when neither exists.
        setCurrentSelectedItem(NavigationViewUtils.getSelectedItem(userHasDataChecked));
        if (getCurrentSelectedItem() == null && getCallbacks() != null) {
            setCurrentSelectedItem(getCallbacks().onRequestDefaultSelectedNavigationViewItem(userHasDataChecked));
        }
        // When the fragment is recreated, the item stored in shared preferences overrides both
        // choices above; the bundle only carries a flag saying that it was stored.
        if (savedInstanceState != null) {
            boolean hasSelectedMenuItem = savedInstanceState.getBoolean(NavigationViewConfig.STATE_KEY_HAS_SELECTED_NAVIGATION_VIEW_MENU_ITEM, false);
            if (hasSelectedMenuItem) {
                setCurrentSelectedItem(SharedPrefsUtils.getSelectedNavigationMenuItem(getActivity()));
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_view, container, false);
        // Fills the @Bind fields; this must happen before onViewCreated uses rvMenuList and
        // blurView.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View decorView = getActivity().getWindow().getDecorView();
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        View rootView = decorView.findViewById(android.R.id.content);

        //Set drawable to draw in the beginning of each blurred frame (Optional).
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after after blur is applied.
        Drawable windowBackground = decorView.getBackground();

        // The blur samples the activity's content view, radius 16, through the custom RenderScript
        // algorithm.
        blurView.setupWith(rootView)
                .windowBackground(windowBackground)
                .blurAlgorithm(new CustomRenderScriptBlur(getContext(), true))
                .blurRadius(16.0f);

        boolean userHasDataChecked = UserHelper.getInstance(getContext()).userIsLogged() && UserHelper.getInstance(getContext()).getLoggedUser().hasDataChecked();
        // The menu list is chosen by the data-checked flag, so a logged-out user or one without
        // data checked gets NavigationViewConfig.getMenu(false).
        NavigationViewAdapter menuAdapter = new NavigationViewAdapter(getActivity(), NavigationViewConfig.getMenu(userHasDataChecked), this);
        rvMenuList.setAdapter(menuAdapter);
        // Row changes do not change the RecyclerView's own size, so it can skip re-measuring on
        // item updates.
        rvMenuList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvMenuList.setLayoutManager(layoutManager);
        rvMenuList.setItemAnimator(new DefaultItemAnimator());

        // Re-selecting here highlights the row and tells the host with null data, so after every
        // view creation, including recreation, the host's content matches the selection.
        if (getCurrentSelectedItem() != null) {
            selectItem(getCurrentSelectedItem(), null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The selection goes to shared preferences rather than the bundle; the bundle only records
        // a Boolean saying it was saved, which onCreate reads back with getBoolean.
        SharedPrefsUtils.saveSelectedNavigationMenuItem(getActivity(), getCurrentSelectedItem());
        outState.putSerializable(NavigationViewConfig.STATE_KEY_HAS_SELECTED_NAVIGATION_VIEW_MENU_ITEM, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes first so the subscribers are already on the bus when EventManager
        // produces events for this fragment class.
        BusProvider.getInstance().register(localSubscribers);

        EventManager.getInstance().produceEvents(NavigationViewFragment.class);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause means no bus event is handled while the fragment is
        // paused.
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unbinding sets rvMenuList and blurView to null; selectItem and the refresh methods rely
        // on their null checks after this point.
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        setCallbacks(null);
    }

    public void selectItem(AbstractNavigationMenuItem selectedItem, Bundle data) {
        selectItem(selectedItem, data, false);
    }

    /**
     * Stores the item, highlights its row by menu index position and notifies the host, passing
     * doNotCloseDrawer through. selectedItem must be non-null while the view exists, and the
     * RecyclerView's adapter must then be a NavigationViewAdapter.
     */
    public void selectItem(AbstractNavigationMenuItem selectedItem, Bundle data, boolean doNotCloseDrawer) {
        setCurrentSelectedItem(selectedItem);

        if (rvMenuList != null) {
            NavigationViewAdapter menuAdapter = ((NavigationViewAdapter) rvMenuList.getAdapter());
            menuAdapter.selectItem(selectedItem.getMenuIndexPosition());
        }
        // Nothing is reported between onDetach and the next onAttach.
        if (getCallbacks() != null) getCallbacks().onNavigationViewItemSelected(selectedItem, data, doNotCloseDrawer);
    }

    /**
     * Rebuilds the config menu and recomputes each item's selected flag by comparing content
     * classes with the current selection. It then puts the new list into the adapter, or creates
     * an adapter if none is set. Items without a content class are never marked selected, and no
     * observer is added, so the content is not re-selected.
     */
    private void refreshMenuList(boolean userHasDataChecked) {
        if (rvMenuList == null) return;
        NavigationViewAdapter menuAdapter = ((NavigationViewAdapter) rvMenuList.getAdapter());

        NavigationViewConfig.refreshMenuList(userHasDataChecked);
        for (AbstractNavigationMenuItem item : NavigationViewConfig.getMenu(userHasDataChecked)) {
            item.setSelected(getCurrentSelectedItem() != null && item.getContentClass() != null && getCurrentSelectedItem().getContentClass() != null && item.getContentClass().equals(getCurrentSelectedItem().getContentClass()));
        }

        if (menuAdapter == null) {
            menuAdapter = new NavigationViewAdapter(getContext(), NavigationViewConfig.getMenu(userHasDataChecked), this);
            rvMenuList.setAdapter(menuAdapter);
        } else {
            // The existing adapter is reused: only its list is replaced, then the whole list is
            // redrawn.
            menuAdapter.setDataList(NavigationViewConfig.getMenu(userHasDataChecked));
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClicked(AbstractNavigationMenuItem selectedItem) {
        selectItem(selectedItem, null);
    }

    @Override
    public void onItemClicked(AbstractNavigationMenuItem selectedItem, Bundle data) {
        selectItem(selectedItem, data);
    }

    @Override
    public void onRefreshNavigationMenuList(boolean userHasDataChecked, boolean doNotChangeContent) {
        // Performs the same refresh as refreshMenuList, but unless doNotChangeContent is true it
        // also adds a one-shot observer that re-selects the content.
        if (rvMenuList == null) return;
        NavigationViewAdapter menuAdapter = ((NavigationViewAdapter) rvMenuList.getAdapter());

        NavigationViewConfig.refreshMenuList(userHasDataChecked);
        for (AbstractNavigationMenuItem item : NavigationViewConfig.getMenu(userHasDataChecked)) {
            item.setSelected(getCurrentSelectedItem() != null && item.getContentClass() != null && getCurrentSelectedItem().getContentClass() != null && item.getContentClass().equals(getCurrentSelectedItem().getContentClass()));
        }

        if (menuAdapter == null) {
            menuAdapter = new NavigationViewAdapter(getContext(), NavigationViewConfig.getMenu(userHasDataChecked), this);
            // A newly set adapter sends no change notification here, so this observer waits for
            // the adapter's next data-set change.
            if (!doNotChangeContent) menuAdapter.registerAdapterDataObserver(new NavigationViewAdapterDataObserver(userHasDataChecked, menuAdapter));
            rvMenuList.setAdapter(menuAdapter);
        } else {
            menuAdapter.setDataList(NavigationViewConfig.getMenu(userHasDataChecked));
            // Registered before notifyDataSetChanged so that its onChanged runs on this very
            // notification.
            if (!doNotChangeContent) menuAdapter.registerAdapterDataObserver(new NavigationViewAdapterDataObserver(userHasDataChecked, menuAdapter));
            menuAdapter.notifyDataSetChanged();
        }
    }

    public NavigationViewCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(NavigationViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public AbstractNavigationMenuItem getCurrentSelectedItem() {
        return currentSelectedItem;
    }

    public void setCurrentSelectedItem(AbstractNavigationMenuItem currentSelectedItem) {
        // Clearing unmarks the previous row by its menu index position, which requires an adapter
        // to be set whenever rvMenuList is bound.
        if (currentSelectedItem == null) {
            if (rvMenuList != null) {
                if (this.currentSelectedItem != null) ((NavigationViewAdapter) rvMenuList.getAdapter()).markItemAsSelected(this.currentSelectedItem.getMenuIndexPosition(), false);
            }
        }

        this.currentSelectedItem = currentSelectedItem;
    }

    /**
     * Public entry point to the refresh without the observer, so the shown content stays
     * unchanged.
     */
    public void refreshNavigationMenuList(boolean userHasDataChecked) {
        refreshMenuList(userHasDataChecked);
    }

    /**
     * Finds the row position for a content class and redraws only that row. No match or no adapter
     * leaves the list as it is, and a failure in the notify call is logged instead of thrown.
     */
    public void refreshNavigationItemView(Class<? extends NavigationViewItemContent> itemContentClass, boolean userHasDataChecked) {
        final Integer position = NavigationViewUtils.getItemPositionByContentClass(itemContentClass, userHasDataChecked);
        if (position == null) return;

        NavigationViewAdapter menuAdapter = rvMenuList != null ? ((NavigationViewAdapter) rvMenuList.getAdapter()) : null;
        if (menuAdapter != null) {
            try {
                menuAdapter.notifyItemChanged(position);
            } catch (Exception e) {
                Timber.e(e, null);
            }
        }
    }

    /**
     * Same as setCurrentSelectedItem(null): the old row is unmarked, and the next refresh marks no
     * item as selected.
     */
    public void clearCurrentSelectedItem() {
        setCurrentSelectedItem(null);
    }

    @Override
    public boolean skipAutomaticGAHits() {
        return true;
    }

    @Override
    public String getGAScreenName() {
        return "Meniu";
    }

    /**
     * post runs the refresh later on the UI thread. If the view has been unbound, the exception
     * from the null blurView is caught and logged.
     */
    public void updateBlur() {
        try {
            blurView.post(new Runnable() {
                @Override
                public void run() {
                    blurView.updateBlur();
                }
            });
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    /**
     * Bus handlers are kept in their own object so that onResume and onPause can register and
     * unregister them.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        public LocalSubscribers() {
            super();
        }

        @SuppressWarnings ("SpellCheckingInspection")
        @Subscribe
        public void onRefreshNavigationMenuListEvent(RefreshNavigationMenuListEvent event) {
            // The event's object becomes doNotChangeContent, so an event whose object is null is
            // dropped. Events meant for other classes, or that fail the content constraint, stay
            // in EventManager.
            if (event == null || event.getObject() == null || !event.canBeProcessed(NavigationViewFragment.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;

            // Only events that pass the checks above are removed from EventManager, by their id,
            // before they are handled.
            EventManager.getInstance().removeEvent(event.getUuid());
            boolean userHasDataChecked = UserHelper.getInstance(NavigationViewFragment.this.getContext()).userIsLogged() && UserHelper.getInstance(NavigationViewFragment.this.getContext()).getLoggedUser().hasDataChecked();
            NavigationViewFragment.this.onRefreshNavigationMenuList(userHasDataChecked, event.getObject());
        }

        @Subscribe
        public void onUserProfileUpdatedEvent(UserProfileUpdatedEvent event) {
            // Unlike the refresh event, this event is accepted even when its object is null.
            if (event == null || !event.canBeProcessed(NavigationViewFragment.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;

            EventManager.getInstance().removeEvent(event.getUuid());

            NavigationViewAdapter menuAdapter = rvMenuList != null ? ((NavigationViewAdapter) rvMenuList.getAdapter()) : null;
            // Only the row at adapter position 0 is redrawn after a profile update.
            if (menuAdapter != null) menuAdapter.notifyItemChanged(0);
        }

    }

    /**
     * One-shot observer: on the first data-set change it selects content without closing the
     * drawer, then removes itself. Each refresh that changes content adds a new observer, so
     * without that removal the observers would pile up and every later notification would
     * re-select.
     */
    private class NavigationViewAdapterDataObserver extends RecyclerView.AdapterDataObserver {

        private RecyclerView.Adapter adapter;
        private boolean userHasDataChecked;

        public NavigationViewAdapterDataObserver(boolean userHasDataChecked, RecyclerView.Adapter adapter) {
            super();

            this.userHasDataChecked = userHasDataChecked;
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            // Without data checked, the item whose content is DownloadedMusicFragment is selected;
            // otherwise it is the flagged item or, failing that, the first item with content.
            if (!userHasDataChecked) selectItem(NavigationViewUtils.getItemByContentClass(DownloadedMusicFragment.class, userHasDataChecked), null, true);
            else selectItem(NavigationViewUtils.getSelectedItem(userHasDataChecked), null, true);

            // Removing itself here makes the observer act only once.
            adapter.unregisterAdapterDataObserver(this);
        }
    }

}
