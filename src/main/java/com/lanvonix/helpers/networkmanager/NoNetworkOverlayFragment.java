/*
 * Shows the network overlay as a plain fragment, and its host activity must implement
 * NetworkEventsCallbacks. The retry button plays a click sound, vibrates for 200 milliseconds, and
 * then asks the host to check internet access. Unlike the dialog version, there is no check on
 * resume, so a check happens only when the user taps retry.
 */
package com.lanvonix.helpers.networkmanager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanvonix.R;

import java.util.UUID;

import timber.log.Timber;

public class NoNetworkOverlayFragment extends Fragment {

    /**
     * The name-based UUID gives a fixed tag. Being protected, it is visible only to this package
     * and to subclasses.
     */
    protected static final String FRAGMENT_TAG = UUID.nameUUIDFromBytes(NoNetworkOverlayFragment.class.getName().getBytes()).toString();
    private NetworkEventsCallbacks networkEventsCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without NetworkEventsCallbacks leaves the field null, and retry then gives
            // feedback only.
            networkEventsCallbacks = (NetworkEventsCallbacks) context;
        } catch (ClassCastException e) {
            Timber.e(e, null);
            networkEventsCallbacks = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_network_overlay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View btnRetry = view.findViewById(R.id.btnRetryConnection);
        // The retry button is the only way this fragment triggers a connectivity check.
        btnRetry.setOnClickListener(new CheckNetworkAvailability());

        View btnGoOffline = view.findViewById(R.id.btnGoOffline);
        btnGoOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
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
                amanager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.3f);
            } catch (Exception e) {
                Timber.e(e, null);
            }
            // The vibration is tried separately from the sound, so a failed sound does not stop
            // it. A missing service or a SecurityException from lacking the vibrate permission is
            // only logged.
            try {
                // Vibrate for a short time, as haptic feedback for the user.
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 200 milliseconds
                vibrator.vibrate(200);
            } catch (Exception e) {
                Timber.e(e, null);
            }

            if (networkEventsCallbacks != null) {
                // Retry asks the host directly for an internet check, whereas the dialog overlay's
                // retry resumes the network manager helper.
                networkEventsCallbacks.onCheckRequestForInternetAccess();
            }
        }
    }
}
