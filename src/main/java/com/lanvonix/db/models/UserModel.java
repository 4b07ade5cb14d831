/*
 * Holds one user's profile, login data and subscription, both as a row of the ORMLite "users"
 * table and as a Gson-mapped object, with @DatabaseField and @SerializedName naming each column
 * and JSON key. Instances come from the no-argument constructor, which the ORM and Gson use, or
 * from the nested Builder, whose values the private constructor copies through the setters. The
 * name and email getters turn missing text into empty text. The hash ties the user to
 * downloaded-song and downloaded-album rows. deleteDownloadedSongs removes those files and rows,
 * then reuses getDownloadedSongsSizeOnDisk to report what is left.
 */
package com.lanvonix.db.models;

import android.content.Context;
import android.text.TextUtils;

import com.lanvonix.db.DatabaseManager;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.helpers.LoginTypePersister;
import com.lanvonix.db.helpers.UserFavoriteGenresPersister;
import com.lanvonix.db.helpers.UserSubscriptionModelPersister;
import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.helpers.filedownloader.FileDownloaderTaskItem;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.ContainerSize;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;

import timber.log.Timber;

@DatabaseTable(tableName = "users")
public class UserModel {

    /**
     * ORMLite assigns the id on insert when it is 0, and allowGeneratedIdInsert lets a caller-set
     * non-zero id be inserted as given. The id takes part in equals, so two otherwise identical
     * users with different ids are unequal.
     */
    @Expose
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;

