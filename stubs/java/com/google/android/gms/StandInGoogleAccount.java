package com.google.android.gms;

/**
 * Stand-in setting, not part of Play services: the Google account signed in on the device, which
 * the stand-in sign-in (GoogleApiClient, Plus, GoogleAuthUtil) answers with. A run or a test sets
 * it before signing in and resets it afterwards, e.g.
 * <pre>
 * StandInGoogleAccount.current = new StandInGoogleAccount("1234", "ann@example.com", "Ann", "Lee",
 *         Person.Gender.FEMALE, "https://example.com/ann.jpg?sz=50");
 * </pre>
 * With none set (null, the default) GoogleApiClient.connect() fails with
 * ConnectionResult.API_UNAVAILABLE. The token GoogleAuthUtil gives is "google-token-" + id.
 */
public final class StandInGoogleAccount {
    public static volatile StandInGoogleAccount current;

    public final String id;
    public final String email;
    public final String givenName;
    public final String familyName;
    /** Person.Gender.MALE, FEMALE or OTHER. */
    public final int gender;
    /** Profile picture URL, or null for none. */
    public final String pictureUrl;

    public StandInGoogleAccount(String id, String email, String givenName, String familyName, int gender,
                                String pictureUrl) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.gender = gender;
        this.pictureUrl = pictureUrl;
    }
}
