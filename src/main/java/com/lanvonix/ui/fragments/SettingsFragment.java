/*
 * Shows and edits user settings: online data mode, streaming bit rate, a download alert for mobile
 * networks, and the size of downloaded music with a delete action, plus rows that open the about,
 * terms, store and email screens. onViewCreated reads each setting from UserHelper or
 * SharedPrefsUtils, styles the controls and installs listeners. Those listeners write changes back
 * and restyle through setDataModeSwitch and setDownloadingOnMobileNetworkAlertSwitch. Between
 * onResume and onPause, a LocalSubscribers instance is registered on the Otto bus so that data
 * mode changes posted elsewhere update the switch. onAttach and onDetach ask the host callbacks to
 * change and then restore the toolbar.
 */
package com.lanvonix.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.base.BaseNavigationViewItemContentFragment;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.other.RefreshNavigationMenuListEvent;
import com.lanvonix.eventbus.other.UserDataModeChangedEvent;
import com.lanvonix.helpers.SerializableRunnable;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.navigationdrawer.NavigationViewFragment;
import com.lanvonix.ui.AboutActivity;
import com.lanvonix.ui.TermsActivity;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.DrawableUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.NetworkUtils;
import com.lanvonix.utils.RadioGroupInteractionListener;
import com.lanvonix.utils.SharedPrefsUtils;
import com.lanvonix.utils.SwitchCompatInteractionListener;
import com.squareup.otto.Subscribe;

import java.util.Locale;

import timber.log.Timber;

public class SettingsFragment extends BaseNavigationViewItemContentFragment {

    public static final boolean USE_WHITE_TOOLBAR = true;

    @Bind(R.id.tvDataMode)
    TextView tvDataMode;

    @Bind(R.id.scDataMode)
    SwitchCompat scDataMode;

    @Bind(R.id.rgBitRateOptions)
    RadioGroup rgBitRateOptions;

    @Bind(R.id.rbHighBitRate)
    RadioButton rbHighBitRate;

    @Bind(R.id.rbStandardBitRate)
    RadioButton rbStandardBitRate;

    @Bind(R.id.tvDownloadOnMobileNetworkAlertStatus)
    TextView tvDownloadOnMobileNetworkAlertStatus;

    @Bind(R.id.scDownloadOnMobileNetworkAlertStatus)
    SwitchCompat scDownloadOnMobileNetworkAlertStatus;

    @Bind(R.id.tvDownloadedMusicSizeOnDisk)
    TextView tvDownloadedMusicSizeOnDisk;

    @Bind(R.id.btnDeleteAllDownloadedMusic)
    Button btnDeleteAllDownloadedMusic;

    /**
     * Created once in onCreate, so the same instance is registered in onResume and unregistered in
     * onPause; Otto needs the identical object for both calls.
     */
    private LocalSubscribers localSubscribers;

    /**
     * Set from the host in onAttach. Every use is null-checked, so a null value only skips the
     * toolbar changes.
     */
    private SettingsCallbacks callbacks;

    // ----------------------------------------------------------

    public static SettingsFragment newInstance() {

        SettingsFragment fragment = new SettingsFragment();

        // An empty argument bundle is still attached, so getArguments returns a Bundle rather than
        // null.
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    // ----------------------------------------------------------

    /**
     * Subscribers for event bus events.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        /**
         * Runs only while registered, which is between onResume and onPause. It acts only when the
         * event carries a value and the event's own checks accept this fragment and a null content
         * constraint. The event is then removed from EventManager by its id, so a later
         * produceEvents does not deliver it again, and the switch and its label take the new mode.
         */
        @Subscribe
        public void onUserDataModeChangedEvent(UserDataModeChangedEvent event) {

            if (event != null && event.getObject() != null && event.canBeProcessed(SettingsFragment.class)) {

                if (event.satisfiesContentConstraint(null)) {

                    EventManager.getInstance().removeEvent(event.getUuid());

                    scDataMode.setChecked(event.getObject());
                    setDataModeSwitch(event.getObject());
                }
            }
        }
    }

