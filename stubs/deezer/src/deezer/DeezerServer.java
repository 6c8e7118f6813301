// Stand-in for the Deezer browse service the speaker hands the app as list_url (hypermedia JSON entries), over a small catalogue, with each user's favourites.
package deezer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Documents live under /deezer/{user}/...: the root menu (group.children), charts (data.list), listen (children.items),
 * genres and a genre's sections (content.items; its tracks preview at link, page.entries), the user's library and an artist's parts (content.entries), track pages (page.items with
 * page.paging.limit and page.next.href, ?p=N), album/artist/playlist grids, search (?q=&p=), one track's document
 * (its favourite action), and the actions favorite.insert / favorite.remove. Every address given out is absolute.
 */
public class DeezerServer {
    public static final int LIMIT = 5;
    /** Tracks: id, title, artist id, album id, genre id, seconds. */
    static final String[][] TRACKS = {{"1", "Harbour Lights", "1", "1", "1", "201"}, {"2", "Paper Sky", "1", "1", "1", "188"},
            {"3", "Northbound", "2", "2", "2", "243"}, {"4", "Iron Coast", "2", "2", "2", "222"}, {"5", "Slow Tide", "3", "3", "1", "199"},
            {"6", "Low Light", "3", "3", "1", "215"}, {"7", "Cinder Road", "2", "2", "2", "230"}, {"8", "Glass Heart", "1", "1", "1", "176"}};
    static final String[][] ARTISTS = {{"1", "Nora Vale"}, {"2", "The Ashgrove"}, {"3", "Kito Marr"}};
    /** Albums: id, title, artist id. */
    static final String[][] ALBUMS = {{"1", "Glass Harbour", "1"}, {"2", "Northbound", "2"}, {"3", "Low Light", "3"}};
    static final String[][] GENRES = {{"1", "Pop"}, {"2", "Rock"}};
    /** Playlists: id, title, track ids. */
    static final String[][] PLAYLISTS = {{"1", "Morning Mix", "1 5 6"}, {"2", "Road Trip", "3 4 7 2"}};

    private final HttpServer server;
    /** Favourite track ids by user. */
    public final Map<String, Set<String>> favorites = new LinkedHashMap<>();

