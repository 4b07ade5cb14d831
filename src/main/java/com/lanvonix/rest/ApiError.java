/*
 * Records a failed API call: the HTTP status, the app error code, the response body read into a
 * string, a logical flag, the request URL and the creation time in milliseconds. The body is read
 * once in the constructor, so getErrorBody returns the cached text afterwards.
 */
package com.lanvonix.rest;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import timber.log.Timber;

public class ApiError {

    private int httpStatus;
    private int code;
    private String errorBody;
    private boolean logical;
    private long timestamp;
    private HttpUrl url;

    public ApiError(int httpStatus, int code, ResponseBody errorBody, boolean logical, HttpUrl url) {
        setHttpStatus(httpStatus);
        setCode(code);
        setErrorBody(errorBody);
        setLogical(logical);
        setUrl(url);
        setTimestamp(System.currentTimeMillis());
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getCode() {
        return code;
    }

    private void setCode(int code) {
        this.code = code;
    }

    public String getErrorBody() {
        return errorBody;
    }

    /**
     * ResponseBody.string() reads the stream through to the end. On an IOException the text stays
     * null and the failure is only logged.
     */
    private void setErrorBody(ResponseBody errorBody) {
        try {
            this.errorBody = errorBody.string();
        } catch (IOException e) {
            Timber.e(e, null);
        }
    }

    public boolean isLogical() {
        return logical;
    }

    public void setLogical(boolean logical) {
        this.logical = logical;
    }

    public HttpUrl getUrl() {
        return url;
    }

    private void setUrl(HttpUrl url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * httpStatus and logical are left out of this text.
     */
    @Override
    public String toString() {
        return "ApiError{" +
                "code=" + code +
                ", message='" + getErrorBody() + '\'' +
                ", url='" + url + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
