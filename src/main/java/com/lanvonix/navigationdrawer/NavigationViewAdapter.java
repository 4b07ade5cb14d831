/*
 * Feeds a RecyclerView with the navigation drawer's menu, picking one holder class and layout per
 * item type id and binding each row from its item and the logged-in user. The header shows the
 * user's photo and names; the switch row shows and saves the user's data mode; image-text and
 * logout rows show an icon and title. Clicks on items with a content class go to
 * NavigationViewAdapterCallbacks.onItemClicked, while a logout row without one broadcasts a
 * logout. Selection lives as a flag on each item plus selectedPosition, and selectItem moves it
 * and redraws the two rows involved.
 */
package com.lanvonix.navigationdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.other.UserDataModeChangedEvent;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.navigationdrawer.items.ImageTextNavigationMenuItem;
import com.lanvonix.navigationdrawer.items.LogoutNavigationMenuItem;
import com.lanvonix.ui.fragments.SettingsFragment;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.ContainerSize;
import com.lanvonix.utils.DrawableUtils;
import com.lanvonix.utils.NetworkUtils;
import com.lanvonix.utils.SwitchCompatInteractionListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import timber.log.Timber;

public class NavigationViewAdapter extends RecyclerView.Adapter<NavigationViewAdapter.ViewHolder> {
    private Context context;
    /**
     * Holds the adapter's own copy of the list made by setDataList, though the item objects
     * themselves are shared with the caller.
     */
    private ArrayList<AbstractNavigationMenuItem> dataList;
    private NavigationViewAdapterCallbacks callbacks;
    /**
     * Starts at 0 and changes only through selectItem or setSelectedPosition; it is an index into
     * dataList.
     */
    private int selectedPosition;

    public NavigationViewAdapter(Context context, ArrayList<AbstractNavigationMenuItem> dataList, NavigationViewAdapterCallbacks callbacks) {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
    }

    @Override
    public int getItemViewType(int position) {
        // The returned id is what onCreateViewHolder compares against each Type's id to pick
        // holder and layout.
        return getDataList().get(position).getType().getId();
    }

