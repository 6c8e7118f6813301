// Stand-in for the Napster (Rhapsody) cloud API v1: catalogue lists, genres, albums, search, the member's favourites and library tracks.
package napster;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small catalogue (2 genres, 3 artists, 3 albums, 7 tracks, 2 playlists) behind the v1 paths of RhapsodyUrls; lists are
 * JSON arrays. Catalogue calls need an apikey; me/* calls a member token (access_token or Bearer; any "token-..." one).
 * Start: new NapsterServer(0).start() gives the port; or java napster.NapsterServer [port].
 */
public class NapsterServer {
    static final String[][] ARTISTS = {{"Art.1", "Mira Sol"}, {"Art.2", "The Tidewalkers"}, {"Art.3", "Oak and Ember"}};
    /** id, name, artist, genre, track ids. */
    static final String[][] ALBUMS = {{"Alb.1", "Sunward", "Art.1", "g.pop", "Tra.1 Tra.2 Tra.3"},
            {"Alb.2", "Undertow", "Art.2", "g.rock", "Tra.4 Tra.5"}, {"Alb.3", "Embers", "Art.3", "g.rock", "Tra.6 Tra.7"}};
    static final String[] TRACKS = {"Tra.1 Morning Sun", "Tra.2 Solstice", "Tra.3 Golden Hour", "Tra.4 Riptide", "Tra.5 Deep Water",
            "Tra.6 Spark", "Tra.7 Slow Burn"};
    static final String[][] PLAYLISTS = {{"pp.1", "Summer Hits", "Tra.1 Tra.4 Tra.6"}, {"pp.2", "Quiet Night", "Tra.5 Tra.7"}};
    static final String[][] GENRES = {{"g.pop", "Pop"}, {"g.rock", "Rock"}};

