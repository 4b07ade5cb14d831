/*
 * Login screen offering Facebook, Google and email sign-in. The host activity runs the social SDK
 * steps through LoginFragmentCallbacks, while this fragment sends credentials or social profiles
 * to the backend through LoginApiHelper or SocialApiHelper. Each request is tagged with this class
 * and staticContentIdentifier(), and replies arrive on the Otto bus at LocalSubscribers, which is
 * registered only between onResume and onPause. A successful reply stores the user and resets
 * per-user preferences before postLogin(). loginType records which path started the request, so
 * the shared success and error handlers know whether to close the credentials dialog or ask the
 * activity to sign out of Facebook or Google.
 */
package com.lanvonix.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanvonix.R;
import com.lanvonix.base.BaseFragment;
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
import com.lanvonix.helpers.filedownloader.FileDownloaderHelper;
import com.lanvonix.navigationdrawer.NavigationViewConfig;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.LoginApiHelper;
import com.lanvonix.rest.helpers.SocialApiHelper;
import com.lanvonix.rest.pojos.LoginApiRequestPojo;
import com.lanvonix.rest.pojos.SocialApiRequestPojo;
import com.lanvonix.rest.pojos.UserApiResponsePojo;
import com.lanvonix.ui.RegisterActivity;
import com.lanvonix.ui.dialogfragments.AuthenticationCredentialsDialogFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.DisplayUtils;
import com.lanvonix.utils.NetworkUtils;
import com.lanvonix.utils.SharedPrefsUtils;
import com.lanvonix.views.CustomTextView;
import com.google.android.gms.plus.model.people.Person;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Also serves as the callback target of AuthenticationCredentialsDialogFragment, which reports the
 * email/password login and cancel buttons back here.
 */
public class LoginFragment extends BaseFragment implements AuthenticationCredentialsDialogFragment.AuthenticationCredentialsCallbacks {

    public static final String LOGIN_FRAGMENT_TAG = "login_fragment";

    /**
     * Null when the host activity does not implement LoginFragmentCallbacks; every use is
     * null-checked, so social buttons then do nothing and no progress is started.
     */
    private LoginFragmentCallbacks fragmentCallbacks;
    private RelativeLayout btnFacebookLogin, btnGoogleLogin, btnEmailSignIn;
    /**
     * Set when a login request is started and read by processUserResponseEvent and
     * onApiErrorEvent, so it must be assigned before the request goes out.
     */
    private UserModel.LoginType loginType;
    private LocalSubscribers localSubscribers;
    private DialogFragment authenticationCredentialsDialogFragment;
    /**
     * Set right after show() because DialogFragment.isVisible() stays false until the dialog's
     * view is attached; without this flag a quick second tap could show a second dialog.
     */
    private boolean isVisible = false;
    private CustomTextView tvCreateAccount;
    private View halfView;

    public LoginFragment() {
    }

