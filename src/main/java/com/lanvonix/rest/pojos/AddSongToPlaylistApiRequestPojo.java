/*
 * Carries a song id and a playlist id for adding a song to a playlist. It is built either by the
 * two-argument constructor or by the Builder, and its public setters leave it mutable after
 * creation.
 */
package com.lanvonix.rest.pojos;

public class AddSongToPlaylistApiRequestPojo extends BaseRequestPojo {

    private int songId;
    private int playlistId;

    public AddSongToPlaylistApiRequestPojo(int songId, int playlistId) {
        setSongId(songId);
        setPlaylistId(playlistId);
    }

    private AddSongToPlaylistApiRequestPojo(Builder builder) {
        setSongId(builder.songId);
        setPlaylistId(builder.playlistId);
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Fields left unset stay 0 because they are ints; each build call returns a new pojo, so one
     * Builder can produce several.
     */
    public final static class Builder {

        private int songId;
        private int playlistId;

        public Builder songId(int val) {
            songId = val;
            return this;
        }

        public Builder playlistId(int val) {
            playlistId = val;
            return this;
        }

        public AddSongToPlaylistApiRequestPojo build() {
            return new AddSongToPlaylistApiRequestPojo(this);
        }
    }
}
