/*
 * Request body for creating a user playlist; the Builder collects the name and build passes it to
 * the private constructor, after which only the getter reads it.
 */
package com.lanvonix.rest.pojos;

/**
 * Name of a new user playlist. Built only through Builder.
 */
public class AddUserPlaylistApiRequestPojo extends BaseRequestPojo {

    private String name;

    private AddUserPlaylistApiRequestPojo(Builder builder) {
        // Null when Builder.name was never called.
        name = builder.name;
    }

    public String getName() {
        return name;
    }

    public static final class Builder {

        private String name;

        public Builder name(String val) {
            name = val;
            return this;
        }

        public AddUserPlaylistApiRequestPojo build() {
            return new AddUserPlaylistApiRequestPojo(this);
        }
    }
}
