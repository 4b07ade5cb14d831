/*
 * Synchronizes the device's messaging token with the backend inside a background intent handler.
 * onHandleIntent reads the new token from the intent and compares it with the one FcmUtils has
 * stored. It subscribes to topics when the token differs, then calls sendRegistrationToServer with
 * up to FcmUtils.MAX_ATTEMPTS tries and doubling sleeps between them. The outcome is written back
 * through FcmUtils as the stored token and the sent-to-server flag. Each return path broadcasts
 * FcmUtils.INTENT_REGISTRATION_COMPLETE locally so listeners can read that flag.
 */
package com.lanvonix.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.rest.ApiError;
import com.lanvonix.rest.ApiResponse;
import com.lanvonix.rest.GenericApiCallback;
import com.lanvonix.rest.RestClient;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class FcmRegistrationIntentService extends IntentService {
    /**
     * Static, so every instance in the process shares it; a run holds it for the whole retry loop,
     * sleeps included, so only one registration runs at a time.
     */
    private static final Object LOCK = new Object();
    private static final String[] TOPICS = {"global"};
    /**
     * Supplies the 0–999 ms of jitter added to the starting backoff.
     */
    public static final Random random = new Random();

    public FcmRegistrationIntentService() {
        super(FcmRegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String registrationToken = null;

        try {
            synchronized (LOCK) {
                // The starting delay is 2000 ms plus jitter; for example, 2500 gives sleeps of
                // 2500, 5000, 10000 and 20000 ms after failed attempts 1 to 4, and no sleep after
                // attempt 5, which ends the loop.
                long backoff = FcmUtils.BACKOFF_MILLI_SECONDS + random.nextInt(1000);
                boolean registered = false;

                for (int i = 1; i <= FcmUtils.MAX_ATTEMPTS; i++) {
                    Timber.i("Attempt #%d to register", i);

                    try {
                        // The token comes from the intent extra rather than from Firebase, so
                        // every attempt reuses the same value.
                        registrationToken = intent.getStringExtra("com.lanvonix.INTENT_EXTRA_FCM_TOKEN");
                        Timber.d("Device registered, registration token received");

                        // FcmUtils returns an empty string when nothing is stored or when the
                        // app's versionCode has changed since storing, so after an update the
                        // token counts as new.
                        String previousToken = FcmUtils.getRegistrationToken(this.getApplicationContext());
                        if (!TextUtils.isEmpty(previousToken) && registrationToken.equals(previousToken)) {
                            Timber.d("Token is the same as the previous one");
                            boolean isTokenSentToServer = FcmUtils.isTokenSentToServer(getApplicationContext());
                            // The same token has already been delivered, so this path broadcasts
                            // completion itself, because the return skips the broadcast at the
                            // end.
                            if (isTokenSentToServer) {
                                Timber.d("Token already sent to server. Exiting with SUCCESS.");
                                Intent registrationComplete = new Intent(FcmUtils.INTENT_REGISTRATION_COMPLETE);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
                                return;
                            }
                        } else {
                            // Topics are subscribed only for a new or first token; a token that is
                            // unchanged but unsent goes straight to the server call.
                            subscribeTopics();
                        }

                        registered = sendRegistrationToServer(previousToken, registrationToken);
                        if (!registered) {
                            // Turning a false result into an exception sends it through the same
                            // retry handling as a thrown error.
                            throw new Exception("Synchronizing FCM registration ID with the third-party server failed.");
                        }

                        break;
                    } catch (Exception e) {
                        // There is no sleep after the last attempt, and the loop ends with
                        // registered still false.
                        if (i == FcmUtils.MAX_ATTEMPTS) {
                            break;
                        }

                        try {
                            Timber.d("Sleeping for %d ms before retry", backoff);
                            Thread.sleep(backoff);
                        } catch (InterruptedException e1) {
                            Timber.d("Thread interrupted: abort remaining retries!");
                            // Restores the interrupt flag, marks the token as unsent and
                            // broadcasts, so receivers learn that the run ended without
                            // registering.
                            Thread.currentThread().interrupt();
                            FcmUtils.setTokenSentToServer(getApplicationContext(), false);
                            Intent registrationComplete = new Intent(FcmUtils.INTENT_REGISTRATION_COMPLETE);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
                            return;
                        }

                        backoff *= 2;
                    }
                }

                Timber.d("Device %s registered to backend", registered ? "" : "not");
                // Only a confirmed server sync persists the token together with the current
                // versionCode; the flag records the outcome either way.
                if (registered) {
                    FcmUtils.storeRegistrationToken(this, registrationToken);
                }
                FcmUtils.setTokenSentToServer(getApplicationContext(), registered);
            }
        } catch (Exception e) {
            // Reached by failures outside the per-attempt catch, such as while persisting; the
            // token is then recorded as not sent.
            Timber.e(e, null);
            FcmUtils.setTokenSentToServer(getApplicationContext(), false);
        }

        Intent registrationComplete = new Intent(FcmUtils.INTENT_REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private boolean sendRegistrationToServer(String oldToken, String newToken) {
        // An empty or null token is never sent and counts as a failed attempt.
        if (TextUtils.isEmpty(newToken))
            return false;

        Call<ApiResponse<String>> call = RestClient.getInstance(this).
                getApiService().registerFcmToken(TextUtils.isEmpty(oldToken) ? null : oldToken, newToken);
        try {
            Response<ApiResponse<String>> response = call.execute();
            // This takes the success branch only when the status is 2xx and the body is absent or
            // not flagged as an error; a 2xx body with isError set goes to the error branch.
            if (!(response.isSuccessful() && (!response.isSuccessful() || response.body() == null || !response.body().isError()))) {
                ApiError apiError = null;
                if (!response.isSuccessful()) {
                    apiError = new ApiError(response.code(), 1, response.errorBody(), false, call.request().url());
                } else if (response.body().isError()) {
                    // Wraps the server's messages in a ResponseBody typed like the request body,
                    // or as JSON when the request had no body.
                    ResponseBody message = ResponseBody.create(call.request().body() != null ? call.request().body().contentType() : MediaType.parse("application/json"),
                            response.body().getMessages());
                    apiError = new ApiError(response.code(), response.body().getErrorCode(), message, response.body().isError(), call.request().url());
                }
                // The error goes to the global handler first and is posted on the event bus as an
                // ApiErrorEvent only when that handler returns false.
                if (!GenericApiCallback.handleGlobalError(apiError, new Class[0]))
                    BusProvider.getInstance().post(new ApiErrorEvent(new Class[0], null, apiError));
            } else {
                if (response.body() != null)
                    GenericApiCallback.setRequestsErrorCodes(response.body().getErrorCode());
                return true;
            }
        } catch (Exception e) {
            // Any failure of the call itself, such as a network error, is reported as HTTP 503
            // Service Unavailable.
            ResponseBody message = ResponseBody.create(call.request().body() != null ? call.request().body().contentType() : MediaType.parse("text/html"), "Service Unavailable");
            ApiError apiError = new ApiError(HttpURLConnection.HTTP_UNAVAILABLE, 1, message, false, call.request().url());
            if (!GenericApiCallback.handleGlobalError(apiError, new Class[0]))
                BusProvider.getInstance().post(new ApiErrorEvent(new Class[0], null, apiError));
        }

        return false;
    }

    private void subscribeTopics() throws IOException {
        // Subscribes the device to each name in TOPICS, which holds the single name global.
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        for (String topic : TOPICS) {
            pubSub.subscribeToTopic(topic);
        }
    }
}