    @Override
    public int getItemCount() {
        try {
            return getDataList().size();
        } catch (NullPointerException nPE) {
            return 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates the layout named by the same Type whose id matched, attached to
        // parent only for layout params.
        if (viewType == AbstractNavigationMenuItem.Type.HEADER.getId())
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(AbstractNavigationMenuItem.Type.HEADER.getLayoutId(), parent, false));
        else if (viewType == AbstractNavigationMenuItem.Type.SWITCH.getId())
            return new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(AbstractNavigationMenuItem.Type.SWITCH.getLayoutId(), parent, false));
        else if (viewType == AbstractNavigationMenuItem.Type.LINE.getId())
            return new LineViewHolder(LayoutInflater.from(parent.getContext()).inflate(AbstractNavigationMenuItem.Type.LINE.getLayoutId(), parent, false));
        else if (viewType == AbstractNavigationMenuItem.Type.IMAGE_TEXT.getId())
            return new ImageTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(AbstractNavigationMenuItem.Type.IMAGE_TEXT.getLayoutId(), parent, false));
        else if (viewType == AbstractNavigationMenuItem.Type.LOGOUT.getId())
            return new LogoutViewHolder(LayoutInflater.from(parent.getContext()).inflate(AbstractNavigationMenuItem.Type.LOGOUT.getLayoutId(), parent, false));
        // An id matching no Type yields a null holder, which onBindViewHolder returns early on.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder == null)
            return;

        final AbstractNavigationMenuItem item = getDataList().get(position);
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // With nobody logged in, the header is left unbound and a logout is broadcast with
            // false.
            if (!UserHelper.getInstance(getContext()).userIsLogged()) {
                Broadcasters.Logout.broadcast(getContext(), false);
                return;
            }

            UserModel loggedUser = UserHelper.getInstance(getContext()).getLoggedUser();
            if (loggedUser == null)
                return;

            // If Picasso rejects the URL with IllegalArgumentException, the placeholder is set
            // directly instead; otherwise it shows while loading and on error, and the image is
            // cropped to a circle.
            try {
                Picasso.with(getContext())
                        .load(loggedUser.getProfilePictureUrl(ContainerSize.getContainerSize(getContext(), ContainerSize.PictureCategorySize.MEDIUM)))
                        .transform(new CropCircleTransformation())
                        .error(R.drawable.placeholder_user_orange)
                        .placeholder(R.drawable.placeholder_user_orange)
                        .into(vh.ivProfilePhoto);
            } catch (IllegalArgumentException iAE) {
                vh.ivProfilePhoto.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_user_orange));
            }

            vh.tvFirstName.setText(loggedUser.getFirstName());
            vh.tvLastName.setText(loggedUser.getLastName());
        } else if (holder instanceof SwitchViewHolder) {
            final SwitchViewHolder vh = (SwitchViewHolder) holder;
            final UserModel loggedUser = UserHelper.getInstance(getContext()).getLoggedUser();
            if (loggedUser == null)
                return;

            // The switch position and the icon, text and colours are both taken from the stored
            // user value before the listener for this bind is attached.
            vh.scDataStatus.setChecked(loggedUser.hasDataChecked());
            setSwitchStatus(vh, loggedUser.hasDataChecked());

            // One object serves as both touch and checked-change listener; the adapter only
            // supplies onUserCheckedChanged, which persists the new mode or reverts it.
            SwitchCompatInteractionListener switchCompatInteractionListener = new SwitchCompatInteractionListener() {
                @Override
                public void onUserCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without a network the change is not saved. The switch is posted back to
                    // the stored state so the reset runs after the current change event finishes.
                    if (!NetworkUtils.networkIsAvailable(getContext())) {
                        Toast.makeText(getContext(), getContext().getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
                        vh.scDataStatus.post(new Runnable() {
                            @Override
                            public void run() {
                                vh.scDataStatus.setChecked(loggedUser.hasDataChecked());
                            }
                        });
                        return;
                    }

                    // The in-memory user is changed first, then saved, then
                    // UserHelper.getLoggedUser(true) is called, its result unused.
                    loggedUser.setHasDataChecked(isChecked);
                    DatabaseUtils.saveUser(getContext(), loggedUser);
                    UserHelper.getInstance(getContext()).getLoggedUser(true);

                    setSwitchStatus(vh, isChecked);

                    // The callback receives the new value, for example true after switching on,
                    // with doNotChangeContent false.
                    if (getCallbacks() != null)
                        getCallbacks().onRefreshNavigationMenuList(loggedUser.hasDataChecked(), false);

                    // The event names SettingsFragment as its only target class and carries the
                    // new checked state.
                    BusProvider.getInstance().post(new UserDataModeChangedEvent(new Class[]{SettingsFragment.class}, null, isChecked));
                }
            };

            vh.scDataStatus.setOnTouchListener(switchCompatInteractionListener);
            vh.scDataStatus.setOnCheckedChangeListener(switchCompatInteractionListener);
        } else if (holder instanceof LineViewHolder) {
            // Divider line has nothing to bind
        } else if (holder instanceof ImageTextViewHolder) {
            ImageTextViewHolder vh = (ImageTextViewHolder) holder;
            // The cast holds because the IMAGE_TEXT holder is only created for items of that type.
            vh.ivIcon.setImageResource(((ImageTextNavigationMenuItem) item).getDrawableResId());
            vh.tvTitle.setText(getContext().getString(item.getTitle()));
        } else if (holder instanceof LogoutViewHolder) {
            LogoutViewHolder vh = (LogoutViewHolder) holder;
            vh.ivIcon.setImageResource(((LogoutNavigationMenuItem) item).getDrawableResId());
            vh.tvTitle.setText(getContext().getString(item.getTitle()));
            // The logout click is set only when the item has no content class; with one, the
            // general listener below replaces it.
            if (item.getContentClass() == null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Broadcasters.Logout.broadcast(getContext(), true);
                    }
                });
            }
        }

        // Clickable items forward to onItemClicked with a null bundle; other rows get their
        // listener cleared so a recycled holder does not keep its previous item's click, except
        // logout rows, whose listener was set above.
        if (item.getContentClass() != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCallbacks() != null && item.getContentClass() != null)
                        getCallbacks().onItemClicked(item, null);
                }
            });
        } else if (!(holder instanceof LogoutViewHolder))
            holder.itemView.setOnClickListener(null);

        // Applies the item's flag, so the redraw requested by markItemAsSelected shows the new
        // selection.
        holder.itemView.setSelected(item.isSelected());
    }

    /**
     * Online shows the online icon and text and an orange thumb; offline shows the offline icon
     * and text and a white thumb; the track is light gray either way.
     */
    private void setSwitchStatus(SwitchViewHolder vh, boolean navigationMenuDataIsOnline) {
        vh.ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), navigationMenuDataIsOnline ? R.drawable.ico_menu_data_status_online : R.drawable.ico_menu_data_offline));
        vh.tvDataStatus.setText(navigationMenuDataIsOnline ? getContext().getString(R.string.online) : getContext().getString(R.string.offline));
        // The drawable returned by DrawableUtils for the current thumb and chosen colour becomes
        // the new thumb.
        vh.scDataStatus.setThumbDrawable(DrawableUtils.setDrawableColorPorterDuffModeATOP(vh.scDataStatus.getThumbDrawable(),
                ContextCompat.getColor(getContext(), navigationMenuDataIsOnline ? R.color.orange : android.R.color.white)));
        vh.scDataStatus.setTrackDrawable(DrawableUtils.setDrawableColorPorterDuffModeATOP(vh.scDataStatus.getTrackDrawable(),
                ContextCompat.getColor(getContext(), R.color.light_gray)));
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<AbstractNavigationMenuItem> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<AbstractNavigationMenuItem> dataList) {
        // The copy is shallow: clearing the caller's list later leaves this one intact, but
        // setSelected on an item is seen by every list holding it; a null argument throws
        // NullPointerException.
        this.dataList = new ArrayList<AbstractNavigationMenuItem>(dataList);
    }

    public NavigationViewAdapterCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(NavigationViewAdapterCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * For example, with selectedPosition 2, selectItem(5) clears and redraws item 2, then sets and
     * redraws item 5; on the first call the old index is 0.
     */
    public void selectItem(int position) {
        markItemAsSelected(selectedPosition, false);
        selectedPosition = position;
        markItemAsSelected(selectedPosition, true);
    }

    /**
     * The flag is set before the notify so the rebind reads the new value; an out-of-range
     * position is logged and ignored.
     */
    public void markItemAsSelected(int position, boolean isSelected) {
        try {
            getDataList().get(position).setSelected(isSelected);
            try {
                // If the single-row update throws IllegalStateException or StackOverflowError, the
                // whole list is redrawn instead.
                notifyItemChanged(position);
            } catch (IllegalStateException | StackOverflowError e) {
                notifyDataSetChanged();
            }
        } catch (IndexOutOfBoundsException iOOBE) {
            Timber.e(iOOBE, null);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Shows the logged-in user's circular photo and first and last names.
     */
    public static class HeaderViewHolder extends ViewHolder {
        @Bind(R.id.ivProfilePhoto) ImageView ivProfilePhoto;
        @Bind(R.id.tvFirstName) TextView tvFirstName;
        @Bind(R.id.tvLastName) TextView tvLastName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the data-mode icon, status text and switch.
     */
    public static class SwitchViewHolder extends ViewHolder {
        @Bind(R.id.ivIcon) ImageView ivIcon;
        @Bind(R.id.tvDataStatus) TextView tvDataStatus;
        @Bind(R.id.scDataStatus) SwitchCompat scDataStatus;

        public SwitchViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Divider row with no views to bind.
     */
    public static class LineViewHolder extends ViewHolder {

        public LineViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Icon and title row for a menu item.
     */
    public static class ImageTextViewHolder extends ViewHolder {
        @Bind(R.id.ivIcon) ImageView ivIcon;
        @Bind(R.id.tvTitle) TextView tvTitle;

        public ImageTextViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Logout row, same views as the image-text row.
     */
    public static class LogoutViewHolder extends ViewHolder {
        @Bind(R.id.ivIcon) ImageView ivIcon;
        @Bind(R.id.tvTitle) TextView tvTitle;

        public LogoutViewHolder(View itemView) {
            super(itemView);
        }
    }
}
