/*
 * Holds an artist id with sort, order and paging options for listing an artist's songs or albums,
 * created only through the Builder. The allowed sort values depend on the Type passed along with
 * the sort, while the order check is the same for both. build() copies the builder's fields, so
 * the Type itself is not kept in the request.
 */
package com.lanvonix.rest.pojos;

import android.text.TextUtils;

import com.lanvonix.utils.ArrayUtils;

import java.util.Arrays;

public class SongsOrAlbumsByArtistApiRequestPojo extends BaseRequestPojo {

  private int artistId;
  private String sortType;
  private String orderType;
  private Integer limit;
  private Integer offset;

  private SongsOrAlbumsByArtistApiRequestPojo(Builder builder) {
    setArtistId(builder.artistId);
    setSortType(builder.sortType);
    setOrderType(builder.orderType);
    setLimit(builder.limit);
    setOffset(builder.offset);
  }

  public int getArtistId() {
    return artistId;
  }

  private void setArtistId(int artistId) {
    this.artistId = artistId;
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
   * Chooses which list of allowed sort values Builder.sortType checks against.
   */
  public enum Type {
    SONGS,
    ALBUMS
  }

  public static final class Builder {

    private int artistId;
    private String sortType;
    private String orderType;
    private Integer limit;
    private Integer offset;

    public Builder artistId(int val) {
      artistId = val;
      return this;
    }

    /**
     * Validation runs only for a non-null value. A null value clears the sort whatever the type,
     * even when the type is null.
     */
    public Builder sortType(final Type type, String val) {
      if (val != null) {
        // Any non-null type is one of values(), so this check fails only for a null type, with a
        // message listing "SONGS, ALBUMS".
        if (!Arrays.asList(Type.values()).contains(type)) {
          throw new IllegalArgumentException(
              "Type must have one of these values: " + TextUtils.join(", ", Type.values()));
        }
        // For example, type SONGS with "release_year" throws here. Type ALBUMS with the same value
        // passes the next check and is stored.
        if (type.equals(Type.SONGS) && !ArrayUtils.inArray(val, new String[]{"meta_date", "name"})) {
          throw new IllegalArgumentException("SortType must be one of `meta_date` or `name`");
        }
        if (type.equals(Type.ALBUMS) && !ArrayUtils.inArray(val, new String[]{"release_year", "name"})) {
          throw new IllegalArgumentException("SortType must be one of `release_year` or `name`");
        }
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

    public SongsOrAlbumsByArtistApiRequestPojo build() {
      return new SongsOrAlbumsByArtistApiRequestPojo(this);
    }
  }
}
