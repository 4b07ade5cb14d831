/*
 * Holds one album as Gson reads it, plus its songs once setSongs is called, and turns it into
 * other forms: a Parcel for passing between components, a DownloadedAlbumModel for the logged-in
 * user's stored copy, and a share string. Instances come from Gson through the empty constructor,
 * from the Builder, or from a Parcel. The Builder route leaves songs null until they are set.
 * Equality and hashing use only id.
 */
package com.lanvonix.db.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvonix.db.models.downloadedmusic.DownloadedAlbumModel;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Album read from JSON. The server flags are ints where only exactly 1 counts as true.
 */
public class AlbumModel implements Parcelable {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String artist;
    /**
     * Integer rather than int, so a missing artist id stays null instead of becoming 0; writeValue
     * and readValue keep that null across a Parcel.
     */
    @Expose
    @SerializedName("artist_id")
    private Integer artistId;
    @Expose
    @SerializedName("artist_image_url")
    private String artistImageUrl;
    @Expose
    @SerializedName("cover_image_url")
    private String coverImageUrl;
    /**
     * The Builder stores the caller's list itself, not a copy.
     */
    @Expose
    private List<String> images;
    @Expose
    @SerializedName("release_year")
    private int releaseYear;
    /**
     * Count sent by the server; it is not derived from songs.
     */
    @Expose
    @SerializedName("song_count")
    private int songCount;
    /**
     * Server flag kept as an int; isFavorite() reads it, and setIsFavorite lets a caller store a
     * new value after a change.
     */
    @Expose
    private int isFavorite;
    /**
     * Display text, e.g. "Rock, Pop"; the same string DownloadedAlbumModel stores.
     */
    @Expose
    private String genres;
    @Expose
    private String styles;
    @Expose
    @SerializedName("content_html")
    private String contentHtml;
    @Expose
    private int canDownload;
    @Expose
    private int isPurchased;
    @Expose
    @SerializedName("is_compilation")
    private int isCompilation;
    @Expose
    private String shareUrl;
    @Expose
    private String shareText;
    @Expose
    private List<SongModel> songs;

    public AlbumModel() {
    }

