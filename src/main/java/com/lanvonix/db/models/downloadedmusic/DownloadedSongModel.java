/*
 * Stores one downloaded song per user hash as an ORMLite row of downloaded_songs and turns it back
 * into a SongModel for the app's song lists. New rows come from the Builder, which fills every
 * column except the generated id, while ORMLite fills rows read from the table through the
 * no-argument constructor. To overwrite a stored row instead of inserting a second one, the caller
 * first takes that row's id with copyId. The two setters change the favourite and purchased flags
 * of a loaded row, which keeps its id for the update.
 */
package com.lanvonix.db.models.downloadedmusic;

import com.lanvonix.db.models.SongModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per song downloaded for one user hash. song_id and user_hash form a unique pair, as
 * album_id and user_hash do in DownloadedAlbumModel.
 */
@DatabaseTable(tableName = "downloaded_songs")
public class DownloadedSongModel {

    /**
     * Set by ORMLite on insert. The Builder never sets it; only copyId carries a stored row's key.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Because both key columns carry uniqueCombo, inserting a new model for a pair already stored
     * breaks the database's unique constraint; copyId lets such a save update the existing row
     * instead.
     */
    @DatabaseField(canBeNull = false, columnName = "song_id", uniqueCombo = true)
    private int songId;

    @DatabaseField(canBeNull = false, columnName = "user_hash", uniqueCombo = true)
    private String userHash;

    @DatabaseField
    private String name;

    @DatabaseField
    private String artist;

    @DatabaseField
    private int duration;

    @DatabaseField
    private String url;

    @DatabaseField(columnName = "image_url")
    private String imageUrl;

    /**
     * Kept as an int, not a boolean, and handed to SongModel unchanged.
     */
    @DatabaseField(columnName = "is_favorite")
    private int isFavorite;

    @DatabaseField
    private String hash;

    /**
     * Boxed, so a song built without an album or artist id keeps a null column rather than 0.
     */
    @DatabaseField(columnName = "album_id")
    private Integer albumId;

    @DatabaseField(columnName = "artist_id")
    private Integer artistId;

    /**
     * A long, so a file size above Integer.MAX_VALUE bytes still fits.
     */
    @DatabaseField(columnName = "file_size")
    private long fileSize;

    @DatabaseField(columnName = "is_purchased")
    private int isPurchased;

    @DatabaseField(columnName = "share_url")
    private String shareUrl;

    @DatabaseField(columnName = "share_text")
    private String shareText;

    /**
     * ORMLite needs this no-argument constructor to create each object it reads from the table.
     */
    public DownloadedSongModel() {
    }

    /**
     * Copies every Builder field but leaves id null, so creating the row lets ORMLite generate the
     * key.
     */
    private DownloadedSongModel(Builder builder) {
        songId = builder.songId;
        userHash = builder.userHash;
        name = builder.name;
        artist = builder.artist;
        duration = builder.duration;
        url = builder.url;
        imageUrl = builder.imageUrl;
        isFavorite = builder.isFavorite;
        hash = builder.hash;
        albumId = builder.albumId;
        artistId = builder.artistId;
        fileSize = builder.fileSize;
        isPurchased = builder.isPurchased;
        shareUrl = builder.shareUrl;
        shareText = builder.shareText;
    }

    /**
     * The SongModel id is the song id, not this table's row key. A stored song can always be
     * downloaded again, so canDownload is 1.
     */
    public SongModel toSongModel() {
        return new SongModel.Builder()
                .id(songId)
                .name(name)
                .artist(artist)
                .duration(duration)
                .url(url)
                .imageUrl(imageUrl)
                .isFavorite(isFavorite)
                .hash(hash)
                .albumId(albumId)
                .artistId(artistId)
                .fileSize(fileSize)
                .canDownload(1)
                .isPurchased(isPurchased)
                .shareUrl(shareUrl)
                .shareText(shareText)
                .build();
    }

    public int getSongId() {
        return songId;
    }

    /**
     * Changes the flag on a model that still holds its stored id, so the next update rewrites that
     * row.
     */
    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    /**
     * Copies the database id of an existing row (matched by user hash and song id) into this
     * model, so an update overwrites that row. A null row leaves the id as it is.
     */
    public void copyId(DownloadedSongModel downloadedSong) {
        if (downloadedSong == null) {
            return;
        }

        // If the given row is itself unsaved, its id is null and this model's id becomes null as
        // well.
        id = downloadedSong.id;
    }

    /**
     * Performs no checks. Unset ints stay 0 and unset objects stay null.
     */
    public static final class Builder {
        private int songId;
        private String userHash;
        private String name;
        private String artist;
        private int duration;
        private String url;
        private String imageUrl;
        private int isFavorite;
        private String hash;
        private Integer albumId;
        private Integer artistId;
        private long fileSize;
        private int isPurchased;
        private String shareUrl;
        private String shareText;

        public Builder songId(int val) {
            songId = val;
            return this;
        }

        public Builder userHash(String val) {
            userHash = val;
            return this;
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder artist(String val) {
            artist = val;
            return this;
        }

        public Builder duration(int val) {
            duration = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder imageUrl(String val) {
            imageUrl = val;
            return this;
        }

        public Builder isFavorite(int val) {
            isFavorite = val;
            return this;
        }

        public Builder hash(String val) {
            hash = val;
            return this;
        }

        public Builder albumId(Integer val) {
            albumId = val;
            return this;
        }

        public Builder artistId(Integer val) {
            artistId = val;
            return this;
        }

        public Builder fileSize(long val) {
            fileSize = val;
            return this;
        }

        public Builder isPurchased(int val) {
            isPurchased = val;
            return this;
        }

        public Builder shareUrl(String val) {
            shareUrl = val;
            return this;
        }

        public Builder shareText(String val) {
            shareText = val;
            return this;
        }

        /**
         * Each call builds a new model from the Builder's current values, so one Builder can
         * produce several models.
         */
        public DownloadedSongModel build() {
            return new DownloadedSongModel(this);
        }
    }
}
