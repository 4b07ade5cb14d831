/*
 * Holds one artist as Gson reads it, with its top songs and albums when the reply has them, and
 * carries it across a Parcel in a fixed field order. Setters let callers change the main fields
 * and replace the top lists, and clone gives a shallow copy to change. Equality and hashing use
 * only id.
 */
package com.lanvonix.db.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanvonix.utils.StringUtils;

import java.util.List;

/**
 * Artist read from JSON. The details reply also carries the artist's top songs and albums.
 */
public class ArtistModel implements Parcelable, Cloneable {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String imageUrl;
    @Expose
    @SerializedName("album_count")
    private int albumCount;
    @Expose
    @SerializedName("song_count")
    private int songCount;
    @Expose
    private int isFavorite;
    @Expose
    @SerializedName("content_html")
    private String contentHtml;
    @Expose
    private String shareUrl;
    @Expose
    private String shareText;
    /**
     * Typed lists of Parcelable models, written with writeTypedList and rebuilt through
     * SongModel.CREATOR and AlbumModel.CREATOR; a null list stays null.
     */
    @Expose
    private List<SongModel> topSongs;
    @Expose
    private List<AlbumModel> topAlbums;

    public ArtistModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /**
     * There is no setter, so songCount changes only through Gson or a Parcel.
     */
    public int getSongCount() {
        return songCount;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    /**
     * Only exactly 1 counts as favorite.
     */
    public boolean isFavorite() {
        // Example: 1 gives true; 0, 2 or -1 give false.
        return getIsFavorite() == 1;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public boolean hasContentHtml() {
        return !TextUtils.isEmpty(contentHtml);
    }

    public List<SongModel> getTopSongs() {
        return topSongs;
    }

    public void setTopSongs(List<SongModel> topSongs) {
        this.topSongs = topSongs;
    }

    public List<AlbumModel> getTopAlbums() {
        return topAlbums;
    }

    public void setTopAlbums(List<AlbumModel> topAlbums) {
        this.topAlbums = topAlbums;
    }

    /**
     * Share text and URL joined by a newline, either part dropped when empty (as in SongModel).
     */
    public String getShareData() {
        return StringUtils.shareData(shareText, shareUrl);
    }

    /**
     * Shallow copy: the top lists are shared until the copy's setters replace them.
     */
    @Override
    public ArtistModel clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so Object.clone does not throw here, but callers still
        // handle the declared exception.
        return (ArtistModel) super.clone();
    }

    /**
     * Artists are equal by id, so list adapters drop an artist that arrives again on a later page.
     */
    @Override
    public boolean equals(Object o) {
        // The getClass comparison means only ArtistModel instances themselves can be equal.
        // Example: two artists with id 7 are equal whatever their names.
        return this == o || (o != null && getClass() == o.getClass() && id == ((ArtistModel) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal artists always land in the same hash bucket.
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
        dest.writeString(imageUrl);
        dest.writeInt(albumCount);
        dest.writeInt(songCount);
        dest.writeInt(isFavorite);
        dest.writeString(contentHtml);
        dest.writeString(shareUrl);
        dest.writeString(shareText);
        dest.writeTypedList(topSongs);
        dest.writeTypedList(topAlbums);
    }

    /**
     * The top albums come last and use AlbumModel.CREATOR, which in turn rebuilds each album's own
     * songs.
     */
    protected ArtistModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        albumCount = in.readInt();
        songCount = in.readInt();
        isFavorite = in.readInt();
        contentHtml = in.readString();
        shareUrl = in.readString();
        shareText = in.readString();
        topSongs = in.createTypedArrayList(SongModel.CREATOR);
        topAlbums = in.createTypedArrayList(AlbumModel.CREATOR);
    }

    /**
     * Android uses it to rebuild artists from a Parcel, including inside typed lists.
     */
    public static final Creator<ArtistModel> CREATOR = new Creator<ArtistModel>() {
        @Override
        public ArtistModel createFromParcel(Parcel source) {
            return new ArtistModel(source);
        }

        @Override
        public ArtistModel[] newArray(int size) {
            return new ArtistModel[size];
        }
    };
}
