/*
 * Holds a search query plus sort, order and paging options, and comes only from the nested
 * Builder. The builder checks sort and order values when they are set. build() copies whatever the
 * builder holds at that moment, so one builder can produce several requests.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.utils.ArrayUtils;

public class SearchApiRequestPojo extends BaseRequestPojo {

  /**
   * The query itself is never checked, so null or empty text passes through unchanged.
   */
  private String searchQuery;
  private String sortType;
  private String orderType;
  private Integer limit;
  private Integer offset;

  private SearchApiRequestPojo(Builder builder) {
    setSearchQuery(builder.searchQuery);
    setSortType(builder.sortType);
    setOrderType(builder.orderType);
    setLimit(builder.limit);
    setOffset(builder.offset);
  }

  public String getSearchQuery() {
    return searchQuery;
  }

  private void setSearchQuery(String searchQuery) {
    this.searchQuery = searchQuery;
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
   * Names the search categories; nothing in this class reads it, so callers decide how it is used.
   */
  public enum Type {
    ALL,
    SONGS,
    ALBUMS,
    ARTISTS
  }

  public static final class Builder {

    private String searchQuery;
    private String sortType;
    private String orderType;
    private Integer limit;
    private Integer offset;

    public Builder searchQuery(String val) {
      searchQuery = val;
      return this;
    }

    public Builder sortType(String val) {
      // Accepts only "name" or "created_at" through ArrayUtils.inArray. For example, "date" throws
      // IllegalArgumentException, while null skips the check and resets the sort.
      if (val != null && !ArrayUtils.inArray(val, new String[]{"name", "created_at"})) {
        throw new IllegalArgumentException("SortType must be one of `name` or `created_at`");
      }
      this.sortType = val;
      return this;
    }

    public Builder orderType(String val) {
      // Same rule for order: "asc" or "desc" are accepted, or null to leave it unset.
      if (val != null && !ArrayUtils.inArray(val, new String[]{"asc", "desc"})) {
        throw new IllegalArgumentException("OrderType must be one of `asc` or `desc`");
      }
      this.orderType = val;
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

    public SearchApiRequestPojo build() {
      return new SearchApiRequestPojo(this);
    }
  }
}
