/*
 * Holds optional sorting and paging options for a favorites listing. The nested Builder checks
 * sort and order values as they are set, and build() copies all four into a new instance with
 * getters only. Any option not given stays null.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.utils.ArrayUtils;

public class FavoriteMusicApiRequestPojo extends BaseRequestPojo {

    private String sortType;
    private String orderType;
    /**
     * Boxed so that null can mean "not given", which is distinct from 0; no range check is made on
     * limit or offset.
     */
    private Integer limit;
    private Integer offset;

    private FavoriteMusicApiRequestPojo(Builder builder) {
        this.setSortType(builder.sortType);
        this.setOrderType(builder.orderType);
        this.setLimit(builder.limit);
        this.setOffset(builder.offset);
    }

    public String getSortType() {
        return sortType;
    }

    private void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public String getOrderType() {
        return orderType;
    }

    private void setOrderType(String orderType) {
        this.orderType = orderType;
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
     * Nested enum of four content kinds; the built object holds no field of this type.
     */
    public enum Type {
        SONGS, ALBUMS, ARTISTS, PLAYLISTS
    }

    public static final class Builder {

        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        /**
         * Null skips the check and clears the value. Any other string must be "name" or
         * "created_at" from the literal array, or IllegalArgumentException is thrown before the
         * field changes, so an earlier valid value survives.
         */
        public Builder sortType(String sortType) {
            if(sortType != null && !ArrayUtils.inArray(sortType, new String[]{"name", "created_at"}))
                throw new IllegalArgumentException("SortType must be one of `name` or `created_at`");
            this.sortType = sortType;
            return this;
        }

        /**
         * Follows the same rule as sortType with "asc" and "desc": a rejected value throws and
         * leaves the prior order unchanged, while null clears it.
         */
        public Builder orderType(String orderType) {
            if(orderType != null && !ArrayUtils.inArray(orderType, new String[]{"asc", "desc"}))
                throw new IllegalArgumentException("OrderType must be one of `asc` or `desc`");
            this.orderType = orderType;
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

        public FavoriteMusicApiRequestPojo build() {
            return new FavoriteMusicApiRequestPojo(this);
        }
    }
}
