/*
 * Holds optional sorting and paging options for a playlist listing. The nested Builder checks sort
 * and order values as they are set, and build() copies all four into a new instance with getters
 * only. Any option not given stays null.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.utils.ArrayUtils;

public class PlaylistsApiRequestPojo extends BaseRequestPojo {

    private String sortType;
    private String orderType;
    /**
     * Boxed so that null can mean "not given", distinct from 0; no range check is made on limit or
     * offset.
     */
    private Integer limit;
    private Integer offset;

    private PlaylistsApiRequestPojo(Builder builder) {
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

    public static final class Builder {

        private String sortType;
        private String orderType;
        private Integer limit;
        private Integer offset;

        public Builder sortType(String sortType) {
            // Null skips the check. Otherwise the value must be one of the two strings in the
            // literal array, which does not include "created_at", so sortType("created_at") throws
            // IllegalArgumentException here even though the favorites request accepts it. On a
            // throw the field keeps its earlier value.
            if (sortType != null && !ArrayUtils.inArray(sortType, new String[]{"", "name"}))
                throw new IllegalArgumentException("SortType must be one of `` or `name`");
            this.sortType = sortType;
            return this;
        }

        public Builder orderType(String orderType) {
            // Null skips the check; any value other than "asc" or "desc" throws and leaves the
            // prior order unchanged.
            if (orderType != null && !ArrayUtils.inArray(orderType, new String[]{"asc", "desc"}))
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

        /**
         * Copies the current values, so later builder changes do not reach instances already
         * built.
         */
        public PlaylistsApiRequestPojo build() {
            return new PlaylistsApiRequestPojo(this);
        }
    }
}
