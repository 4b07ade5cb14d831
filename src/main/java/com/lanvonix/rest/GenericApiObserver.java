/*
 * RxJava observer counterpart of GenericApiCallback for Retrofit responses. It builds an ApiError
 * the same way and passes it through GenericApiCallback.handleGlobalError, so it shares that
 * class's static repeat-suppression state. Errors not consumed there are posted on the bus as
 * ApiErrorEvent, carrying this observer's location and content constraints. Successful results go
 * to the abstract next with those same constraints. Subclasses pick the codes onNext ignores via
 * ignoreGlobalErrorCodes and can silence onError via ignoreApiErrors.
 */
package com.lanvonix.rest;

import com.lanvonix.base.BaseActivity;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.rest.events.ApiErrorEvent;

import java.net.HttpURLConnection;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

import ro.ixnenia.filedownloader.utils.ArrayUtils;

import rx.Observer;

import timber.log.Timber;

/**
 * Generic {@link Observer} which handles the most common http response statuses.
 *
 * @see RestClient
 * @see ApiResponse
 */
public abstract class GenericApiObserver<T> implements Observer<Response<ApiResponse<T>>> {
    /**
     * Location constraints used by event classes.
     */
    private Class<?>[] locationConstraints;
    /**
     * Locations handed to handleGlobalError, defaulting to BaseActivity only. Without
     * BaseActivity.class here, global handling is skipped and every error becomes an
     * ApiErrorEvent.
     */
    private Class<?>[] globalLocationConstraints;
    private Integer[] contentConstraints;

    /**
     * Used only by onError, which has no response to take a URL from. HttpUrl.parse gives null for
     * a string it can't parse.
     */
    private String url;
    private long timestamp;
    /**
     * A snapshot of ignoreGlobalErrorCodes, taken once at construction.
     */
    private int[] ignoredGlobalErrorCodes;

    public GenericApiObserver(Class<?>[] locationConstraints, Integer[] contentConstraints, String url) {
        setLocationConstraints(locationConstraints);
        setContentConstraints(contentConstraints);
        setGlobalLocationConstraints(new Class[]{BaseActivity.class});
        setUrl(url);
        // ignoreGlobalErrorCodes runs while this constructor executes, before the subclass's own
        // field initializers. Implementations should therefore return constants rather than
        // instance fields.
        setIgnoredGlobalErrorCodes(this.ignoreGlobalErrorCodes());
    }

    public GenericApiObserver(Class<?>[] locationConstraints, Integer[] contentConstraints, Class<?>[] globalLocationConstraints, String url) {
        setLocationConstraints(locationConstraints);
        setContentConstraints(contentConstraints);
        setGlobalLocationConstraints(globalLocationConstraints);
        setUrl(url);
        setIgnoredGlobalErrorCodes(this.ignoreGlobalErrorCodes());
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {
        setTimestamp(System.currentTimeMillis());

        // Any throwable becomes a 503 with a fixed text/html body, so with global handling enabled
        // it surfaces as HttpServiceUnavailableEvent.
        ResponseBody body = ResponseBody.create(
                MediaType.parse("text/html"),
                "Service Unavailable"
        );

        ApiError error = new ApiError(
                HttpURLConnection.HTTP_UNAVAILABLE,
                1,
                body,
                false,
                HttpUrl.parse(getUrl())
        );

        // Logged before the ignoreApiErrors check, so even silenced errors appear in the log.
        Timber.e(throwable, null);

        if (ignoreApiErrors()) {
            return;
        }

        if (!GenericApiCallback.handleGlobalError(error, getGlobalLocationConstraints())) {
            BusProvider.getInstance().post(new ApiErrorEvent(getLocationConstraints(), getContentConstraints(), error));
        }
    }

    @Override
    public void onNext(Response<ApiResponse<T>> responseApiResponse) {
        setTimestamp(System.currentTimeMillis());

        ApiError error = null;

        if (!responseApiResponse.isSuccessful() || (responseApiResponse.isSuccessful() && responseApiResponse.body() != null && responseApiResponse.body().isError())) {
            if (!responseApiResponse.isSuccessful()) {
                error = new ApiError(
                        responseApiResponse.code(),
                        1,
                        responseApiResponse.errorBody(),
                        false,
                        responseApiResponse.raw().request().url()
                );
            } else {
                if (responseApiResponse.body().isError()) {
                    ResponseBody responseBody = ResponseBody.create(
                            responseApiResponse.raw().request().body() != null ? responseApiResponse.raw().request().body().contentType() : MediaType.parse("application/json"),
                            responseApiResponse.body().getMessages()
                    );

                    error = new ApiError(
                            responseApiResponse.code(),
                            responseApiResponse.body().getErrorCode(),
                            responseBody,
                            responseApiResponse.body().isError(),
                            responseApiResponse.raw().request().url()
                    );
                }
            }

            /** If no error was found, do nothing */
            if (error == null) {
                return;
            }

            // Codes returned by ignoreGlobalErrorCodes are dropped here without any event. onError
            // doesn't consult this list; it checks only ignoreApiErrors.
            if (ArrayUtils.inArray(error.getCode(), getIgnoredGlobalErrorCodes())) {
                return;
            }

            // Unlike GenericApiCallback, an error that isn't handled globally is broadcast as
            // ApiErrorEvent rather than passed to a subclass method.
            if (!GenericApiCallback.handleGlobalError(error, getGlobalLocationConstraints())) {
                BusProvider.getInstance().post(new ApiErrorEvent(getLocationConstraints(), getContentConstraints(), error));
            }
        } else {
            // Unlike GenericApiCallback.onResponse, this success path leaves requestsErrorCodes
            // untouched, so a global error stays marked as seen until a callback succeeds.
            next(getLocationConstraints(), getContentConstraints(), responseApiResponse.body() != null ? responseApiResponse.body().getObject() : null);
        }
    }

    public Class<?>[] getLocationConstraints() {
        return locationConstraints;
    }

    public void setLocationConstraints(Class<?>[] locationConstraints) {
        this.locationConstraints = locationConstraints;
    }

    public Integer[] getContentConstraints() {
        return contentConstraints;
    }

    public void setContentConstraints(Integer[] contentConstraints) {
        this.contentConstraints = contentConstraints;
    }

    public String getUrl() {
        return url;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Class<?>[] getGlobalLocationConstraints() {
        return globalLocationConstraints;
    }

    public void setGlobalLocationConstraints(Class<?>[] globalLocationConstraints) {
        this.globalLocationConstraints = globalLocationConstraints;
    }

    public int[] getIgnoredGlobalErrorCodes() {
        return ignoredGlobalErrorCodes;
    }

    public void setIgnoredGlobalErrorCodes(int[] ignoredGlobalErrorCodes) {
        this.ignoredGlobalErrorCodes = ignoredGlobalErrorCodes;
    }

    /**
     * Override to return true to drop every onError failure after it is logged. Errors arriving
     * through onNext are unaffected.
     */
    protected boolean ignoreApiErrors() {
        return false;
    }

    public abstract int[] ignoreGlobalErrorCodes();
    /**
     * Receives the constraints given at construction and the body's object, or null for a 2xx
     * response with no body.
     */
    public abstract void next(Class<?>[] locationConstraints, Integer[] contentConstraints, T data);
}
