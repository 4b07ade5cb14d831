/*
 * Runs the login screen. onCreate puts a LoginFragment into flContent and builds the Facebook and
 * Google helpers. Lifecycle events, activity results and permission results are then forwarded to
 * those helpers. Button presses in the fragment reach the helpers through the fragment callbacks.
 * Helper outcomes come back through the event callbacks and are passed on to the fragment tagged
 * "login_fragment", but only while it is added. postLogin picks the next screen: the genre picker
 * if the logged user has no favorite genres, otherwise MainActivity. onCreate is the only place
 * the private helper fields are assigned, so every forwarding method depends on it having run
 * first.
 */
package com.lanvonix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.facebook.FacebookEventsCallbacks;
import com.lanvonix.helpers.facebook.FacebookHelper;
import com.lanvonix.helpers.google.GoogleEventsCallbacks;
import com.lanvonix.helpers.google.GoogleHelper;
import com.lanvonix.helpers.google.RequestGetAccountsPermissionCallbacks;
import com.lanvonix.ui.fragments.LoginFragment;
import com.lanvonix.utils.UiTweaks;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Login Activity. Handles Authentication Mechanisms.
 */
public class LoginActivity extends BaseActivity
        implements FacebookEventsCallbacks, GoogleEventsCallbacks, LoginFragment.LoginFragmentCallbacks,
        RequestGetAccountsPermissionCallbacks, ActivityCompat.OnRequestPermissionsResultCallback {

    //------------------------------------------------------------------------------------------------------------------
    // ACTIVITY CONSTANTS
    //------------------------------------------------------------------------------------------------------------------
    public static final int REQUEST_CODE = 101;
    //------------------------------------------------------------------------------------------------------------------
    // HELPERS
    //------------------------------------------------------------------------------------------------------------------
    private FacebookHelper facebookHelper;
    /**
     * Created in onCreate and paired with onStart/onStop, so Google sign-in state follows the
     * visible lifetime of the activity.
     */
    private GoogleHelper googleHelper;


    //------------------------------------------------------------------------------------------------------------------
    // ACTIVITY LIFECYCLE
    //------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        UiTweaks.fullScreenWithTransparentStatusBar(this, null);

        // The nav-parent extra is copied into the fragment arguments only when it is present and
        // non-empty. Otherwise the fragment gets an empty Bundle.
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = new Bundle();
        if ((getIntent().hasExtra("com.lanvonix.INTENT_EXTRA_NAVPARENT"))
                && (!TextUtils.isEmpty(getIntent().getStringExtra("com.lanvonix.INTENT_EXTRA_NAVPARENT")))) {
            args.putString("com.lanvonix.FRAGMENT_ARGUMENT_NAVPARENT", getIntent().getStringExtra("com.lanvonix.INTENT_EXTRA_NAVPARENT"));
        }

        Fragment loginFragment = Fragment.instantiate(this, LoginFragment.class.getName(), args);
        // The transaction is added to the back stack, so showing only the login fragment already
        // gives a count of 1. That is why onBackPressed pops only when the count is above 1.
        fm.beginTransaction().replace(R.id.flContent, loginFragment, "login_fragment").addToBackStack("login_fragment").commit();


        // Each helper gets the activity as its callback target and must receive onCreate with the
        // saved state before it is used.
        facebookHelper = new FacebookHelper(this, LoginActivity.class, this);
        facebookHelper.onCreate(savedInstanceState);

        // The activity is passed in more than one argument because it implements the Google event
        // callbacks and the accounts-permission callbacks.
        googleHelper = new GoogleHelper(this, LoginActivity.class, this, this);
        googleHelper.onCreate(savedInstanceState);

    }

    @Override
    public void onBackPressed() {
        // With the login fragment alone (count 1), back goes to the default handling instead of
        // popping, which would leave flContent empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // A pending social logout is carried as a serializable LoginType extra. Any other type
            // is ignored, but the extra is still removed.
            if (getIntent().hasExtra("com.lanvonix.INTENT_EXTRA_PERFORM_SOCIAL_LOGOUT")) {
                UserModel.LoginType type = (UserModel.LoginType) getIntent().getSerializableExtra("com.lanvonix.INTENT_EXTRA_PERFORM_SOCIAL_LOGOUT");
                if (type == UserModel.LoginType.FACEBOOK) {
                    onFacebookLogoutRequested();
                } else if (type == UserModel.LoginType.GOOGLE) {
                    onGoogleLogoutRequested();
                }
                // Removing the extra stops a later resume of the same intent from logging the user
                // out again.
                getIntent().removeExtra("com.lanvonix.INTENT_EXTRA_PERFORM_SOCIAL_LOGOUT");
            }
        }catch(Exception e){
            // A bad extra, such as a failed cast, is only logged, so resume itself never fails
            // here.
            Timber.e(e, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The helper is stopped before super.onStop, which is the reverse of the order used in
        // onStart.
        googleHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches both helpers whatever its request code. Neither call prevents the
        // genre-picker check below.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
        googleHelper.onActivityResult(requestCode, resultCode, data);

        // Returning from the genre picker opens MainActivity for any result code, including a
        // cancel.
        if(requestCode == EditPreferredGenresActivity.REQUEST_CODE){
            //Start Main Activity
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }


    //------------------------------------------------------------------------------------------------------------------
    // FRAGMENT CALLBACKS
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onFacebookLoginRequested() {

        // The activity is passed in so the helper can start the Facebook login flow from it.
        facebookHelper.doFacebookLogin(this);

    }

    @Override
    public void onFacebookLogoutRequested() {

        facebookHelper.doFacebookLogout();

    }

    @Override
    public void onGoogleLoginRequested() {

        googleHelper.doGoogleLogin();

    }

    @Override
    public void onGoogleAuthTokenRequested(String account, String scope, String clientId, String audience, String clientKey, String redirectUri) {

        googleHelper.getGoogleAuthToken(account, scope, clientId, audience, clientKey, redirectUri);

    }

    @Override
    public void onGoogleLogoutRequested() {
        googleHelper.doGoogleLogout();
    }


    //------------------------------------------------------------------------------------------------------------------
    // FACEBOOK EVENTS CALLBACKS
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onFBSignedIn(LoginResult loginResult) {

        // A successful sign-in only yields a LoginResult. The user data is requested next, and the
        // fragment is not told anything at this step.
        facebookHelper.getFBUser(loginResult);

    }

    @Override
    public void onCompletedFBMeRequest(String fbUserId, JSONObject object) {

        try {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("login_fragment");
            // The fragment can be missing or detached, for example after the activity was
            // recreated. In that case the event is dropped without notice, and any exception is
            // printed rather than rethrown.
            if ((loginFragment != null) && (loginFragment instanceof LoginFragment) && (loginFragment.isAdded())) {
                ((LoginFragment) loginFragment).onCompletedFBMeRequest(fbUserId, object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void handleFBMeRequestErrors() {

        try {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("login_fragment");
            // Same tag lookup and isAdded guard as the other relays, so an error arriving while
            // the fragment is detached is lost.
            if ((loginFragment != null) && (loginFragment instanceof LoginFragment) && (loginFragment.isAdded())) {
                ((LoginFragment) loginFragment).handleFBMeRequestErrors();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFBSignedOut() {

        try {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("login_fragment");
            // Sign-out is passed to the fragment only when it is attached. Nothing else here
            // changes state.
            if ((loginFragment != null) && (loginFragment instanceof LoginFragment) && (loginFragment.isAdded())) {
                ((LoginFragment) loginFragment).onFBSignedOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPermissionsDenied(List<String> deniedPermissions) {

        // Denied Facebook permissions are handed straight back to the helper to be requested again
        // from this activity.
        facebookHelper.requestDeniedPermissions(LoginActivity.this, deniedPermissions);

    }


    //------------------------------------------------------------------------------------------------------------------
    // GOOGLE EVENTS CALLBACKS
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onGoogleSignedIn() {

        try {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("login_fragment");
            if ((loginFragment != null) && (loginFragment instanceof LoginFragment) && (loginFragment.isAdded())) {
                ((LoginFragment) loginFragment).onGoogleSignedIn(googleHelper.getGoogleUser(), googleHelper.getGoogleUserEmail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGoogleSignedOut() {

        try {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("login_fragment");
            if ((loginFragment != null) && (loginFragment instanceof LoginFragment) && (loginFragment.isAdded())) {
                ((LoginFragment) loginFragment).onGoogleSignedOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGoogleAccessRevoked() {

        try {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("login_fragment");
            if ((loginFragment != null) && (loginFragment instanceof LoginFragment) && (loginFragment.isAdded())) {
                ((LoginFragment) loginFragment).onGoogleAccessRevoked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGoogleError() {

        // On a Google error only the progress indicator is stopped. The fragment is not told.
        stopProgress();

    }

    @Override
    public void postLogin() {

        // postLogin does nothing if UserHelper reports no logged user, so the screen stays on
        // login.
        if(!UserHelper.getInstance(this).userIsLogged()){
            return;
        }

        UserModel user = UserHelper.getInstance(this).getLoggedUser();

        // A null list and an empty list are treated alike, and both send the user to pick genres
        // first.
        if((user.getFavoriteGenres()==null)||(user.getFavoriteGenres().isEmpty())){
            //No favorite genres set. Take user to pick them.
            Intent intent = new Intent(LoginActivity.this, EditPreferredGenresActivity.class);
            // The parent is sent as the Class object, which is Serializable, under the same key
            // this activity reads as a string. The request code is what lets onActivityResult send
            // the user on to MainActivity.
            intent.putExtra("com.lanvonix.INTENT_EXTRA_NAVPARENT", LoginActivity.class);
            startActivityForResult(intent, EditPreferredGenresActivity.REQUEST_CODE);
        }else{
            //Start Main Activity
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            // Finishing removes the login screen, so back from MainActivity does not return here.
            finish();
        }
    }

    @Override
    public void onGetAccountsPermissionDeniedOrRequestCancelled(final int requestCode) {
        stopProgress();
        // The Settings action tries the app-details page for this package. If starting it throws,
        // it falls back to the general application list.
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.get_accounts_permission_denied_or_request_cancelled), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }
                    }
                }).show();
    }

    @Override
    public void onShowGetAccountsRequestPermissionRationale(final int requestCode) {
        stopProgress();
        // The rationale Snackbar restarts progress only when OK is tapped. It returns the original
        // requestCode to the helper so the pending request can go on.
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.get_accounts_rationale), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startProgress();
                        googleHelper.onGetAccountPermissionRationaleOkClicked(requestCode);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Permission results go only to the Google helper, because the accounts permission is the
        // one requested through this activity's callback.
        googleHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    //------------------------------------------------------------------------------------------------------------------
    // BaseActivity Method Implementations
    //------------------------------------------------------------------------------------------------------------------
    @Override
    protected boolean useNetworkHelper() {
        // Returns false for BaseActivity's useNetworkHelper.
        return false;
    }

    @Override
    public String getGAScreenName() {
        // No screen name is given, so null is what BaseActivity receives.
        return null;
    }
}