    public DeezerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/deezer/", this::handle);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DeezerServer s = new DeezerServer(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("Deezer stand-in on http://127.0.0.1:" + s.start() + "/deezer  (speaker setting: -Dspeaker.deezer=<that>)");
    }

    public synchronized Set<String> favoritesOf(String user) {
        return favorites.computeIfAbsent(user, u -> new LinkedHashSet<>());
    }

    // ---- JSON ----

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Values that start with { [ or a digit-only number go in as they are. */
    static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String v = kv[i + 1];
            if (v == null) continue;
            b.append(b.length() == 1 ? "" : ",").append(q(kv[i])).append(':').append(v.startsWith("{") || v.startsWith("[") || v.matches("\\d+") ? v : q(v));
        }
        return b.append('}').toString();
    }

    static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    static String id(String... parts) {
        List<String> l = new ArrayList<>();
        l.add(q("deezer"));
        for (String p : parts) l.add(q(p));
        return arr(l);
    }

    static String[] row(String[][] table, String id) {
        for (String[] r : table) if (r[0].equals(id)) return r;
        return null;
    }

    // ---- documents ----

    private String base, user;

    private String at(String path) {
        return base + "/deezer/" + user + path;
    }

    private String menu(String key, String title, String path) {
        return obj("id", id("menu", key), "title", title, "label", title, "url", at(path), "link", at(path));
    }

    private String track(String[] t) {
        boolean fav = favoritesOf(user).contains(t[0]);
        String action = fav ? "favorite.remove" : "favorite.insert";
        String act = obj("id", id(action, t[0]), "action", action, "title", fav ? "Remove from favourites" : "Add to favourites",
                "url", at("/" + action + "/track/" + t[0]));
        String[] al = row(ALBUMS, t[3]);
        return obj("id", id("track", t[0]), "type", "track", "title", t[1], "duration", t[5],
                "artist", obj("id", id("artist", t[2]), "name", row(ARTISTS, t[2])[1]), "album", obj("id", id("album", al[0]), "name", al[1]),
                "url", at("/track/" + t[0]), "playUrl", base + "/deezer/stream/" + t[0] + ".mp3",
                "stream", obj("format", "mp3", "url", base + "/deezer/stream/" + t[0] + ".mp3"),
                "albumLink", at("/album/" + al[0]), "actions", "[" + act + "]", "subEntries", "[" + act + "]");
    }

    /** One page (?p=N, from 1) of tracks, at the address self. */
    private String trackPage(String title, String self, List<String[]> tracks, int page) {
        List<String> items = new ArrayList<>();
        for (int i = (page - 1) * LIMIT; i < Math.min(tracks.size(), page * LIMIT); i++) items.add(track(tracks.get(i)));
        String next = page * LIMIT < tracks.size() ? obj("href", self + (self.contains("?") ? "&" : "?") + "p=" + (page + 1)) : null;
        return obj("id", id("list", title), "title", title, "url", self, "page",
                obj("items", arr(items), "paging", obj("limit", "" + LIMIT), "next", next));
    }

    private String album(String[] a) {
        return obj("id", id("album", a[0]), "type", "album", "title", a[1], "artist", obj("id", id("artist", a[2]), "name", row(ARTISTS, a[2])[1]),
                "url", at("/album/" + a[0]), "link", at("/album/" + a[0]));
    }

    private String artist(String[] a) {
        return obj("id", id("artist", a[0]), "type", "artist", "title", a[1], "name", a[1], "url", at("/artist/" + a[0]), "link", at("/artist/" + a[0]));
    }

    private String playlist(String[] p) {
        return obj("id", id("playlist", p[0]), "type", "playlist", "title", p[1], "url", at("/playlist/" + p[0]), "link", at("/playlist/" + p[0]));
    }

    private static List<String[]> tracksWhere(int column, String value) {
        List<String[]> l = new ArrayList<>();
        for (String[] t : TRACKS) if (value == null || t[column].equals(value)) l.add(t);
        return l;
    }

    private List<String> all(String[][] table, java.util.function.Function<String[], String> f) {
        List<String> l = new ArrayList<>();
        for (String[] r : table) l.add(f.apply(r));
        return l;
    }

    /** A menu document: its sections under group.children (what the main page checks) and under the field its own page reads. */
    private String sections(String key, String title, String self, String field, String list, List<String> items) {
        return obj("id", id(key), "title", title, "url", self, "group", obj("children", arr(items)), field, obj(list, arr(items)));
    }

    /** The document at path (below /deezer/{user}), or null. */
    private String document(String path, Map<String, String> qs) {
        int page = qs.containsKey("p") ? Math.max(1, Integer.parseInt(qs.get("p"))) : 1;
        String[] p = path.split("/");
        String self = at(path);
        switch (path) {
            case "":
                return obj("id", id("root"), "title", "Deezer", "url", self, "group", obj("children", arr(Arrays.asList(
                        menu("flow", "Flow", "/flow"), menu("charts", "Charts", "/charts"), menu("listen", "Listen", "/listen"),
                        menu("programs", "Programs", "/programs"), menu("genres", "Genres", "/genres"), menu("library", "My Library", "/library"),
                        menu("search", "Search", "/search"), menu("logout", "Logout", "/logout")))));
            case "/flow":
                return trackPage("Flow", self, flow(), page);
            case "/charts":
                return sections("charts", "Charts", self, "data", "list", Arrays.asList(
                        obj("id", id("charts.tracks"), "type", "charts.tracks", "title", "Top tracks", "url", at("/charts/tracks")),
                        obj("id", id("charts.albums"), "type", "charts.albums", "title", "Top albums", "url", at("/charts/albums")),
                        obj("id", id("charts.artists"), "type", "charts.artists", "title", "Top artists", "url", at("/charts/artists")),
                        obj("id", id("charts.playlists"), "type", "charts.playlists", "title", "Top playlists", "url", at("/charts/playlists"))));
            case "/charts/tracks":
                return trackPage("Top tracks", self, tracksWhere(0, null), page);
            case "/charts/albums":
            case "/listen.albums":
                return obj("title", "Albums", "url", self, "content", obj("entries", arr(all(ALBUMS, this::album))));
            case "/charts/artists":
                return obj("title", "Artists", "url", self, "data", obj("list", arr(all(ARTISTS, this::artist))));
            case "/charts/playlists":
            case "/listen.playlists":
                return obj("title", "Playlists", "url", self, "content", obj("entries", arr(all(PLAYLISTS, this::playlist))));
            case "/listen":
                return sections("listen", "Listen", self, "children", "items", Arrays.asList(
                        obj("id", id("listen.tracks"), "title", "Tracks", "url", at("/listen.tracks")),
                        obj("id", id("listen.albums"), "title", "Albums", "url", at("/listen.albums")),
                        obj("id", id("listen.playlists"), "title", "Playlists", "url", at("/listen.playlists"))));
            case "/listen.tracks":
                return trackPage("Tracks", self, flow(), page);
            case "/programs":
                return sections("programs", "Programs", self, "content", "entries", all(GENRES, g ->
                        obj("id", id("program", g[0]), "title", g[1] + " Radio", "url", at("/genre/" + g[0] + "/tracks"))));
            case "/genres":
                return obj("id", id("genres"), "title", "Genres", "url", self, "content", obj("items", arr(all(GENRES, g ->
                        obj("id", id("genre", g[0]), "title", g[1], "label", g[1], "url", at("/genre/" + g[0]), "link", at("/genre/" + g[0]))))));
            case "/library":
                return obj("id", id("user", user), "title", "My Library", "link", self, "url", self, "content", obj("entries", arr(Arrays.asList(
                        obj("id", id("user." + user + ".library.tracks"), "title", "Favourite tracks", "url", at("/library/tracks"), "link", at("/library/tracks")),
                        obj("id", id("user." + user + ".library.albums"), "title", "Albums", "url", at("/charts/albums")),
                        obj("id", id("user." + user + ".library.artists"), "title", "Artists", "url", at("/charts/artists")),
                        obj("id", id("user." + user + ".library.playlists"), "title", "Playlists", "url", at("/charts/playlists"))))));
            case "/library/tracks": {
                List<String[]> l = new ArrayList<>();
                for (String t : favoritesOf(user)) l.add(row(TRACKS, t));
                return trackPage("Favourite tracks", self, l, page);
            }
            case "/search": {
                String term = qs.getOrDefault("q", "").toLowerCase();
                List<String> items = new ArrayList<>();
                if (!term.isEmpty()) {
                    for (String[] a : ARTISTS) if (a[1].toLowerCase().contains(term)) items.add(artist(a));
                    for (String[] a : ALBUMS) if (a[1].toLowerCase().contains(term)) items.add(album(a));
                    for (String[] t : TRACKS) if (t[1].toLowerCase().contains(term)) items.add(track(t));
                }
                List<String> shown = items.subList(Math.min(items.size(), (page - 1) * LIMIT), Math.min(items.size(), page * LIMIT));
                String next = page * LIMIT < items.size() ? obj("href", at("/search?q=" + term + "&p=" + (page + 1))) : null;
                return obj("id", id("search"), "title", "Search", "url", self + "?q=" + term, "page",
                        obj("items", arr(shown), "paging", obj("limit", "" + LIMIT), "next", next));
            }
        }
        if (p.length == 3 && p[1].equals("genre") && row(GENRES, p[2]) != null) {
            String g = p[2];
            return obj("id", id("genre", g), "title", row(GENRES, g)[1], "url", self, "content", obj("items", arr(Arrays.asList(
                    obj("id", id("genre." + g + ".tracks"), "key", "genre." + g + ".tracks", "title", "Tracks", "url", at("/genre/" + g + "/tracks"),
                            "link", at("/genre/" + g + "/top")),
                    obj("id", id("genre." + g + ".albums"), "key", "genre." + g + ".albums", "title", "Albums", "url", at("/charts/albums"), "link", at("/charts/albums"))))));
        }
        if (p.length == 4 && p[1].equals("genre") && p[3].equals("tracks") && row(GENRES, p[2]) != null)
            return trackPage(row(GENRES, p[2])[1], self, tracksWhere(4, p[2]), page);
        if (p.length == 4 && p[1].equals("genre") && p[3].equals("top") && row(GENRES, p[2]) != null) { // a genre page's preview of its tracks
            List<String> items = new ArrayList<>();
            for (String[] t : tracksWhere(4, p[2])) if (items.size() < LIMIT) items.add(track(t));
            return obj("id", id("genre." + p[2] + ".top"), "title", "Top tracks", "name", row(GENRES, p[2])[1] + " top tracks", "url", at("/genre/" + p[2] + "/tracks"),
                    "link", self, "page", obj("entries", arr(items)));
        }
        if (p.length == 3 && p[1].equals("album") && row(ALBUMS, p[2]) != null)
            return trackPage(row(ALBUMS, p[2])[1], self, tracksWhere(3, p[2]), page);
        if (p.length == 3 && p[1].equals("artist") && row(ARTISTS, p[2]) != null) // an artist's page: its parts
            return sections("artist." + p[2], row(ARTISTS, p[2])[1], self, "content", "entries", Arrays.asList(
                    obj("id", id("artist." + p[2] + ".tracks"), "title", "Top tracks", "url", self + "/tracks"),
                    obj("id", id("artist." + p[2] + ".albums"), "title", "Albums", "url", self + "/albums")));
        if (p.length == 4 && p[1].equals("artist") && p[3].equals("tracks") && row(ARTISTS, p[2]) != null)
            return trackPage(row(ARTISTS, p[2])[1] + " top tracks", self, tracksWhere(2, p[2]), page);
        if (p.length == 4 && p[1].equals("artist") && p[3].equals("albums") && row(ARTISTS, p[2]) != null) {
            List<String> l = new ArrayList<>();
            for (String[] a : ALBUMS) if (a[2].equals(p[2])) l.add(album(a));
            return obj("title", "Albums", "url", self, "content", obj("entries", arr(l)));
        }
        if (p.length == 3 && p[1].equals("playlist") && row(PLAYLISTS, p[2]) != null) {
            List<String[]> l = new ArrayList<>();
            for (String t : row(PLAYLISTS, p[2])[2].split(" ")) l.add(row(TRACKS, t));
            return trackPage(row(PLAYLISTS, p[2])[1], self, l, page);
        }
        if (p.length == 3 && p[1].equals("track") && row(TRACKS, p[2]) != null)
            return track(row(TRACKS, p[2]));
        if (p.length == 4 && p[1].startsWith("favorite.") && p[2].equals("track") && row(TRACKS, p[3]) != null) {
            boolean add = p[1].equals("favorite.insert");
            if (add) favoritesOf(user).add(p[3]); else favoritesOf(user).remove(p[3]);
            return obj("id", id(p[1], p[3]), "title", row(TRACKS, p[3])[1],
                    "message", add ? "Added to your favourite tracks" : "Removed from your favourite tracks");
        }
        return null;
    }

    /** The user's mix: favourites first, then the rest of the catalogue. */
    private List<String[]> flow() {
        List<String[]> l = new ArrayList<>();
        for (String t : favoritesOf(user)) l.add(row(TRACKS, t));
        for (String[] t : TRACKS) if (!l.contains(t)) l.add(t);
        return l;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> qs = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) qs.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        String path = ex.getRequestURI().getPath().substring("/deezer/".length());
        String body = null;
        int code = 404;
        // Any address under stream/ gets status 200 with an empty body (the length of -1 below
        // sends no body at all) and the type audio/mpeg, so a player that opens a track's playUrl
        // gets no MP3 data here, unlike the real service, whose stream addresses carry audio.
        if (path.startsWith("stream/")) {
            code = 200;
            body = "";
        } else if (!path.isEmpty()) {
            int slash = path.indexOf('/');
            user = slash < 0 ? path : path.substring(0, slash);
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
            try {
                body = document(slash < 0 ? "" : path.substring(slash).replaceAll("/+$", ""), qs);
            } catch (NumberFormatException e) {
                body = null;
            }
            code = body == null ? 404 : 200;
            if (body == null) body = obj("error", "not found", "message", "No such entry");
        }
        byte[] b = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", path.startsWith("stream/") ? "audio/mpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
