/*
 * Holds a JSON response whose artist object sits under the "data" key; Gson fills the field by
 * reflection and callers read it through getArtist.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.ArtistModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArtistDetailsApiResponsePojo {

    @Expose
    @SerializedName("data")
    private ArtistModel artist;

    public ArtistModel getArtist() {
        return artist;
    }

    private void setArtist(ArtistModel artist) {
        this.artist = artist;
    }


}
