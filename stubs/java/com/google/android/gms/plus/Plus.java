package com.google.android.gms.plus;

import com.google.android.gms.StandInGoogleAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Play services' Google+ entry point: the API and scopes to build a GoogleApiClient
 * with, and the account and people calls, answered from StandInGoogleAccount.current while the
 * client is connected.
 */
public final class Plus {
    public static final Api<PlusOptions> API = new Api<>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class PlusOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class Account {
        /**
         * The account stays on the device; the stand-in keeps no default to clear.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        /**
         * @return the signed-in account's e-mail, or null when the client is not connected
         */
        public String getAccountName(GoogleApiClient client) {
            StandInGoogleAccount account = StandInGoogleAccount.current;
            return client.isConnected() && account != null ? account.email : null;
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
            return new PendingResult<>(new Status(0));
        }
    }

    public static final class People {
        /**
         * @return the signed-in account's profile, or null when the client is not connected
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            StandInGoogleAccount account = StandInGoogleAccount.current;
            return client.isConnected() && account != null ? new Person(account) : null;
        }
    }
}
