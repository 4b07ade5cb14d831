/*
 * Values for an email registration request; the Builder gathers the names, email, password and
 * token, and the private constructor copies them once into a request object read only through
 * getters.
 */
package com.lanvonix.rest.pojos;

/**
 * Email registration; sent as last_name, first_name, email, password and device_reg_id. Built
 * only through Builder.
 */
public class RegisterApiRequestPojo extends BaseRequestPojo {

    private String firstName;
    private String lastName;
    private String email;
    private String password;
    /**
     * Null when Builder.fcmToken was never called.
     */
    private String fcmToken;

    /**
     * Every field is copied as given, null included; checks on the names or email are not made
     * here.
     */
    private RegisterApiRequestPojo(Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        email = builder.email;
        password = builder.password;
        fcmToken = builder.fcmToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public static final class Builder {

        private String firstName;
        private String lastName;
        private String email;
        private String password;
        private String fcmToken;

        public Builder firstName(String val) {
            firstName = val;
            return this;
        }

        public Builder lastName(String val) {
            lastName = val;
            return this;
        }

        public Builder email(String val) {
            email = val;
            return this;
        }

        public Builder password(String val) {
            password = val;
            return this;
        }

        public Builder fcmToken(String val) {
            fcmToken = val;
            return this;
        }

        /**
         * Each call makes a new request from the Builder's current values, so one Builder can
         * build several.
         */
        public RegisterApiRequestPojo build() {
            return new RegisterApiRequestPojo(this);
        }
    }
}
