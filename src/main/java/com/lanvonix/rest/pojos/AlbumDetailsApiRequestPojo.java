/*
 * Carries the id of the album whose details are requested. It is created only through the Builder,
 * and the private setter fixes the id after build; an id never set on the builder is 0.
 */
package com.lanvonix.rest.pojos;

public class AlbumDetailsApiRequestPojo extends BaseRequestPojo {

    private int id;

    private AlbumDetailsApiRequestPojo(Builder builder) {
        setId(builder.id);
    }

    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }

    public final static class Builder {
        private int id;

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public AlbumDetailsApiRequestPojo build() {
            return new AlbumDetailsApiRequestPojo(this);
        }
    }
}
