/*
 * Request values for one page of a radio's songs; the Builder collects the id and paging values,
 * and the private constructor copies them once into a request read only through getters.
 */
package com.lanvonix.rest.pojos;

/**
 * Paged request for one radio's songs; the radio id goes out as playlist_id.
 */
public class SongsByRadioApiRequestPojo extends BaseRequestPojo {

    /**
     * 0 when Builder.playlistId was never called.
     */
    private int playlistId;
    /**
     * Integer rather than int, so a limit or offset never set stays null.
     */
    private Integer limit;
    private Integer offset;

    private SongsByRadioApiRequestPojo(Builder builder) {
        playlistId = builder.playlistId;
        limit = builder.limit;
        offset = builder.offset;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public static final class Builder {

        private int playlistId;
        private Integer limit;
        private Integer offset;

        public Builder playlistId(int val) {
            playlistId = val;
            return this;
        }

        public Builder limit(Integer val) {
            limit = val;
            return this;
        }

        public Builder offset(Integer val) {
            offset = val;
            return this;
        }

        /**
         * Each call makes a new request from the Builder's current values.
         */
        public SongsByRadioApiRequestPojo build() {
            return new SongsByRadioApiRequestPojo(this);
        }
    }
}
