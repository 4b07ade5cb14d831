/*
 * Values for an email login request; the Builder gathers email, password and token and build
 * copies them into a request object that offers only getters.
 */
package com.lanvonix.rest.pojos;

/**
 * Email login; sent as the email, password and device_reg_id fields. Built only through Builder.
 */
public class LoginApiRequestPojo extends BaseRequestPojo {

    private String email;
    private String password;
    /**
     * Null when Builder.fcmToken was never called, as for every unset field here.
     */
    private String fcmToken;

    private LoginApiRequestPojo(Builder builder) {
        email = builder.email;
        password = builder.password;
        // Copied as given; the email and password are not checked or trimmed here.
        fcmToken = builder.fcmToken;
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

        private String email;
        private String password;
        private String fcmToken;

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
         * Each call makes a new request from the Builder's current values.
         */
        public LoginApiRequestPojo build() {
            return new LoginApiRequestPojo(this);
        }
    }
}
