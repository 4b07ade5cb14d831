/*
 * Maps one JSON object that carries five lists: recommendations, top songs, top artists, top
 * albums and genres. No @SerializedName is used, so under Gson's default naming policy each JSON
 * key must match its field name, such as "topSongs". Unlike the other response types here, every
 * list has a public setter, so callers can replace a list after parsing.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.AlbumModel;
import com.lanvonix.db.models.ArtistModel;
import com.lanvonix.db.models.GenreModel;
import com.lanvonix.db.models.RecommendedModel;
import com.lanvonix.db.models.SongModel;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class HomeApiResponsePojo {

    /**
     * Any list whose key is missing stays null, so readers should check for null before iterating.
     */
    @Expose
    private ArrayList<RecommendedModel> recommendations;

    @Expose
    private ArrayList<SongModel> topSongs;

    @Expose
    private ArrayList<ArtistModel> topArtists;

    @Expose
    private ArrayList<AlbumModel> topAlbums;

    @Expose
    private ArrayList<GenreModel> genres;

    public ArrayList<RecommendedModel> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(ArrayList<RecommendedModel> recommendations) {
        this.recommendations = recommendations;
    }

    public ArrayList<SongModel> getTopSongs() {
        return topSongs;
    }

    public void setTopSongs(ArrayList<SongModel> topSongs) {
        this.topSongs = topSongs;
    }

    public ArrayList<ArtistModel> getTopArtists() {
        return topArtists;
    }

    public void setTopArtists(ArrayList<ArtistModel> topArtists) {
        this.topArtists = topArtists;
    }

    public ArrayList<AlbumModel> getTopAlbums() {
        return topAlbums;
    }

    public void setTopAlbums(ArrayList<AlbumModel> topAlbums) {
        this.topAlbums = topAlbums;
    }

    public ArrayList<GenreModel> getGenres() {
        return genres;
    }

    public void setGenres(ArrayList<GenreModel> genres) {
        this.genres = genres;
    }
}