    /**
     * Stores the title in the arguments bundle; the create-account link reads a separate NAVPARENT
     * argument from the same bundle.
     */
    public static LoginFragment newInstance(String title) {
        LoginFragment fragment = new LoginFragment();

        Bundle args = new Bundle();
        args.putString("com.lanvonix.FRAGMENT_ARGUMENT_TITLE", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once so the same object is registered and unregistered on the bus across every
        // resume/pause cycle.
        localSubscribers = new LocalSubscribers();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface is tolerated: the cast failure is
            // logged and callbacks stay null.
            fragmentCallbacks = (LoginFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            fragmentCallbacks = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration precedes produceEvents so that whatever EventManager produces for this
        // class reaches LocalSubscribers; the handlers remove each event they accept from
        // EventManager by its UUID.
        BusProvider.getInstance().register(localSubscribers);
        EventManager.getInstance().produceEvents(LoginFragment.class);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause means no login response is handled while the fragment
        // is paused.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnFacebookLogin = view.findViewById(R.id.btnFacebookLogin);
        // Shared by both social buttons and told apart by view id: btnGoogleLogin goes to Google,
        // any other id to Facebook. The network check runs first and returns early with a toast.
        View.OnClickListener socialLoginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.networkIsAvailable(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
                    return;
                }

                if (fragmentCallbacks != null) {
                    startProgress();
                    if (v.getId() == R.id.btnGoogleLogin)
                        fragmentCallbacks.onGoogleLoginRequested();
                    else
                        fragmentCallbacks.onFacebookLoginRequested();
                }
            }
        };
        btnFacebookLogin.setOnClickListener(socialLoginListener);

        btnGoogleLogin = view.findViewById(R.id.btnGoogleLogin);
        btnGoogleLogin.setOnClickListener(socialLoginListener);

        btnEmailSignIn = view.findViewById(R.id.btnEmailSignIn);
        btnEmailSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.networkIsAvailable(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
                    return;
                }

                // Only opens the credentials dialog; the actual request starts when the dialog
                // calls onLoginButtonClicked.
                showAuthenticationDialog(); // direct login
            }
        });

        tvCreateAccount = view.findViewById(R.id.tvCreateAccount);
        tvCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);

                // The NAVPARENT fragment argument, when present, is forwarded to RegisterActivity
                // as an intent extra.
                if (getArguments() != null && getArguments().containsKey("com.lanvonix.FRAGMENT_ARGUMENT_NAVPARENT")) {
                    intent.putExtra("com.lanvonix.INTENT_EXTRA_NAVPARENT", getArguments().getString("com.lanvonix.FRAGMENT_ARGUMENT_NAVPARENT"));
                }

                // The registration result comes back in onActivityResult with
                // RegisterActivity.REQUEST_CODE.
                startActivityForResult(intent, RegisterActivity.REQUEST_CODE);
            }
        });

        halfView = view.findViewById(R.id.halfView);
        // Height is half the screen height with integer division, e.g. a 1920 px screen gives 960
        // px and 1921 px also gives 960 px; the LinearLayout params assume halfView's parent is a
        // LinearLayout.
        halfView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(getContext()) / 2));
    }

    @Override
    public String getGAScreenName() {
        return "Login";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful registration skips the login request entirely and goes straight to
        // postLogin(); any other request code or result is ignored.
        if (requestCode == RegisterActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // user has registered, sign him in directly
            if (fragmentCallbacks != null) {
                fragmentCallbacks.postLogin();
            }
        }
    }

    private void showAuthenticationDialog() {
        try {
            // Both the real visibility and the isVisible flag must be false, so a dialog that is
            // still being attached is not shown twice.
            if (!isAuthenticationDialogVisible() && !isVisible) {
                authenticationCredentialsDialogFragment = AuthenticationCredentialsDialogFragment.newInstance(LoginFragment.class);
                // Not cancelable, so the dialog closes only through the negative button or a
                // successful application login.
                authenticationCredentialsDialogFragment.setCancelable(false);
                authenticationCredentialsDialogFragment.show(getChildFragmentManager(), "AuthenticationCredentialsDialogFragment.authenticate");
                isVisible = true;
            }
        } catch (Exception e) {
            // If show() throws, for example after the state was saved, the flag is reset so a
            // later tap can try again.
            e.printStackTrace();
            isVisible = false;
        }
    }

    private void dismissAuthenticationDialog() {
        try {
            // Either signal is enough to dismiss, which also covers a dialog whose show() was
            // committed but is not yet visible.
            if (isAuthenticationDialogVisible() || isVisible) {
                try {
                    authenticationCredentialsDialogFragment.dismiss();
                    isVisible = false;
                } catch (Exception e) {
                    // dismiss() can throw once the fragment state is saved;
                    // dismissAllowingStateLoss() is the fallback so the flag is still cleared.
                    authenticationCredentialsDialogFragment.dismissAllowingStateLoss();
                    isVisible = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isVisible = false;
        }
    }

    private boolean isAuthenticationDialogVisible() {
        // True only when a dialog has been created and Fragment.isVisible() reports it as shown.
        return authenticationCredentialsDialogFragment != null && authenticationCredentialsDialogFragment instanceof DialogFragment && authenticationCredentialsDialogFragment.isVisible();
    }

    @Override
    public void onNegativeButtonClicked() {
        dismissAuthenticationDialog();
    }

    @Override
    public void onLoginButtonClicked(String email, String password) {
        // application login
        loginType = UserModel.LoginType.APPLICATION;

        // Progress stays on until processUserResponseEvent or onApiErrorEvent stops it for this
        // request.
        startProgress();

        final LoginApiRequestPojo.Builder builder =
                new LoginApiRequestPojo.Builder()
                        .email(email)
                        .password(password)
                        .fcmToken(FcmUtils.getRegistrationToken(getContext(), true));
        final LoginApiRequestPojo pojo = builder.build();

        // The request is tagged with this class and staticContentIdentifier(); the response
        // handlers drop events that do not match both.
        LoginApiHelper.login(getActivity(), new LoginApiHelper.LoginApiRequestEvent(new Class[]{LoginFragment.class}, new Integer[]{staticContentIdentifier()}, pojo));
    }

    @Override
    public void onSignInButtonClicked(String lastName, String firstName, String email, String password) {
        // dummy method
    }

    /**
     * Called by the host after the Facebook profile request; it stops the SDK progress, then
     * restarts progress for the backend call. A null jsonUser signs out of Facebook and shows a
     * generic error.
     */
    public void onCompletedFBMeRequest(String accessToken, JSONObject jsonUser) {

        stopProgress();

        if (jsonUser != null) {
            // optString returns an empty string for a missing field, so a missing id leaves
            // profilePictureUrl null.
            String userId = jsonUser.optString("id");
            String email = jsonUser.optString("email");
            String fbAccessToken = accessToken;
            String firstName = jsonUser.optString("first_name");
            String lastName = jsonUser.optString("last_name");
            String birthDate = jsonUser.optString("birthday");
            String gender = jsonUser.optString("gender");

            String profilePictureUrl = null;
            if (userId != null && userId.length() > 0) {
                profilePictureUrl = "http://graph.facebook.com/" + userId + "/picture?type=large";
            }

            // social login
            loginType = UserModel.LoginType.FACEBOOK;

            startProgress();

            final SocialApiRequestPojo.Builder builder =
                    new SocialApiRequestPojo.Builder()
                            .lastName(lastName)
                            .firstName(firstName)
                            .email(email)
                            .id(userId)
                            .pictureUrl(profilePictureUrl)
                            .token(fbAccessToken)
                            .birthdate(birthDate)
                            .gender(gender)
                            .fcmToken(FcmUtils.getRegistrationToken(getContext(), true));
            final SocialApiRequestPojo pojo = builder.build();

            SocialApiHelper.socialLogin(SocialApiHelper.TYPE.FACEBOOK, getActivity(), new SocialApiHelper.SocialApiRequestEvent(new Class[]{LoginFragment.class}, new Integer[]{staticContentIdentifier()}, pojo));
        } else {
            if (fragmentCallbacks != null) {
                fragmentCallbacks.onFacebookLogoutRequested();
            }

            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), getString(R.string.error_try_again));
        }
    }

    /**
     * Failure path of the Facebook profile request: stops progress, asks the host to sign out of
     * Facebook and shows the generic error dialog.
     */
    public void handleFBMeRequestErrors() {
        stopProgress();

        if (fragmentCallbacks != null) {
            fragmentCallbacks.onFacebookLogoutRequested();
        }

        AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), getString(R.string.error_try_again));
    }

    public void onFBSignedOut() {
        stopProgress();
    }

    /**
     * Does not call the backend itself: it gathers profile fields and asks the host for a Google
     * auth token, which comes back as GoogleAuthTokenReceivedEvent. user.getName() is dereferenced
     * without a null check.
     */
    public void onGoogleSignedIn(Person user, String userEmail) {
        stopProgress();

        if (user != null) {
            String userId = user.getId();
            String firstName = user.getName().getGivenName();
            String lastName = user.getName().getFamilyName();
            String email = userEmail;
            String profilePictureUrl = null;

            if (user.hasImage() && user.getImage() != null && user.getImage().hasUrl()) {
                profilePictureUrl = user.getImage().getUrl();
                // Replaces the last two characters with "500", e.g. a URL ending "sz=50" becomes
                // "sz=500".
                profilePictureUrl = profilePictureUrl.substring(0, profilePictureUrl.length() - 2) + "500";
            }

            String gender = null;
            // Any gender other than MALE or FEMALE leaves gender null in the request.
            if (user.getGender() == Person.Gender.MALE) {
                gender = "male";
            } else if (user.getGender() == Person.Gender.FEMALE) {
                gender = "female";
            }

            // social login
            loginType = UserModel.LoginType.GOOGLE;

            startProgress();

            if (fragmentCallbacks != null) {
                fragmentCallbacks.onGoogleAuthTokenRequested(userId, email, firstName, lastName, profilePictureUrl, gender);
            }
        } else {
            if (fragmentCallbacks != null) {
                fragmentCallbacks.onGoogleLogoutRequested();
            }

            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), getString(R.string.error_try_again));
        }
    }

    public void onGoogleSignedOut() {
        stopProgress();
    }

    public void onGoogleAccessRevoked() {
        stopProgress();
    }

    /**
     * Computes 31 * 101 + the hash of the class name, wrapping on int overflow. It depends only on
     * the class name, so every instance produces the same tag and a response matches whichever
     * instance is registered; renaming the class changes it.
     */
    public static Integer staticContentIdentifier() {
        Integer id = null;

        try {
            id = 101;
            id = 31 * id + LoginFragment.class.getName().hashCode();
        } catch (Exception e) {
            id = null;
        }

        return id;
    }

    /**
     * Bus handlers for backend replies and the Google token; they run only while registered
     * between onResume and onPause.
     */
    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onLoginApiResponseEvent(final LoginApiHelper.LoginApiResponseEvent event) {
            processUserResponseEvent(event);
        }

        @Subscribe
        public void onSocialApiResponseEvent(final SocialApiHelper.SocialApiResponseEvent event) {
            processUserResponseEvent(event);
        }

        /**
         * Shared by application and social logins. It ignores events with no payload or whose
         * class and content tags do not match, then removes the event from EventManager before
         * doing any work.
         */
        private void processUserResponseEvent(final GenericEvent<UserApiResponsePojo> event) {
            if (event == null || event.getObject() == null) {
                return;
            }

            if (!event.canBeProcessed(LoginFragment.class)) {
                return;
            }

            if (!event.satisfiesContentConstraint(staticContentIdentifier())) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            stopProgress();

            // Only the email/password path opened the credentials dialog, so only it closes the
            // dialog here.
            if (loginType == UserModel.LoginType.APPLICATION) {
                dismissAuthenticationDialog();
            }

            DatabaseHelper helper = DatabaseManager.getInstance(getActivity()).getHelper();

            // saving the logged in user
            UserModel registeredUser = event.getObject().getData();
            // A reply without user data stops here, after progress was stopped and the event
            // consumed, so postLogin() is not called.
            if (registeredUser == null) {
                return;
            }

            // a different user is stored locally, drop the stored users
            if (!helper.getUserDao().idExists(registeredUser.getId())) {
                // Runs when the returned user's id is not already stored, removing all stored
                // users before the new one is saved.
                DatabaseUtils.clearUsers(getActivity());
            }

            // The previous logged user is cleared before the new row is written, so the reload
            // below picks up the new one.
            UserHelper.getInstance(getActivity()).clearLoggedUser();

            // The login path is saved with the user row, taken from loginType as set when the
            // request started.
            registeredUser.setLoginType(loginType);
            helper.getUserDao().createOrUpdate(registeredUser);

            // set logged user in UserHelper
            UserHelper.getInstance(getContext()).getLoggedUser(true);

            // reset the navigation drawer selection and generated menu
            SharedPrefsUtils.saveSelectedNavigationMenuItem(getContext(), null);
            NavigationViewConfig.clearGeneratedMenuList();

            // saving the new hash to use on subsequent downloads
            FileDownloaderHelper.getInstance(getContext()).putUserHashIntoDownloadHeaders(getContext());

            // clear bit rate preference
            SharedPrefsUtils.removeBitRatePreference(getContext());

            // update skip downloading flag
            SharedPrefsUtils.setSkipDownloadingOnMobileNetworkAlert(getContext(), false);

            // Called last, after the database and every preference reset are done, so the host
            // sees a fully updated user state.
            if (fragmentCallbacks != null) {
                fragmentCallbacks.postLogin();
            }
        }

        @Subscribe
        public void onGoogleAuthTokenReceived(final GoogleAuthTokenReceivedEvent event) {
            if (event == null) {
                return;
            }

            if (!event.canBeProcessed(LoginFragment.class)) {
                return;
            }

            if (!event.satisfiesContentConstraint(staticContentIdentifier())) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            stopProgress();

            Timber.d("GOOGLE >> userId: " + event.getUserId());
            Timber.d("GOOGLE >> email: " + event.getEmail());
            Timber.d("GOOGLE >> authToken received: " + (event.getAuthToken() != null));

            // social login
            startProgress();

            final SocialApiRequestPojo.Builder builder =
                    new SocialApiRequestPojo.Builder()
                            .lastName(event.getLastName())
                            .firstName(event.getFirstName())
                            .email(event.getEmail())
                            .id(event.getUserId())
                            .pictureUrl(event.getProfilePictureUrl())
                            .gender(event.getGender())
                            .token(event.getAuthToken())
                            .fcmToken(FcmUtils.getRegistrationToken(getContext(), true));
            final SocialApiRequestPojo pojo = builder.build();

            // Tagged like the other requests, so the reply reaches onSocialApiResponseEvent with
            // loginType still GOOGLE from onGoogleSignedIn.
            SocialApiHelper.socialLogin(SocialApiHelper.TYPE.GOOGLE, getActivity(), new SocialApiHelper.SocialApiRequestEvent(new Class[]{LoginFragment.class}, new Integer[]{staticContentIdentifier()}, pojo));
        }

        @Subscribe
        public void onApiErrorEvent(final ApiErrorEvent event) {
            if (event == null || event.getObject() == null) {
                return;
            }

            if (!event.canBeProcessed(LoginFragment.class)) {
                return;
            }

            if (!event.satisfiesContentConstraint(staticContentIdentifier())) {
                return;
            }

            EventManager.getInstance().removeEvent(event.getUuid());

            stopProgress();

            Timber.i("ApiError." + LoginFragment.class.getSimpleName() + " >> " + String.valueOf(event.getObject().getCode()));
            Timber.i("ApiError." + LoginFragment.class.getSimpleName() + " >> " + event.getObject().getUrl());

            if (loginType == UserModel.LoginType.FACEBOOK) {
                if (fragmentCallbacks != null) {
                    fragmentCallbacks.onFacebookLogoutRequested();
                }
            } else if (loginType == UserModel.LoginType.GOOGLE) {
                if (fragmentCallbacks != null) {
                    fragmentCallbacks.onGoogleLogoutRequested();
                }
            }

            // The message comes from CommonUtils.checkString given the server error body, with
            // error_try_again as its second argument.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.error_try_again)));
        }
    }

    /**
     * Implemented by the host activity, which owns the Facebook and Google SDK flows and the
     * navigation after login.
     */
    public interface LoginFragmentCallbacks {
        void onFacebookLoginRequested();

        void onFacebookLogoutRequested();

        void onGoogleLoginRequested();

        /**
         * The profile fields passed here are the same ones onGoogleAuthTokenReceived later reads
         * back from GoogleAuthTokenReceivedEvent.
         */
        void onGoogleAuthTokenRequested(String userId,
                                        String email,
                                        String firstName,
                                        String lastName,
                                        String profilePictureUrl,
                                        String gender);

        void onGoogleLogoutRequested();

        /**
         * Called after a successful login has been stored, or directly after a successful
         * registration.
         */
        void postLogin();
    }
}
