/*
 * Static helpers for the users and downloaded-music tables, built on the shared DatabaseHelper
 * that DatabaseManager provides. User writes run inside ORMLite transactions, and saveUser first
 * clears all users when a user with a different id is being stored. The download lookups, deletes
 * and upserts only act on rows whose user_hash matches the logged-in user, and they return null or
 * false when nobody is logged in. The createOrUpdate methods call the single-row lookups first to
 * decide between insert and update.
 */
package com.lanvonix.db;

import android.content.Context;

import com.lanvonix.db.models.UserModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.helpers.UserHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public abstract class DatabaseUtils {

    public static void saveUser(final Context context, final UserModel user) {
        // A null context or user makes this a silent no-op.
        if (context == null || user == null) {
            return;
        }

        final DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        try {
            // The check and the write run in one transaction, so the clear and the save commit
            // together.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Clears the table before saving another user. Example: the table holds id 5
                    // and user 7 is saved, so the count is 1, id 7 is absent, user 5 is deleted
                    // and 7 is created. Saving user 5 again skips the clear and updates the
                    // existing row.
                    if (helper.getUserDao().countOf() > 0 && !helper.getUserDao().idExists(user.getId())) {
                        DatabaseUtils.clearUsers(context);
                    }

                    helper.getUserDao().createOrUpdate(user);

                    return null;
                }
            });
        } catch (SQLException | android.database.SQLException e) {
            // SQL failures are only logged, so the caller cannot tell whether the user was saved.
            Timber.e(e, null);
        }
    }

    public static UserModel getUser(final Context context) {
        DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        try {
            // The query has no filter, so the result is whichever row comes first.
            QueryBuilder<UserModel, Integer> queryBuilder = helper.getUserDao().queryBuilder();
            PreparedQuery<UserModel> preparedQuery = queryBuilder.prepare();

            // Returns null when the table is empty, and also when any exception is caught below.
            return helper.getUserDao().queryForFirst(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void deleteUser(final Context context, final UserModel user) {
        if (context == null || user == null) {
            return;
        }

        final DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Deletes by the user's id. An id with no row deletes nothing and raises no
                    // error.
                    helper.getUserDao().deleteById(user.getId());

                    return null;
                }
            });
        } catch (SQLException | android.database.SQLException e) {
            Timber.e(e, null);
        }
    }

    public static void clearUsers(Context context) {
        DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        // Loads every user and deletes them one by one through deleteUser, which wraps each
        // deletion in its own transaction.
        List<UserModel> users = helper.getUserDao().queryForAll();
        for (UserModel user : users) {
            DatabaseUtils.deleteUser(context, user);
        }
    }

    public static List<DownloadedSongModel> getUserDownloadedSongsBySongId(Context context, int songId) {
        // Without a logged-in user this returns null, so callers get null both here and on an SQL
        // error.
        if (!UserHelper.getInstance(context).userIsLogged()) {
            return null;
        }

        DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        try {
            QueryBuilder<DownloadedSongModel, Integer> downloadedSongsQueryBuilder = helper.getDownloadedSongDao().queryBuilder();

            // Matches on both song_id and the logged-in user's hash, so downloads of the same song
            // stored by other users are not returned.
            downloadedSongsQueryBuilder
                    .where()
                    .eq("song_id", songId)
                    .and()
                    .eq("user_hash", UserHelper.getInstance(context).getLoggedUser().getHash());

            // Returns an empty list when there is no match, and null only when not logged in or on
            // an error.
            return downloadedSongsQueryBuilder.query();
        } catch (SQLException | android.database.SQLException e) {
            Timber.e(e, null);
        }

        return null;
    }

    public static DownloadedSongModel getUserDownloadedSongBySongId(Context context, int songId) {
        if (!UserHelper.getInstance(context).userIsLogged()) {
            return null;
        }

        DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        try {
            QueryBuilder<DownloadedSongModel, Integer> downloadedSongsQueryBuilder = helper.getDownloadedSongDao().queryBuilder();

            downloadedSongsQueryBuilder
                    .where()
                    .eq("song_id", songId)
                    .and()
                    .eq("user_hash", UserHelper.getInstance(context).getLoggedUser().getHash());

            // Returns only the first matching row, or null when none matches, when not logged in,
            // or on an error.
            return downloadedSongsQueryBuilder.queryForFirst();
        } catch (SQLException | android.database.SQLException e) {
            Timber.e(e, null);
        }

        return null;
    }

    public static boolean deleteUserDownloadedSongBySongId(Context context, int songId) {
        if (!UserHelper.getInstance(context).userIsLogged()) {
            return false;
        }

        DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        try {
            DeleteBuilder<DownloadedSongModel, Integer> downloadedSongsDeleteBuilder = helper.getDownloadedSongDao().deleteBuilder();

            downloadedSongsDeleteBuilder
                    .where()
                    .eq("song_id", songId)
                    .and()
                    .eq("user_hash", UserHelper.getInstance(context).getLoggedUser().getHash());

            // Deletes only the logged-in user's rows for this song.
            downloadedSongsDeleteBuilder.delete();

            // Returns true even when no rows matched, so true means only that the delete ran
            // without error.
            return true;
        } catch (SQLException | android.database.SQLException e) {
            Timber.e(e, null);
        }

        return false;
    }

    public static List<DownloadedAlbumModel> getUserDownloadedAlbumsByAlbumId(Context context, int albumId) {
        if (!UserHelper.getInstance(context).userIsLogged()) {
            return null;
        }

        DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        try {
            QueryBuilder<DownloadedAlbumModel, Integer> downloadedAlbumsQueryBuilder = helper.getDownloadedAlbumDao().queryBuilder();

            downloadedAlbumsQueryBuilder
                    .where()
                    .eq("album_id", albumId)
                    .and()
                    .eq("user_hash", UserHelper.getInstance(context).getLoggedUser().getHash());

            return downloadedAlbumsQueryBuilder.query();
        } catch (SQLException | android.database.SQLException e) {
            Timber.e(e, null);
        }

        return null;
    }

    public static DownloadedAlbumModel getUserDownloadedAlbumByAlbumId(Context context, int albumId) {
        if (!UserHelper.getInstance(context).userIsLogged()) {
            return null;
        }

        DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        try {
            QueryBuilder<DownloadedAlbumModel, Integer> downloadedAlbumsQueryBuilder = helper.getDownloadedAlbumDao().queryBuilder();

            downloadedAlbumsQueryBuilder
                    .where()
                    .eq("album_id", albumId)
                    .and()
                    .eq("user_hash", UserHelper.getInstance(context).getLoggedUser().getHash());

            return downloadedAlbumsQueryBuilder.queryForFirst();
        } catch (SQLException | android.database.SQLException e) {
            Timber.e(e, null);
        }

        return null;
    }

    public static boolean deleteUserDownloadedAlbumByAlbumId(Context context, int albumId) {
        if (!UserHelper.getInstance(context).userIsLogged()) {
            return false;
        }

        DatabaseHelper helper = DatabaseManager.getInstance(context)
                .getHelper();

        try {
            // Uses the same album_id and user_hash filter as the album lookups above, so only the
            // logged-in user's rows are removed.
            DeleteBuilder<DownloadedAlbumModel, Integer> downloadedAlbumsDeleteBuilder = helper.getDownloadedAlbumDao().deleteBuilder();

            downloadedAlbumsDeleteBuilder
                    .where()
                    .eq("album_id", albumId)
                    .and()
                    .eq("user_hash", UserHelper.getInstance(context).getLoggedUser().getHash());

            downloadedAlbumsDeleteBuilder.delete();

            // As with songs, true does not mean that any row existed.
            return true;
        } catch (SQLException | android.database.SQLException e) {
            Timber.e(e, null);
        }

        return false;
    }

    /**
     * Exceptions are not caught here, so RuntimeExceptionDao failures reach the caller. The
     * returned int is the row count from create or update.
     */
    public static int createOrUpdateDownloadedSong(Context context, DownloadedSongModel downloadedSong) {
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();

        // The lookup returns null when nobody is logged in, and then the song is always inserted
        // as a new row.
        DownloadedSongModel existingDownloadedSong = getUserDownloadedSongBySongId(context, downloadedSong.getSongId());
        if (existingDownloadedSong == null) {
            return helper.getDownloadedSongDao().create(downloadedSong);
        } else {
            // Calls copyId with the stored row, and then update writes that row with the new
            // values instead of inserting a duplicate for the same song and user.
            downloadedSong.copyId(existingDownloadedSong);
            return helper.getDownloadedSongDao().update(downloadedSong);
        }
    }

    public static int createOrUpdateDownloadedAlbum(Context context, DownloadedAlbumModel downloadedAlbum) {
        DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();

        // Same insert-or-update choice as for songs, keyed on album id and the logged-in user's
        // hash.
        DownloadedAlbumModel existingDownloadedAlbum = getUserDownloadedAlbumByAlbumId(context, downloadedAlbum.getAlbumId());
        if (existingDownloadedAlbum == null) {
            return helper.getDownloadedAlbumDao().create(downloadedAlbum);
        } else {
            downloadedAlbum.copyId(existingDownloadedAlbum);
            return helper.getDownloadedAlbumDao().update(downloadedAlbum);
        }
    }
}
