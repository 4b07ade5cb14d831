package com.facebook;

/**
 * Stand-in setting, not part of the Facebook SDK: the Facebook account that logs in, which the
 * stand-in LoginManager and Graph /me request answer with. A run or a test sets it before logging
 * in and resets it afterwards, e.g.
 * <pre>
 * StandInFacebookAccount.current = new StandInFacebookAccount("1001", "ann@example.com", "Ann",
 *         "Lee", "female", "01/31/1990", "https://example.com/ann.jpg");
 * </pre>
 * With none set (null, the default) a login ends in onCancel. The access token is
 * "facebook-token-" + id.
 */
public final class StandInFacebookAccount {
    public static volatile StandInFacebookAccount current;

    public final String id;
    public final String email;
    public final String firstName;
    public final String lastName;
    /** As the Graph API gives it: "male", "female" or null. */
    public final String gender;
    /** As the Graph API gives it: "MM/DD/YYYY", or null. */
    public final String birthday;
    /** Profile picture URL, or null for none. */
    public final String pictureUrl;

    public StandInFacebookAccount(String id, String email, String firstName, String lastName, String gender,
                                  String birthday, String pictureUrl) {
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.birthday = birthday;
        this.pictureUrl = pictureUrl;
    }
}
