/*
 * Carries an album id and a playlist id for adding an album to a playlist. It is built either by
 * the two-argument constructor or by the Builder, and its public setters leave it mutable after
 * creation.
 */
package com.lanvonix.rest.pojos;

public class AddAlbumToPlaylistApiRequestPojo extends BaseRequestPojo {

    private int albumId;
    private int playlistId;

    public AddAlbumToPlaylistApiRequestPojo(int albumId, int playlistId) {
        setAlbumId(albumId);
        setPlaylistId(playlistId);
    }

    private AddAlbumToPlaylistApiRequestPojo(Builder builder) {
        setAlbumId(builder.albumId);
        setPlaylistId(builder.playlistId);
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Unset fields stay 0 because they are ints; each build call creates a new pojo, so one
     * Builder can produce several.
     */
    public final static class Builder {

        private int albumId;
        private int playlistId;

        public Builder albumId(int val) {
            albumId = val;
            return this;
        }

        public Builder playlistId(int val) {
            playlistId = val;
            return this;
        }

        public AddAlbumToPlaylistApiRequestPojo build() {
            return new AddAlbumToPlaylistApiRequestPojo(this);
        }
    }
}
