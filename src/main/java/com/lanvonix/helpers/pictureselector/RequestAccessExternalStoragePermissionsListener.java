/*
 * Lets the host show a storage-permission rationale, or react when the permission request is
 * denied or cancelled.
 */
package com.lanvonix.helpers.pictureselector;

public interface RequestAccessExternalStoragePermissionsListener {
    void onShowAccessExternalStorageRequestPermissionRationale(int requestCode);
    void onAccessExternalStoragePermissionDeniedOrRequestCancelled(int requestCode);
}
