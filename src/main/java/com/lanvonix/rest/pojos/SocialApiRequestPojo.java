/*
 * Profile values for a social login request; the Builder gathers the account id, access token,
 * profile fields and device token, and build copies them once into a request object that offers
 * only getters. Every value is a String passed on as given, with no parsing or checks here.
 */
package com.lanvonix.rest.pojos;

/**
 * Facebook or Google login profile. id is the social account id and token its access token; the
 * fields go out as id and token beside the profile fields and device_reg_id.
 */
public class SocialApiRequestPojo extends BaseRequestPojo {

    /**
     * The account id on the social side, not an id of this app.
     */
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String gender;
    /**
     * A URL string; nothing here loads or checks it.
     */
    private String pictureUrl;
    /**
     * A String, kept in whatever format the caller gives.
     */
    private String birthdate;
    /**
     * The social account's access token, copied as given.
     */
    private String token;
    private String fcmToken;

    /**
     * Any field whose Builder method was never called stays null.
     */
    private SocialApiRequestPojo(Builder builder) {
        id = builder.id;
        firstName = builder.firstName;
        lastName = builder.lastName;
        email = builder.email;
        gender = builder.gender;
        pictureUrl = builder.pictureUrl;
        birthdate = builder.birthdate;
        token = builder.token;
        fcmToken = builder.fcmToken;
    }

    public String getId() {
        return id;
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

    public String getGender() {
        return gender;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getToken() {
        return token;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public static final class Builder {

        private String id;
        private String firstName;
        private String lastName;
        private String email;
        private String gender;
        private String pictureUrl;
        private String birthdate;
        private String token;
        private String fcmToken;

        public Builder id(String val) {
            id = val;
            return this;
        }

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

        public Builder gender(String val) {
            gender = val;
            return this;
        }

        public Builder pictureUrl(String val) {
            pictureUrl = val;
            return this;
        }

        public Builder birthdate(String val) {
            birthdate = val;
            return this;
        }

        public Builder token(String val) {
            token = val;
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
        public SocialApiRequestPojo build() {
            return new SocialApiRequestPojo(this);
        }
    }
}
