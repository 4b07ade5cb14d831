/*
 * Carries an artist id and a playlist id for adding an artist to a playlist. It is built either by
 * the two-argument constructor or by the Builder, and its public setters leave it mutable after
 * creation.
 */
package com.lanvonix.rest.pojos;

public class AddArtistToPlaylistApiRequestPojo extends BaseRequestPojo {

    private int artistId;
    private int playlistId;

    public AddArtistToPlaylistApiRequestPojo(int artistId, int playlistId) {
        setArtistId(artistId);
        setPlaylistId(playlistId);
    }

    private AddArtistToPlaylistApiRequestPojo(Builder builder) {
        setArtistId(builder.artistId);
        setPlaylistId(builder.playlistId);
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Fields left unset stay 0 because they are ints; every build call makes a fresh pojo, so the
     * same Builder can be reused.
     */
    public final static class Builder {

        private int artistId;
        private int playlistId;

        public Builder artistId(int val) {
            artistId = val;
            return this;
        }

        public Builder playlistId(int val) {
            playlistId = val;
            return this;
        }

        public AddArtistToPlaylistApiRequestPojo build() {
            return new AddArtistToPlaylistApiRequestPojo(this);
        }
    }
}
