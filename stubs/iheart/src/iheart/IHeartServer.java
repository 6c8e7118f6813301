// Stand-in for the iHeartRadio cloud API (the paths IHeartRadioApi calls), over a small catalogue, with accounts and favourites.
package iheart;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IHeartServer {
    private final HttpServer server;
    /** Catalogue: live stations {id, name, genre, description}, artists {id, name}, songs {id, title, artistId}, podcasts {id, title, subtitle, genre}. */
    static final String[][] LIVE = {{"1001", "Z100", "Top 40", "New York hit music"}, {"1002", "Smooth Jazz 101", "Jazz", "Relaxing jazz"},
            {"1003", "Rock 92", "Rock", "Classic rock"}};
    static final String[][] ARTISTS = {{"501", "Adele", "Pop"}, {"502", "Miles Davis", "Jazz"}, {"503", "Queen", "Rock"}};
    static final String[][] SONGS = {{"9001", "Hello", "501"}, {"9002", "So What", "502"}, {"9003", "Bohemian Rhapsody", "503"}};
    static final String[][] PODCASTS = {{"301", "Science Hour", "Weekly science talk", "Science"}, {"302", "Jazz Stories", "Lives of jazz players", "Music"}};
    static final String[][] LIVE_GENRES = {{"1", "Top 40"}, {"2", "Jazz"}, {"3", "Rock"}};
    static final String[][] CUSTOM_GENRES = {{"11", "Pop"}, {"12", "Jazz"}, {"13", "Rock"}};
    static final String[][] PODCAST_GENRES = {{"21", "Science"}, {"22", "Music"}};

    /** Accounts by email: password, profileId. */
    public final Map<String, String[]> users = new LinkedHashMap<>();
    /** Favourites by profileId: type "/" id -> station JSON. */
    public final Map<String, Map<String, String>> favorites = new LinkedHashMap<>();
    /** Custom stations made by profile, newest first (listed as recents). */
    public final Map<String, List<String>> recents = new LinkedHashMap<>();
    /** customRadio preference by profileId. */
    public final Map<String, String> customRadio = new LinkedHashMap<>();
    public int registrations;

    public IHeartServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        IHeartServer s = new IHeartServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("iHeartRadio stand-in on http://127.0.0.1:" + s.start());
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2)
            b.append(i == 0 ? "" : ",").append(q(kv[i])).append(':').append(kv[i + 1].startsWith("{") || kv[i + 1].startsWith("[") ? kv[i + 1] : q(kv[i + 1]));
        return b.append('}').toString();
    }

    static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null)
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static boolean matches(String text, String q) {
        return !q.isEmpty() && text.toLowerCase().contains(q.toLowerCase());
    }

    static String[] find(String[][] table, String id) {
        for (String[] r : table) if (r[0].equals(id)) return r;
        return null;
    }

    String live(String[] s) {
        return obj("id", s[0], "name", s[1], "responseType", "LIVE", "description", s[3], "logo", "", "newlogo", "");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Map<String, String> in = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String out;
        synchronized (this) {
            out = answer(method, path, in, body);
        }
        if (out == null) { code = 404; out = obj("message", "not found"); }
        else if (out.startsWith("!")) { code = 400; out = obj("message", out.substring(1)); }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out.startsWith("{") || out.startsWith("[") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** The answer body; null for 404, "!message" for 400. */
    String answer(String method, String path, Map<String, String> in, String body) {
        String profile = in.getOrDefault("profileId", "");
        List<String> list = new ArrayList<>();
        Matcher m;
        if (path.equals("/api/v2/devices/register")) {
            registrations++;
            return obj("deviceId", "dev-" + registrations);
        }
        if (path.equals("/api/v2/locationConfig"))
            return obj("countryCode", "US", "zipRequired", "true");
        if (path.equals("/api/v2/profile/create")) {
            String email = field(body, "email"), pwd = field(body, "password");
            if (email.isEmpty() || pwd.isEmpty()) return "!Email and password are required";
            if (users.containsKey(email)) return "!An account with this email already exists";
            users.put(email, new String[]{pwd, Integer.toString(email.hashCode() & 0x7fffffff)});
            return obj("profileId", users.get(email)[1], "email", email);
        }
        if (path.equals("/api/v3/recs/forYou")) {
            for (String[] s : LIVE)
                list.add(obj("contentId", s[0], "label", s[1], "subLabel", s[3], "type", "LIVE", "subType", "LIVE", "imagePath", "",
                        "content", obj("streams", obj("shoutcast_stream", "http://127.0.0.1/live/" + s[0]))));
            for (String[] a : ARTISTS)
                list.add(obj("contentId", a[0], "label", a[1], "subLabel", "", "type", "ARTIST", "subType", "ARTIST", "imagePath", ""));
            return arr(list);
        }
        if (path.equals("/api/v2/profile/favorites")) {
            list.addAll(favorites.getOrDefault(profile, Map.of()).values());
            return arr(list);
        }
        if ((m = Pattern.compile("/api/v2/profile/favorites/(\\w+)/(\\w+)").matcher(path)).matches()) {
            if (profile.isEmpty()) return "!not signed in";
            Map<String, String> favs = favorites.computeIfAbsent(profile, k -> new LinkedHashMap<>());
            String key = m.group(1) + "/" + m.group(2);
            if (method.equals("DELETE")) {
                if (favs.remove(key) == null) return null;
                return obj("deleted", key);
            }
            String station = station(m.group(1), m.group(2));
            if (station == null) return null;
            favs.put(key, station);
            return station;
        }
        if (path.equals("/api/v2/profile/recents")) {
            for (String id : recents.getOrDefault(profile, List.of())) {
                String[] a = find(ARTISTS, id);
                list.add(obj("id", "c" + id, "title", a[1] + " Radio", "radioType", "ARTIST", "seedId", id));
            }
            return arr(list);
        }
        if (path.equals("/api/v2/profile/preferences")) {
            if (profile.isEmpty()) return "!not signed in";
            customRadio.put(profile, in.getOrDefault("customRadio", "0"));
            return obj("customRadio", customRadio.get(profile));
        }
        if (path.equals("/api/v2/activities"))
            return "[" + obj("activity_name", "Relax", "icons", "[" + obj("image_url", "") + "]", "playlists",
                    "[" + obj("name", "Smooth", "stations", "[" + obj("id", "1002", "name", "Smooth Jazz 101", "kind", "live", "description", "Relaxing jazz",
                            "link", "", "img", "") + "]") + "]") + "]";
        if ((m = Pattern.compile("/api/v2/(live|custom|podcast)/genres").matcher(path)).matches()) {
            String[][] g = m.group(1).equals("live") ? LIVE_GENRES : m.group(1).equals("custom") ? CUSTOM_GENRES : PODCAST_GENRES;
            for (String[] r : g) list.add(m.group(1).equals("podcast") ? obj("categoryId", r[0], "name", r[1]) : obj("id", r[0], "name", r[1]));
            return arr(list);
        }
        if (path.equals("/api/v2/live/stations")) {
            for (String[] s : LIVE) if (s[2].equalsIgnoreCase(in.getOrDefault("genre", ""))) list.add(live(s));
            return arr(list);
        }
        if ((m = Pattern.compile("/api/v2/live/stations/(\\w+)").matcher(path)).matches()) {
            String[] s = find(LIVE, m.group(1));
            return s == null ? null : live(s);
        }
        if (path.equals("/api/v2/custom/stations") && method.equals("GET")) {
            String[] g = find(CUSTOM_GENRES, in.getOrDefault("genreId", ""));
            if (g != null)
                for (String[] a : ARTISTS) if (a[2].equals(g[1])) list.add(obj("contentId", a[0], "label", a[1], "subType", "ARTIST", "type", "ARTIST", "imagePath", ""));
            return arr(list);
        }
        if (path.equals("/api/v2/custom/stations")) { // make (or find) an artist's custom station
            String artist = in.getOrDefault("artistId", in.getOrDefault("featuredStationId", ""));
            if (profile.isEmpty()) return "!not signed in";
            List<String> r = recents.computeIfAbsent(profile, k -> new ArrayList<>());
            r.remove(artist);
            r.add(0, artist);
            return "c" + artist;
        }
        if ((m = Pattern.compile("/api/v2/artists/(\\w+)/related").matcher(path)).matches()) {
            for (String[] a : ARTISTS) if (!a[0].equals(m.group(1))) list.add(obj("artistId", a[0], "artistName", a[1]));
            return arr(list);
        }
        if ((m = Pattern.compile("/api/v2/podcast/(\\w+)(/episodes)?").matcher(path)).matches()) {
            String[] p = find(PODCASTS, m.group(1));
            if (p == null) return null;
            if (m.group(2) == null) return obj("id", p[0], "title", p[1], "description", p[2]);
            for (int i = 1; i <= 3; i++)
                list.add(obj("episodeId", p[0] + "0" + i, "showId", p[0], "showName", p[1], "title", p[1] + " #" + i, "subTitle", "", "duration", "1800",
                        "description", "Episode " + i));
            return arr(list);
        }
        if ((m = Pattern.compile("/api/v2/search/(\\w+)").matcher(path)).matches()) {
            String term = in.getOrDefault("q", "");
            switch (m.group(1)) {
                case "stations": for (String[] s : LIVE) if (matches(s[1], term)) list.add(live(s)); break;
                case "artists": for (String[] a : ARTISTS) if (matches(a[1], term)) list.add(obj("artistId", a[0], "artistName", a[1])); break;
                case "songs": for (String[] s : SONGS) if (matches(s[1], term))
                    list.add(obj("trackId", s[0], "title", s[1], "artistId", s[2], "artist", find(ARTISTS, s[2])[1])); break;
                case "podcasts": for (String[] p : PODCASTS) if (matches(p[1], term))
                    list.add(obj("id", p[0], "title", p[1], "subtitle", p[2], "imagePath", "")); break;
                default: return null;
            }
            return arr(list);
        }
        if ((m = Pattern.compile("/api/v2/stations/(live|artist|track|featured|talk)/(.*)").matcher(path)).matches())
            return "http://127.0.0.1/stream/" + m.group(1) + "/" + m.group(2); // what the speaker streams
        return null;
    }

    /** A station as the favourites list gives it. */
    String station(String type, String id) {
        String[] s;
        if (type.equals("LR") && (s = find(LIVE, id)) != null)
            return obj("id", id, "name", s[1], "type", "LR", "stationType", "LIVE");
        if (type.equals("CR") && (s = find(ARTISTS, id.replaceFirst("^c", ""))) != null)
            return obj("id", id, "name", s[1] + " Radio", "type", "CR", "stationType", "ARTIST", "artistSeed", s[0]);
        if (type.equals("CT") && (s = find(PODCASTS, id)) != null)
            return obj("id", id, "name", s[1], "type", "CT", "stationType", "TALK_SHOW", "seedShow", id);
        return null;
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }
}
