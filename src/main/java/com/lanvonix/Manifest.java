/*
 * Constant permission name strings, nested under permission, covering the app's own custom
 * permissions and the read and write permissions of the downloader library's file provider.
 */
package com.lanvonix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String ALLOW_INTERNAL_BROADCASTS = "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS";
        public static final String COMPONENT_ACCESS_PERMISSION = "com.lanvonix.permission.COMPONENT_ACCESS_PERMISSION";
        public static final String WRITE_FILES = "ro.ixnenia.filedownloader.fileprovider.permission.WRITE_FILES";
        public static final String READ_FILES = "ro.ixnenia.filedownloader.fileprovider.permission.READ_FILES";
    }
}
