/*
 * Lazily builds one shared Retrofit ApiService and hands it out through a process-wide singleton.
 * getInstance creates the holder on first use and runs setup whenever the service is still
 * missing, always passing the application context so no shorter-lived context is held. setup wires
 * a Gson converter, an OkHttp client with request, response and logging interceptors, and an
 * RxJava call adapter into the service. Callers then reach the API through getApiService on the
 * returned instance.
 */
package com.lanvonix.rest;

import com.lanvonix.BuildConfig;
import android.content.Context;

import com.lanvonix.db.models.PlaylistModel;
import com.lanvonix.rest.gson.PlaylistTypeDeserializer;
import com.lanvonix.rest.gson.PlaylistTypeSerializer;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RestClient {

    private static RestClient sInstance;

    private ApiService apiService;

    private RestClient() {}

    public static RestClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RestClient();
        }
        // Setup is keyed on apiService rather than on sInstance, so if an earlier setup threw
        // before assigning the service, the next call runs it again.
        if (sInstance.apiService == null) {
            sInstance.setup(context.getApplicationContext());
        }
        return sInstance;
    }

    private void setup(Context context) {

        // Only fields marked @Expose are read or written, null fields are written out explicitly,
        // and PlaylistModel.Type goes through the serializer and deserializer pair registered
        // here.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(PlaylistModel.Type.class, new PlaylistTypeSerializer())
                .registerTypeAdapter(PlaylistModel.Type.class, new PlaylistTypeDeserializer())
                .setPrettyPrinting()
                .create();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // With level NONE the logging interceptor stays in the chain but logs nothing; raising the
        // level here turns HTTP logging on.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Interceptors run in the order they are added, so the request interceptor sees each call
        // before the response interceptor and logging do; each timeout is thirty seconds.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30 , TimeUnit.SECONDS)
                .writeTimeout(30 , TimeUnit.SECONDS)
                .addInterceptor(new ApiRequestInterceptor(context.getApplicationContext()))
                .addInterceptor(new ApiResponseInterceptor(context.getApplicationContext()))
                .addInterceptor(logging)
                .build();

        // The base URL comes from build configuration, and every ApiService method shares the Gson
        // instance and client configured above.
        apiService = new Retrofit.Builder()
                .baseUrl(BuildConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
