/*
 * Holds one playlist, radio or live radio as Gson reads it, plus its songs once set, and converts
 * it into a Parcel, a share string, and, for a live radio, a single SongModel. The type enum
 * crosses the Parcel as its integer id and is looked up again on read. Instances come from Gson,
 * the Builder or a Parcel; the Builder sets neither url nor songs. Equality and hashing use only
 * id.
 */
package com.lanvonix.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanvonix.utils.StringUtils;

import java.util.List;

/**
 * Playlist or radio read from JSON. type travels as its integer id (see rest/gson). url is the
 * stream address of a LIVE_RADIO item.
 */
public class PlaylistModel implements Parcelable {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String imageUrl;
    @Expose
    @SerializedName("song_count")
    private int songCount;
    @Expose
    private int isFavorite;
    /**
     * Null when no type was set, and also when the id read back matches no constant; callers of
     * getType must handle null.
     */
    @Expose
    private Type type;
    /**
     * Only the Gson and Parcel routes fill it; toSongModel copies it as the song's url.
     */
    @Expose
    private String url;
    @Expose
    private String shareUrl;
    @Expose
    private String shareText;
    @Expose
    private List<SongModel> songs;

    public PlaylistModel() {
    }

    /**
     * The Builder has no url or songs, so a built playlist starts with both null.
     */
    private PlaylistModel(Builder builder) {
        id = builder.id;
        name = builder.name;
        imageUrl = builder.imageUrl;
        songCount = builder.songCount;
        isFavorite = builder.isFavorite;
        type = builder.type;
        shareUrl = builder.shareUrl;
        shareText = builder.shareText;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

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
        return getIsFavorite() == 1;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Type getType() {
        return type;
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
     * A live radio played as one song: the stream url with this item's id, name and image.
     */
    public SongModel toSongModel() {
        // Marks the song as both radio and live radio and copies the favorite flag and share data;
        // songCount, type and songs are not carried over.
        return new SongModel.Builder()
                .id(id)
                .name(name)
                .imageUrl(imageUrl)
                .url(url)
                .isFavorite(isFavorite)
                .shareUrl(shareUrl)
                .shareText(shareText)
                .isRadio(true)
                .isRadioLive(true)
                .build();
    }

    /**
     * Playlists are equal by id, so list adapters drop one that arrives again on a later page.
     */
    @Override
    public boolean equals(Object o) {
        // Only PlaylistModel instances can be equal, and the type is ignored. Example: id 12 as a
        // playlist and id 12 as a radio compare equal.
        return this == o || (o != null && getClass() == o.getClass() && id == ((PlaylistModel) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the id itself is the hash.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * type is written as its id, -1 for none. The Parcel constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeInt(songCount);
        dest.writeInt(isFavorite);
        // Example: LIVE_RADIO is written as 4, and a null type is written as -1.
        dest.writeInt(type != null ? type.getId() : -1);
        dest.writeString(url);
        dest.writeString(shareUrl);
        dest.writeString(shareText);
        dest.writeTypedList(songs);
    }

    protected PlaylistModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        songCount = in.readInt();
        isFavorite = in.readInt();
        // getById turns 4 back into LIVE_RADIO; -1 matches no constant, so a null type comes back
        // null.
        type = Type.getById(in.readInt());
        url = in.readString();
        shareUrl = in.readString();
        shareText = in.readString();
        songs = in.createTypedArrayList(SongModel.CREATOR);
    }

    /**
     * Android uses it to rebuild playlists from a Parcel, including inside typed lists.
     */
    public static final Creator<PlaylistModel> CREATOR = new Creator<PlaylistModel>() {
        @Override
        public PlaylistModel createFromParcel(Parcel source) {
            return new PlaylistModel(source);
        }

        @Override
        public PlaylistModel[] newArray(int size) {
            return new PlaylistModel[size];
        }
    };

    /**
     * The ids are the JSON values. getById returns null for an id with no constant.
     */
    public enum Type {
        RECOMMENDED(1),
        USER(2),
        RADIO(3),
        LIVE_RADIO(4);

        /**
         * Kept apart from the ordinal, so the JSON ids do not depend on the order of the
         * constants. Example: RECOMMENDED has ordinal 0 but id 1.
         */
        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static Type getById(int id) {
            // Linear scan over the four constants. Example: 3 gives RADIO, while 0 or 5 give null.
            for (Type item : values()) {
                if (item.getId() == id) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Covers every field except url and songs; unset ints stay 0 and type stays null.
     */
    public static final class Builder {
        private int id;
        private String name;
        private String imageUrl;
        private int songCount;
        private int isFavorite;
        private Type type;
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

        public Builder imageUrl(String val) {
            imageUrl = val;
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

        public Builder type(Type val) {
            type = val;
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
         * Each call builds a new playlist from the builder's current values.
         */
        public PlaylistModel build() {
            return new PlaylistModel(this);
        }
    }
}
