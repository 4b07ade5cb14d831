package com.lanvonix.db.models;

import java.util.ArrayList;

/**
 * One section of the current queue screen: the songs already played, the current one, or the
 * ones still to come.
 */
public class PlaylistGroupModel {

    private final Type type;
    private final ArrayList<SongModel> songs;

    public PlaylistGroupModel(Type type, ArrayList<SongModel> songs) {
        this.type = type;
        this.songs = songs;
    }

    public Type getType() {
        return type;
    }

    public ArrayList<SongModel> getSongs() {
        return songs;
    }

    public enum Type {
        PAST,
        CURRENT,
        NEXT
    }
}