    @Expose
    @SerializedName("first_name")
    @DatabaseField(columnName = "first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    @DatabaseField(columnName = "last_name")
    private String lastName;

    @Expose
    @DatabaseField
    private String email;

    @Expose
    @DatabaseField
    private String jwt;

    @Expose
    @DatabaseField
    private String hash;

    /**
     * The JSON key is imageUrl while the column is image_url; getProfilePictureUrl reads an empty
     * stored value back as null.
     */
    @Expose
    @SerializedName("imageUrl")
    @DatabaseField(columnName = "image_url")
    private String profilePictureUrl;

    @DatabaseField(columnName = "has_data_checked", defaultValue = "true")
    private boolean hasDataChecked = true;

    @Expose
    @DatabaseField
    private int gender;

    @DatabaseField(columnName = "login_type", canBeNull = false, defaultValue = "0",
            persisterClass = LoginTypePersister.class)
    private LoginType loginType;

    @Expose
    @DatabaseField(persisterClass = UserSubscriptionModelPersister.class)
    private SubscriptionModel subscription;

    /**
     * The JSON key is genres. UserFavoriteGenresPersister stores the whole set in one column, and
     * the set stays null when never set.
     */
    @Expose
    @DatabaseField(columnName = "favorite_genres", persisterClass = UserFavoriteGenresPersister.class)
    @SerializedName("genres")
    private Set<GenreModel> favoriteGenres;

    /**
     * Seconds since the epoch, as getFormattedBirthDate multiplies it by 1000. It is boxed so it
     * can be null, unlike the int fields.
     */
    @Expose
    @SerializedName("birthdate")
    @DatabaseField(columnName = "birthdate")
    private Long birthDate;

    @Expose
    @SerializedName("subscription_expired")
    @DatabaseField(columnName = "subscription_expired")
    private int subscriptionExpired;

    public UserModel() {

    }

    /**
     * Copies every Builder field through the setters, including the private setGender, so no field
     * keeps the no-argument defaults.
     */
    private UserModel(Builder builder) {
        setId(builder.id);
        setFirstName(builder.firstName);
        setLastName(builder.lastName);
        setEmail(builder.email);
        setJwt(builder.jwt);
        setHash(builder.hash);
        setProfilePictureUrl(builder.profilePictureUrl);
        setHasDataChecked(builder.hasDataChecked);
        setLoginType(builder.loginType);
        setSubscription(builder.subscription);
        setFavoriteGenres(builder.favoriteGenres);
        setGender(builder.gender);
        // The builder starts at 0, so a user built without a birth date gets 0 (the epoch); a
        // null birth date passed to the builder stays null.
        setBirthDate(builder.birthDate);
        setSubscriptionExpired(builder.subscriptionExpired);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Null and empty both come back as empty text, so callers never see null here; getLastName and
     * getEmail behave the same way.
     */
    public String getFirstName() {
        return TextUtils.isEmpty(firstName) ? "" : firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return TextUtils.isEmpty(lastName) ? "" : lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The space is added only when the first name is non-empty, so a user with only the last name
     * Smith gets "Smith" with no leading space, while Ann and Smith give "Ann Smith".
     */
    public String getFullName() {
        final StringBuilder result = new StringBuilder();
        result.append(TextUtils.isEmpty(getFirstName()) ? "" : getFirstName());
        result.append(result.length() > 0 ? " " : "");
        result.append(TextUtils.isEmpty(getLastName()) ? "" : getLastName());
        return result.toString();
    }

    public String getEmail() {
        return TextUtils.isEmpty(email) ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Unlike the name getters, returns the stored value as is, which can be null.
     */
    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    /**
     * Returns the raw hash, possibly null, which is the user_hash value the download queries below
     * filter on.
     */
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Returns null rather than empty text, so callers can test for a missing picture with one null
     * check.
     */
    public String getProfilePictureUrl() {
        return TextUtils.isEmpty(profilePictureUrl) ? null : profilePictureUrl;
    }

    /**
     * The containerSize must be non-null because its width and height are read directly. The URL
     * from the getter, which may be null, is passed to CommonUtils.adjustPictureUrl with the
     * default crop mode.
     */
    public String getProfilePictureUrl(final ContainerSize containerSize) {
        return CommonUtils.adjustPictureUrl(getProfilePictureUrl(), containerSize.getWidth(),
                containerSize.getHeight(), Constants.DEFAULT_CROP_MODE);
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public boolean hasDataChecked() {
        return hasDataChecked;
    }

    public void setHasDataChecked(boolean hasDataChecked) {
        this.hasDataChecked = hasDataChecked;
    }

    public SubscriptionModel getSubscription() {
        return subscription;
    }

    public void setSubscription(SubscriptionModel subscription) {
        this.subscription = subscription;
    }

    public Set<GenreModel> getFavoriteGenres() {
        return favoriteGenres;
    }

    public void setFavoriteGenres(Set<GenreModel> favoriteGenres) {
        this.favoriteGenres = favoriteGenres;
    }

    public Long getBirthDate() {
        return birthDate;
    }

    /**
     * A null birth date gives null without formatting. The stored seconds become milliseconds,
     * e.g. 86400 becomes 86,400,000, and the Calendar uses the device's default time zone, so the
     * printed day can differ between zones. Locale.US fixes month and day names to English. An
     * invalid pattern makes SimpleDateFormat throw, which is logged and turned into null.
     */
    public String getFormattedBirthDate(final String format) {
        if (getBirthDate() == null) {
            return null;
        }

        try {
            final Calendar birthDateCalendar = Calendar.getInstance();
            birthDateCalendar.setTimeInMillis(getBirthDate() * 1000L);

            final SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
            return formatter.format(birthDateCalendar.getTime());
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    public void setBirthDate(Long birthDate) {
        this.birthDate = birthDate;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Maps the stored code: 1 gives male, 2 gives female, and any other value, including the
     * default 0, gives null.
     */
    public String getFormattedGender() {
        switch (gender) {
            case 1:
                return "male";
            case 2:
                return "female";
            default:
                return null;
        }
    }

    /**
     * Private, so outside this class the gender is set only through the Builder or by the ORM and
     * Gson writing the field directly.
     */
    private void setGender(int gender) {
        this.gender = gender;
    }

    public int getSubscriptionExpired() {
        return subscriptionExpired;
    }

    public void setSubscriptionExpired(int subscriptionExpired) {
        this.subscriptionExpired = subscriptionExpired;
    }

    /**
     * Sums getFileSizeOnDisk over every downloaded-song row whose user_hash equals this user's
     * hash. Null rows and rows whose toSongModel gives null are skipped, and no rows gives 0.
     */
    public long getDownloadedSongsSizeOnDisk(final Context context) {
        long filesSize = 0L;

        // query for all downloaded songs by current user
        List<DownloadedSongModel> userDownloadedSongs = DatabaseManager.getInstance(context).getHelper().getDownloadedSongDao()
                .queryForEq("user_hash", getHash());

        if (userDownloadedSongs == null || userDownloadedSongs.isEmpty()) {
            return filesSize;
        }

        for (DownloadedSongModel userDownloadedSong : userDownloadedSongs) {
            if (userDownloadedSong == null) {
                continue;
            }

            // get song model
            final SongModel songModel = userDownloadedSong.toSongModel();
            if (songModel == null) {
                continue;
            }

            // get song file size on disk
            filesSize += songModel.getFileSizeOnDisk(context);
        }

        return filesSize;
    }

    /**
     * Deletes the files of this user's downloaded songs along with their rows, then drops album
     * rows that no longer have songs for this user. Returns 0 when every row counted as handled,
     * otherwise the size still on disk for the rows that remain. For example, with three songs
     * where one file fails to delete, 2 differs from 3, so the remaining song's size is returned.
     */
    public long deleteDownloadedSongs(final Context context) {
        // query for all downloaded songs by current user
        List<DownloadedSongModel> userDownloadedSongs = DatabaseManager.getInstance(context).getHelper().getDownloadedSongDao()
                .queryForEq("user_hash", getHash());

        // With no song rows the method returns 0 here, before the album pass runs.
        if (userDownloadedSongs == null || userDownloadedSongs.isEmpty()) {
            return 0L;
        }

        int downloadedFilesCount = userDownloadedSongs.size();
        int deletedFilesCount = 0;

        for (DownloadedSongModel userDownloadedSong : userDownloadedSongs) {
            // A null row is counted as deleted, so it cannot by itself make the totals differ.
            if (userDownloadedSong == null) {
                deletedFilesCount++;
                continue;
            }

            // get song model
            final SongModel songModel = userDownloadedSong.toSongModel();
            // A row that no longer maps to a song has no file to find, so only its row is removed.
            if (songModel == null) {
                Timber.i("Delete file %d: FAIL (song not valid)", userDownloadedSong.getSongId());

                DatabaseUtils.deleteUserDownloadedSongBySongId(context, userDownloadedSong.getSongId());

                // fake as being deleted successfully
                deletedFilesCount++;
                continue;
            }

            final FileDownloaderTaskItem fileDownloaderTaskItem = songModel.toFileDownloaderTaskItem(context);
            // Without a task item the file path cannot be found, so the row is kept and not
            // counted, which makes the final totals differ.
            if (fileDownloaderTaskItem == null) {
                Timber.i("Delete file %d: FAIL", songModel.getId());
                continue;
            }

            final File songFile = FileProviderUtils.getFile(context, fileDownloaderTaskItem);
            // A missing file means there is nothing left on disk, so the stale row is removed and
            // counted.
            if (songFile == null || !songFile.exists()) {
                Timber.i("Delete file %d: FAIL (file not found)", songModel.getId());

                DatabaseUtils.deleteUserDownloadedSongBySongId(context, songModel.getId());

                // fake as being deleted successfully
                deletedFilesCount++;
                continue;
            }

            final boolean success = songFile.delete();
            // A failed delete keeps the row, so the final size query still counts that file.
            if (!success) {
                Timber.i("Delete file %d: FAIL", songModel.getId());
                continue;
            }

            Timber.i("Delete file %d: SUCCESS", songModel.getId());
            deletedFilesCount++;

            // The row goes only after the file is gone, so a song loses its row only when its file
            // was deleted, was never found or no longer maps to a song.
            DatabaseUtils.deleteUserDownloadedSongBySongId(context, songModel.getId());
        }

        // query for all albums that have downloaded songs by the current user
        List<DownloadedAlbumModel> userDownloadedAlbums = DatabaseManager.getInstance(context).getHelper().getDownloadedAlbumDao()
                .queryForEq("user_hash", getHash());

        // Runs after the song pass, so an album is dropped only once none of its songs for this
        // user remain; an album still holding a failed song keeps its row.
        if (userDownloadedAlbums != null && !userDownloadedAlbums.isEmpty()) {
            for (DownloadedAlbumModel userDownloadedAlbum : userDownloadedAlbums) {
                if (userDownloadedAlbum == null) {
                    continue;
                }

                // query for downloaded songs by current user for current downloaded album
                final Map<String, Object> filters = new HashMap<>(2);
                filters.put("album_id", userDownloadedAlbum.getAlbumId());
                filters.put("user_hash", getHash());

                final List<DownloadedSongModel> downloadedAlbumDownloadedSongs = DatabaseManager.getInstance(context).getHelper().getDownloadedSongDao()
                        .queryForFieldValues(filters);
                // Any remaining song for this album and user keeps the album row.
                if (downloadedAlbumDownloadedSongs != null && !downloadedAlbumDownloadedSongs.isEmpty()) {
                    continue;
                }

                DatabaseUtils.deleteUserDownloadedAlbumByAlbumId(context, userDownloadedAlbum.getAlbumId());
            }
        }

        // Equal counts mean every row was handled, so 0 is returned without another query;
        // otherwise the size is recomputed from the rows left.
        if (deletedFilesCount != downloadedFilesCount) {
            return getDownloadedSongsSizeOnDisk(context);
        }

        return 0L;
    }

    /**
     * Compares every persisted field, including jwt and hash. hashCode combines the same fields,
     * so equal users always hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserModel userModel = (UserModel) o;

        if (id != userModel.id) {
            return false;
        }
        if (hasDataChecked != userModel.hasDataChecked) {
            return false;
        }
        if (gender != userModel.gender) {
            return false;
        }
        if (firstName != null ? !firstName.equals(userModel.firstName) : userModel.firstName != null) {
            return false;
        }
        if (lastName != null ? !lastName.equals(userModel.lastName) : userModel.lastName != null) {
            return false;
        }
        if (email != null ? !email.equals(userModel.email) : userModel.email != null) {
            return false;
        }
        if (jwt != null ? !jwt.equals(userModel.jwt) : userModel.jwt != null) {
            return false;
        }
        if (hash != null ? !hash.equals(userModel.hash) : userModel.hash != null) {
            return false;
        }
        if (profilePictureUrl != null ? !profilePictureUrl.equals(userModel.profilePictureUrl) : userModel.profilePictureUrl != null) {
            return false;
        }
        // Enum constants are singletons, so an identity comparison is enough.
        if (loginType != userModel.loginType) {
            return false;
        }
        if (subscription != null ? !subscription.equals(userModel.subscription) : userModel.subscription != null) {
            return false;
        }
        if (favoriteGenres != null ? !favoriteGenres.equals(userModel.favoriteGenres) : userModel.favoriteGenres != null) {
            return false;
        }
        if (subscriptionExpired != userModel.subscriptionExpired) {
            return false;
        }
        return birthDate != null ? birthDate.equals(userModel.birthDate) : userModel.birthDate == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (jwt != null ? jwt.hashCode() : 0);
        result = 31 * result + (hash != null ? hash.hashCode() : 0);
        result = 31 * result + (profilePictureUrl != null ? profilePictureUrl.hashCode() : 0);
        result = 31 * result + (hasDataChecked ? 1 : 0);
        result = 31 * result + (loginType != null ? loginType.hashCode() : 0);
        result = 31 * result + (subscription != null ? subscription.hashCode() : 0);
        result = 31 * result + (favoriteGenres != null ? favoriteGenres.hashCode() : 0);
        result = 31 * result + (birthDate != null ? birthDate.hashCode() : 0);
        result = 31 * result + gender;
        result = 31 * result + subscriptionExpired;
        return result;
    }

    /**
     * Each constant carries the integer id kept in the login_type column.
     */
    public static enum LoginType {
        APPLICATION(0),
        FACEBOOK(1),
        GOOGLE(2);

        private int id;

        LoginType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Scans the constants in order; an id with no match, such as 5, returns null rather than
         * throwing.
         */
        public static LoginType getById(int id) {
            for (LoginType item : LoginType.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Fields start at Java defaults except birthDate, which starts at 0. build may be called more
     * than once, and each call gives a new UserModel from the current values.
     */
    public static final class Builder {
        private int id;
        private String firstName;
        private String lastName;
        private String email;
        private String jwt;
        private String hash;
        private String profilePictureUrl;
        private boolean hasDataChecked;
        private LoginType loginType;
        private SubscriptionModel subscription;
        private Set<GenreModel> favoriteGenres;
        private Long birthDate = 0L;
        private int gender;
        private int subscriptionExpired;

        public Builder() {
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String last) {
            this.lastName = last;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder jwt(String jwt) {
            this.jwt = jwt;
            return this;
        }

        public Builder hash(String hash) {
            this.hash = hash;
            return this;
        }

        public Builder profilePictureUrl(String profilePictureUrl) {
            this.profilePictureUrl = profilePictureUrl;
            return this;
        }

        public Builder hasDataChecked(boolean hasDataChecked) {
            this.hasDataChecked = hasDataChecked;
            return this;
        }

        public Builder loginType(LoginType loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder subscription(SubscriptionModel subscription) {
            this.subscription = subscription;
            return this;
        }

        public Builder favoriteGenres(Set<GenreModel> favoriteGenres) {
            this.favoriteGenres = favoriteGenres;
            return this;
        }

        public Builder birthDate(Long birthDate) {
            this.birthDate = birthDate;
            return this;
        }

        public Builder gender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder subscriptionExpired(int subscriptionExpired) {
            this.subscriptionExpired = subscriptionExpired;
            return this;
        }

        public UserModel build() {
            return new UserModel(this);
        }
    }

}
