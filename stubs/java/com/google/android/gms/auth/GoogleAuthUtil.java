package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.StandInGoogleAccount;

import java.io.IOException;

/**
 * Stand-in for Play services' GoogleAuthUtil: gives the OAuth token of the signed-in
 * StandInGoogleAccount, "google-token-" + its id, whatever the scope.
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * @throws GoogleAuthException when accountName is not the signed-in account's e-mail
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        StandInGoogleAccount account = StandInGoogleAccount.current;
        if (account == null || !account.email.equals(accountName)) {
            throw new GoogleAuthException("No signed-in account " + accountName);
        }
        return "google-token-" + account.id;
    }
}
