package com.lanvonix.rest.pojos;

/**
 * The reply is only checked for success; no field of it is read.
 */
public class AddSongToPlaylistApiResponsePojo {
}
