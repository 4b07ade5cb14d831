/*
 * Gson data for one home slider entry: the outer type picks the kind, and one nested Item carries
 * the fields of every kind. Which Item fields matter therefore depends on type. Everything is
 * read-only after parsing except the favourite flag, which callers can change in place.
 */
package com.lanvonix.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One home slider entry. type says what item is: 1 an album, 2 a playlist, 3 a link opened
 * through url.
 */
public class RecommendedModel {
    @Expose
    private int type;
    @Expose
    private Item item;

    public int getType() {
        return type;
    }

    public Item getItem() {
        return item;
    }

    /**
     * One shape serves all entry kinds. Fields that a kind does not use keep their Java defaults
     * (0 or null) when the JSON leaves them out.
     */
    public static class Item {
        @Expose
        private int id;
        @Expose
        private String name;
        @Expose
        private String imageUrl;
        @Expose
        @SerializedName("cover_image_url")
        private String coverImageUrl;
        @Expose
        @SerializedName("song_count")
        private int songCount;
        /**
         * Kept as an int rather than a boolean. setIsFavorite lets callers update it on the parsed
         * object without parsing again.
         */
        @Expose
        private int isFavorite;
        /**
         * The playlist type of a type 2 entry.
         */
        @Expose
        private PlaylistModel.Type type;
        @Expose
        private String url;
        @Expose
        private String shareUrl;
        @Expose
        private String shareText;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getCoverImageUrl() {
            return coverImageUrl;
        }

        public int getSongCount() {
            return songCount;
        }

        public int getIsFavorite() {
            return isFavorite;
        }

        public void setIsFavorite(int isFavorite) {
            this.isFavorite = isFavorite;
        }

        public PlaylistModel.Type getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getShareText() {
            return shareText;
        }
    }
}
