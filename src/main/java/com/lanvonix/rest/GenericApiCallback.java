/*
 * Turns Retrofit call results into either a typed success or an ApiError, and runs errors through
 * a shared global-error filter before subclasses see them. onResponse treats a non-2xx status, or
 * a 2xx body flagging an error, as an ApiError, while onFailure maps any transport failure to a
 * 503 error. Both pass the error to handleGlobalError, which acts only when BaseActivity is among
 * the processing locations: it posts bus events for invalid-session, 401, 404, 500 and 503 errors
 * and suppresses quick repeats of the same global code. Only unhandled errors reach
 * onFailure(ApiError). The suppression state is static, so all callbacks and GenericApiObserver
 * share it.
 */
package com.lanvonix.rest;

import android.util.SparseIntArray;

import com.lanvonix.base.BaseActivity;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.globals.InvalidSessionEvent;
import com.lanvonix.eventbus.globals.RequestStopProgressEvent;
import com.lanvonix.rest.events.globals.HttpInternalServerErrorEvent;
import com.lanvonix.rest.events.globals.HttpNotFoundEvent;
import com.lanvonix.rest.events.globals.HttpServiceUnavailableEvent;
import com.lanvonix.rest.events.globals.HttpUnauthorizedEvent;
import com.lanvonix.utils.ArrayUtils;

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public abstract class GenericApiCallback<T> implements Callback<ApiResponse<T>> {
    /**
     * One second. handleGlobalError compares the gap between repeated global errors against this
     * value.
     */
    public static final long TIME_CONSTRAINT_VALUE = 1 * 1000; // milliseconds
    /**
     * This property is used when it is necessary to sent more ErrorEvents
     * (see {@code IGNORE_PROCESSING_SUBSEQUENT_RESPONSES_WITH_THE_SAME_GLOBAL_ERROR_CODE} property)
     */
    public static final boolean USE_TIME_CONSTRAINT = true;
    /**
     * With both flags true, the condition in handleGlobalError suppresses a repeated global error
     * only when it arrives within TIME_CONSTRAINT_VALUE of the previous one. Setting either flag
     * to false suppresses every repeat regardless of timing.
     */
    public static final boolean IGNORE_PROCESSING_SUBSEQUENT_RESPONSES_WITH_THE_SAME_GLOBAL_ERROR_CODE = true;

    /**
     * Maps each global error code to the last code recorded for it. An entry equal to its own key
     * marks that global error as already seen. Because the map is public and static, every
     * callback and observer reads and writes the same entries.
     */
    public static SparseIntArray requestsErrorCodes;
    /**
     * Timestamp of the last repeated global error. It starts at 0 and is only updated inside the
     * repeat branch of handleGlobalError.
     */
    private static long lastApiErrorTimestamp;

    private long timestamp;
    /**
     * handleGlobalError does nothing unless BaseActivity.class is in this array.
     */
    private Class<?>[] globalEventsProcessLocations;

    static {
        // Sized for the global codes, then every key is seeded with 0, so a global code X counts
        // as seen only after the value X is written for it.
        requestsErrorCodes = new SparseIntArray(ApiErrorCodes.GLOBAL_ERROR_CODES.length);
        setRequestsErrorCodes(0);
        lastApiErrorTimestamp = 0L;
    }

    public GenericApiCallback() {
        // The default routes global errors through BaseActivity handling. Passing an array without
        // BaseActivity.class to the other constructor sends every error straight to
        // onFailure(ApiError).
        setGlobalEventsProcessLocations(new Class<?>[]{BaseActivity.class});
    }

    public GenericApiCallback(Class<?>[] globalEventsProcessLocations) {
        setGlobalEventsProcessLocations(globalEventsProcessLocations);
    }

    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        setTimestamp(System.currentTimeMillis());

        ApiError error = null;

        // The second clause catches 2xx responses whose body reports an error. A 2xx response with
        // a null body falls to the success branch and delivers null to onSuccess.
        if (!response.isSuccessful() || (response.isSuccessful() && response.body() != null && response.body().isError())) {
            if (!response.isSuccessful()) {
                error = new ApiError(
                        response.code(),
                        1,
                        response.errorBody(),
                        false,
                        call.request().url()
                );
            } else {
                if (response.body().isError()) {
                    // The body's messages are rewrapped as a ResponseBody so both error kinds
                    // carry a body. The content type is copied from the request, or
                    // application/json when the request has no body.
                    ResponseBody responseBody = ResponseBody.create(
                            call.request().body() != null ? call.request().body().contentType() : MediaType.parse("application/json"),
                            response.body().getMessages()
                    );

                    error = new ApiError(
                            response.code(),
                            response.body().getErrorCode(),
                            responseBody,
                            response.body().isError(),
                            call.request().url()
                    );
                }
            }

            // A true result means an event was already posted (or the error was a suppressed
            // repeat), so the subclass isn't notified.
            if (!handleGlobalError(error, getGlobalEventsProcessLocations())) {
                onFailure(error);
            }
        } else {
            if (response.body() != null) {
                // Overwrites every global entry with the body's error code, so after a success a
                // later global error is treated as new again, unless the body code equals that
                // global code itself.
                setRequestsErrorCodes(response.body().getErrorCode());
            }

            onSuccess(response.body() != null ? response.body().getObject() : null);
        }

        Timber.d(response.toString());
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable throwable) {
        setTimestamp(System.currentTimeMillis());

        // Any throwable passed here is reported as 503 Service Unavailable, so handleGlobalError
        // posts HttpServiceUnavailableEvent when global handling is enabled and the error isn't a
        // suppressed repeat.
        ResponseBody body = ResponseBody.create(
                call.request().body() != null ? call.request().body().contentType() : MediaType.parse("text/html"),
                "Service Unavailable"
        );

        ApiError error = new ApiError(
                HttpURLConnection.HTTP_UNAVAILABLE,
                1,
                body,
                false,
                call.request().url()
        );

        if (!handleGlobalError(error, getGlobalEventsProcessLocations())) {
            onFailure(error);
        }

        Timber.e(throwable, null);
    }

    public static void setRequestsErrorCodes(int code) {
        for (int globalErrorCode : ApiErrorCodes.GLOBAL_ERROR_CODES) {
            requestsErrorCodes.put(globalErrorCode, code);
        }
    }

    /**
     * Returns true when the error was consumed. Trace with both flags true: global code X arrives
     * first, its entry isn't X, so it is marked and dispatched. X again at t=5000 with
     * lastApiErrorTimestamp 0 has a gap over 1000, so it is dispatched and the stamp becomes 5000.
     * X at t=5400 has a gap of 400, so only RequestStopProgressEvent is posted and true returned.
     */
    public static boolean handleGlobalError(ApiError error, Class<?>[] globalEventsProcessLocations) {
        if (!ArrayUtils.inArray(BaseActivity.class, globalEventsProcessLocations)) {
            return false;
        }

        if (error == null) {
            return false;
        }

        // Handling all the global error conditions
        if (ArrayUtils.inArray(error.getCode(), ApiErrorCodes.GLOBAL_ERROR_CODES)) {
            if (requestsErrorCodes.get(error.getCode()) == error.getCode()) {
                boolean isSendEvent = error.getTimestamp() - lastApiErrorTimestamp > TIME_CONSTRAINT_VALUE;
                lastApiErrorTimestamp = error.getTimestamp();

                if (!USE_TIME_CONSTRAINT || !IGNORE_PROCESSING_SUBSEQUENT_RESPONSES_WITH_THE_SAME_GLOBAL_ERROR_CODE || (USE_TIME_CONSTRAINT && IGNORE_PROCESSING_SUBSEQUENT_RESPONSES_WITH_THE_SAME_GLOBAL_ERROR_CODE && !isSendEvent)) {
                    // A suppressed repeat still posts RequestStopProgressEvent, so listeners can
                    // stop any progress display for the request.
                    BusProvider.getInstance().post(new RequestStopProgressEvent(new Class<?>[]{BaseActivity.class}, null, null));
                    return true;
                }
            }

            requestsErrorCodes.put(error.getCode(), error.getCode());
        }

        /* The codes below are checked whether or not they are global error codes,
           because HTTP error statuses are handled here as well
        */
        if (error.getCode() == ApiErrorCodes.INVALID_SESSION) {
            BusProvider.getInstance().post(new InvalidSessionEvent(new Class<?>[]{BaseActivity.class}, null, error));
            return true;
        } else if (error.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            BusProvider.getInstance().post(new HttpUnauthorizedEvent(new Class<?>[]{BaseActivity.class}, null, error));
            return true;
        } else if (error.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            BusProvider.getInstance().post(new HttpNotFoundEvent(new Class<?>[]{BaseActivity.class}, null, error));
            return true;
        } else if (error.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            BusProvider.getInstance().post(new HttpInternalServerErrorEvent(new Class<?>[]{BaseActivity.class}, null, error));
            return true;
        } else if (error.getCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
            BusProvider.getInstance().post(new HttpServiceUnavailableEvent(new Class<?>[]{BaseActivity.class}, null, error));
            return true;
        }

        // Codes not matched above, global or not, are left to the caller's own failure handling.
        return false;
    }

    /**
     * Receives the body's object, or null when the 2xx response had no body.
     */
    public abstract void onSuccess(T object);
    public abstract void onFailure(ApiError error);

    public long getTimestamp() {
        return timestamp;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Class<?>[] getGlobalEventsProcessLocations() {
        return globalEventsProcessLocations;
    }

    public void setGlobalEventsProcessLocations(Class<?>[] globalEventsProcessLocations) {
        this.globalEventsProcessLocations = globalEventsProcessLocations;
    }
}
