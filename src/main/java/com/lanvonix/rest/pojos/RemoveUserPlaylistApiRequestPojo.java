package com.lanvonix.rest.pojos;

/**
 * Id of the user playlist to remove; 0 when not set on the Builder.
 */
public class RemoveUserPlaylistApiRequestPojo extends BaseRequestPojo {

    private int id;

    private RemoveUserPlaylistApiRequestPojo(Builder builder) {
        id = builder.id;
    }

    public int getId() {
        return id;
    }

    public static final class Builder {

        private int id;

        public Builder id(int val) {
            id = val;
            return this;
        }

        public RemoveUserPlaylistApiRequestPojo build() {
            return new RemoveUserPlaylistApiRequestPojo(this);
        }
    }
}
