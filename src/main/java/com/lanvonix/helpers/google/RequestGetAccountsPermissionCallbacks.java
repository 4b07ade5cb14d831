package com.lanvonix.helpers.google;

/**
 * This interface can be used by clients to be notified when GET_ACCOUNTS permissions
 * state changes when it is necessary.
 */

public interface RequestGetAccountsPermissionCallbacks {

    /**
     * Method to be implemented for when a rationale regarding Get Accounts runtime permission
     * should be shown to the user.
     */
    void onShowGetAccountsRequestPermissionRationale(int request_code);

    /**
     * Method to be implemented for handling the denial or cancellation of the
     * Get Accounts Permission Request.
     */
    void onGetAccountsPermissionDeniedOrRequestCancelled(int request_code);
}
