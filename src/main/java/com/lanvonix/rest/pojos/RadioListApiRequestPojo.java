/*
 * Holds the sort, order and paging settings for a radio-list request. The constructor and setters
 * are private, so instances come only from the nested Builder. Its sort and order methods check
 * values as they are set. build() copies the builder's current fields into a new object that
 * callers can only read.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.utils.ArrayUtils;

public class RadioListApiRequestPojo extends BaseRequestPojo {

  private String sortType;
  private String orderType;
  /**
   * Limit and offset are nullable Integers, so null stands for "not given"; neither gets a range
   * check.
   */
  private Integer limit;
  private Integer offset;

  private RadioListApiRequestPojo(Builder builder) {
    setSortType(builder.sortType);
    setOrderType(builder.orderType);
    setLimit(builder.limit);
    setOffset(builder.offset);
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

    public Builder sortType(String val) {
      // A null value skips the check and clears the sort. Any other value must be found by
      // ArrayUtils.inArray in the one-entry list, or the builder throws before storing it.
      if (val != null && !ArrayUtils.inArray(val, new String[]{"name"})) {
        throw new IllegalArgumentException("SortType must be `name`");
      }
      sortType = val;
      return this;
    }

    public Builder orderType(String val) {
      if (val != null && !ArrayUtils.inArray(val, new String[]{"asc", "desc"})) {
        throw new IllegalArgumentException("OrderType must be one of `asc` or `desc`");
      }
      orderType = val;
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

    public RadioListApiRequestPojo build() {
      return new RadioListApiRequestPojo(this);
    }
  }
}
