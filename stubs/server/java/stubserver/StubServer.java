package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the Lanvonix REST backend (BuildConfig.API_URL, set through the system property
 * lanvonix.api_url): an HTTP server on 127.0.0.1 that answers every ApiService path under /api/
 * (POST, form-urlencoded, or multipart for editProfile) with the {"error", "params", "messages"}
 * envelope ApiResponse reads, and serves /media/ (song audio, previews, live radio, artwork,
 * uploaded profile pictures) and /share/ pages. State is kept in memory: a new instance starts
 * fresh. Run alone with: java stubserver.StubServer [port].
 */
public final class StubServer {

    private static final Pattern SONG = Pattern.compile("media/(songs|previews)/(\\d+)\\.mp3");
    private static final Pattern RADIO = Pattern.compile("media/radio/(\\d+)\\.mp3");
    private static final Pattern SHARE = Pattern.compile("/share/(song|album|artist|playlist)/(\\d+)");

    private volatile Api api = new Api(Catalog.load());
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;
    /** The fields of the latest call of each API path (by path), for tests to see what the app sent. */
    public final Map<String, Map<String, String>> lastCall = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1:port; 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** Drops every user, session and purchase: the catalogue as loaded, as on a fresh start. */
    public void reset() {
        api = new Api(Catalog.load());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).apiUrl());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            boolean get = "GET".equals(x.getRequestMethod());
            Matcher share = SHARE.matcher(path);
            if (path.startsWith("/api/")) {
                api(x, path.substring(5));
            } else if (get && path.startsWith("/media/")) {
                media(x, path.substring(1));
            } else if (get && share.matches()) {
                String title = api.title(share.group(1), Integer.parseInt(share.group(2)));
                if (title == null) notFound(x);
                else send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1><p>Lanvonix</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(x);
            }
        } catch (RuntimeException e) {
            send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    // ---- API

    private void api(HttpExchange x, String path) throws IOException {
        if (!api.has(path)) {
            json(x, 404, envelope(404, null, "Metoda „" + path + "” nu există."));
            return;
        }
        if (!"POST".equals(x.getRequestMethod())) {
            json(x, 405, envelope(405, null, "Metoda „" + path + "” se apelează prin POST."));
            return;
        }
        byte[] body = x.getRequestBody().readAllBytes();
        String type = x.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<>(), fileTypes = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            multipart(body, type, fields, files, fileTypes);
        } else {
            form(new String(body, StandardCharsets.UTF_8), fields);
        }
        lastCall.put(path, fields);
        String host = x.getRequestHeaders().getFirst("Host");
        Api.Req r = new Api.Req(fields, files, fileTypes, "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/");
        Map<String, Object> reply;
        try {
            reply = envelope(0, api.call(path, r), null);
        } catch (Api.ApiError e) {
            reply = envelope(e.code, null, e.getMessage());
        }
        json(x, 200, reply);
    }

    private static Map<String, Object> envelope(int error, Object params, String message) {
        return Api.m("error", error, "params", params, "messages", message == null ? List.of() : List.of(message));
    }

    private void json(HttpExchange x, int status, Object reply) throws IOException {
        send(x, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void form(String body, Map<String, String> into) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Text parts go to fields; a part with a filename (the picture) goes to files with its type. */
    private static void multipart(byte[] body, String contentType, Map<String, String> fields,
                                  Map<String, byte[]> files, Map<String, String> fileTypes) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = find(headers, "(?i);\\s*name=\"([^\"]*)\""), file = find(headers, "(?i)filename=\"([^\"]*)\"");
            if (name != null && file != null) {
                files.put(name, content);
                fileTypes.put(name, find(headers, "(?im)^content-type:\\s*(\\S+)"));
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- media

    /**
     * A full song answers only the file downloader's "hash" header of a logged-in user who owns it
     * or is subscribed (else 403); previews, live radio and artwork are open.
     */
    private void media(HttpExchange x, String path) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (x.getRequestURI().getRawQuery() != null) form(x.getRequestURI().getRawQuery(), q);
        Matcher song = SONG.matcher(path), radio = RADIO.matcher(path);
        if (song.matches()) {
            int id = Integer.parseInt(song.group(2));
            boolean preview = song.group(1).equals("previews");
            String hash = x.getRequestHeaders().getFirst("hash");
            if (api.title("song", id) == null) notFound(x);
            else if (!preview && (hash == null || !api.mayDownload(hash, id))) send(x, 403, "text/plain", "Forbidden".getBytes());
            else send(x, 200, "audio/wav", Media.audio(id, preview ? 128 : Media.bitrate(q.get("bitrate")), preview));
        } else if (radio.matches() && api.title("playlist", Integer.parseInt(radio.group(1))) != null) {
            send(x, 200, "audio/wav", Media.audio(-Integer.parseInt(radio.group(1)), 128, false));
        } else if (path.startsWith("media/images/")) {
            send(x, 200, "image/png", Media.png(size(q.get("w")), size(q.get("h")), path));
        } else {
            Api.Upload upload = api.upload(path);
            if (upload == null) notFound(x);
            else send(x, 200, upload.type != null ? upload.type : "application/octet-stream", upload.bytes);
        }
    }

    private static int size(String value) {
        try {
            return Math.max(1, Math.min(1200, Integer.parseInt(value)));
        } catch (RuntimeException e) {
            return 300;
        }
    }

    private static void notFound(HttpExchange x) throws IOException {
        send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
