/*
 * Person reads the wrapped account on each call, so it follows the account's fields; in Play
 * services Person is an interface the SDK fills.
 */
package com.google.android.gms.plus.model.people;

import com.google.android.gms.StandInGoogleAccount;

/**
 * Stand-in for Play services' Google+ Person: the profile of a StandInGoogleAccount (id, name,
 * gender, picture).
 */
public class Person {

    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;

        private Gender() {
        }
    }

    public static final class Name {
        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public boolean hasUrl() {
            return url != null;
        }

        public String getUrl() {
            return url;
        }
    }

    private final StandInGoogleAccount account;

    public Person(StandInGoogleAccount account) {
        this.account = account;
    }

    public String getId() {
        return account.id;
    }

    public Name getName() {
        return new Name(account.givenName, account.familyName);
    }

    public int getGender() {
        return account.gender;
    }

    public boolean hasImage() {
        return account.pictureUrl != null;
    }

    public Image getImage() {
        return hasImage() ? new Image(account.pictureUrl) : null;
    }
}
