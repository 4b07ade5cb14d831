/*
 * Shows a non-cancellable network overlay dialog whose host activity must implement
 * NetworkEventsCallbacks. Tapping anywhere on the overlay plays a click sound and asks the host to
 * resume the network manager helper. Each time the dialog resumes, it asks the host to check
 * internet access. The go-offline row marks the logged user as not data-checked, saves and reloads
 * that user, then broadcasts a menu navigation request flagged as offline.
 */
package com.lanvonix.helpers.networkmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanvonix.R;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.helpers.UserHelper;

import java.util.UUID;

import timber.log.Timber;

public class NoNetworkOverlayDialogFragment extends DialogFragment {

    /**
     * The tag is a name-based UUID built from the class name, so it is the same string on every
     * launch.
     */
    public static final String FRAGMENT_TAG = UUID.nameUUIDFromBytes(NoNetworkOverlayDialogFragment.class.getName().getBytes()).toString();
    private NetworkEventsCallbacks networkEventsCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement NetworkEventsCallbacks, the field stays null and
            // every callback call below is skipped.
            networkEventsCallbacks = (NetworkEventsCallbacks) context;
        } catch (ClassCastException e) {
            Timber.e(e, null);
            networkEventsCallbacks = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_no_network_overlay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout mainWrapper = view.findViewById(R.id.rlNoNetworkOverlay);
        // A tap anywhere on the overlay's root layout starts a connectivity retry.
        mainWrapper.setOnClickListener(new CheckNetworkAvailability());

        LinearLayout llGoOffline = view.findViewById(R.id.llGoOffline);
        llGoOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save the user as not having been queried for data
                UserModel user = UserHelper.getInstance(getContext()).getLoggedUser();
                // With no logged user, nothing is saved and no broadcast is sent.
                if (user != null) {
                    user.setHasDataChecked(false);
                    DatabaseUtils.saveUser(getContext(), user);

                    // Reload the local user object that was just saved
                    UserHelper.getInstance(getContext()).getLoggedUser(true);

                    // Only receivers holding the internal-broadcast permission passed to
                    // sendBroadcast get this intent. The boolean extra marks the navigation
                    // request as the offline choice.
                    Intent intent = new Intent("com.lanvonix.INTENT_GO_TO_MENU_SECTION");
                    intent.putExtra("com.lanvonix.INTENT_EXTRA_GO_OFFLINE", true);
                    getContext().sendBroadcast(intent, "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS");
                }
            }
        });

        // Both the fragment and its dialog are made non-cancellable, and outside touches are
        // ignored, so neither back nor a tap outside dismisses the overlay.
        setCancelable(false);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        // A transparent window background means only the inflated layout is drawn, not the default
        // dialog background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so connectivity is checked again each time the overlay comes
        // back to the foreground.
        if (networkEventsCallbacks != null) {
            networkEventsCallbacks.onCheckRequestForInternetAccess();
        }
    }

    /**
     * Handles checking for network connectivity
     */
    private class CheckNetworkAvailability implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Play a sound indicating that the request was initiated
                AudioManager amanager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // The sound plays at 30% volume. Any failure, such as getActivity() returning null
                // after detach, is only logged, so the retry below still runs.
                amanager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.3f);
            } catch (Exception e) {
                Timber.e(e, null);
            }

            if (networkEventsCallbacks != null) {
                // A tap resumes the network manager helper, while onResume asks for an internet
                // check instead.
                networkEventsCallbacks.resumeNetworkManagerHelper();
            }
        }
    }
}
