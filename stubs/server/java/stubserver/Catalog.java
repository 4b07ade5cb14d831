package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Stands for the backend's catalogue database: genres and styles, artists, albums, songs, the
 * editors' playlists and radios, home recommendations and store products, read once from the
 * class-path resource /stubserver/catalog.json. Media and image fields hold paths relative to the
 * server; the views prefix them with the server's own address when answering.
 */
final class Catalog {

    static final class Style { int id; String name; }
    static final class Genre { int id; String name, image; List<Style> styles = new ArrayList<>(); }
    static final class Artist { int id; String name, image, bio; }
    static final class Album {
        int id, year, genre; String name, cover, description; Integer artist; boolean compilation;
        List<Integer> styles = new ArrayList<>(); List<String> images = new ArrayList<>();
    }
    static final class Song { int id, album, duration, plays; String name; Integer artist; }
    /** type: 1 recommended, 2 user, 3 radio, 4 live radio (PlaylistModel.Type ids). */
    static final class Playlist { int id, type, owner; String name, image, stream; List<Integer> songs = new ArrayList<>(); }
    static final class Product { String product_id, price, name; int is_subscription, months; }
    static final class Rec { int type; Integer album, playlist; String name, image, url; }
    static final class Account { String email, password, first_name, last_name; }

    String membership;
    List<Account> accounts;
    List<Genre> genres;
    List<Artist> artists;
    List<Album> albums;
    List<Song> songs;
    List<Playlist> playlists;
    List<Rec> recommendations;
    List<Product> products;

    private transient Map<Integer, Genre> genreById;
    private transient Map<Integer, Artist> artistById;
    private transient Map<Integer, Album> albumById;
    private transient Map<Integer, Song> songById;
    private transient Map<Integer, Playlist> playlistById;

    static Catalog load() {
        try (Reader in = new InputStreamReader(Catalog.class.getResourceAsStream("/stubserver/catalog.json"),
                StandardCharsets.UTF_8)) {
            Catalog c = new Gson().fromJson(in, Catalog.class);
            c.genreById = index(c.genres, g -> g.id);
            c.artistById = index(c.artists, a -> a.id);
            c.albumById = index(c.albums, a -> a.id);
            c.songById = index(c.songs, s -> s.id);
            c.playlistById = index(c.playlists, p -> p.id);
            return c;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /stubserver/catalog.json", e);
        }
    }

    /** Items by id; of two with the same id the later wins. */
    private static <T> Map<Integer, T> index(List<T> items, ToIntFunction<T> id) {
        Map<Integer, T> map = new HashMap<>();
        for (T t : items) map.put(id.applyAsInt(t), t);
        return map;
    }

    Genre genre(int id) { return genreById.get(id); }
    Artist artist(Integer id) { return id == null ? null : artistById.get(id); }
    Album album(int id) { return albumById.get(id); }
    Song song(int id) { return songById.get(id); }
    Playlist playlist(int id) { return playlistById.get(id); }

    Product product(String productId) {
        for (Product p : products) {
            if (p.product_id.equals(productId)) return p;
        }
        return null;
    }

    /** A compilation track names its own artist; any other song takes its album's. */
    Integer artistOf(Song s) { return s.artist != null ? s.artist : album(s.album).artist; }

    List<Song> songsOf(Album a) {
        List<Song> list = new ArrayList<>();
        for (Song s : songs) if (s.album == a.id) list.add(s);
        return list;
    }

    List<Song> songsByArtist(int artistId) {
        List<Song> list = new ArrayList<>();
        for (Song s : songs) if (Integer.valueOf(artistId).equals(artistOf(s))) list.add(s);
        return list;
    }

    List<Album> albumsByArtist(int artistId) {
        List<Album> list = new ArrayList<>();
        for (Album a : albums) if (Integer.valueOf(artistId).equals(a.artist)) list.add(a);
        return list;
    }

    Style style(Genre g, int styleId) {
        for (Style s : g.styles) if (s.id == styleId) return s;
        return null;
    }

    /** Lower case without diacritics, so "oras" finds "oraș". */
    static String fold(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    static <T> List<T> page(List<T> list, Integer offset, Integer limit) {
        int from = Math.min(list.size(), Math.max(0, offset == null ? 0 : offset));
        int to = limit == null ? list.size() : Math.min(list.size(), from + Math.max(0, limit));
        return new ArrayList<>(list.subList(from, to));
    }

    /** Sorts a copy; "desc" reverses the given ascending order. */
    static <T> List<T> sort(List<T> list, Comparator<T> ascending, String order) {
        List<T> copy = new ArrayList<>(list);
        copy.sort("desc".equalsIgnoreCase(order) ? ascending.reversed() : ascending);
        return copy;
    }
}
