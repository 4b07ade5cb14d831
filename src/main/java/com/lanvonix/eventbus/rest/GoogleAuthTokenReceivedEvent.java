/*
 * Event that carries a signed-in account's user id, email, auth token, first and last name,
 * picture URL and gender. The payload type is Void, so the object argument can only be null. Every
 * value travels in the fields instead: the constructor sets them once and the getters return them
 * unchanged, with no setters.
 */
package com.lanvonix.eventbus.rest;

import com.lanvonix.eventbus.generic.GenericEvent;

public class GoogleAuthTokenReceivedEvent extends GenericEvent<Void> {
    private String userId;
    private String email;
    private String authToken;
    private String firstName;
    private String lastName;
    private String profilePictureUrl;
    private String gender;

    /**
     * Only the first three arguments go to the parent. The seven Strings fill the fields in the
     * order listed, so swapping two of them still compiles but mixes up the values.
     */
    public GoogleAuthTokenReceivedEvent(Class<?>[] processLocations, Integer[] contentIdentifiers,
                                        Void object, String userId, String email, String authToken,
                                        String firstName, String lastName, String profilePictureUrl,
                                        String gender) {
        super(processLocations, contentIdentifiers, object);

        this.userId = userId;
        this.email = email;
        this.authToken = authToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profilePictureUrl = profilePictureUrl;
        this.gender = gender;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public String getGender() {
        return gender;
    }
}
