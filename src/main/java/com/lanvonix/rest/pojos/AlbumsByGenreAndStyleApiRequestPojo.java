/*
 * Carries the genre id, style id and optional paging values for an albums-by-genre-and-style
 * query. It is built only through the Builder, and its setters are private, so the values are
 * fixed after build.
 */
package com.lanvonix.rest.pojos;

public class AlbumsByGenreAndStyleApiRequestPojo extends BaseRequestPojo {

    private int genreId;
    private int styleId;
    /**
     * limit and offset are Integer rather than int, so an unset value stays null instead of 0,
     * while genreId and styleId default to 0 when the builder never sets them.
     */
    private Integer limit;
    private Integer offset;

    private AlbumsByGenreAndStyleApiRequestPojo(Builder builder) {
        setGenreId(builder.genreId);
        setStyleId(builder.styleId);
        setLimit(builder.limit);
        setOffset(builder.offset);
    }

    public int getGenreId() {
        return genreId;
    }

    private void setGenreId(int genreId) {
        this.genreId = genreId;
    }

    public int getStyleId() {
        return styleId;
    }

    private void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public Integer getLimit() {
        return limit;
    }

    private void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getOffset() {
        return offset;
    }

    private void setOffset(Integer offset) {
        this.offset = offset;
    }

    /**
     * Each build creates a new pojo from the builder's current values, and the setters may be
     * called in any order.
     */
    public final static class Builder {

        private int genreId;
        private int styleId;
        private Integer limit;
        private Integer offset;

        public Builder genreId(int genreId) {
            this.genreId = genreId;
            return this;
        }

        public Builder styleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder offset(Integer offset) {
            this.offset = offset;
            return this;
        }

        public AlbumsByGenreAndStyleApiRequestPojo build() {
            return new AlbumsByGenreAndStyleApiRequestPojo(this);
        }
    }
}