    /**
     * Copies every builder field except songs, which the Builder does not have, so a built album
     * starts with null songs.
     */
    private AlbumModel(Builder builder) {
        id = builder.id;
        name = builder.name;
        artist = builder.artist;
        artistId = builder.artistId;
        artistImageUrl = builder.artistImageUrl;
        coverImageUrl = builder.coverImageUrl;
        images = builder.images;
        releaseYear = builder.releaseYear;
        songCount = builder.songCount;
        isFavorite = builder.isFavorite;
        genres = builder.genres;
        styles = builder.styles;
        contentHtml = builder.contentHtml;
        canDownload = builder.canDownload;
        isPurchased = builder.isPurchased;
        isCompilation = builder.isCompilation;
        shareUrl = builder.shareUrl;
        shareText = builder.shareText;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public Integer getArtistId() {
        return artistId;
    }

    public String getArtistImageUrl() {
        return artistImageUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public int getReleaseYear() {
        return releaseYear;
    }

    public int getSongCount() {
        return songCount;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    /**
     * Example: a stored 1 gives true, while 0 or 2 give false.
     */
    public boolean isFavorite() {
        return getIsFavorite() == 1;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getGenres() {
        return genres;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so either one gives false.
     */
    public boolean hasGenres() {
        return !TextUtils.isEmpty(genres);
    }

    public String getStyles() {
        return styles;
    }

    public boolean hasStyles() {
        return !TextUtils.isEmpty(styles);
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public boolean hasContentHtml() {
        return !TextUtils.isEmpty(contentHtml);
    }

    /**
     * Same rule as isFavorite: only 1 means the album may be downloaded.
     */
    public boolean canDownload() {
        return canDownload == 1;
    }

    public boolean isPurchased() {
        return isPurchased == 1;
    }

    public boolean isCompilation() {
        return isCompilation == 1;
    }

    public List<SongModel> getSongs() {
        return songs;
    }

    public void setSongs(List<SongModel> songs) {
        this.songs = songs;
    }

    /**
     * Share text and URL joined by a newline, either part dropped when empty (as in SongModel).
     */
    public String getShareData() {
        return StringUtils.shareData(shareText, shareUrl);
    }

    /**
     * Bytes on disk of the songs currently set on this album; 0 without songs.
     */
    public long getSizeOnDisk(Context context) {
        // Each song reports its own size through getFileSizeOnDisk with the same context. Example:
        // files of 3,000,000 and 4,500,000 bytes give 7,500,000.
        long size = 0L;
        if (songs != null) {
            for (SongModel song : songs) {
                size += song.getFileSizeOnDisk(context);
            }
        }
        return size;
    }

    /**
     * Returns null and broadcasts a logout when no user is logged in. The stored copy is tied to
     * the logged user's hash; its row key is left unset.
     */
    public DownloadedAlbumModel toDownloadedAlbumModel(Context context) {
        // The login check comes first, so getLoggedUser is only asked for its hash when a user
        // exists.
        if (!UserHelper.getInstance(context).userIsLogged()) {
            Broadcasters.Logout.broadcast(context, false);
            return null;
        }

        // Scalar and text fields are passed over, but canDownload and the songs are not part of
        // the built copy.
        return new DownloadedAlbumModel.Builder()
                .albumId(id)
                .userHash(UserHelper.getInstance(context).getLoggedUser().getHash())
                .name(name)
                .releaseYear(releaseYear)
                .coverImageUrl(coverImageUrl)
                .images(images)
                .artist(artist)
                .artistImageUrl(artistImageUrl)
                .songCount(songCount)
                .isFavorite(isFavorite)
                .genres(genres)
                .styles(styles)
                .contentHtml(contentHtml)
                .isPurchased(isPurchased)
                .shareUrl(shareUrl)
                .shareText(shareText)
                .artistId(artistId)
                .isCompilation(isCompilation)
                .build();
    }

    /**
     * Albums are equal by id, so list adapters drop an album that arrives again on a later page.
     */
    @Override
    public boolean equals(Object o) {
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // an AlbumModel, even with the same id.
        return this == o || (o != null && getClass() == o.getClass() && id == ((AlbumModel) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: two albums with id 42 and different names are equal and both
        // hash to 42, so a HashSet keeps only one of them.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format; the Parcel constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(artist);
        // writeValue stores a type tag before the number, so a null artistId is written and read
        // back as null.
        dest.writeValue(artistId);
        dest.writeString(artistImageUrl);
        dest.writeString(coverImageUrl);
        // A null images list is written as a marker, and createStringArrayList returns null for
        // it, not an empty list.
        dest.writeStringList(images);
        dest.writeInt(releaseYear);
        dest.writeInt(songCount);
        dest.writeInt(isFavorite);
        dest.writeString(genres);
        dest.writeString(styles);
        dest.writeString(contentHtml);
        dest.writeInt(canDownload);
        dest.writeInt(isPurchased);
        dest.writeInt(isCompilation);
        dest.writeString(shareUrl);
        dest.writeString(shareText);
        // Each song writes itself through its own writeToParcel; a null list round-trips as null,
        // as with images.
        dest.writeTypedList(songs);
    }

    /**
     * Must read in exactly the write order. A field added in one method must go at the same place
     * in the other, or every later field is read from the wrong bytes.
     */
    protected AlbumModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        artist = in.readString();
        // readValue needs a class loader; Integer's is enough to rebuild the boxed value or null.
        artistId = (Integer) in.readValue(Integer.class.getClassLoader());
        artistImageUrl = in.readString();
        coverImageUrl = in.readString();
        images = in.createStringArrayList();
        releaseYear = in.readInt();
        songCount = in.readInt();
        isFavorite = in.readInt();
        genres = in.readString();
        styles = in.readString();
        contentHtml = in.readString();
        canDownload = in.readInt();
        isPurchased = in.readInt();
        isCompilation = in.readInt();
        shareUrl = in.readString();
        shareText = in.readString();
        songs = in.createTypedArrayList(SongModel.CREATOR);
    }

    /**
     * Android uses CREATOR to rebuild albums from a Parcel, including inside typed lists such as
     * ArtistModel's top albums.
     */
    public static final Creator<AlbumModel> CREATOR = new Creator<AlbumModel>() {
        @Override
        public AlbumModel createFromParcel(Parcel source) {
            return new AlbumModel(source);
        }

        @Override
        public AlbumModel[] newArray(int size) {
            return new AlbumModel[size];
        }
    };

    /**
     * Fields mirror the album's except songs. Every unset int stays 0 and every unset reference
     * stays null, so an unset flag reads as false.
     */
    public static final class Builder {
        private int id;
        private String name;
        private String artist;
        private Integer artistId;
        private String artistImageUrl;
        private String coverImageUrl;
        private List<String> images;
        private int releaseYear;
        private int songCount;
        private int isFavorite;
        private String genres;
        private String styles;
        private String contentHtml;
        private int canDownload;
        private int isPurchased;
        private int isCompilation;
        private String shareUrl;
        private String shareText;

        public Builder id(int val) {
            id = val;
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

        public Builder artistId(Integer val) {
            artistId = val;
            return this;
        }

        public Builder artistImageUrl(String val) {
            artistImageUrl = val;
            return this;
        }

        public Builder coverImageUrl(String val) {
            coverImageUrl = val;
            return this;
        }

        public Builder images(List<String> val) {
            images = val;
            return this;
        }

        public Builder releaseYear(int val) {
            releaseYear = val;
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

        public Builder canDownload(int val) {
            canDownload = val;
            return this;
        }

        public Builder isPurchased(int val) {
            isPurchased = val;
            return this;
        }

        public Builder isCompilation(int val) {
            isCompilation = val;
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
         * Each call creates a new album from the builder's current values; the images list is
         * shared, not copied.
         */
        public AlbumModel build() {
            return new AlbumModel(this);
        }
    }
}