    private final HttpServer http;
    /** member token -> favourite track ids. */
    final Map<String, List<String>> favorites = new LinkedHashMap<>();
    /** track ids in the member's library (me/library/tracks), empty until a caller fills it. */
    public final List<String> library = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public NapsterServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 20);
        http.createContext("/", this::handle);
    }

    public int start() {
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() { http.stop(0); }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/v1/"; }

    public synchronized List<String> favorites(String token) { return new ArrayList<>(favorites.getOrDefault(token, List.of())); }

    public static void main(String[] args) throws IOException {
        NapsterServer s = new NapsterServer(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        s.start();
        System.out.println("Napster stand-in at " + s.baseUrl());
    }

    static String q(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static String[] find(String[][] t, String id) { for (String[] r : t) if (r[0].equals(id)) return r; return null; }

    static String title(String track) { for (String t : TRACKS) if (t.startsWith(track + " ")) return t.substring(track.length() + 1); return null; }

    static String[] albumOf(String track) { for (String[] a : ALBUMS) if ((" " + a[4] + " ").contains(" " + track + " ")) return a; return null; }

    static String artist(String id) { return "{\"id\":" + q(id) + ",\"name\":" + q(find(ARTISTS, id)[1]) + ",\"type\":\"artist\"}"; }

    static String track(String id) {
        String[] a = albumOf(id);
        // Every track reports a duration of 200 here, whereas the real service gives each track
        // its own length.
        return "{\"id\":" + q(id) + ",\"name\":" + q(title(id)) + ",\"type\":\"track\",\"duration\":200,\"artist\":" + artist(a[2])
                + ",\"album\":{\"id\":" + q(a[0]) + ",\"name\":" + q(a[1]) + "}}";
    }

    static String album(String id, boolean withTracks) {
        String[] a = find(ALBUMS, id);
        List<String> t = new ArrayList<>();
        if (withTracks) for (String tr : a[4].split(" ")) t.add(track(tr));
        // Every album gets the same label and release time and an empty image list here, whereas
        // the real catalogue gives each album its own.
        return "{\"id\":" + q(id) + ",\"name\":" + q(a[1]) + ",\"type\":\"album\",\"label\":\"Stand-in Records\",\"released\":1577836800000,"
                + "\"artist\":" + artist(a[2]) + ",\"tags\":[{\"id\":" + q(a[3]) + ",\"name\":" + q(find(GENRES, a[3])[1]) + "}],"
                + "\"images\":[],\"tracks\":[" + String.join(",", t) + "]}";
    }

    static String playlist(String id) {
        String[] p = find(PLAYLISTS, id);
        return "{\"id\":" + q(id) + ",\"name\":" + q(p[1]) + ",\"type\":\"playlist\",\"trackCount\":" + p[2].split(" ").length + "}";
    }

    static String list(List<String> l, Map<String, String> p) {
        int off = Integer.parseInt(p.getOrDefault("offset", "0")), lim = Integer.parseInt(p.getOrDefault("limit", "50"));
        return "[" + String.join(",", l.subList(Math.min(off, l.size()), Math.min(l.size(), off + lim))) + "]";
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        int code = 200;
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null ? auth.replaceFirst("^Bearer ", "") : p.getOrDefault("access_token", "");
            String[] s = ex.getRequestURI().getPath().replaceFirst("^/v1/", "").split("/");
            try {
                if (s[0].equals("me")) {
                    if (!token.startsWith("token-")) throw new IllegalStateException("401");
                    body = member(ex.getRequestMethod(), s, p, in, token);
                } else {
                    // Any non-empty apikey is accepted here, whereas the real service refuses a
                    // key it has not issued.
                    if (p.getOrDefault("apikey", "").isEmpty()) throw new IllegalStateException("401");
                    body = catalogue(s, p);
                }
            } catch (IllegalStateException e) {
                code = Integer.parseInt(e.getMessage());
                body = "{\"code\":\"" + (code == 401 ? "UnauthorizedError" : "NotFound") + "\",\"message\":\"refused\"}";
            }
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private String catalogue(String[] s, Map<String, String> p) {
        List<String> l = new ArrayList<>();
        String path = String.join("/", s);
        if (path.equals("tracks/top")) { for (String t : TRACKS) l.add(track(t.split(" ")[0])); return list(l, p); }
        if (path.matches("albums/(new|top|featured)")) { for (String[] a : ALBUMS) l.add(album(a[0], false)); return list(l, p); }
        if (path.equals("artists/top")) { for (String[] a : PLAYLISTS) l.add(playlist(a[0])); return list(l, p); }
        if (path.equals("posts")) {
            for (String[] a : PLAYLISTS) l.add("{\"id\":\"post." + a[0] + "\",\"name\":" + q(a[1]) + ",\"images\":[],\"playlists\":[" + playlist(a[0]) + "]}");
            return list(l, p);
        }
        if (path.equals("genres")) {
            for (String[] g : GENRES) l.add("{\"id\":" + q(g[0]) + ",\"name\":" + q(g[1]) + ",\"subgenres\":[]}");
            return "[" + String.join(",", l) + "]";
        }
        if (path.equals("search")) {
            String words = p.getOrDefault("q", "").toLowerCase().trim(), type = p.getOrDefault("type", "track");
            if (!words.isEmpty()) {
                if (type.equals("artist")) { for (String[] a : ARTISTS) if (a[1].toLowerCase().contains(words)) l.add(artist(a[0])); }
                else if (type.equals("album")) { for (String[] a : ALBUMS) if (a[1].toLowerCase().contains(words)) l.add(album(a[0], false)); }
                else if (type.equals("playlist")) { for (String[] a : PLAYLISTS) if (a[1].toLowerCase().contains(words)) l.add(playlist(a[0])); }
                else for (String t : TRACKS) if (t.toLowerCase().substring(t.indexOf(' ')).contains(words)) l.add(track(t.split(" ")[0]));
            }
            return list(l, p);
        }
        if (s.length >= 2 && s[0].equals("albums") && find(ALBUMS, s[1]) != null) {
            if (s.length == 2) return album(s[1], true); // a detail is one object
            for (String t : find(ALBUMS, s[1])[4].split(" ")) l.add(track(t));
            return list(l, p);
        }
        if (s.length == 3 && s[0].equals("playlists") && find(PLAYLISTS, s[1]) != null) {
            for (String t : find(PLAYLISTS, s[1])[2].split(" ")) l.add(track(t));
            return list(l, p);
        }
        if (s.length >= 2 && s[0].equals("artists") && find(ARTISTS, s[1]) != null) {
            if (s.length == 2) return artist(s[1]);
            for (String[] a : ALBUMS) if (a[2].equals(s[1])) l.add(s[2].equals("albums") ? album(a[0], false) : track(a[4].split(" ")[0]));
            return list(l, p);
        }
        if (s.length == 4 && s[0].equals("genres") && find(GENRES, s[1]) != null) { // genres/{id}/{albums|tracks}/{new|top}
            for (String[] a : ALBUMS) if (a[3].equals(s[1])) l.add(s[2].equals("albums") ? album(a[0], false) : track(a[4].split(" ")[0]));
            return list(l, p);
        }
        throw new IllegalStateException("404");
    }

    /** me/favorites: GET lists the member's favourite tracks (me/favorites/{id}: that one, if it is), POST {"favorites":[{"id":..}]}
     *  adds and answers the list, DELETE me/favorites/{id} removes. */
    private String member(String method, String[] s, Map<String, String> p, String in, String token) {
        List<String> fav = favorites.computeIfAbsent(token, k -> new ArrayList<>());
        if (s.length >= 2 && s[1].equals("favorites")) {
            if (method.equals("POST")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"").matcher(in);
                while (m.find()) if (title(m.group(1)) != null && !fav.contains(m.group(1))) fav.add(m.group(1));
            }
            if (method.equals("DELETE")) {
                if (s.length < 3 || !fav.remove(s[2])) throw new IllegalStateException("404");
                return "";
            }
            List<String> l = new ArrayList<>();
            for (String id : fav) if (s.length < 3 || id.equals(s[2])) l.add(track(id));
            return list(l, p);
        }
        if (s.length == 3 && s[1].equals("library") && s[2].equals("tracks")) {
            List<String> l = new ArrayList<>();
            for (String id : library) l.add(track(id));
            return list(l, p);
        }
        if (s.length >= 3 && s[1].equals("library")) return "[]"; // the member's library starts empty
        if (s.length == 2 && s[1].equals("listens")) return "[]";
        throw new IllegalStateException("404");
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null)
            for (String kv : raw.split("&"))
                if (kv.indexOf('=') > 0)
                    m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
        return m;
    }
}
