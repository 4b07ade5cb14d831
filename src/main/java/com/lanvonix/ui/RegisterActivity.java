/*
 * Drives account creation through three paths: an email form in a dialog, Facebook sign-in and
 * Google sign-in. Each path gathers user details, sets loginType and sends a register or
 * social-login request tagged with this class and staticContentIdentifier(). Replies come back on
 * the event bus to LocalSubscribers, which is registered only between onResume and onPause. A
 * successful reply stores the user, resets per-user settings and opens either the preferred-genres
 * screen or the main screen. An error reply signs out of the provider chosen by loginType and
 * shows an alert.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.DatabaseHelper;
import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.eventbus.generic.GenericEvent;
import com.lanvonix.eventbus.rest.GoogleAuthTokenReceivedEvent;
import com.lanvonix.fcm.FcmUtils;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.facebook.FacebookEventsCallbacks;
import com.lanvonix.helpers.facebook.FacebookHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderHelper;
import com.lanvonix.helpers.google.GoogleEventsCallbacks;
import com.lanvonix.helpers.google.GoogleHelper;
import com.lanvonix.helpers.google.RequestGetAccountsPermissionCallbacks;
import com.lanvonix.navigationdrawer.NavigationViewConfig;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.RegisterApiHelper;
import com.lanvonix.rest.helpers.SocialApiHelper;
import com.lanvonix.rest.pojos.RegisterApiRequestPojo;
import com.lanvonix.rest.pojos.SocialApiRequestPojo;
import com.lanvonix.rest.pojos.UserApiResponsePojo;
import com.lanvonix.ui.dialogfragments.AuthenticationCredentialsDialogFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.NetworkUtils;
import com.lanvonix.utils.SharedPrefsUtils;
import com.lanvonix.utils.UiTweaks;
import com.facebook.login.LoginResult;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class RegisterActivity extends BaseActivity implements FacebookEventsCallbacks,
        GoogleEventsCallbacks,
        AuthenticationCredentialsDialogFragment.AuthenticationCredentialsCallbacks, RequestGetAccountsPermissionCallbacks, ActivityCompat.OnRequestPermissionsResultCallback
{
    public static final int REQUEST_CODE = 102;

    private LocalSubscribers localSubscribers;
    /**
     * Records which path the pending request came from. It is set just before each request is
     * sent, and read when the reply or error arrives to decide whether to dismiss the email
     * dialog, which provider to sign out of, and which login type to store on the user.
     */
    private UserModel.LoginType loginType;
    private FacebookHelper facebookHelper;
    private GoogleHelper googleHelper;


    @Bind(R.id.toolbar)
    Toolbar toolbar;

    private DialogFragment authenticationCredentialsDialogFragment;

    /**
     * Marks the email dialog as shown and not yet dismissed, so repeated taps do not stack a
     * second dialog even before the fragment reports itself visible.
     */
    private boolean isVisible = false;

    /**
     * Each of the three buttons checks connectivity first and only shows a toast when offline, so
     * no progress indicator is started. Here the Facebook flow starts before the progress
     * indicator; its outcome arrives in onFBSignedIn or handleFBMeRequestErrors.
     */
    @OnClick(R.id.btnFacebookLogin)
    public void facebookLogin()
    {
        if (!NetworkUtils.networkIsAvailable(this))
        {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        facebookHelper.doFacebookLogin(this);
        startProgress();
    }

    @OnClick(R.id.btnGoogleLogin)
    public void googleLogin()
    {
        if (!NetworkUtils.networkIsAvailable(this))
        {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        startProgress();
        googleHelper.doGoogleLogin();
    }


    /**
     * The email path only opens the credentials dialog; the request itself is sent from
     * onSignInButtonClicked.
     */
    @OnClick(R.id.btnEmailSignIn)
    public void authenticate()
    {
        if (!NetworkUtils.networkIsAvailable(this))
        {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        showAuthenticationDialog();
    }


    @Override
    protected boolean useNetworkHelper()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // ButterKnife.bind must run after setContentView so that the toolbar id resolves in the
        // inflated layout.
        ButterKnife.bind(this);
        UiTweaks.fullScreenWithTransparentStatusBar(this, toolbar);

        if (toolbar != null)
        {
            // The title is emptied before the toolbar is installed as the action bar, and its
            // navigation arrow acts like the system back button.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white));
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }

        // Local Subscribers
        localSubscribers = new LocalSubscribers();

        // Initialize Facebook Helper
        facebookHelper = new FacebookHelper(this, RegisterActivity.class, this);
        // Both helpers are created here and handed the saved state. onStart, onStop,
        // onActivityResult and onRequestPermissionsResult forward to them, so they must exist
        // before those methods run.
        facebookHelper.onCreate(savedInstanceState);

        // Initialize Google Helper
        googleHelper = new GoogleHelper(this, RegisterActivity.class, this, this);
        googleHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        googleHelper.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering before produceEvents ensures the subscribers are on the bus when
        // EventManager produces events for this class. Each handler removes the event it consumes
        // by its UUID.
        BusProvider.getInstance().register(localSubscribers);
        EventManager.getInstance().produceEvents(RegisterActivity.class);
    }

    @Override
    protected void onPause()
    {
        // Unregistering before super.onPause stops the handlers from running while the activity
        // leaves the foreground.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        googleHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to both helpers first, because the sign-in flows return through activity
        // results; the genre-selection request code is handled only after that.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
        googleHelper.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // Returning from the preferred genres selection
            case EditPreferredGenresActivity.REQUEST_CODE:
                // Returning from genre selection opens the main screen whatever the result code,
                // and this screen finishes.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }

    @Override
    public String getGAScreenName()
    {
        // Fixed screen name reported for this screen.
        return "Creare cont";
    }


    private void showAuthenticationDialog()
    {
        try
        {
            // The dialog is shown only if neither the fragment nor the flag says it is already up.
            // It is non-cancelable, so it closes only through dismissAuthenticationDialog. If
            // showing throws, the flag is reset so that a later tap can try again.
            if (!isAuthenticationDialogVisible() && !isVisible)
            {
                authenticationCredentialsDialogFragment = AuthenticationCredentialsDialogFragment.newInstance(RegisterActivity.class);
                authenticationCredentialsDialogFragment.setCancelable(false);
                authenticationCredentialsDialogFragment
                        .show(getSupportFragmentManager(), "AuthenticationCredentialsDialogFragment.authenticate");

                isVisible = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            isVisible = false;
        }
    }

    private void dismissAuthenticationDialog()
    {
        try
        {
            // Either signal is enough to attempt dismissal. dismiss() throws once the activity
            // state has been saved, and in that case dismissAllowingStateLoss is used. The outer
            // catch logs any other failure, and the flag is cleared on every path.
            if (isAuthenticationDialogVisible() || isVisible)
            {
                try
                {
                    authenticationCredentialsDialogFragment.dismiss();
                    isVisible = false;
                }
                catch (Exception e)
                {
                    authenticationCredentialsDialogFragment.dismissAllowingStateLoss();
                    isVisible = false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            isVisible = false;
        }
    }

    private boolean isAuthenticationDialogVisible()
    {
        // True only when a fragment exists and is currently visible; a dialog that was only just
        // shown may not count as visible yet, which the isVisible flag covers.
        return authenticationCredentialsDialogFragment != null && authenticationCredentialsDialogFragment instanceof DialogFragment &&
                authenticationCredentialsDialogFragment.isVisible();
    }


    // ++++++ Overrides of AuthenticationCredentialsCallbacks Interface ++++++
    @Override
    public void onNegativeButtonClicked()
    {
        // Cancel in the dialog only closes it; no request is sent.
        dismissAuthenticationDialog();
    }

    @Override
    public void onSignInButtonClicked(String lastName, String firstName, String email, String pass)
    {
        // Marks the email path so that the success handler closes the dialog. The dialog stays
        // open while the request is in flight and after an error.
        loginType = UserModel.LoginType.APPLICATION;
        startProgress();

        RegisterApiRequestPojo registerApiRequestPojo = new RegisterApiRequestPojo.Builder()
                .lastName(lastName)
                .firstName(firstName)
                .email(email)
                .password(pass)
                .fcmToken(FcmUtils.getRegistrationToken(this, true))
                .build();
        // The request is tagged with this class and staticContentIdentifier(); the reply is
        // accepted in LocalSubscribers only when it matches both.
        RegisterApiHelper.register(this,
                new RegisterApiHelper.RegisterApiRequestEvent(new Class[]{RegisterActivity.class}, new Integer[]{staticContentIdentifier()},
                        registerApiRequestPojo));
    }

    @Override
    public void onLoginButtonClicked(String email, String pass)
    {
    }


    // ++++++ Overrides of FacebookEventsCallbacks Interface ++++++
    @Override
    public void onFBSignedIn(LoginResult loginResult)
    {
        // A successful Facebook sign-in is followed by a profile request, whose result arrives in
        // onCompletedFBMeRequest or handleFBMeRequestErrors.
        facebookHelper.getFBUser(loginResult);
    }

    @Override
    public void onCompletedFBMeRequest(String token, JSONObject dataJsonObject)
    {
        // Progress is stopped here and started again around the backend call. optString returns an
        // empty string for a missing key, so the picture URL is built only when the profile has a
        // non-empty id; for id 42 it becomes the large-picture address for 42.
        stopProgress();

        if (dataJsonObject != null)
        {
            String id = dataJsonObject.optString("id");
            String email = dataJsonObject.optString("email");
            String firstName = dataJsonObject.optString("first_name");
            String lastName = dataJsonObject.optString("last_name");
            String birthdate = dataJsonObject.optString("birthday");
            String gender = dataJsonObject.optString("gender");
            String userPictureUrl = null;

            if (id != null && id.length() > 0)
                userPictureUrl = "http://graph.facebook.com/" + id + "/picture?type=large";

            loginType = UserModel.LoginType.FACEBOOK;
            startProgress();

            SocialApiRequestPojo socialApiRequestPojo = new SocialApiRequestPojo.Builder()
                    .lastName(lastName)
                    .firstName(firstName)
                    .email(email)
                    .id(id)
                    .pictureUrl(userPictureUrl)
                    .token(token)
                    .birthdate(birthdate)
                    .gender(gender)
                    .fcmToken(FcmUtils.getRegistrationToken(this, true))
                    .build();
            // Sent as a FACEBOOK social login carrying the Facebook token, and tagged the same way
            // as the email request.
            SocialApiHelper.socialLogin(SocialApiHelper.TYPE.FACEBOOK, this,
                    new SocialApiHelper.SocialApiRequestEvent(new Class[]{RegisterActivity.class}, new Integer[]{staticContentIdentifier()}, socialApiRequestPojo));
        }
        else
        {
            // Without profile data, the Facebook session is signed out before the generic error
            // alert, so the next tap starts a fresh sign-in; handleFBMeRequestErrors does the
            // same.
            facebookHelper.doFacebookLogout();
            AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error), getString(R.string.error_try_again));
        }
    }

    @Override
    public void handleFBMeRequestErrors()
    {
        stopProgress();
        facebookHelper.doFacebookLogout();
        AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error), getString(R.string.error_try_again));
    }

    @Override
    public void onFBSignedOut()
    {
        stopProgress();
    }

    @Override
    public void onPermissionsDenied(List<String> deniedPermissions)
    {
        // Denied Facebook permissions are requested again through the helper.
        facebookHelper.requestDeniedPermissions(RegisterActivity.this, deniedPermissions);
    }


    // ++++++ Overrides of GoogleEventsCallbacks Interface ++++++
    @Override
    public void onGoogleSignedIn()
    {
        stopProgress();

        // A null profile only stops the progress indicator; nothing else happens.
        Person googleUser = googleHelper.getGoogleUser();
        if (googleUser != null)
        {
            String userId = googleUser.getId();
            String email = googleHelper.getGoogleUserEmail();
            String firstName = googleUser.getName().getGivenName();
            String lastName = googleUser.getName().getFamilyName();
            String photoUrl = null;
            if (googleUser.hasImage() && googleUser.getImage() != null && googleUser.getImage().hasUrl())
            {
                photoUrl = googleUser.getImage().getUrl();
                // Replaces the last two characters of the image URL with 500, so a URL ending in
                // sz=50 becomes one ending in sz=500.
                photoUrl = photoUrl.substring(0, photoUrl.length() - 2) + "500";
            }
            // Gender code 0 maps to male, 1 maps to female, and any other code maps to null.
            String gender = googleUser.getGender() == 0 ? "male" : (googleUser.getGender() == 1 ? "female" : null);

            loginType = UserModel.LoginType.GOOGLE;
            startProgress();
            // The backend call waits for an auth token. These profile fields come back with the
            // token in GoogleAuthTokenReceivedEvent, which LocalSubscribers handles.
            googleHelper.getGoogleAuthToken(userId, email, firstName, lastName, photoUrl, gender);
        }
    }

    @Override
    public void onGoogleSignedOut()
    {
        // Sign-out, access revocation and errors from Google only stop the progress indicator.
        stopProgress();
    }

    @Override
    public void onGoogleAccessRevoked()
    {
        stopProgress();
    }

    @Override
    public void onGoogleError()
    {
        stopProgress();
    }

    @Override
    public void onGetAccountsPermissionDeniedOrRequestCancelled(final int requestCode)
    {
        // Progress stops. The snackbar action opens this app's details page in system settings; if
        // that intent fails to start, it falls back to the general applications list.
        stopProgress();

        Snackbar.make(findViewById(android.R.id.content), getString(R.string.get_accounts_permission_denied_or_request_cancelled), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.settings), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }
                    }
                }).show();
    }

    @Override
    public void onShowGetAccountsRequestPermissionRationale(final int requestCode)
    {
        // Tapping OK restarts progress and hands the original request code back to the helper,
        // which continues the permission request.
        stopProgress();

        Snackbar.make(findViewById(android.R.id.content), getString(R.string.get_accounts_rationale), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.ok), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startProgress();
                        googleHelper.onGetAccountPermissionRationaleOkClicked(requestCode);
                    }
                }).show();
    }
    // ++++++ Google Permissions Handling ++++++
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Every permission result goes to the Google helper, which owns the accounts permission
        // request.
        googleHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    // ++++++ Google Permissions Handling ++++++



    private class LocalSubscribers extends AbstractSubscribers
    {
        /**
         * Subscriber methods run only while registered between onResume and onPause, and they read
         * and change the activity's state directly.
         */
        @Subscribe
        public void onRegisterApiResponseEvent(RegisterApiHelper.RegisterApiResponseEvent event)
        {
            processUserResponseEvent(event);
        }

        @Subscribe
        public void onSocialApiResponseEvent(SocialApiHelper.SocialApiResponseEvent event)
        {
            processUserResponseEvent(event);
        }

        /**
         * Both success replies share this path. The event must carry a payload, be addressed to
         * this class and match staticContentIdentifier(). It is then removed from EventManager by
         * UUID before anything else, so it counts as consumed even if the user data turns out to
         * be null.
         */
        private void processUserResponseEvent(GenericEvent<UserApiResponsePojo> event)
        {
            if (event != null && event.getObject() != null && event.canBeProcessed(RegisterActivity.class) &&
                    event.satisfiesContentConstraint(staticContentIdentifier()))
            {
                EventManager.getInstance().removeEvent(event.getUuid());

                stopProgress();
                if (loginType == UserModel.LoginType.APPLICATION)
                    dismissAuthenticationDialog();

                DatabaseHelper databaseHelper = DatabaseManager.getInstance(RegisterActivity.this).getHelper();

                UserModel user = event.getObject().getData();
                // A reply without user data ends here, after progress has stopped and the email
                // dialog has closed, and nothing is stored.
                if (user == null)
                    return;

                // Stored users are wiped only when this id is new, so a returning user's row is
                // updated instead. The logged-user state is cleared in either case before the
                // record is saved with this attempt's login type.
                if (!databaseHelper.getUserDao().idExists(user.getId()))
                    DatabaseUtils.clearUsers(RegisterActivity.this);

                UserHelper.getInstance(RegisterActivity.this).clearLoggedUser();

                user.setLoginType(loginType);
                databaseHelper.getUserDao().createOrUpdate(user);

                UserHelper.getInstance(RegisterActivity.this).getLoggedUser(true);

                // The navigation selection, generated menu, download headers, mobile-network alert
                // flag and bit-rate preference are all reset, so none of them carries over from a
                // previous user.
                SharedPrefsUtils.saveSelectedNavigationMenuItem(RegisterActivity.this, null);
                NavigationViewConfig.clearGeneratedMenuList();

                FileDownloaderHelper.getInstance(RegisterActivity.this).putUserHashIntoDownloadHeaders(RegisterActivity.this);

                SharedPrefsUtils.setSkipDownloadingOnMobileNetworkAlert(RegisterActivity.this, false);
                SharedPrefsUtils.removeBitRatePreference(RegisterActivity.this);

                // Start Preferred Genres Selection Activity
                UserModel loggedUser = UserHelper.getInstance(RegisterActivity.this).getLoggedUser();
                // A user whose favorite genres are null or empty picks genres first, and
                // onActivityResult then opens the main screen. Otherwise the main screen opens at
                // once and this screen finishes.
                if (loggedUser.getFavoriteGenres() == null || loggedUser.getFavoriteGenres().isEmpty())
                {
                    Intent intent = new Intent(RegisterActivity.this, EditPreferredGenresActivity.class);
                    intent.putExtra("com.lanvonix.INTENT_EXTRA_NAVPARENT", RegisterActivity.class);
                    startActivityForResult(intent, EditPreferredGenresActivity.REQUEST_CODE);
                }
                else
                {
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    finish();
                }
            }
        }

        @Subscribe
        public void onGoogleAuthTokenReceived(GoogleAuthTokenReceivedEvent event)
        {
            // Unlike the other handlers there is no payload check here; the event's own getters
            // carry the profile and token gathered in onGoogleSignedIn.
            if (event != null && event.canBeProcessed(RegisterActivity.class) && event.satisfiesContentConstraint(staticContentIdentifier()))
            {
                EventManager.getInstance().removeEvent(event.getUuid());
                stopProgress();

                Timber.d("GOOGLE >> userId: " + event.getUserId());
                Timber.d("GOOGLE >> email: " + event.getEmail());

                // Progress restarts for the backend call, which is sent as a GOOGLE social login
                // tagged like the other requests.
                startProgress();

                SocialApiRequestPojo socialApiRequestPojo = new SocialApiRequestPojo.Builder()
                        .lastName(event.getLastName())
                        .firstName(event.getFirstName())
                        .email(event.getEmail())
                        .id(event.getUserId())
                        .pictureUrl(event.getProfilePictureUrl())
                        .gender(event.getGender())
                        .token(event.getAuthToken())
                        .fcmToken(FcmUtils.getRegistrationToken(RegisterActivity.this, true))
                        .build();
                SocialApiHelper.socialLogin(SocialApiHelper.TYPE.GOOGLE, RegisterActivity.this,
                        new SocialApiHelper.SocialApiRequestEvent(new Class[]{RegisterActivity.class}, new Integer[]{staticContentIdentifier()}, socialApiRequestPojo));
            }
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event)
        {
            // Errors are filtered the same way as replies. The provider session matching loginType
            // is signed out, while an email attempt has nothing to sign out of and its dialog
            // stays open. The alert shows the server's error body, with the generic retry message
            // passed as the fallback.
            if (event != null && event.getObject() != null && event.canBeProcessed(RegisterActivity.class) &&
                    event.satisfiesContentConstraint(staticContentIdentifier()))
            {
                EventManager.getInstance().removeEvent(event.getUuid());

                stopProgress();
                Timber.i("ApiError." + RegisterActivity.class.getSimpleName() + " >> " + event.getObject().getCode());
                Timber.i("ApiError." + RegisterActivity.class.getSimpleName() + " >> " + event.getObject().getUrl());

                if (loginType == UserModel.LoginType.FACEBOOK)
                {
                    facebookHelper.doFacebookLogout();
                }
                else if (loginType == UserModel.LoginType.GOOGLE)
                {
                    googleHelper.doGoogleLogout();
                }

                AlertDialogUtils.showAlertDialog(getSupportFragmentManager(), null, getString(R.string.error),
                        CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.error_try_again)));
            }
        }
    }


    /**
     * Tag shared by every request and subscriber of this screen: the hash of the fully qualified
     * class name plus 3131. It is computed in int arithmetic, so it wraps on overflow, and it is
     * the same on every call because String.hashCode depends only on the characters. Null is
     * returned only if computing it throws.
     */
    public static Integer staticContentIdentifier()
    {
        try
        {
            return 3131 + RegisterActivity.class.getName().hashCode();
        }
        catch (Exception e)
        {
            return null;
        }
    }

}
