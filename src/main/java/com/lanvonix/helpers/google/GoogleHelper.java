package com.lanvonix.helpers.google;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvonix.R;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.rest.GoogleAuthTokenReceivedEvent;
import com.lanvonix.ui.RegisterActivity;
import com.lanvonix.ui.fragments.LoginFragment;
import com.lanvonix.utils.SoftKeyboardUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.HashMap;

import timber.log.Timber;

/**
 * Wraps a Plus-enabled GoogleApiClient for a single host activity. The context must be an instance
 * of activityClass, because every cast in this class relies on that. The activity forwards its
 * lifecycle, activity results and permission results to the matching methods here.
 */
public class GoogleHelper implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "GoogleHelper";

    /**
     * Bundle key under which mSignInProgress survives recreation of the activity.
     */
    private static final String SIGN_IN_PROGRESS = "sign_in_progress";

    /**
     * Request code for the consent screen raised by UserRecoverableAuthException. Its string form
     * "1000" also serves as the token task's "consent pending" marker.
     */
    public static final int USER_AUTH_REQUEST_CODE = 1000;
    public static final int DO_GOOGLE_LOGIN__GET_ACCOUNTS_REQUEST_CODE = 11;

    /**
     * DEFAULT means no sign-in has been requested. SIGN_IN means the user asked, so connection
     * errors keep being resolved. IN_PROGRESS means a resolution is on screen, so further failures
     * are not resolved again.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;

    /* Request code to use when launching the resolution activity */
    private static final int RC_SIGN_IN = 28;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Used to store the PendingIntent most recently returned by Google Play services
     * until the user clicks 'sign in'.
     */
    private PendingIntent mSignInIntent;

    /**
     * Used to store the error code most recently returned by Google Play services
     * until the user clicks 'sign in'.
     */
    private int mSignInError;

    /* Current sign-in state: STATE_DEFAULT, STATE_SIGN_IN or STATE_IN_PROGRESS. */
    private int mSignInProgress;

    private Context context;

    private Class<? extends Activity> activityClass;

    private GoogleEventsCallbacks googleEventsListener;

    private RequestGetAccountsPermissionCallbacks requestGetAccountsPermissionCallbacks;

    /**
     * GoogleAuthToken params.
     */
    private HashMap<String, String> googleAuthTokenParams = new HashMap<>(5);

    /**
     * Both listeners stay null with this constructor, so no events are reported and no permission
     * rationale is offered.
     */
    public GoogleHelper(Context context,
                        Class<? extends Activity> activityClass) {
        this.context = context;
        this.activityClass = activityClass;
    }

    public GoogleHelper(Context context,
                        Class<? extends Activity> activityClass,
                        GoogleEventsCallbacks googleEventsListener,
                        RequestGetAccountsPermissionCallbacks requestGetAccountsPermissionCallbacks) {
        this.context = context;
        this.activityClass = activityClass;
        this.googleEventsListener = googleEventsListener;
        this.requestGetAccountsPermissionCallbacks = requestGetAccountsPermissionCallbacks;
    }

    /**
     * The saved state is restored before the client is built, so onStart reconnects only if a
     * sign-in was pending.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mSignInProgress = savedInstanceState.getInt(SIGN_IN_PROGRESS, STATE_DEFAULT);
        }
        mGoogleApiClient = getGoogleApiClientInstance();
    }

    /**
     * Connects only when a sign-in was requested; otherwise the client stays idle until
     * doGoogleLogin.
     */
    public void onStart() {
        if (mGoogleApiClient != null) {
            if (mSignInProgress == STATE_SIGN_IN) {
                mGoogleApiClient.connect();
            }
        }
    }

    public void onStop() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * The activity must forward this call, or a pending sign-in is lost when the activity is
     * recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SIGN_IN_PROGRESS, mSignInProgress);
    }

    /**
     * Requires onCreate to have run, because the client is used here without a null check.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_SIGN_IN:
                if (resultCode == Activity.RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    mSignInProgress = STATE_SIGN_IN;
                } else {
                    // If the error resolution was not successful or the user canceled,
                    // we should stop processing errors.
                    mSignInProgress = STATE_DEFAULT;
                }
                if (!mGoogleApiClient.isConnecting()) {
                    // If Google Play services resolved the issue with a dialog then
                    // onStart is not called so we need to re-attempt connection here.
                    mGoogleApiClient.connect();
                }
                break;
            case USER_AUTH_REQUEST_CODE:
                // Replays the request with the parameters from the last getGoogleAuthToken call.
                // This runs only when the user has granted consent.
                if (resultCode != Activity.RESULT_OK) {
                    // A declined consent ends the attempt; the listener stops its progress.
                    if (googleEventsListener != null) {
                        googleEventsListener.onGoogleError();
                    }
                    break;
                }
                new RetrieveTokenTask(googleAuthTokenParams.get("userId"),
                                      googleAuthTokenParams.get("email"),
                                      googleAuthTokenParams.get("firstName"),
                                      googleAuthTokenParams.get("lastName"),
                                      googleAuthTokenParams.get("profilePictureUrl"),
                                      googleAuthTokenParams.get("gender")).execute();
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reset so that later connection failures are no longer resolved automatically.
        mSignInProgress = STATE_DEFAULT;

        if (googleEventsListener != null) {
            googleEventsListener.onGoogleSignedIn();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost; reconnect.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // API_UNAVAILABLE is reported as an error and never resolved.
        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // An API requested for GoogleApiClient is not available. The device's current
            // configuration might not be supported with the requested API or a required component
            // may not be installed, such as the Android Wear application. You may need to use a
            // second GoogleApiClient to manage the application's optional APIs.
            if (googleEventsListener != null) {
                googleEventsListener.onGoogleError();
            }
        } else if (mSignInProgress != STATE_IN_PROGRESS) {
            // Store most recent result for later when user clicks 'sign-in'.
            mSignInIntent = connectionResult.getResolution();
            // Left untouched while IN_PROGRESS, because a resolution for an earlier failure is
            // still open.
            mSignInError = connectionResult.getErrorCode();

            if (mSignInProgress == STATE_SIGN_IN) {
                // STATE_SIGN_IN indicates the user already clicked the sign in button
                // so we should continue processing errors until the user is signed in
                // or they click cancel.
                resolveSignInError();
            }
        }

        // Fired after every failure, including API_UNAVAILABLE after onGoogleError and failures
        // that have just started a resolution.
        if (googleEventsListener != null) {
            googleEventsListener.onGoogleSignedOut();
        }
    }

    /**
     * Starts the resolution stored in mSignInIntent.
     * If mSignInIntent is null an error dialog is shown.
     */
    private void resolveSignInError() {
        // Marking IN_PROGRESS before the launch keeps onConnectionFailed from starting a second
        // resolution while this one is open.
        if (mSignInIntent != null) {
            try {
                mSignInProgress = STATE_IN_PROGRESS;
                // The result comes back under RC_SIGN_IN, which the activity must pass to
                // onActivityResult.
                activityClass.cast(context).
                        startIntentSenderForResult(mSignInIntent.getIntentSender(),
                                                   RC_SIGN_IN,
                                                    null,
                                                    0,
                                                    0,
                                                    0);
            } catch (IntentSender.SendIntentException e) {
                /*
                // The intent was canceled before it was sent. Attempt to connect
                // again to get an updated intent.
                */
                mSignInProgress = STATE_SIGN_IN;
                // Reconnects in the SIGN_IN state so the next failure supplies a fresh resolution
                // intent.
                mGoogleApiClient.connect();
            }
        } else {
            // With no resolution intent, only mSignInError is left to explain the failure.
            showErrorDialog();
        }
    }

    /**
     * Show error dialog.
     */
    private void showErrorDialog() {
        try {
            Dialog dialog = null;
            // Recoverable errors get the Play services dialog. Cancelling it resets the state so
            // no further resolutions start on their own.
            if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
                // Get the error dialog from Google Play services
                dialog = GooglePlayServicesUtil.getErrorDialog(mSignInError,
                                                               activityClass.cast(context),
                                                               RC_SIGN_IN,
                                                                new DialogInterface.OnCancelListener() {
                                                                    @Override
                                                                    public void onCancel(DialogInterface dialog) {
                                                                        mSignInProgress = STATE_DEFAULT;
                                                                    }
                                                                });
            } else {
                // Google Play services was not able to resolve the error
                // Not recoverable Error
                dialog = new AlertDialog.Builder(activityClass.cast(context))
                                        .setMessage(R.string.play_services_error)
                                         .setPositiveButton(R.string.close,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Only this path reports onGoogleError; cancelling
                                                                    // the recoverable dialog reports nothing.
                                                                    Timber.e("Google Play services error could not be resolved: %d", mSignInError);
                                                                    mSignInProgress = STATE_DEFAULT;
                                                                    if (googleEventsListener != null) {
                                                                        googleEventsListener.onGoogleError();
                                                                    }
                                                                }
                                                            })
                                         .create();
            }
            if (dialog != null) {
                // Wrap the dialog in a Dialog Fragment and show it.
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                // Shown through ErrorDialogFragment so the fragment manager owns the dialog. Any
                // exception while building or showing it is only printed.
                errorFragment.show(activityClass.cast(context).getFragmentManager(), TAG);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check to see if Google Play Services Is present and working as intended.
     * @return - Boolean value for whether or not Google Play Services are up and running.
     */
    private boolean servicesConnected() {
        /* Check if Google Play Services is available */
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // On success nothing is shown. Otherwise an error dialog is attempted and false is
        // returned, so callers go no further.
        if (resultCode == ConnectionResult.SUCCESS) {
            Timber.d(context.getString(R.string.play_services_available));
            return true;
        }

        try {
            // Request code 0 is not matched in onActivityResult, so this dialog's result is not
            // handled there.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
                                                                  activityClass.cast(context),
                                                                  0);
            if (dialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                try {
                    errorFragment.show(activityClass.cast(context).getFragmentManager(), TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Gets the GoogleApiClient instance.
     * If no instance is available it is initialised.
     * @return a new or existing instance of the GoogleApiClient
     */
    public GoogleApiClient getGoogleApiClientInstance() {
        // Built once and reused; onCreate goes through here, so later calls return the same
        // client.
        if(mGoogleApiClient == null) {
            mGoogleApiClient = buildGoogleApiClient();
        }
        return mGoogleApiClient;
    }

    /**
     * Builds a new GoogleApiClient with the Plus API and scopes.
     */
    private GoogleApiClient buildGoogleApiClient() {
        // The helper registers itself for both callback types, so onConnected and
        // onConnectionFailed arrive in this class.
        GoogleApiClient.Builder builder =
                    new GoogleApiClient.Builder(context)
                                       .addConnectionCallbacks(this)
                                       .addOnConnectionFailedListener(this)
                                       .addApi(Plus.API, Plus.PlusOptions.builder().build())
                                       .addScope(Plus.SCOPE_PLUS_LOGIN)
                                       .addScope(Plus.SCOPE_PLUS_PROFILE);
        return builder.build();
    }

    /**
     * A method to handle to activity of clicking on the google sign-in button.
     */
    public void doGoogleLogin() {
        SoftKeyboardUtils.hideSoftKeyboard(context, activityClass.cast(context).getCurrentFocus());

        // Order matters. Without the permission, a request or rationale is started and nothing
        // else runs; login resumes in onRequestPermissionsResult. Play services are checked only
        // after the permission is held.
        if (requestGetAccountsPermission(DO_GOOGLE_LOGIN__GET_ACCOUNTS_REQUEST_CODE) &&
                servicesConnected() && mGoogleApiClient != null) {
            mSignInProgress = STATE_SIGN_IN;
            mGoogleApiClient.connect();
        }
    }

    /**
     * A method to manage the event of when the user presses the logout button.
     */
    public void doGoogleLogout() {
        // Does nothing unless the client is connected.
        if(servicesConnected()) {
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    // Clearing the default account needs a connected client, so it must come
                    // before disconnect.
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }
            }
        }
    }

    /**
     * A method to handle what needs to happen if the user clicks to revoke Google Account Access.
     */
    public void revokeGoogleAccess() {
        // onGoogleAccessRevoked fires as soon as the request is issued, before onResult reports
        // its outcome.
        if(servicesConnected() && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(com.google.android.gms.common.api.Status status) {
                    //mGoogleApiClient is now disconnected and access has been revoked.
                }
            });

            if (googleEventsListener != null) {
                googleEventsListener.onGoogleAccessRevoked();
            }
        }
    }

    /**
     * Gets the Google+ user from the GoogleApiClient.
     * @return A Google+ Person Object.
     */
    public Person getGoogleUser() {
        // Needs a connected client.
        return Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
    }

    /**
     * Retrieves the GoogleUser's email using the Plus API.
     * @return - A string representation of the GoogleUser's email.
     */
    public String getGoogleUserEmail() {
        // Needs a connected client.
        return Plus.AccountApi.getAccountName(mGoogleApiClient);
    }

    /**
     * This method is used to generate the auth token.
     */
    public void getGoogleAuthToken(String userId,
                                   String email,
                                   String firstName,
                                   String lastName,
                                   String profilePictureUrl,
                                   String gender) {
        // Stored so onActivityResult can repeat the request after consent; each call overwrites
        // the previous set.
        googleAuthTokenParams.put("userId", userId);
        googleAuthTokenParams.put("email", email);
        googleAuthTokenParams.put("firstName", firstName);
        googleAuthTokenParams.put("lastName", lastName);
        googleAuthTokenParams.put("profilePictureUrl", profilePictureUrl);
        googleAuthTokenParams.put("gender", gender);
        new RetrieveTokenTask(userId, email, firstName, lastName, profilePictureUrl, gender).execute();
    }

    /**
     * AsyncTask to run the retrieval of the Google auth Token.
     */
    private class RetrieveTokenTask extends AsyncTask<Void, Void, String> {

        /**
         * Joined with spaces after an "oauth2:" prefix, giving the form "oauth2:<scope1> <scope2>
         * <scope3>" passed to getToken.
         */
        private final String[] SCOPES = {"https://www.googleapis.com/auth/plus.login",
                                         "https://www.googleapis.com/auth/plus.profile.emails.read",
                                         "https://www.googleapis.com/auth/plus.me",};

        private String userId;
        private String email;
        private String firstName;
        private String lastName;
        private String profilePictureUrl;
        private String gender;

        public RetrieveTokenTask(String userId,
                                 String email,
                                 String firstName,
                                 String lastName,
                                 String profilePictureUrl,
                                 String gender) {
            this.userId = userId;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.profilePictureUrl = profilePictureUrl;
            this.gender = gender;
        }

        @Override
        protected String doInBackground(Void... params) {
            String token = null;
            try {
                // getToken blocks on the network, which is why it runs in doInBackground.
                token = GoogleAuthUtil
                        .getToken(context.getApplicationContext(),
                                  email,
                                  "oauth2:" + TextUtils.join(" ", SCOPES));
            } catch (IOException | IllegalArgumentException e) {
                // IO, argument and auth failures leave token null, and onPostExecute still posts
                // the event with that null token.
                Timber.e(e, null);
            } catch (UserRecoverableAuthException e) {
                Timber.d("UserRecoverableAuthException");
                // The consent screen returns as USER_AUTH_REQUEST_CODE, and onActivityResult then
                // starts a new task.
                activityClass.cast(context).
                        startActivityForResult(e.getIntent(), USER_AUTH_REQUEST_CODE);
                // Marker value "1000" tells onPostExecute to skip posting, because a new task
                // follows the consent screen.
                return String.valueOf(USER_AUTH_REQUEST_CODE);
            } catch (GoogleAuthException e) {
                Timber.e(e, null);
            }

            return token;
        }

        @Override
        protected void onPostExecute(String authToken) {
            super.onPostExecute(authToken);
            if (String.valueOf(USER_AUTH_REQUEST_CODE).equals(authToken)) {
                return;
            }

            // The event is addressed to RegisterActivity and LoginFragment by class and by content
            // identifier, in matching array order.
            BusProvider.getInstance().post(new GoogleAuthTokenReceivedEvent(new Class[]{RegisterActivity.class,
                                                                                        LoginFragment.class},
                                                                            new Integer[]{RegisterActivity.staticContentIdentifier(),
                                                                                          LoginFragment.staticContentIdentifier()},
                                                                            null,
                                                                            userId,
                                                                            email,
                                                                            authToken,
                                                                            firstName,
                                                                            lastName,
                                                                            profilePictureUrl,
                                                                            gender));
        }
    }

    /**
     * Checks for GET_ACCOUNTS permission.
     * @return true if permission is granted and false otherwise.
     */
    private boolean requestGetAccountsPermission(int requestCode) {
        // Check if the GET_ACCOUNTS permission has been granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityClass.cast(context),
                                                                    Manifest.permission.GET_ACCOUNTS)) {
                // Provide an additional rationale to the user if the permission was not granted
                // and the user would benefit from additional context for the use of the permission.
                // Display a dialog with rationale.
                if (requestGetAccountsPermissionCallbacks != null) {
                    // The listener shows the rationale and then calls
                    // onGetAccountPermissionRationaleOkClicked to make the actual request.
                    requestGetAccountsPermissionCallbacks.onShowGetAccountsRequestPermissionRationale(requestCode);
                }
            } else {
                // GET_ACCOUNTS permission has not been granted yet. Request it directly.
                requestPermission(requestCode);
            }
            // Returns false in both branches, so login waits for onRequestPermissionsResult.
            return false;
        }
        return true;
    }

    /**
     * Fires the permission request.
     */
    private void requestPermission(int requestCode) {
        ActivityCompat.requestPermissions(activityClass.cast(context),
                                          new String[] {Manifest.permission.GET_ACCOUNTS},
                                          requestCode);
    }
    
    /**
     * A method to handle when the OK button is clicked from the rationale dialog.
     */
    public void onGetAccountPermissionRationaleOkClicked(int requestCode) {
        // GET_ACCOUNTS permission has not been granted yet. Request it directly.
        requestPermission(requestCode);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == DO_GOOGLE_LOGIN__GET_ACCOUNTS_REQUEST_CODE) {
            // Only a single GET_ACCOUNTS grant counts. Any other shape, including empty arrays
            // from a cancelled request, is treated as a denial.
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.GET_ACCOUNTS) &&
                    grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Repeats the tail of doGoogleLogin once the permission has been granted.
                if (servicesConnected() && mGoogleApiClient != null) {
                    mSignInProgress = STATE_SIGN_IN;
                    mGoogleApiClient.connect();
                }
            } else {
                if (requestGetAccountsPermissionCallbacks != null) {
                    requestGetAccountsPermissionCallbacks.
                            onGetAccountsPermissionDeniedOrRequestCancelled(requestCode);
                }
            }
        }
    }
}
