// Stand-in for the TIDAL cloud API (v1 REST: menus, catalogue, search, users' favourites and playlists, sessions, subscription) and its sign-in page.
package tidal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small catalogue (3 artists, 3 albums, 8 tracks, 2 playlists) behind the v1 paths the app's URL builders make.
 * Any session id "session-..." (the speaker stand-in's) or bearer token is accepted, except those expired by expire().
 * GET /authorize?response_type=code&client_id&redirect_uri&scope[&user=NAME]: without user a sign-in form; with it a 302 to
 * redirect_uri?code=... (any user name signs in; the speaker trades the code).
 * Start: new TidalServer(0).start() gives the port; or java tidal.TidalServer [port].
 */
public class TidalServer {
    static final String[][] ARTISTS = {{"101", "Aurora Lane"}, {"102", "Blue Harbor"}, {"103", "Cedar Quartet"}};
    /** id, title, artist, track ids. */
    static final String[][] ALBUMS = {{"201", "Northern Lights", "101", "301 302 303"}, {"202", "Harbor Nights", "102", "304 305"},
            {"203", "Strings at Dawn", "103", "306 307 308"}};
    static final String[] TRACKS = {"301 Polar Sky", "302 Snowfield", "303 Aurora", "304 Low Tide", "305 Lighthouse",
            "306 First Light", "307 Dawn Chorus", "308 Morning Bow"};
    /** uuid, title, track ids. */
    static final String[][] PLAYLISTS = {{"pl-chill-0001", "Chill Evening", "304 305 306"}, {"pl-wake-0002", "Wake Up", "302 307 301"}};
    /** menu -> entries: name, path. */
    static final Map<String, String[][]> MENUS = Map.of("featured", new String[][]{{"New", "new"}, {"Recommended", "recommended"}},
            "rising", new String[][]{{"Rising", "new"}}, "discovery", new String[][]{{"Discovery", "recommended"}},
            "moods", new String[][]{{"Relax", "relax"}}, "genres", new String[][]{{"Pop", "pop"}, {"Jazz", "jazz"}});
    /** section path -> album ids, playlist uuids, track ids. */
    static final Map<String, String[]> SECTIONS = Map.of("new", new String[]{"201 202", "pl-chill-0001", "301 304"},
            "recommended", new String[]{"203", "pl-wake-0002", "306"}, "relax", new String[]{"202", "pl-chill-0001", "305"},
            "pop", new String[]{"201", "pl-wake-0002", "302"}, "jazz", new String[]{"203 202", "pl-chill-0001", "307"});

    private final HttpServer http;
    /** userId -> type (tracks, albums, artists, playlists) -> ids, in the order added. */
    final Map<String, Map<String, List<String>>> favorites = new LinkedHashMap<>();
    /** user playlists: uuid -> track ids (each user has one, "My Mix"). */
    final Map<String, List<String>> userPlaylists = new LinkedHashMap<>();
    final Set<String> expired = new HashSet<>();
    private int codes;
    /** Every request line served ("GET /v1/featured"), for tests. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public TidalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 20);
        http.createContext("/", this::handle);
    }

    public int start() {
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() { http.stop(0); }

    /** The app's base URLs for this server. */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/v1/"; }

    /** The sign-in page (the app's ApiUrls.authBaseUrl). */
    public String authUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/authorize"; }

    /** From now on this session is refused (401), as an expired one. */
    public synchronized void expire(String sessionId) { expired.add(sessionId); }

    public synchronized List<String> favorites(String userId, String type) {
        return new ArrayList<>(favorites.computeIfAbsent(userId, k -> new LinkedHashMap<>()).computeIfAbsent(type, k -> new ArrayList<>()));
    }

    public synchronized List<String> playlistTracks(String uuid) { return new ArrayList<>(userPlaylists.getOrDefault(uuid, List.of())); }

    public static void main(String[] args) throws IOException {
        TidalServer s = new TidalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        s.start();
        System.out.println("TIDAL stand-in at " + s.baseUrl());
    }

    // ---- catalogue as JSON ----

    static String q(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static String[] album(String id) { for (String[] a : ALBUMS) if (a[0].equals(id)) return a; return null; }

    static String[] playlist(String id) { for (String[] p : PLAYLISTS) if (p[0].equals(id)) return p; return null; }

    static String artistName(String id) { for (String[] a : ARTISTS) if (a[0].equals(id)) return a[1]; return null; }

    static String trackTitle(String id) { for (String t : TRACKS) if (t.startsWith(id + " ")) return t.substring(4); return null; }

    static String albumOf(String track) { for (String[] a : ALBUMS) if ((" " + a[3] + " ").contains(" " + track + " ")) return a[0]; return null; }

    static String artistJson(String id) {
        return "{\"id\":" + id + ",\"name\":" + q(artistName(id)) + ",\"type\":\"MAIN\",\"url\":\"http://www.tidal.com/artist/" + id
                + "\",\"picture\":\"aaaa-" + id + "\"}";
    }

    static String albumJson(String id) {
        String[] a = album(id);
        return "{\"id\":" + id + ",\"title\":" + q(a[1]) + ",\"duration\":" + 200 * a[3].split(" ").length + ",\"numberOfTracks\":"
                + a[3].split(" ").length + ",\"numberOfVolumes\":1,\"releaseDate\":\"2020-05-01\",\"type\":\"ALBUM\",\"allowStreaming\":true,"
                + "\"streamReady\":true,\"premiumStreamingOnly\":false,\"url\":\"http://www.tidal.com/album/" + id + "\",\"cover\":\"cccc-" + id
                + "\",\"artist\":" + artistJson(a[2]) + "}";
    }

    static String trackJson(String id) {
        String[] a = album(albumOf(id));
        return "{\"id\":" + id + ",\"title\":" + q(trackTitle(id)) + ",\"duration\":200,\"trackNumber\":"
                + (List.of(a[3].split(" ")).indexOf(id) + 1) + ",\"volumeNumber\":1,\"popularity\":50,\"allowStreaming\":true,\"streamReady\":true,"
                + "\"premiumStreamingOnly\":false,\"url\":\"http://www.tidal.com/track/" + id + "\",\"artist\":" + artistJson(a[2])
                + ",\"album\":{\"id\":" + a[0] + ",\"title\":" + q(a[1]) + ",\"cover\":\"cccc-" + a[0] + "\"}}";
    }

    String playlistJson(String uuid) {
        String[] p = playlist(uuid);
        String title = p != null ? p[1] : "My Mix";
        int n = p != null ? p[2].split(" ").length : userPlaylists.get(uuid).size();
        return "{\"uuid\":" + q(uuid) + ",\"title\":" + q(title) + ",\"numberOfTracks\":" + n + ",\"duration\":" + 200 * n
                + ",\"description\":\"\",\"creator\":{\"id\":0},\"lastUpdated\":\"2021-01-01\",\"created\":\"2020-01-01\",\"type\":"
                + (p != null ? "\"EDITORIAL\"" : "\"USER\"") + ",\"publicPlaylist\":true,\"url\":\"http://www.tidal.com/playlist/" + uuid
                + "\",\"image\":\"pppp-" + uuid.substring(3, 7) + "\"}";
    }

    String json(String type, String id) {
        switch (type) {
            case "tracks": return trackTitle(id) == null ? null : trackJson(id);
            case "albums": return album(id) == null ? null : albumJson(id);
            case "artists": return artistName(id) == null ? null : artistJson(id);
            default: return playlist(id) == null && !userPlaylists.containsKey(id) ? null : playlistJson(id);
        }
    }

    /** One page {"limit","offset","totalNumberOfItems","items"} of the given JSON items. */
    static String page(List<String> items, Map<String, String> p) {
        int off = Integer.parseInt(p.getOrDefault("offset", "0")), lim = Integer.parseInt(p.getOrDefault("limit", "50"));
        List<String> sub = items.subList(Math.min(off, items.size()), Math.min(items.size(), off + lim));
        return "{\"limit\":" + lim + ",\"offset\":" + off + ",\"totalNumberOfItems\":" + items.size() + ",\"items\":[" + String.join(",", sub) + "]}";
    }

    List<String> all(String type, String ids) {
        List<String> l = new ArrayList<>();
        for (String id : ids.trim().split(" ")) if (!id.isEmpty()) l.add(json(type, id));
        return l;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().equals("/authorize")) {
            authorize(ex);
            return;
        }
        String body;
        int code = 200;
        try {
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                if (!ex.getRequestMethod().equals("GET")) p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                String auth = ex.getRequestHeaders().getFirst("Authorization"), sess = p.getOrDefault("sessionId", "");
                String path = ex.getRequestURI().getPath().replaceFirst("^/v1/", "");
                String who = auth != null ? auth.replaceFirst("^Bearer ", "") : sess;
                if (expired.contains(who) || (who.isEmpty() && !path.startsWith("sessions")))
                    throw new Refused(401, "{\"status\":401,\"subStatus\":11003,\"userMessage\":\"The session has expired\"}");
                body = route(ex.getRequestMethod(), path.split("/"), p, who);
            }
        } catch (Refused r) {
            code = r.code;
            body = r.getMessage();
        } catch (RuntimeException e) {
            code = 400;
            body = "{\"status\":400,\"userMessage\":" + q(String.valueOf(e)) + "}";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(body.hashCode()) + "\"");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        String user = p.getOrDefault("user", ""), redirect = p.getOrDefault("redirect_uri", "");
        StringBuilder b = new StringBuilder();
        if (user.isEmpty()) {
            b.append("<html><body><form method=\"get\">Sign in to TIDAL with any name: <input name=\"user\">");
            for (Map.Entry<String, String> e : p.entrySet())
                b.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue().replace("\"", "&quot;")).append("\">");
            b.append("<input type=\"submit\"></form></body></html>");
            ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        } else {
            int n;
            synchronized (this) { n = ++codes; }
            ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=code-" + n + "-" + Integer.toHexString(user.hashCode()));
        }
        byte[] out = b.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(user.isEmpty() ? 200 : 302, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    static class Refused extends RuntimeException {
        final int code;
        Refused(int code, String body) { super(body); this.code = code; }
    }

    static Refused notFound() { return new Refused(404, "{\"status\":404,\"userMessage\":\"Not found\"}"); }

    private String route(String method, String[] s, Map<String, String> p, String who) {
        String head = s[0];
        if (head.equals("sessions")) // session of an OAuth token
            return "{\"sessionId\":\"session-" + Math.abs(who.hashCode()) + "\",\"userId\":" + Math.abs(who.hashCode()) + ",\"countryCode\":\"US\"}";
        if (MENUS.containsKey(head) && s.length == 1) {
            List<String> l = new ArrayList<>();
            for (String[] e : MENUS.get(head)) l.add("{\"name\":" + q(e[0]) + ",\"path\":" + q(e[1]) + ",\"hasPlaylists\":true,\"hasArtists\":false,"
                    + "\"hasAlbums\":true,\"hasTracks\":true,\"hasVideos\":false,\"image\":\"mmmm-" + e[1] + "\"}");
            return "[" + String.join(",", l) + "]";
        }
        if (MENUS.containsKey(head) && s.length == 3) { // {menu}/{path}/{albums|playlists|tracks}
            String[] sec = SECTIONS.get(s[1]);
            if (sec == null) throw notFound();
            int i = s[2].equals("albums") ? 0 : s[2].equals("playlists") ? 1 : s[2].equals("tracks") ? 2 : -1;
            if (i < 0) return page(List.of(), p);
            return page(all(s[2], sec[i]), p);
        }
        if (head.equals("search") && s.length == 2) {
            String query = p.getOrDefault("query", "").toLowerCase();
            List<String> l = new ArrayList<>();
            if (!query.trim().isEmpty()) {
                if (s[1].equals("artists")) for (String[] a : ARTISTS) { if (a[1].toLowerCase().contains(query)) l.add(artistJson(a[0])); }
                else if (s[1].equals("albums")) for (String[] a : ALBUMS) { if (a[1].toLowerCase().contains(query)) l.add(albumJson(a[0])); }
                else if (s[1].equals("playlists")) for (String[] a : PLAYLISTS) { if (a[1].toLowerCase().contains(query)) l.add(playlistJson(a[0])); }
                else for (String t : TRACKS) if (t.substring(4).toLowerCase().contains(query)) l.add(trackJson(t.substring(0, 3)));
            }
            return page(l, p);
        }
        if (head.equals("users")) return user(method, s, p);
        if (head.equals("playlists") && s.length >= 3 && s[2].equals("items")) return playlistItems(method, s, p);
        // {albums|playlists|artists|tracks}/{id}[/tracks|/toptracks|/albums]
        String one = s.length > 1 ? json(head, s[1]) : null;
        if (one == null) throw notFound();
        if (s.length == 2) return one;
        switch (s[2]) {
            case "tracks":
                return page(all("tracks", head.equals("albums") ? album(s[1])[3]
                        : playlist(s[1]) != null ? playlist(s[1])[2] : String.join(" ", userPlaylists.get(s[1]))), p);
            case "toptracks": {
                StringBuilder ids = new StringBuilder();
                for (String[] a : ALBUMS) if (a[2].equals(s[1])) ids.append(a[3]).append(' ');
                return page(all("tracks", ids.toString()), p);
            }
            case "albums": {
                StringBuilder ids = new StringBuilder();
                if (p.getOrDefault("filter", "ALBUMS").equals("ALBUMS")) for (String[] a : ALBUMS) if (a[2].equals(s[1])) ids.append(a[0]).append(' ');
                return page(all("albums", ids.toString()), p);
            }
            default: throw notFound();
        }
    }

    /** users/{id}/favorites/{type}[/{itemId}], users/{id}/playlists, users/{id}/subscription. */
    private String user(String method, String[] s, Map<String, String> p) {
        String uid = s[1];
        // Every user gets the same fixed HIFI, ACTIVE subscription here, while TIDAL reports each
        // account's own plan.
        if (s.length == 3 && s[2].equals("subscription")) return "{\"subscription\":{\"type\":\"HIFI\"},\"status\":\"ACTIVE\"}";
        if (s.length == 3 && s[2].equals("playlists")) {
            String mine = "pl-user-" + uid;
            userPlaylists.computeIfAbsent(mine, k -> new ArrayList<>());
            return page(List.of(playlistJson(mine)), p);
        }
        if (s.length < 4 || !s[2].equals("favorites")) throw notFound();
        List<String> fav = favorites.computeIfAbsent(uid, k -> new LinkedHashMap<>()).computeIfAbsent(s[3], k -> new ArrayList<>());
        if (method.equals("POST")) { // form field albumId(s), trackId(s), artistId(s), uuid(s)
            for (Map.Entry<String, String> e : p.entrySet())
                if (e.getKey().matches("(?i)(album|track|artist)Ids?|uuids?|playlistIds?"))
                    for (String id : e.getValue().split(","))
                        if (json(s[3], id) != null && !fav.contains(id)) fav.add(id);
            return "";
        }
        if (method.equals("DELETE")) {
            if (s.length < 5 || !fav.remove(s[4])) throw notFound();
            return "";
        }
        List<String> l = new ArrayList<>();
        for (String id : fav) l.add("{\"created\":\"2021-01-01T00:00:00.000+0000\",\"item\":" + json(s[3], id) + "}");
        return page(l, p);
    }

    /** POST playlists/{uuid}/items (form trackIds, toIndex), DELETE playlists/{uuid}/items/{index}: user playlists only. */
    private String playlistItems(String method, String[] s, Map<String, String> p) {
        List<String> l = userPlaylists.get(s[1]);
        if (l == null) throw new Refused(403, "{\"status\":403,\"userMessage\":\"Not your playlist\"}");
        if (method.equals("POST")) {
            int at = Math.min(l.size(), Math.max(0, Integer.parseInt(p.getOrDefault("toIndex", "" + l.size()))));
            for (String id : p.getOrDefault("trackIds", "").split(",")) if (trackTitle(id) != null) l.add(at++, id);
            return "";
        }
        if (method.equals("DELETE") && s.length == 4) {
            int i = Integer.parseInt(s[3]);
            if (i < 0 || i >= l.size()) throw notFound();
            l.remove(i);
            return "";
        }
        throw notFound();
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