    /**
     * Bit rates are kept in preferences as plain ints: HIGH is 320 and STANDARD is 128. The stored
     * value is only compared with HIGH's value, so any other number, 256 for example, shows the
     * standard option as selected.
     */
    public enum BitRate  {

        HIGH(320),
        STANDARD(128);

        private int value;

        BitRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives STANDARD, which is the 128 option.
         */
        public static BitRate getDefault() {

            return STANDARD;
        }
    }

    /**
     * Implemented by the host so this fragment can restyle the toolbar on attach and put it back
     * on detach.
     */
    public interface SettingsCallbacks {

        void onAttachChangeToolbarAppearance();

        void onDetachChangeToolbarAppearance();
    }

    // ----------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localSubscribers = new LocalSubscribers();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The result is null-checked before use; when it is null, the toolbar appearance is not
        // changed.
        setSettingsCallbacks(FragmentUtils.castToCallbackInterface(this, SettingsCallbacks.class));

        if (getSettingsCallbacks() != null) {

            getSettingsCallbacks().onAttachChangeToolbarAppearance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Fills the @Bind fields from this view. onDestroyView undoes this, so the fields can be
        // used only between the two calls.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set data mode checkbox
        boolean userHasDataChecked = UserHelper.getInstance(getContext()).userIsLogged() && UserHelper.getInstance(getContext()).getLoggedUser().hasDataChecked();
        // With no logged-in user, the switch starts off: the && short-circuits to false before
        // getLoggedUser is called.
        scDataMode.setChecked(userHasDataChecked);
        setDataModeSwitch(scDataMode.isChecked());

        SwitchCompatInteractionListener switchCompatInteractionListener = new SwitchCompatInteractionListener() {
            @Override
            public void onUserCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Without a network, a toast is shown, nothing is saved or posted and the switch is
                // posted back to its state before the change.
                if (!NetworkUtils.networkIsAvailable(getContext())) {

                    Toast.makeText(getContext(), getContext().getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
                    // The revert is posted instead of done inline, so it runs after the current
                    // check-change dispatch has finished. Setting !isChecked returns the switch to
                    // its position before the tap.
                    scDataMode.post(new Runnable() {
                        @Override
                        public void run() {
                            scDataMode.setChecked(!isChecked);
                        }
                    });
                    return;
                }

                // If nobody is logged in, the switch keeps its new position, but nothing is saved,
                // restyled or posted.
                UserModel loggedUser = UserHelper.getInstance(getContext()).getLoggedUser();

                // If a user is logged
                if (loggedUser != null) {

                    // Set data checked
                    loggedUser.setHasDataChecked(isChecked);

                    // Saving has to come before the reload below; reloading first would read back
                    // the old flag from the database.
                    DatabaseUtils.saveUser(getContext(), loggedUser);

                    // Update user from local database
                    UserHelper.getInstance(getContext()).getLoggedUser(true);

                    // Update UI
                    setDataModeSwitch(isChecked);

                    // Update navigation menu
                    BusProvider.getInstance().post(new RefreshNavigationMenuListEvent(new Class[]{NavigationViewFragment.class}, null, true));
                }
            }
        };

        scDataMode.setOnTouchListener(switchCompatInteractionListener);
        scDataMode.setOnCheckedChangeListener(switchCompatInteractionListener);

        // Prepare bit rate property and listener
        rgBitRateOptions.check(SharedPrefsUtils.getPreferredBitRate(getContext()) == BitRate.HIGH.getValue() ? R.id.rbHighBitRate : R.id.rbStandardBitRate);
        // Fonts mark the current choice: the selected option is bold and the other one regular.
        // The preference is read three times here, and the reads must agree for the checked button
        // and the fonts to match.
        rbHighBitRate.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", SharedPrefsUtils.getPreferredBitRate(getContext()) == BitRate.HIGH.getValue() ? "Roboto/Roboto-Bold.ttf" : "Roboto/Roboto-Regular.ttf")));
        rbStandardBitRate.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", SharedPrefsUtils.getPreferredBitRate(getContext()) == BitRate.HIGH.getValue() ? "Roboto/Roboto-Regular.ttf" : "Roboto/Roboto-Bold.ttf")));

        RadioGroupInteractionListener rgBitRateOptionsBehaviorListener = new RadioGroupInteractionListener() {
            @Override
            public void onUserCheckedChanged(RadioGroup group, int checkedId) {

                // Starts as HIGH, and the default branch also picks HIGH, so any checked id other
                // than rbStandardBitRate, including the high button, saves 320.
                int preferredBitRate = BitRate.HIGH.getValue();

                switch (checkedId) {

                    case R.id.rbStandardBitRate:
                        preferredBitRate = BitRate.STANDARD.getValue();
                        rbHighBitRate.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Regular.ttf")));
                        rbStandardBitRate.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Bold.ttf")));
                        Timber.i("Standard bit rate selected");
                        break;
                    default:
                        preferredBitRate = BitRate.HIGH.getValue();
                        rbHighBitRate.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Bold.ttf")));
                        rbStandardBitRate.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", "Roboto/Roboto-Regular.ttf")));
                        Timber.i("High bit rate selected");
                        break;
                }

                // Save preferred bit rate
                SharedPrefsUtils.setPreferredBitRate(getContext(), preferredBitRate);
            }
        };

        // Touches land on the child radio buttons rather than on the group, so each child tells
        // the group listener that a user action is under way. Returning false lets the radio
        // button handle the touch and check itself as usual.
        View.OnTouchListener radioButtonsTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                rgBitRateOptionsBehaviorListener.setUserActionFromChildren();
                return false;
            }
        };

        rbHighBitRate.setOnTouchListener(radioButtonsTouchListener);
        rbStandardBitRate.setOnTouchListener(radioButtonsTouchListener);
        rgBitRateOptions.setOnTouchListener(rgBitRateOptionsBehaviorListener);
        rgBitRateOptions.setOnCheckedChangeListener(rgBitRateOptionsBehaviorListener);

        // Set downloading on mobile networks alert switch
        scDownloadOnMobileNetworkAlertStatus.setChecked(!SharedPrefsUtils.skipDownloadingOnMobileNetworkAlert(getContext()));
        setDownloadingOnMobileNetworkAlertSwitch(scDownloadOnMobileNetworkAlertStatus.isChecked());

        SwitchCompatInteractionListener downloadingOnMobileNetworkAlertListener = new SwitchCompatInteractionListener() {
            @Override
            public void onUserCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Stores the inverse of the switch: turning the alert on saves skip as false. The
                // initial setChecked above negates the stored flag in the same way.
                SharedPrefsUtils.setSkipDownloadingOnMobileNetworkAlert(getContext(), !isChecked);

                // Update UI
                setDownloadingOnMobileNetworkAlertSwitch(isChecked);
            }
        };

        scDownloadOnMobileNetworkAlertStatus.setOnTouchListener(downloadingOnMobileNetworkAlertListener);
        scDownloadOnMobileNetworkAlertStatus.setOnCheckedChangeListener(downloadingOnMobileNetworkAlertListener);

        // Set downloaded music size
        long songsDownloadedSizeOnDisk = UserHelper.getInstance(getContext()).userIsLogged() ? UserHelper.getInstance(getContext()).getLoggedUser().getDownloadedSongsSizeOnDisk(getContext()) : 0;
        // Bytes are divided by 1024 * 1024 to give megabytes and then rounded to at most two
        // decimals; for example, 5,767,168 bytes gives 5.5 MB. With no logged-in user, the size
        // used is 0.
        tvDownloadedMusicSizeOnDisk.setText(String.format(Locale.US, "%s MB", CommonUtils.roundWithMaxTwoDecimals(getContext(), (double) songsDownloadedSizeOnDisk / (1024 * 1024))));

        // getCompoundDrawables returns left, top, right and bottom. Only the left one is replaced
        // by the delete icon, and the other three from the layout are passed back unchanged.
        Drawable[] compoundDrawables = btnDeleteAllDownloadedMusic.getCompoundDrawables();
        Drawable startDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_all_gray66_24dp);

        btnDeleteAllDownloadedMusic.setCompoundDrawablesWithIntrinsicBounds(startDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        // 6 dp is converted to pixels for the screen density and used as the gap between the icon
        // and the text.
        btnDeleteAllDownloadedMusic.setCompoundDrawablePadding(CommonUtils.dpToPx(getContext(), 6));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes before produceEvents so that the subscriber is already on the bus
        // when events for SettingsFragment are produced.
        BusProvider.getInstance().register(localSubscribers);

        EventManager.getInstance().produceEvents(SettingsFragment.class);
    }

    @Override
    public void onPause() {

        // Unregistered before super.onPause, so events posted while the fragment is paused do not
        // reach the subscriber.
        BusProvider.getInstance().unregister(localSubscribers);

        super.onPause();
    }

    @Override
    public void onDetach() {

        // Restores the toolbar changed in onAttach, before super.onDetach runs.
        if (getSettingsCallbacks() != null) {

            getSettingsCallbacks().onDetachChangeToolbarAppearance();
        }

        super.onDetach();
    }

    @Override
    public void onDestroyView() {

        // Nulls the bound view fields through the view binder before super releases the view.
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    protected String getTitle() {

        return getString(R.string.menu_settings);
    }

    @Override
    public int getFormattedToolbarTitleColor() {

        // Uses getActivity, so it depends on the fragment being attached when called.
        return ContextCompat.getColor(getActivity(), R.color.gray1A);
    }

    @Override
    public String getGAScreenName() {

        return "Setari";
    }

    public SettingsCallbacks getSettingsCallbacks() {
        return callbacks;
    }

    public void setSettingsCallbacks(SettingsCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    // ----------------------------------------------------------

    private void setDataModeSwitch(boolean userHasDataChecked) {

        // The thumb is tinted orange when online and grayF5 when offline, and the track is always
        // light_gray; each color is applied in ATOP mode to the switch's current drawables. The
        // label reads online in bold or offline in regular type.
        scDataMode.setThumbDrawable(DrawableUtils.setDrawableColorPorterDuffModeATOP(scDataMode.getThumbDrawable(), ContextCompat.getColor(getContext(), userHasDataChecked ? R.color.orange : R.color.grayF5)));
        scDataMode.setTrackDrawable(DrawableUtils.setDrawableColorPorterDuffModeATOP(scDataMode.getTrackDrawable(), ContextCompat.getColor(getContext(), R.color.light_gray)));

        tvDataMode.setText(userHasDataChecked ? getContext().getString(R.string.online) : getContext().getString(R.string.offline));
        tvDataMode.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", userHasDataChecked ? "Roboto/Roboto-Bold.ttf" : "Roboto/Roboto-Regular.ttf")));
    }

    private void setDownloadingOnMobileNetworkAlertSwitch(boolean isChecked) {

        // Same styling as setDataModeSwitch, applied to the alert switch with the active or
        // inactive alert text.
        scDownloadOnMobileNetworkAlertStatus.setThumbDrawable(DrawableUtils.setDrawableColorPorterDuffModeATOP(scDownloadOnMobileNetworkAlertStatus.getThumbDrawable(), ContextCompat.getColor(getContext(), isChecked ? R.color.orange : R.color.grayF5)));
        scDownloadOnMobileNetworkAlertStatus.setTrackDrawable(DrawableUtils.setDrawableColorPorterDuffModeATOP(scDownloadOnMobileNetworkAlertStatus.getTrackDrawable(), ContextCompat.getColor(getContext(), R.color.light_gray)));

        tvDownloadOnMobileNetworkAlertStatus.setText(isChecked ? getContext().getString(R.string.active_alert) : getContext().getString(R.string.inactive_alert));
        tvDownloadOnMobileNetworkAlertStatus.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", isChecked ? "Roboto/Roboto-Bold.ttf" : "Roboto/Roboto-Regular.ttf")));
    }

    // ---------------------------------------------------------------------------------------------

    // Interface action triggered method
    @OnClick(R.id.btnDeleteAllDownloadedMusic)
    public void deleteAllDownloadedMusic() {

        // The size is measured again at click time instead of taken from the label. It is 0 when
        // nobody is logged in, which leads to the nothing-to-delete toast.
        long songsDownloadedSizeOnDisk = UserHelper.getInstance(getContext()).userIsLogged() ? UserHelper.getInstance(getContext()).getLoggedUser().getDownloadedSongsSizeOnDisk(getContext()) : 0;

        if (songsDownloadedSizeOnDisk == 0) {

            Toast.makeText(getContext(), getString(R.string.nothing_to_delete), Toast.LENGTH_LONG).show();
            return;
        }

        // Only the first runnable acts; the second one is empty.
        AlertDialogUtils.showAlertDialog(
                getChildFragmentManager(),
                null,
                getString(R.string.warning),
                false,
                getString(R.string.are_you_sure_to_delete_all_downloaded_music),
                new SerializableRunnable() {
                    @Override
                    public void run() {

                        // Login is checked again because the dialog can be answered some time
                        // after the click.
                        if (UserHelper.getInstance(getContext()).userIsLogged()) {

                            // The returned value is shown as what remains on disk. Anything other
                            // than 0 means some files were left, which triggers the toast below.
                            long songsDownloadedSizeOnDisk = UserHelper.getInstance(getContext()).getLoggedUser().deleteDownloadedSongs(getContext());

                            // Set new downloaded music size
                            tvDownloadedMusicSizeOnDisk.setText(String.format(Locale.US, "%s MB", CommonUtils.roundWithMaxTwoDecimals(getContext(), (double) songsDownloadedSizeOnDisk / (1024 * 1024))));

                            if (songsDownloadedSizeOnDisk != 0) {

                                Toast.makeText(getContext(), getString(R.string.not_all_files_could_be_deleted), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new SerializableRunnable() {
                    @Override
                    public void run() {
                        // Nothing to do here...
                    }
                },
                true
        );
    }

    // Interface action triggered method
    @OnClick(R.id.llAbout)
    public void showAbout() {

        Intent about = new Intent(getContext(), AboutActivity.class);
        // Started for a result, with AboutActivity's own request code.
        startActivityForResult(about, AboutActivity.REQUEST_CODE);
    }

    // Interface action triggered method
    @OnClick(R.id.llReviewApp)
    public void goToGooglePlayStore() {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // NO_HISTORY and MULTIPLE_TASK, plus NEW_DOCUMENT on Lollipop and later or
        // CLEAR_WHEN_TASK_RESET before that, keep the store page out of this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        } else {

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        try {

            // The market scheme is tried first. If no installed app handles it, startActivity
            // throws ActivityNotFoundException, and the same intent is sent again with the web
            // store address.
            intent.setData(Uri.parse("market://details?id=com.lanvonix"));
            startActivity(intent);

        } catch (ActivityNotFoundException exception) {

            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.lanvonix"));
            startActivity(intent);
        }
    }

    // Interface action triggered method
    @OnClick(R.id.llTerms)
    public void showTerms() {

        Intent intent = new Intent(getContext(), TermsActivity.class);
        startActivityForResult(intent, TermsActivity.REQUEST_CODE);
    }

    // Interface action triggered method
    @OnClick(R.id.llContact)
    void contactUs() {

        // ACTION_SENDTO with a mailto URI limits the choices to apps that handle email addresses.
        // The address, subject and chooser title all come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_us_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_subject));

        startActivity(Intent.createChooser(intent, getString(R.string.contact_us_chooser)));
    }
}
