/*
 * Holds one genre as Gson reads it, with its styles when a styles reply has them, and carries it
 * through either a Parcel or Java serialization. The Parcel form writes the genre fields first,
 * then the styles as a typed list rebuilt through StyleModel.CREATOR.
 */
package com.lanvonix.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Genre read from JSON. Serializable because the user's favorite genres are stored through
 * ObjectSerializableHelper. StyleModel is only Parcelable (GenresActivity puts it in an intent
 * without a cast), so a genre serializes only while its styles are null or empty, as in the
 * user's genres.
 */
public class GenreModel implements Parcelable, Serializable {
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
    /**
     * Sent by the genre list, which may carry no styles; the styles reply fills styles.
     */
    @Expose
    @SerializedName("style_count")
    private int styleCount;
    /**
     * Null unless the reply includes styles; the Parcel round trip keeps null as null.
     */
    @Expose
    private ArrayList<StyleModel> styles;

    public GenreModel() {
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

    public int getAlbumCount() {
        return albumCount;
    }

    public int getSongCount() {
        return songCount;
    }

    public int getStyleCount() {
        return styleCount;
    }

    public ArrayList<StyleModel> getStyles() {
        return styles;
    }

    /**
     * Genres are equal by id: the user's stored favorites are matched against genres from a
     * separate reply, and adapters drop repeats.
     */
    @Override
    public boolean equals(Object o) {
        // The getClass comparison means a subclass never equals a GenreModel. Example: two genres
        // with id 5 and different names are equal.
        return this == o || (o != null && getClass() == o.getClass() && id == ((GenreModel) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals, so hash-based sets keep one genre per id.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order written here is the order the Parcel constructor reads. A change in one must be
     * made in the other, or later fields are read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeInt(albumCount);
        dest.writeInt(songCount);
        dest.writeInt(styleCount);
        // Each style writes itself with StyleModel.writeToParcel.
        dest.writeTypedList(styles);
    }

    protected GenreModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        albumCount = in.readInt();
        songCount = in.readInt();
        styleCount = in.readInt();
        // createTypedArrayList hands each entry to StyleModel.CREATOR, which calls StyleModel's
        // Parcel constructor.
        styles = in.createTypedArrayList(StyleModel.CREATOR);
    }

    /**
     * Android uses it to rebuild genres from a Parcel or an intent extra.
     */
    public static final Creator<GenreModel> CREATOR = new Creator<GenreModel>() {
        @Override
        public GenreModel createFromParcel(Parcel source) {
            return new GenreModel(source);
        }

        @Override
        public GenreModel[] newArray(int size) {
            return new GenreModel[size];
        }
    };

    /**
     * One style within a genre, read by Gson with the same album and song counts as a genre. It
     * does not override equals, so two styles compare by identity.
     */
    public static class StyleModel implements Parcelable {
        @Expose
        private int id;
        @Expose
        private String name;
        @Expose
        @SerializedName("album_count")
        private int albumCount;
        @Expose
        @SerializedName("song_count")
        private int songCount;

        public StyleModel() {
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getAlbumCount() {
            return albumCount;
        }

        public int getSongCount() {
            return songCount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes id, name and the two counts in the order the Parcel constructor below reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeInt(albumCount);
            dest.writeInt(songCount);
        }

        protected StyleModel(Parcel in) {
            id = in.readInt();
            name = in.readString();
            albumCount = in.readInt();
            songCount = in.readInt();
        }

        /**
         * GenreModel's Parcel constructor passes this to createTypedArrayList to rebuild the
         * styles list.
         */
        public static final Creator<StyleModel> CREATOR = new Creator<StyleModel>() {
            @Override
            public StyleModel createFromParcel(Parcel source) {
                return new StyleModel(source);
            }

            @Override
            public StyleModel[] newArray(int size) {
                return new StyleModel[size];
            }
        };
    }
}
