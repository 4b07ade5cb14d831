/*
 * The constructor registers one handler per path. call() first turns the jwt into a Session, then
 * runs the handler, and finally stamps a new token on map replies. Refusals are thrown as
 * ApiError: code 1 for bad input, code 2 for a missing or expired session. Users, sessions,
 * playlists, orders, downloads and uploads exist only in this object's maps, starting from
 * Catalog's accounts. call, mayDownload, upload and title all synchronize on this object.
 */
package stubserver;

import stubserver.Catalog.Album;
import stubserver.Catalog.Artist;
import stubserver.Catalog.Genre;
import stubserver.Catalog.Playlist;
import stubserver.Catalog.Product;
import stubserver.Catalog.Rec;
import stubserver.Catalog.Song;
import stubserver.Catalog.Style;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

/**
 * Stands for the backend's application logic behind every ApiService path: accounts, sessions
 * (jwt), the catalogue views, playlists, favourites, purchases and subscriptions. Each handler
 * returns the "params" object of the app's response pojo for that path, with JSON names taken
 * from the app's models; all state lives in memory.
 */
final class Api {

    interface Handler { Object handle(Req r); }

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    /** One API call: its fields, uploaded files and the address the caller reached us on. */
    static final class Req {
        final Map<String, String> p;
        final Map<String, byte[]> files;
        final Map<String, String> fileTypes;
        final String base;
        Session session;
        private String token;

        Req(Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileTypes, String base) {
            this.p = p; this.files = files; this.fileTypes = fileTypes; this.base = base;
        }

        User user() { return session == null ? null : session.user; }

        String s(String key) {
            String v = p.get(key);
            return v == null ? null : v.trim();
        }

        Integer num(String key) {
            String v = s(key);
            if (v == null || v.isEmpty()) return null;
            try {
                return Integer.valueOf(v);
            } catch (NumberFormatException e) {
                throw fail("Parametrul „" + key + "” nu este un număr.");
            }
        }

        int id(String key) {
            Integer v = num(key);
            if (v == null) throw fail("Parametrul „" + key + "” lipsește.");
            return v;
        }

        /** ApiRequestInterceptor sends the preferred bitrate, 128 or 320. */
        int bitrate() { return Media.bitrate(s("bitrate")); }

        /** The token handed back with this reply: new on each authenticated reply, made once. */
        String token() {
            // The token is issued lazily and cached, so the user() view inside a login reply and
            // the jwt that call() stamps carry the same token; a reply without a session gets
            // null.
            if (token == null && session != null) token = session.issue();
            return token;
        }
    }

