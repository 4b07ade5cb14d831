/*
 * Lazily creates one process-wide instance that holds the application Context and the RestClient
 * obtained from it; getApiService delegates to that client. The first caller's Context fixes both
 * for the rest of the process.
 */
package com.lanvonix.rest;

import android.content.Context;

public class CachedRestClient {
    private static CachedRestClient sInstance;

    private RestClient restClient;
    private Context context;

    private CachedRestClient(Context context) {
        this.context = context;
    }

    public static CachedRestClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CachedRestClient(context.getApplicationContext());
            sInstance.restClient = RestClient.getInstance(context.getApplicationContext());
        }

        return sInstance;
    }

    private ApiService getApiService() {
        return restClient.getApiService();
    }

}
