/*
 * Builds a default Picasso instance from the application context and installs it as the global
 * singleton, logging any installation failure instead of throwing.
 */
package com.lanvonix.helpers;

import android.content.Context;

import com.squareup.picasso.Picasso;

import timber.log.Timber;

public final class PicassoHelper {

    public static void initPicasso(Context context) {
        Picasso picasso;
        Picasso.Builder builder = new Picasso.Builder(context.getApplicationContext());

        picasso = builder.build();

        try {
            Picasso.setSingletonInstance(picasso);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }
}