    /** An uploaded profile picture: its content type and bytes. */
    static final class Upload {
        final String type;
        final byte[] bytes;
        Upload(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    static final class User {
        int id, gender;
        String first, last, email, salt, password, hash, image, fbId, googleId;
        Long birthdate;
        final Set<Integer> genres = new LinkedHashSet<>();
        /** kind (song, album, artist, playlist) to item id to the moment it was added. */
        final Map<String, Map<Integer, Long>> favorites = new HashMap<>();
        final Map<Integer, Long> boughtSongs = new LinkedHashMap<>(), boughtAlbums = new LinkedHashMap<>();
        Product plan;
        Date planEnd;

        Map<Integer, Long> favs(String kind) { return favorites.computeIfAbsent(kind, k -> new LinkedHashMap<>()); }
    }

    /**
     * A login. Each authenticated reply issues a new token; earlier ones stay valid until logout,
     * so requests sent concurrently with an older token still pass.
     */
    final class Session {
        final User user;
        final List<String> tokens = new ArrayList<>();

        Session(User user) { this.user = user; }

        /**
         * 24 random bytes give a 48-character hex token. It goes both into this login's list, so
         * logout can drop every token at once, and into the shared sessions map that call() looks
         * up.
         */
        String issue() {
            byte[] b = new byte[24];
            random.nextBytes(b);
            String t = hex(b);
            tokens.add(t);
            sessions.put(t, this);
            return t;
        }
    }

    private static final String EMAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";
    private static final Set<String> NO_SESSION = Set.of("register", "login", "fbLogin", "googleLogin");

    private final Catalog cat;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Playlist> userPlaylists = new LinkedHashMap<>();
    private final Map<Integer, Integer> downloads = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextUserId = 1, nextPlaylistId = 1000;
    private long clock;

    Api(Catalog cat) {
        this.cat = cat;
        for (Catalog.Account a : cat.accounts) setPassword(newUser(a.first_name, a.last_name, a.email), a.password);
        // users and sessions
        handlers.put("register", this::register);
        handlers.put("login", this::login);
        handlers.put("fbLogin", r -> social(r, true));
        handlers.put("googleLogin", r -> social(r, false));
        handlers.put("logout", this::logout);
        handlers.put("editProfile", this::editProfile);
        handlers.put("setFavoriteGenres", this::setFavoriteGenres);
        handlers.put("registerDeviceRegId", this::registerDevice);
        // catalogue
        handlers.put("homeScreen", this::home);
        handlers.put("genres", r -> m("data", map(cat.genres, g -> genre(r, g, true))));
        handlers.put("genreNames", r -> m("data", map(cat.genres, this::genreName)));
        handlers.put("stylesByGenre", r -> m("data", genre(r, genreOr(r.id("id")), true)));
        handlers.put("albumsByGenre", r -> albumsByGenre(r, r.id("id"), null));
        handlers.put("albumsByGenreAndStyle", r -> albumsByGenre(r, r.id("genre_id"), r.id("style_id")));
        handlers.put("topSongs", r -> m("data", songs(r, page(r, topSongs(cat.songs)))));
        handlers.put("topAlbums", r -> m("data", albums(r, page(r, topAlbums()))));
        handlers.put("topArtists", r -> m("data", artists(r, page(r, topArtists()))));
        handlers.put("search", this::search);
        handlers.put("searchSongs", r -> m("data", songs(r, page(r, searchSongs(r)))));
        handlers.put("searchAlbums", r -> m("data", albums(r, page(r, searchAlbums(r)))));
        handlers.put("searchArtists", r -> m("data", artists(r, page(r, searchArtists(r)))));
        handlers.put("albumsByArtist", this::albumsByArtist);
        handlers.put("songsByArtist", this::songsByArtist);
        handlers.put("albumDetails", r -> m("data", album(r, albumOr(r.id("id")), true)));
        handlers.put("artistDetails", r -> m("data", artist(r, artistOr(r.id("id")), true)));
        handlers.put("songDetails", r -> m("data", songs(r, List.of(songOr(r.id("id"))))));
        handlers.put("songsByIds", this::songsByIds);
        // playlists and radio
        handlers.put("userPlaylists", this::userPlaylists);
        handlers.put("recommendedPlaylists", r -> m("data", playlists(r, byType(1))));
        handlers.put("radioList", r -> m("data", playlists(r, byType(3, 4))));
        handlers.put("songsByPlaylist", r -> m("data", songs(r, page(r, songsOf(visiblePlaylist(r, r.id("playlist_id")))))));
        handlers.put("songsByRadio", this::songsByRadio);
        handlers.put("addUserPlaylist", this::addUserPlaylist);
        handlers.put("removeUserPlaylist", this::removeUserPlaylist);
        handlers.put("addSongToPlaylist", r -> addToPlaylist(r, List.of(songOr(r.id("song_id"))), true));
        handlers.put("addAlbumToPlaylist", r -> addToPlaylist(r, cat.songsOf(albumOr(r.id("album_id"))), false));
        handlers.put("addArtistToPlaylist", r -> addToPlaylist(r, cat.songsByArtist(artistOr(r.id("artist_id")).id), false));
        handlers.put("removeSongFromPlaylist", this::removeSongFromPlaylist);
        // favourites
        for (String kind : List.of("Song", "Album", "Artist", "Playlist")) {
            handlers.put("addFavorite" + kind, r -> favorite(r, kind.toLowerCase(Locale.ROOT), true));
            handlers.put("removeFavorite" + kind, r -> favorite(r, kind.toLowerCase(Locale.ROOT), false));
            handlers.put("favorite" + kind + "s", r -> favorites(r, kind.toLowerCase(Locale.ROOT)));
        }
        // purchases, subscription and vouchers
        handlers.put("productIdentifiers", r -> map(cat.products,
                p -> m("product_id", p.product_id, "is_subscription", p.is_subscription, "price", p.price)));
        handlers.put("checkPurchasedSongs", r -> owned(r, id -> cat.song(id) != null && owns(r.user(), cat.song(id))));
        handlers.put("checkPurchasedAlbums", r -> owned(r, id -> auth(r).boughtAlbums.containsKey(id)));
        handlers.put("confirmSongPurchase", r -> confirm(r, "song"));
        handlers.put("confirmAlbumPurchase", r -> confirm(r, "album"));
        handlers.put("confirmSubscriptionPurchase", r -> confirm(r, "subscription"));
        handlers.put("songPurchasedFailedToConsume", r -> { songOr(r.id("song_id")); return failedToConsume(r); });
        handlers.put("albumPurchasedFailedToConsume", r -> { albumOr(r.id("album_id")); return failedToConsume(r); });
        handlers.put("activeSubscription", r -> m("subscription", subscription(auth(r))));
        handlers.put("subscriptionExpired", r -> expired(auth(r)));
        handlers.put("purchasedSongs", this::purchasedSongs);
        handlers.put("purchasedAlbums", this::purchasedAlbums);
        // No code is ever accepted (see addVoucher), so no user holds a voucher.
        handlers.put("vouchers", r -> { auth(r); return new ArrayList<>(); });
        handlers.put("addVoucher", this::addVoucher);
        handlers.put("downloadedSong", this::downloadedSong);
    }

    boolean has(String path) { return handlers.containsKey(path); }

    /**
     * Runs one path. A jwt that is sent but unknown fails with INVALID_SESSION (2) everywhere except
     * on the login paths; an authenticated object reply carries a new token in "jwt".
     */
    synchronized Object call(String path, Req r) {
        String jwt = r.s("jwt");
        // Login paths ignore any jwt sent, so a stale token cannot block signing in. An empty jwt
        // leaves the call anonymous, and handlers that need a user then fail in auth() with code
        // 2.
        if (!NO_SESSION.contains(path) && jwt != null && !jwt.isEmpty()) {
            r.session = sessions.get(jwt);
            if (r.session == null) throw new ApiError(2, "Sesiunea a expirat. Te rugăm să te autentifici din nou.");
        }
        // Callers check has(path) first, since a path with no handler gives null here.
        Object result = handlers.get(path).handle(r);
        if (r.session != null && result instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> params = (Map<String, Object>) result;
            params.put("jwt", r.token());
        }
        return result;
    }

    // ---- users and sessions

    private User newUser(String first, String last, String email) {
        User u = new User();
        u.id = nextUserId++;
        u.first = first;
        u.last = last;
        // Emails are stored lower-cased and a blank one as null, so byEmail skips accounts without
        // an email, such as social sign-ups that sent none.
        u.email = email == null || email.isEmpty() ? null : email.toLowerCase(Locale.ROOT);
        byte[] b = new byte[16];
        random.nextBytes(b);
        u.hash = hex(b);
        users.put(u.id, u);
        return u;
    }

    private void setPassword(User u, String password) {
        byte[] b = new byte[8];
        random.nextBytes(b);
        u.salt = hex(b);
        u.password = sha256(u.salt + password);
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User auth(Req r) {
        if (r.user() == null) throw new ApiError(2, "Trebuie să fii autentificat.");
        return r.user();
    }

    private Object register(Req r) {
        String first = required(r, "first_name"), last = required(r, "last_name"), email = required(r, "email");
        String password = r.p.get("password");
        if (!email.matches(EMAIL)) throw fail("Adresa de email nu este validă.");
        if (password == null || password.length() < 6) throw fail("Parola trebuie să aibă cel puțin 6 caractere.");
        if (byEmail(email) != null) throw fail("Există deja un cont cu această adresă de email.");
        User u = newUser(first, last, email);
        setPassword(u, password);
        return startSession(r, u);
    }

    private Object login(Req r) {
        User u = byEmail(required(r, "email"));
        String password = r.p.get("password");
        if (u == null || u.password == null || password == null || !u.password.equals(sha256(u.salt + password))) {
            throw fail("Adresa de email sau parola este greșită.");
        }
        return startSession(r, u);
    }

    /** Facebook or Google: the provider's account id finds the user, else the email, else a new one. */
    private Object social(Req r, boolean facebook) {
        String socialId = required(r, "id");
        User u = null;
        for (User x : users.values()) if (socialId.equals(facebook ? x.fbId : x.googleId)) u = x;
        String email = r.s("email");
        if (u == null && email != null && !email.isEmpty()) u = byEmail(email);
        if (u == null) {
            u = newUser(r.s("first_name"), r.s("last_name"), email);
            u.image = blankToNull(r.s("picture_url"));
            u.gender = gender(r.s("gender"));
            u.birthdate = birthdate(r.s("birthdate"));
        }
        if (facebook) u.fbId = socialId; else u.googleId = socialId;
        return startSession(r, u);
    }

    private Object startSession(Req r, User u) {
        String device = r.s("device_reg_id");
        // The device is stored as "userId:platform": user 3 on platform 1 gives "3:1", and a
        // missing platform gives "3:null".
        if (device != null && !device.isEmpty()) devices.put(device, u.id + ":" + r.s("platform_id"));
        r.session = new Session(u);
        return m("data", user(r, u));
    }

    private Object logout(Req r) {
        auth(r);
        for (String t : r.session.tokens) sessions.remove(t);
        r.session = null;
        return new ArrayList<String>();
    }

    private Object editProfile(Req r) {
        User u = auth(r);
        String first = r.s("first_name"), last = r.s("last_name"), birth = r.s("birthdate"), gender = r.s("gender");
        if (first != null && !first.isEmpty()) u.first = first;
        if (last != null && !last.isEmpty()) u.last = last;
        if (birth != null && !birth.isEmpty()) u.birthdate = birthdate(birth);
        if (gender != null && !gender.isEmpty()) u.gender = gender(gender);
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String type = r.fileTypes.getOrDefault(f.getKey(), "image/jpeg");
            // ++clock keeps each upload path unique; at clock 41, user 3's picture becomes
            // media/users/3-42.jpg. Any type without "png" in it is saved as .jpg.
            String path = "media/users/" + u.id + "-" + (++clock) + (type.contains("png") ? ".png" : ".jpg");
            uploads.put(path, new Upload(type, f.getValue()));
            u.image = path;
        }
        return m("data", user(r, u));
    }

    private Object setFavoriteGenres(Req r) {
        User u = auth(r);
        List<Genre> chosen = new ArrayList<>();
        for (int id : ids(r.s("genres"))) chosen.add(genreOr(id));
        u.genres.clear();
        for (Genre g : chosen) u.genres.add(g.id);
        return m("data", map(chosen, this::genreName));
    }

    /** Replaces the old registration id with the new one, for the calling user if any. */
    private Object registerDevice(Req r) {
        String id = required(r, "device_reg_id"), old = r.s("old_device_reg_id");
        if (old != null) devices.remove(old);
        devices.put(id, (r.user() == null ? "" : r.user().id) + ":" + r.s("platform_id"));
        return id;
    }

    /** Who may download: a user with a live session who owns the song or is subscribed. */
    synchronized boolean mayDownload(String userHash, int songId) {
        Song s = cat.song(songId);
        for (Session x : sessions.values()) {
            if (x.user.hash.equals(userHash)) return s != null && (owns(x.user, s) || subscribed(x.user));
        }
        return false;
    }

    synchronized Upload upload(String path) { return uploads.get(path); }

    synchronized String title(String kind, int id) {
        Object o = item(kind, id);
        return o == null ? null : nameOf(o);
    }

    // ---- licence

    private static boolean owns(User u, Song s) {
        return u != null && (u.boughtSongs.containsKey(s.id) || u.boughtAlbums.containsKey(s.album));
    }

    private static boolean subscribed(User u) {
        return u != null && u.planEnd != null && u.planEnd.after(new Date());
    }

    /** 1 for a user whose subscription has run out, 0 for one who never had one or still has it. */
    private static int expired(User u) { return u.planEnd != null && !subscribed(u) ? 1 : 0; }

    private Object owned(Req r, java.util.function.IntPredicate owned) {
        auth(r);
        List<Integer> result = new ArrayList<>();
        for (int id : ids(r.s("ids"))) if (owned.test(id)) result.add(id);
        return result;
    }

    /** Records a store purchase: the item or the subscription is granted only here. */
    private Object confirm(Req r, String kind) {
        User u = auth(r);
        Product p = cat.product(required(r, "product_id"));
        // A subscription needs a subscription product. A one-off purchase needs a non-subscription
        // product whose id contains "melodie" for a song or "album" for an album.
        boolean fits = p != null && ("subscription".equals(kind) ? p.is_subscription == 1
                : p.is_subscription == 0 && p.product_id.contains("song".equals(kind) ? "melodie" : "album"));
        if (!fits) throw fail("Produsul nu corespunde acestei achiziții.");
        int itemId = "song".equals(kind) ? songOr(r.id("song_id")).id : "album".equals(kind) ? albumOr(r.id("album_id")).id : 0;
        String token = r.s("purchase_token"), order = r.s("order_id");
        if (token == null || token.isEmpty() || order == null || order.isEmpty()) {
            throw fail("Achiziția nu a putut fi verificată.");
        }
        String what = u.id + ":" + kind + ":" + itemId + ":" + p.product_id;
        // Only the order id guards against reuse. The same order for the same user, kind, item and
        // product replays the earlier answer without granting again; any other reuse fails.
        String earlier = orders.putIfAbsent(order, what);
        if (earlier != null && !earlier.equals(what)) throw fail("Comanda a fost folosită deja.");
        if (earlier != null) return "song".equals(kind) ? m("song_id", itemId)
                : "album".equals(kind) ? m("album_id", itemId) : m("subscription", subscription(u));
        switch (kind) {
            case "song":
                u.boughtSongs.putIfAbsent(itemId, ++clock);
                return m("song_id", itemId);
            case "album":
                u.boughtAlbums.putIfAbsent(itemId, ++clock);
                return m("album_id", itemId);
            default:
                Calendar end = Calendar.getInstance();
                // A live plan is extended from its current end, otherwise from now. With 5 days
                // left, a 1-month product ends one month after those 5 days.
                if (subscribed(u)) end.setTime(u.planEnd);
                end.add(Calendar.MONTH, p.months);
                u.plan = p;
                u.planEnd = end.getTime();
                return m("subscription", subscription(u));
        }
    }

    /** The store could not consume a confirmed purchase (its item checked by the caller); the grant stays. */
    private Object failedToConsume(Req r) {
        auth(r);
        if (cat.product(required(r, "product_id")) == null) throw fail("Produsul nu există.");
        return null;
    }

    private Object addVoucher(Req r) {
        auth(r);
        String code = r.s("code");
        if (code == null || code.isEmpty()) throw fail("Introdu codul voucherului.");
        throw fail("Codul „" + code + "” nu este valid sau a expirat.");
    }

    private Object purchasedSongs(Req r) {
        User u = auth(r);
        Map<Song, Long> owned = new LinkedHashMap<>();
        for (Song s : cat.songs) {
            // A song bought on its own keeps its own purchase moment; otherwise its album's moment
            // dates it. Songs owned neither way are left out.
            Long t = u.boughtSongs.containsKey(s.id) ? u.boughtSongs.get(s.id) : u.boughtAlbums.get(s.album);
            if (t != null) owned.put(s, t);
        }
        List<Song> list = sorted(new ArrayList<>(owned.keySet()), r, s -> s.name, Comparator.comparing(owned::get));
        return counted(songs(r, page(r, list)), list.size());
    }

    private Object purchasedAlbums(Req r) {
        User u = auth(r);
        List<Album> owned = new ArrayList<>();
        for (int id : u.boughtAlbums.keySet()) owned.add(cat.album(id));
        List<Album> list = sorted(owned, r, a -> a.name, Comparator.comparing(a -> u.boughtAlbums.get(a.id)));
        return counted(albums(r, page(r, list)), list.size());
    }

    private Object downloadedSong(Req r) {
        User u = auth(r);
        Song s = songOr(r.id("id"));
        if (!owns(u, s) && !subscribed(u)) throw fail("Nu ai dreptul să descarci această melodie.");
        downloads.merge(s.id, 1, Integer::sum);
        return m("id", s.id);
    }

    // ---- catalogue

    private Object home(Req r) {
        List<Object> recs = new ArrayList<>();
        for (Rec x : cat.recommendations) {
            Object item = x.type == 1 ? album(r, albumOr(x.album), false)
                    : x.type == 2 ? playlist(r, playlistById(x.playlist))
                    : m("id", 0, "name", x.name, "imageUrl", image(r, x.image), "url", x.url);
            recs.add(m("type", x.type, "item", item));
        }
        return m("recommendations", recs,
                "topSongs", songs(r, Catalog.page(topSongs(cat.songs), 0, 10)),
                "topArtists", artists(r, Catalog.page(topArtists(), 0, 10)),
                "topAlbums", albums(r, Catalog.page(topAlbums(), 0, 10)),
                "genres", map(cat.genres, g -> genre(r, g, false)));
    }

    private Object albumsByGenre(Req r, int genreId, Integer styleId) {
        Genre g = genreOr(genreId);
        if (styleId != null && cat.style(g, styleId) == null) throw fail("Stilul nu există.");
        List<Album> list = new ArrayList<>();
        for (Album a : cat.albums) if (a.genre == g.id && (styleId == null || a.styles.contains(styleId))) list.add(a);
        list.sort(Comparator.comparingInt((Album a) -> -a.year).thenComparing(a -> Catalog.fold(a.name)));
        return m("data", albums(r, page(r, list)));
    }

    /**
     * Each download weighs as much as 100 plays: 40 plays and 2 downloads score 240.
     */
    private int score(Song s) { return s.plays + 100 * downloads.getOrDefault(s.id, 0); }

    private List<Song> topSongs(List<Song> songs) {
        return Catalog.sort(songs, Comparator.comparingInt(this::score), "desc");
    }

    private List<Album> topAlbums() {
        return Catalog.sort(cat.albums, Comparator.comparingInt(a -> cat.songsOf(a).stream().mapToInt(this::score).sum()), "desc");
    }

    private List<Artist> topArtists() {
        return Catalog.sort(cat.artists, Comparator.comparingInt(a -> cat.songsByArtist(a.id).stream().mapToInt(this::score).sum()), "desc");
    }

    private Object search(Req r) {
        return m("data", m("songs", songs(r, page(r, searchSongs(r))),
                "albums", albums(r, page(r, searchAlbums(r))),
                "artists", artists(r, page(r, searchArtists(r)))));
    }

    private List<Song> searchSongs(Req r) { return searchBy(r, cat.songs, s -> s.name, s -> s.id); }

    private List<Album> searchAlbums(Req r) { return searchBy(r, cat.albums, a -> a.name, a -> a.id); }

    private List<Artist> searchArtists(Req r) { return searchBy(r, cat.artists, a -> a.name, a -> a.id); }

    /**
     * Items whose name holds the search text (case and diacritics ignored). sort_type "name" or
     * "created_at" (catalogue order); none ranks names that start with the text first.
     */
    private <T> List<T> searchBy(Req r, List<T> items, Function<T, String> name, Function<T, Integer> id) {
        String q = Catalog.fold(r.s("search"));
        List<T> hits = new ArrayList<>();
        for (T t : items) if (Catalog.fold(name.apply(t)).contains(q)) hits.add(t);
        // false sorts before true, so names that start with the query come first, then the rest
        // alphabetically by folded name.
        Comparator<T> relevance = Comparator.comparing((T t) -> !Catalog.fold(name.apply(t)).startsWith(q))
                .thenComparing(t -> Catalog.fold(name.apply(t)));
        return sorted(hits, r, name, "created_at".equals(r.s("sort_type")) ? Comparator.comparing(id) : relevance);
    }

    private Object albumsByArtist(Req r) {
        List<Album> list = cat.albumsByArtist(artistOr(r.id("id")).id);
        Comparator<Album> byYear = Comparator.comparingInt(a -> a.year);
        list = "name".equals(r.s("sort_type")) ? sorted(list, r, a -> a.name, byYear)
                : Catalog.sort(list, byYear, r.s("order_type") == null ? "desc" : r.s("order_type"));
        return m("data", albums(r, page(r, list)));
    }

    /** sort_type "meta_date" orders by the album's release year, "name" by title; none by popularity. */
    private Object songsByArtist(Req r) {
        List<Song> list = cat.songsByArtist(artistOr(r.id("id")).id);
        list = "meta_date".equals(r.s("sort_type"))
                ? Catalog.sort(list, Comparator.comparingInt((Song s) -> cat.album(s.album).year).thenComparingInt(s -> s.id), r.s("order_type"))
                : sorted(list, r, s -> s.name, Comparator.comparingInt((Song s) -> -score(s)));
        return m("data", songs(r, page(r, list)));
    }

    private Object songsByIds(Req r) {
        List<Song> list = new ArrayList<>();
        for (int id : ids(r.s("ids"))) if (cat.song(id) != null) list.add(cat.song(id));
        return m("data", songs(r, list));
    }

    // ---- playlists

    private Playlist playlistById(int id) {
        Playlist p = cat.playlist(id);
        return p != null ? p : userPlaylists.get(id);
    }

    /** Editors' playlists and radios are public; a user playlist only for its owner. */
    private Playlist visiblePlaylist(Req r, int id) {
        Playlist p = playlistById(id);
        // Type 2 marks a user playlist, as addUserPlaylist sets it; another user's playlist gets
        // the same error as a missing one.
        if (p == null || (p.type == 2 && (r.user() == null || p.owner != r.user().id))) throw fail("Playlistul nu există.");
        return p;
    }

    private Playlist ownPlaylist(Req r, int id) {
        Playlist p = userPlaylists.get(id);
        if (p == null || p.owner != auth(r).id) throw fail("Playlistul nu există.");
        return p;
    }

    private List<Song> songsOf(Playlist p) {
        List<Song> list = new ArrayList<>();
        for (int id : p.songs) list.add(cat.song(id));
        return list;
    }

    private List<Playlist> byType(Integer... types) {
        List<Playlist> list = new ArrayList<>();
        for (Playlist p : cat.playlists) if (List.of(types).contains(p.type)) list.add(p);
        return list;
    }

    /** sort_type "name" sorts by name (order_type "desc" reverses); anything else keeps the given order. */
    private List<Object> playlists(Req r, List<Playlist> list) {
        list = "name".equals(r.s("sort_type"))
                ? Catalog.sort(list, Comparator.comparing(p -> Catalog.fold(p.name)), r.s("order_type")) : list;
        return map(page(r, list), p -> playlist(r, p));
    }

    private Object userPlaylists(Req r) {
        User u = auth(r);
        List<Playlist> own = new ArrayList<>();
        for (Playlist p : userPlaylists.values()) if (p.owner == u.id) own.add(p);
        return m("data", playlists(r, own));
    }

    private Object songsByRadio(Req r) {
        Playlist p = cat.playlist(r.id("playlist_id"));
        if (p == null || p.type != 3) throw fail("Postul de radio nu există.");
        return m("data", songs(r, page(r, songsOf(p))));
    }

    private Object addUserPlaylist(Req r) {
        User u = auth(r);
        String name = required(r, "name");
        for (Playlist p : userPlaylists.values()) {
            if (p.owner == u.id && p.name.equalsIgnoreCase(name)) throw fail("Ai deja un playlist cu acest nume.");
        }
        Playlist p = new Playlist();
        p.id = nextPlaylistId++;
        p.type = 2;
        p.owner = u.id;
        p.name = name;
        userPlaylists.put(p.id, p);
        return playlist(r, p);
    }

    private Object removeUserPlaylist(Req r) {
        Playlist p = ownPlaylist(r, r.id("id"));
        Map<String, Object> removed = playlist(r, p);
        userPlaylists.remove(p.id);
        for (User u : users.values()) u.favs("playlist").remove(p.id);
        return removed;
    }

    private Object addToPlaylist(Req r, List<Song> songs, boolean single) {
        Playlist p = ownPlaylist(r, r.id("playlist_id"));
        // Only a single-song add refuses a duplicate. Album and artist adds skip songs already
        // present and keep the playlist's order.
        if (single && p.songs.contains(songs.get(0).id)) throw fail("Melodia există deja în playlist.");
        for (Song s : songs) if (!p.songs.contains(s.id)) p.songs.add(s.id);
        return m("id", p.id, "song_count", p.songs.size());
    }

    private Object removeSongFromPlaylist(Req r) {
        Playlist p = ownPlaylist(r, r.id("playlist_id"));
        Integer songId = r.id("song_id");
        // songId is an Integer, so remove(Object) deletes by value, not by index.
        if (!p.songs.remove(songId)) throw fail("Melodia nu este în playlist.");
        return m("id", p.id, "song_id", songId, "song_count", p.songs.size());
    }

    // ---- favourites

    private Object favorite(Req r, String kind, boolean add) {
        User u = auth(r);
        int id = r.id("id");
        Object item = "song".equals(kind) ? songOr(id) : "album".equals(kind) ? albumOr(id)
                : "artist".equals(kind) ? artistOr(id) : visiblePlaylist(r, id);
        if (add) u.favs(kind).putIfAbsent(id, ++clock); else u.favs(kind).remove(id);
        return view(r, item);
    }

    /** sort_type "name" or "created_at" (when it was marked); items plus the total count. */
    private Object favorites(Req r, String kind) {
        User u = auth(r);
        Map<Integer, Long> favs = u.favs(kind);
        List<Object> items = new ArrayList<>();
        for (int id : favs.keySet()) {
            Object o = item(kind, id);
            if (o != null) items.add(o);
        }
        List<Object> list = sorted(items, r, this::nameOf, Comparator.comparing(o -> favs.get(idOf(o))));
        return counted(map(page(r, list), o -> view(r, o)), list.size());
    }

    // ---- views (JSON names as in the app's models)

    private Object view(Req r, Object o) {
        return o instanceof Song ? song(r, (Song) o) : o instanceof Album ? album(r, (Album) o, false)
                : o instanceof Artist ? artist(r, (Artist) o, false) : playlist(r, (Playlist) o);
    }

    /** The catalogue item (or user playlist) of that kind and id; null when there is none. */
    private Object item(String kind, int id) {
        return "song".equals(kind) ? cat.song(id) : "album".equals(kind) ? cat.album(id)
                : "artist".equals(kind) ? cat.artist(id) : "playlist".equals(kind) ? playlistById(id) : null;
    }

    private String nameOf(Object o) {
        return o instanceof Song ? ((Song) o).name : o instanceof Album ? ((Album) o).name
                : o instanceof Artist ? ((Artist) o).name : ((Playlist) o).name;
    }

    private int idOf(Object o) {
        return o instanceof Song ? ((Song) o).id : o instanceof Album ? ((Album) o).id
                : o instanceof Artist ? ((Artist) o).id : ((Playlist) o).id;
    }

    private int fav(Req r, String kind, int id) {
        return r.user() != null && r.user().favs(kind).containsKey(id) ? 1 : 0;
    }

    /** Relative paths get this server's address and the [width]/[height]/[crop] placeholders. */
    private static String image(Req r, String path) {
        if (path == null || path.contains("://")) return path;
        return r.base + path + (path.startsWith("media/images/") ? "?w=[width]&h=[height]&crop=[crop]" : "");
    }

    private static Map<String, Object> share(Req r, String kind, int id, String text) {
        return m("shareUrl", r.base + "share/" + kind + "/" + id, "shareText", text);
    }

    private List<Object> songs(Req r, List<Song> songs) { return map(songs, s -> song(r, s)); }

    private List<Object> albums(Req r, List<Album> albums) { return map(albums, a -> album(r, a, false)); }

    private List<Object> artists(Req r, List<Artist> artists) { return map(artists, a -> artist(r, a, false)); }

    /** A list reply that also gives the total before paging: {"data": {"items", "count"}}. */
    private static Map<String, Object> counted(List<Object> items, int count) {
        return m("data", m("items", items, "count", count));
    }

    /** The full song (hash-protected) for an owner or subscriber, else the open one-second preview. */
    private Map<String, Object> song(Req r, Song s) {
        User u = r.user();
        boolean full = owns(u, s) || subscribed(u);
        Album a = cat.album(s.album);
        Artist artist = cat.artist(cat.artistOf(s));
        // Previews always use 128; the url, filesize and hash all use the same bitrate and preview
        // flag.
        int bitrate = full ? r.bitrate() : 128;
        Map<String, Object> m = m("id", s.id, "name", s.name, "artist", artist.name, "duration", s.duration,
                "url", r.base + (full ? "media/songs/" + s.id + ".mp3?bitrate=" + bitrate : "media/previews/" + s.id + ".mp3"),
                "imageUrl", image(r, a.cover), "isFavorite", fav(r, "song", s.id), "filesize", Media.audio(s.id, bitrate, !full).length,
                "hash", Media.hash(s.id, bitrate, !full), "album_id", a.id, "artist_id", artist.id, "canDownload", full ? 1 : 0,
                "isPurchased", owns(u, s) ? 1 : 0, "isPreview", full ? 0 : 1);
        m.putAll(share(r, "song", s.id, "Ascultă „" + s.name + "” de " + artist.name + " pe Lanvonix"));
        return m;
    }

    private Map<String, Object> album(Req r, Album a, boolean withSongs) {
        Artist artist = cat.artist(a.artist);
        Genre g = cat.genre(a.genre);
        List<String> styles = new ArrayList<>();
        for (int id : a.styles) styles.add(cat.style(g, id).name);
        boolean bought = r.user() != null && r.user().boughtAlbums.containsKey(a.id);
        String by = artist == null ? "Artiști diverși" : artist.name;
        Map<String, Object> m = m("id", a.id, "name", a.name, "artist", by, "artist_id", a.artist,
                "artist_image_url", artist == null ? null : image(r, artist.image), "cover_image_url", image(r, a.cover),
                "images", map(a.images, path -> image(r, path)), "release_year", a.year,
                "song_count", cat.songsOf(a).size(), "isFavorite", fav(r, "album", a.id), "genres", g.name,
                "styles", String.join(", ", styles), "content_html", a.description,
                "canDownload", bought || subscribed(r.user()) ? 1 : 0, "isPurchased", bought ? 1 : 0,
                "is_compilation", a.compilation ? 1 : 0);
        m.putAll(share(r, "album", a.id, "Ascultă albumul „" + a.name + "” de " + by + " pe Lanvonix"));
        if (withSongs) m.put("songs", songs(r, cat.songsOf(a)));
        return m;
    }

    private Map<String, Object> artist(Req r, Artist a, boolean details) {
        Map<String, Object> m = m("id", a.id, "name", a.name, "imageUrl", image(r, a.image),
                "album_count", cat.albumsByArtist(a.id).size(), "song_count", cat.songsByArtist(a.id).size(),
                "isFavorite", fav(r, "artist", a.id), "content_html", a.bio);
        m.putAll(share(r, "artist", a.id, "Ascultă " + a.name + " pe Lanvonix"));
        if (details) {
            m.put("topSongs", songs(r, Catalog.page(topSongs(cat.songsByArtist(a.id)), 0, 5)));
            m.put("topAlbums", albums(r, Catalog.page(Catalog.sort(cat.albumsByArtist(a.id),
                    Comparator.comparingInt(x -> x.year), "desc"), 0, 5)));
        }
        return m;
    }

    private Map<String, Object> playlist(Req r, Playlist p) {
        Map<String, Object> m = m("id", p.id, "name", p.name,
                "imageUrl", image(r, p.image != null ? p.image : "media/images/playlists/" + p.id + ".png"),
                "song_count", p.songs.size(), "isFavorite", fav(r, "playlist", p.id), "type", p.type,
                "url", p.stream == null ? null : r.base + p.stream);
        m.putAll(share(r, "playlist", p.id, "Ascultă playlistul „" + p.name + "” pe Lanvonix"));
        return m;
    }

    private Map<String, Object> genre(Req r, Genre g, boolean withStyles) {
        List<Object> styles = null;
        if (withStyles) {
            styles = new ArrayList<>();
            for (Style st : g.styles) {
                int sa = 0, ss = 0;
                for (Album a : cat.albums) if (a.genre == g.id && a.styles.contains(st.id)) { sa++; ss += cat.songsOf(a).size(); }
                styles.add(m("id", st.id, "name", st.name, "album_count", sa, "song_count", ss));
            }
        }
        int albums = 0, songs = 0;
        for (Album a : cat.albums) if (a.genre == g.id) { albums++; songs += cat.songsOf(a).size(); }
        return m("id", g.id, "name", g.name, "imageUrl", image(r, g.image),
                "album_count", albums, "song_count", songs, "style_count", g.styles.size(), "styles", styles);
    }

    private Map<String, Object> genreName(Genre g) { return m("id", g.id, "name", g.name); }

    private Map<String, Object> user(Req r, User u) {
        List<Object> genres = new ArrayList<>();
        for (int id : u.genres) genres.add(genreName(cat.genre(id)));
        return m("id", u.id, "first_name", u.first, "last_name", u.last, "email", u.email, "jwt", r.token(),
                "hash", u.hash, "imageUrl", image(r, u.image != null ? u.image : "media/images/users/" + u.id + ".png"),
                "gender", u.gender, "subscription", subscription(u), "genres", genres, "birthdate", u.birthdate,
                "subscription_expired", expired(u));
    }

    private Map<String, Object> subscription(User u) {
        if (!subscribed(u)) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return m("name", u.plan.name, "expire_date", f.format(u.planEnd), "isSubscribed", 1, "isAuthorized", 1,
                "membership_name", cat.membership);
    }

    // ---- helpers

    private Genre genreOr(int id) { return orFail(cat.genre(id), "Genul nu există."); }
    private Album albumOr(int id) { return orFail(cat.album(id), "Albumul nu există."); }
    private Artist artistOr(int id) { return orFail(cat.artist(id), "Artistul nu există."); }
    private Song songOr(int id) { return orFail(cat.song(id), "Melodia nu există."); }

    private static <T> T orFail(T item, String message) {
        if (item == null) throw fail(message);
        return item;
    }

    static ApiError fail(String message) { return new ApiError(1, message); }

    private static String required(Req r, String key) {
        String v = r.s(key);
        if (v == null || v.isEmpty()) throw fail("Câmpul „" + key + "” este obligatoriu.");
        return v;
    }

    private static String blankToNull(String s) { return s == null || s.isEmpty() ? null : s; }

    /** "3,7,9" as numbers; empty gives none. */
    private static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<>();
        if (csv == null) return ids;
        for (String part : csv.split(",")) {
            if (part.trim().isEmpty()) continue;
            try {
                ids.add(Integer.valueOf(part.trim()));
            } catch (NumberFormatException e) {
                throw fail("Lista de id-uri nu este validă.");
            }
        }
        return ids;
    }

