/*
 * Manages the app's SQLite schema through ORMLite: it creates five tables for cache entries, cache
 * data, users, downloaded albums and downloaded songs, and migrates older databases step by step
 * up to DB_VERSION. The Android open helper calls onCreate or onUpgrade, and onUpgrade itself uses
 * the lazy DAO getters to run raw ALTER statements. Every getter caches its DAO in a field, so
 * later calls on this helper share one DAO per model. getDaoByClass maps a model class to the
 * matching cached DAO.
 */
package com.lanvonix.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanvonix.R;
import com.lanvonix.db.cache.CacheDataModel;
import com.lanvonix.db.cache.CacheEntryModel;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import timber.log.Timber;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "Lanvonix.db3";
    /**
     * Raising this number makes the open helper call onUpgrade with the stored version, and the
     * switch there has cases only for old versions 1 to 11.
     */
    private static final int DB_VERSION = 12;

    /**
     * Each DAO field stays null until its getter first runs and is then reused.
     * RuntimeExceptionDao rethrows SQL errors as unchecked exceptions.
     */
    private RuntimeExceptionDao<CacheEntryModel, Integer> cacheEntryRuntimeDao;
    private RuntimeExceptionDao<CacheDataModel, Integer> cacheDataRuntimeDao;
    private RuntimeExceptionDao<UserModel, Integer> userRuntimeDao;
    private RuntimeExceptionDao<DownloadedAlbumModel, Integer> downloadedAlbumRuntimeDao;
    private RuntimeExceptionDao<DownloadedSongModel, Integer> downloadedSongRuntimeDao;

    public DatabaseHelper(Context context) {
        // The raw resource passed last is handed to OrmLiteSqliteOpenHelper as the table
        // configuration file for the models.
        super(context, DB_NAME, null, DB_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Creates all five tables, so a fresh install is at the current schema and onUpgrade
            // is never needed for it.
            TableUtils.createTable(connectionSource, CacheEntryModel.class);
            TableUtils.createTable(connectionSource, CacheDataModel.class);
            TableUtils.createTable(connectionSource, UserModel.class);
            TableUtils.createTable(connectionSource, DownloadedAlbumModel.class);
            TableUtils.createTable(connectionSource, DownloadedSongModel.class);
        } catch (Exception exception) {
            // Any failure is logged and then rethrown unchecked, so opening the database fails
            // instead of leaving a half-built schema.
            Timber.e(exception, null);
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The cases have no break until case 11, so each case falls through and runs every
            // later step. For example, oldVersion 9 adds artist_id to both downloaded tables, then
            // is_compilation (case 10), then subscription_expired (case 11), and stops at the
            // break.
            switch (oldVersion) {
                case 1:
                    // Version 1 databases have no downloaded tables yet, so they are created here
                    // before the later cases alter them.
                    TableUtils.createTable(connectionSource, DownloadedAlbumModel.class);
                    TableUtils.createTable(connectionSource, DownloadedSongModel.class);

                case 2:
                    getUserDao().executeRaw("ALTER TABLE `users` ADD COLUMN `subscription` TEXT DEFAULT NULL;");

                case 3:
                    getDownloadedSongDao().executeRaw("ALTER TABLE `downloaded_songs` ADD COLUMN `is_purchased` INTEGER DEFAULT 0;");
                    getDownloadedAlbumDao().executeRaw("ALTER TABLE `downloaded_albums` ADD COLUMN `is_purchased` INTEGER DEFAULT 0;");

                case 4:
                    // Drops both downloaded tables and rebuilds them from their models, so stored
                    // download rows are lost for any upgrade starting at version 4 or lower. The
                    // columns added in case 3 go with the dropped tables.
                    TableUtils.dropTable(connectionSource, DownloadedAlbumModel.class, true);
                    TableUtils.dropTable(connectionSource, DownloadedSongModel.class, true);
                    TableUtils.createTable(connectionSource, DownloadedAlbumModel.class);
                    TableUtils.createTable(connectionSource, DownloadedSongModel.class);

                case 5:
                    getDownloadedSongDao().executeRaw("ALTER TABLE `downloaded_songs` ADD COLUMN `share_url` TEXT DEFAULT NULL;");
                    getDownloadedSongDao().executeRaw("ALTER TABLE `downloaded_songs` ADD COLUMN `share_text` TEXT DEFAULT NULL;");
                    getDownloadedAlbumDao().executeRaw("ALTER TABLE `downloaded_albums` ADD COLUMN `share_url` TEXT DEFAULT NULL;");
                    getDownloadedAlbumDao().executeRaw("ALTER TABLE `downloaded_albums` ADD COLUMN `share_text` TEXT DEFAULT NULL;");

                case 6:
                    getUserDao().executeRaw("ALTER TABLE `users` ADD COLUMN `favorite_genres` TEXT DEFAULT NULL;");

                case 7:
                    getUserDao().executeRaw("ALTER TABLE `users` ADD COLUMN `birthdate` INTEGER DEFAULT NULL;");

                case 8:
                    getUserDao().executeRaw("ALTER TABLE `users` ADD COLUMN `gender` INTEGER DEFAULT 0;");

                case 9:
                    getDownloadedSongDao().executeRaw("ALTER TABLE `downloaded_songs` ADD COLUMN `artist_id` INTEGER DEFAULT NULL;");
                    getDownloadedAlbumDao().executeRaw("ALTER TABLE `downloaded_albums` ADD COLUMN `artist_id` INTEGER DEFAULT NULL;");

                case 10:
                    getDownloadedAlbumDao().executeRaw("ALTER TABLE `downloaded_albums` ADD COLUMN `is_compilation` INTEGER DEFAULT 0;");

                case 11:
                    // This is the last migration step; it brings the schema to version 12, the
                    // value of DB_VERSION.
                    getUserDao().executeRaw("ALTER TABLE `users` ADD COLUMN `subscription_expired` INTEGER DEFAULT 0");

                    // Every upgrade path that starts at a known version ends here.
                    break;

                default:
                    // Old versions with no case, such as 0 or 12 and above, end up here. The
                    // exception is caught below, logged and rethrown as a RuntimeException.
                    throw new IllegalStateException("Database onUpgrade() with unknown oldVersion " + oldVersion);
            }
        } catch (SQLException exception) {
            Timber.e(exception, null);
            throw new RuntimeException(exception);
        } catch (Exception exception) {
            Timber.e(exception, null);
            throw new RuntimeException(exception);
        }
    }

    /**
     * The DAO is created on the first call and returned from the field after that. onUpgrade uses
     * this getter too.
     */
    public RuntimeExceptionDao<UserModel, Integer> getUserDao() {
        if (userRuntimeDao == null) {
            userRuntimeDao = getRuntimeExceptionDao(UserModel.class);
        }

        return userRuntimeDao;
    }

    public RuntimeExceptionDao<CacheEntryModel, Integer> getCacheEntryDao() {
        if (cacheEntryRuntimeDao == null) {
            cacheEntryRuntimeDao = getRuntimeExceptionDao(CacheEntryModel.class);
        }

        return cacheEntryRuntimeDao;
    }

    public RuntimeExceptionDao<CacheDataModel, Integer> getCacheDataDao() {
        if (cacheDataRuntimeDao == null) {
            cacheDataRuntimeDao = getRuntimeExceptionDao(CacheDataModel.class);
        }

        return cacheDataRuntimeDao;
    }

    public RuntimeExceptionDao<DownloadedAlbumModel, Integer> getDownloadedAlbumDao() {
        if (downloadedAlbumRuntimeDao == null) {
            downloadedAlbumRuntimeDao = getRuntimeExceptionDao(DownloadedAlbumModel.class);
        }

        return downloadedAlbumRuntimeDao;
    }

    public RuntimeExceptionDao<DownloadedSongModel, Integer> getDownloadedSongDao() {
        if (downloadedSongRuntimeDao == null) {
            downloadedSongRuntimeDao = getRuntimeExceptionDao(DownloadedSongModel.class);
        }

        return downloadedSongRuntimeDao;
    }

    /**
     * Compares by exact class equality, so a subclass of a model gets no match.
     */
    public RuntimeExceptionDao<?, Integer> getDaoByClass(Class<?> clazz) {
        if (clazz.equals(CacheEntryModel.class)) {
            return getCacheEntryDao();

        } else if (clazz.equals(CacheDataModel.class)) {
            return getCacheDataDao();

        } else if (clazz.equals(UserModel.class)) {
            return getUserDao();

        } else if (clazz.equals(DownloadedAlbumModel.class)) {
            return getDownloadedAlbumDao();

        } else if (clazz.equals(DownloadedSongModel.class)) {
            return getDownloadedSongDao();
        }

        // Returns null for any class that is not one of the five models above, and callers must
        // handle that.
        return null;
    }
}
