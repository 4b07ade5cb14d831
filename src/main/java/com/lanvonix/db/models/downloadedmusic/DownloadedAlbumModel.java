/*
 * Keeps one user's stored copy of an album's metadata as an ORMLite row in the downloaded_albums
 * table. Rows read from the database are built through the no-arg constructor. New models are
 * built through the nested Builder, whose build passes the builder to a private constructor that
 * copies each value through the matching setter. toAlbumModel turns a row back into an AlbumModel
 * for the rest of the app. copyId lets a freshly built model take the generated id of a row that
 * is already stored, because the id accessors are private.
 */
package com.lanvonix.db.models.downloadedmusic;

import com.lanvonix.db.helpers.StringListPersister;
import com.lanvonix.db.models.AlbumModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "downloaded_albums")
public class DownloadedAlbumModel {

    /**
     * The database assigns this value when a row is inserted. It stays null on a model made by the
     * Builder until copyId sets it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Because this field and userHash are both marked uniqueCombo, the pair (album_id, user_hash)
     * must be unique across rows. The same album can therefore be stored once per user hash, and a
     * second insert with the same pair is rejected by the database.
     */
    @DatabaseField(canBeNull = false, columnName = "album_id", uniqueCombo = true)
    private int albumId;

    /**
     * A null userHash breaks the not-null constraint when the row is inserted. The Builder leaves
     * it null unless userHash is called.
     */
    @DatabaseField(canBeNull = false, columnName = "user_hash", uniqueCombo = true)
    private String userHash;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = "release_year")
    private int releaseYear;

    @DatabaseField(columnName = "cover_image_url")
    private String coverImageUrl;

    /**
     * StringListPersister turns the whole list into a single column value and back, so the storage
     * format is decided entirely by that class.
     */
    @DatabaseField(persisterClass = StringListPersister.class)
    private List<String> images;

    @DatabaseField
    private String artist;

    @DatabaseField(columnName = "artist_image_url")
    private String artistImageUrl;

    @DatabaseField(columnName = "song_count")
    private int songCount;

    /**
     * Flags such as isFavorite, isPurchased and isCompilation are stored as plain ints. Only the
     * value 1 counts as true in the boolean helpers below.
     */
    @DatabaseField(columnName = "is_favorite")
    private int isFavorite;

    @DatabaseField
    private String genres;

    @DatabaseField
    private String styles;

    @DatabaseField(columnName = "share_text")
    private String shareText;

    @DatabaseField
    private String contentHtml;

    @DatabaseField(columnName = "is_purchased")
    private int isPurchased;

    @DatabaseField(columnName = "share_url")
    private String shareUrl;

    /**
     * This is the only reference-typed number besides id, so it can hold null where the int
     * columns would default to 0.
     */
    @DatabaseField(columnName = "artist_id")
    private Integer artistId;

    @DatabaseField(columnName = "is_compilation")
    private int isCompilation;


    /**
     * ORMLite needs this constructor to create instances when it reads rows; it then fills the
     * fields from the columns.
     */
    public DownloadedAlbumModel() {

    }

    /**
     * Only Builder.build reaches this constructor. It never touches id, so a built model starts
     * without a database id.
     */
    private DownloadedAlbumModel(Builder builder) {
        setAlbumId(builder.albumId);
        setUserHash(builder.userHash);
        setName(builder.name);
        setReleaseYear(builder.releaseYear);
        setCoverImageUrl(builder.coverImageUrl);
        setImages(builder.images);
        setArtist(builder.artist);
        setArtistImageUrl(builder.artistImageUrl);
        setSongCount(builder.songCount);
        setIsFavorite(builder.isFavorite);
        setGenres(builder.genres);
        setStyles(builder.styles);
        setContentHtml(builder.contentHtml);
        setIsPurchased(builder.isPurchased);
        setShareUrl(builder.shareUrl);
        setShareText(builder.shareText);
        setArtistId(builder.artistId);
        setIsCompilation(builder.isCompilation);
    }

    /**
     * The stored album_id becomes the AlbumModel id, while the row id and userHash are dropped.
     * canDownload has no column here and is always set to 1.
     */
    public AlbumModel toAlbumModel() {
        return new AlbumModel.Builder()
                .id(getAlbumId())
                .name(getName())
                .releaseYear(getReleaseYear())
                .coverImageUrl(getCoverImageUrl())
                .images(getImages())
                .artist(getArtist())
                .artistImageUrl(getArtistImageUrl())
                .songCount(getSongCount())
                .isFavorite(getIsFavorite())
                .genres(getGenres())
                .styles(getStyles())
                .contentHtml(getContentHtml())
                .canDownload(1)
                .isPurchased(getIsPurchased())
                .shareUrl(getShareUrl())
                .shareText(getShareText())
                .artistId(getArtistId())
                .isCompilation(getIsCompilation())
                .build();
    }

    /**
     * This is private, so it is reachable only inside this class, as when copyId reads the id of
     * another instance.
     */
    private Integer getId() {
        return id;
    }

    private void setId(Integer id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getUserHash() {
        return userHash;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(int releaseYear) {
        this.releaseYear = releaseYear;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistImageUrl() {
        return artistImageUrl;
    }

    public void setArtistImageUrl(String artistImageUrl) {
        this.artistImageUrl = artistImageUrl;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getGenres() {
        return genres;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public String getStyles() {
        return styles;
    }

    public void setStyles(String styles) {
        this.styles = styles;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    /**
     * The stored value must be exactly 1, so 0 gives false and 2 also gives false.
     */
    public boolean isPurchased() {
        return getIsPurchased() == 1;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public Integer getArtistId() {
        return artistId;
    }

    public void setArtistId(Integer artistId) {
        this.artistId = artistId;
    }

    public int getIsCompilation() {
        return isCompilation;
    }

    /**
     * Like isPurchased, only a stored 1 gives true.
     */
    public boolean isCompilation() {
        return (getIsCompilation() == 1);
    }

    public void setIsCompilation(int isCompilation) {
        this.isCompilation = isCompilation;
    }

    /**
     * Copies the database id of an existing row (matched by user hash and album id) into this model.
     * @param downloadedAlbum the stored row, may be null
     */
    public void copyId(DownloadedAlbumModel downloadedAlbum) {
        // A null argument means there is no stored row to match, so the id keeps its current
        // value, which is null for a built model.
        if(downloadedAlbum == null) {
            return;
        }

        setId(downloadedAlbum.getId());
    }

    /**
     * Fields that are never set keep Java's defaults, 0 for the ints and null for the references.
     * An unset albumId is therefore stored as 0.
     */
    public static final class Builder {
        private int albumId;
        private String userHash;
        private String name;
        private int releaseYear;
        private String coverImageUrl;
        private List<String> images;
        private String artist;
        private String artistImageUrl;
        private int songCount;
        private int isFavorite;
        private String genres;
        private String styles;
        private String shareText;
        private String contentHtml;
        private int isPurchased;
        private String shareUrl;
        private Integer artistId;
        private int isCompilation;

        public Builder albumId(int val) {
            albumId = val;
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

        public Builder releaseYear(int val) {
            releaseYear = val;
            return this;
        }

        public Builder coverImageUrl(String val) {
            coverImageUrl = val;
            return this;
        }

        /**
         * The list is kept by reference, and the model built from this builder holds that same
         * List instance.
         */
        public Builder images(List<String> val) {
            images = val;
            return this;
        }

        public Builder artist(String val) {
            artist = val;
            return this;
        }

        public Builder artistImageUrl(String val) {
            artistImageUrl = val;
            return this;
        }

        public Builder songCount(int val) {
            songCount = val;
            return this;
        }

        public Builder isFavorite(int val) {
            isFavorite = val;
            return this;
        }

        public Builder genres(String val) {
            genres = val;
            return this;
        }

        public Builder styles(String val) {
            styles = val;
            return this;
        }

        public Builder contentHtml(String val) {
            contentHtml = val;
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

        public Builder artistId(Integer val) {
            artistId = val;
            return this;
        }

        public Builder isCompilation(int val) {
            isCompilation = val;
            return this;
        }

        /**
         * Each call creates a new, separate model from the builder's current values, so one
         * builder can produce several models.
         */
        public DownloadedAlbumModel build() {
            return new DownloadedAlbumModel(this);
        }
    }

}
