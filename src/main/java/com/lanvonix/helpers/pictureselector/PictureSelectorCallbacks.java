/*
 * Receives a picked or captured picture as a path or a detached file descriptor, or receives an
 * error message.
 */
package com.lanvonix.helpers.pictureselector;

public interface PictureSelectorCallbacks {
    void onPictureSelected(String path);
    void onPictureSelected(int fileDescriptor);
    void onErrorOccurred(String errorMessage);
}
