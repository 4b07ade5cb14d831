/*
 * Keeps one lazily created DatabaseHelper for the whole process and hands it to callers.
 */
package com.lanvonix.db;

import android.content.Context;

/**
 * Process-wide holder of the one DatabaseHelper. Only the application context is kept.
 */
public class DatabaseManager {

    private static DatabaseManager sInstance;

    private final DatabaseHelper helper;

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Synchronized so concurrent first calls still create one instance; the context passed on any
     * later call is ignored.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }
}
