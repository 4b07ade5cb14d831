/*
 * Process-wide holder for the logged-in user record, loaded from the database through
 * DatabaseUtils and cached. Every accessor retries the load while the cache is null, so a user
 * saved after the first call is picked up later. clearLoggedUser deletes the stored users and
 * empties the cache together.
 */
package com.lanvonix.helpers;

import android.content.Context;

import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.UserModel;

public class UserHelper {
    private static UserHelper sInstance;
    private UserModel loggedUser;
    private Context context;

    /**
     * Retries the load on each call while no user is cached, so a logged-out caller sees the
     * current database state rather than a stale null.
     */
    public static UserHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserHelper(context.getApplicationContext());
        }

        if (sInstance.loggedUser == null) {
            sInstance.loggedUser = DatabaseUtils.getUser(context.getApplicationContext());
        }

        return sInstance;
    }

    private UserHelper(Context context) {
        this.context = context;
        this.loggedUser = DatabaseUtils.getUser(context.getApplicationContext());
    }

    public UserModel getLoggedUser() {
        if (loggedUser == null) {
            this.loggedUser = DatabaseUtils.getUser(context.getApplicationContext());
        }

        return loggedUser;
    }

    public UserModel getLoggedUser(boolean refreshRecord) {
        if (loggedUser == null || refreshRecord) {
            this.loggedUser = DatabaseUtils.getUser(context.getApplicationContext());
        }

        return loggedUser;
    }

    public void clearLoggedUser(){
        DatabaseUtils.clearUsers(context);
        this.loggedUser = null;
    }

    public boolean userIsLogged() {
        return getLoggedUser() != null;
    }

}
