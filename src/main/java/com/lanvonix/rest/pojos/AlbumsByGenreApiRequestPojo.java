/*
 * Request values for one page of a genre's albums; the Builder collects the genre id and paging
 * values, and the private constructor copies them once, leaving only getters.
 */
package com.lanvonix.rest.pojos;

/**
 * Paged request for one genre's albums. limit and offset are Integer so null leaves them out.
 */
public class AlbumsByGenreApiRequestPojo extends BaseRequestPojo {

    /**
     * 0 when Builder.id was never called.
     */
    private int id;
    private Integer limit;
    private Integer offset;

    private AlbumsByGenreApiRequestPojo(Builder builder) {
        id = builder.id;
        // Passed on unchanged, null included; no range check is made here.
        limit = builder.limit;
        offset = builder.offset;
    }

    public int getId() {
        return id;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public static final class Builder {

        private int id;
        private Integer limit;
        private Integer offset;

        public Builder id(int val) {
            id = val;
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
         * build can be called again; each call copies the Builder's current values into a new
         * request.
         */
        public AlbumsByGenreApiRequestPojo build() {
            return new AlbumsByGenreApiRequestPojo(this);
        }
    }
}