    /** 1 male, 2 female, as UserModel reads it; accepts the number or the word. */
    private static int gender(String g) {
        if (g == null) return 0;
        g = g.trim().toLowerCase(Locale.ROOT);
        // Words count by their first letter only: "Male" gives 1, "female" gives 2, and anything
        // else gives 0.
        return g.equals("1") || g.startsWith("m") ? 1 : g.equals("2") || g.startsWith("f") ? 2 : 0;
    }

    /** Seconds since the epoch (as UserModel stores it) from seconds or a yyyy-MM-dd, dd.MM.yyyy or MM/dd/yyyy date. */
    private static Long birthdate(String b) {
        if (b == null || b.trim().isEmpty()) return null;
        b = b.trim();
        // Digits alone are taken as epoch seconds. Dates are parsed strictly at UTC midnight, so
        // 31.02.2000 fails every pattern and ends in the error.
        if (b.matches("-?\\d+")) return Long.valueOf(b);
        for (String pattern : List.of("yyyy-MM-dd", "dd.MM.yyyy", "MM/dd/yyyy")) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return f.parse(b).getTime() / 1000;
            } catch (java.text.ParseException ignored) {
                // next pattern
            }
        }
        throw fail("Data nașterii nu este validă.");
    }

    private <T> List<T> page(Req r, List<T> list) { return Catalog.page(list, r.num("offset"), r.num("limit")); }

    /** sort_type "name" sorts by name, anything else keeps the given order; order_type "desc" reverses. */
    private static <T> List<T> sorted(List<T> list, Req r, Function<T, String> name, Comparator<T> otherwise) {
        Comparator<T> c = "name".equals(r.s("sort_type")) ? Comparator.comparing(t -> Catalog.fold(name.apply(t))) : otherwise;
        return Catalog.sort(list, c, r.s("order_type"));
    }

    private static <T> List<Object> map(Collection<T> items, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : items) out.add(f.apply(t));
        return out;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments pair up as key then value; an odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String sha256(String s) { return digest("SHA-256", s.getBytes(StandardCharsets.UTF_8)); }

    /** The data's digest by that algorithm (MD5, SHA-256), hex. */
    static String digest(String algorithm, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
