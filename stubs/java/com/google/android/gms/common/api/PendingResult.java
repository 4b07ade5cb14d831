package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' PendingResult. The stand-in's calls finish at once, so the result
 * is known when this is made and goes straight to the callback that is set.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
