/*
 * Reads the integer id from the response; it stays 0 when the JSON omits it.
 */
package com.lanvonix.rest.pojos;

import com.google.gson.annotations.Expose;

public class AddArtistToPlaylistApiResponsePojo {

    @Expose
    private int id;

    public int getId() {
        return id;
    }
}
