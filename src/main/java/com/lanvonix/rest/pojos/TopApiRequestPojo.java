/*
 * Holds only optional limit and offset for a top-items request, set through the Builder and copied
 * in by build().
 */
package com.lanvonix.rest.pojos;

public class TopApiRequestPojo extends BaseRequestPojo {

  /**
   * Both stay null when unset and are stored without any range check.
   */
  private Integer limit;
  private Integer offset;

  private TopApiRequestPojo(Builder builder) {
    setLimit(builder.limit);
    setOffset(builder.offset);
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

    private Integer limit;
    private Integer offset;

    public Builder limit(Integer val) {
      limit = val;
      return this;
    }

    public Builder offset(Integer val) {
      offset = val;
      return this;
    }

    public TopApiRequestPojo build() {
      return new TopApiRequestPojo(this);
    }
  }
}
