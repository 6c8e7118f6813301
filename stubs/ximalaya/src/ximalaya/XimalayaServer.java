// Stand-in for the Ximalaya open API (3rd.ximalaya.com: categories, tags, hot albums, hosts, album tracks, search) over a small catalogue.
package ximalaya;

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

/**
 * Serves a fixed catalogue from memory and never checks the app_key and sig signing parameters
 * that the Ximalaya open API requires on each call, so unsigned requests succeed here.
 */
public class XimalayaServer {
    private final HttpServer server;
    private String base = "";
    /** Categories: id, title. */
    static final String[][] CATEGORIES = {{"1", "Audiobooks"}, {"2", "Music"}};
    /** Tags: category, name. */
    static final String[][] TAGS = {{"1", "Classics"}, {"1", "Mystery"}, {"2", "Jazz"}};
    /** Hosts: uid, nickname, category. */
    static final String[][] HOSTS = {{"701", "Storyteller Li", "1"}, {"702", "DJ Wang", "2"}};
    /** Albums: id, title, category, tag, host uid, plays, last update. */
    static final String[][] ALBUMS = {{"801", "Journey to the West", "1", "Classics", "701", "5000", "2020-01-01"},
            {"802", "Detective Di", "1", "Mystery", "701", "3000", "2021-06-01"}, {"803", "Jazz Evenings", "2", "Jazz", "702", "800", "2020-03-01"}};
    static final int TRACKS_PER_ALBUM = 3;

    public XimalayaServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        XimalayaServer s = new XimalayaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("Ximalaya stand-in on http://127.0.0.1:" + s.start());
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            b.append(i == 0 ? "" : ",").append(q(kv[i].toString())).append(':')
                    .append(v instanceof String && !((String) v).startsWith("[") && !((String) v).startsWith("{") ? q((String) v) : v.toString());
        }
        return b.append('}').toString();
    }

    /** One page of items with the paging fields. */
    static String page(String key, List<String> all, Map<String, String> in) {
        int page = Math.max(1, num(in.get("page"), 1)), per = Math.max(1, num(in.get("per_page"), 20));
        List<String> part = all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per));
        return obj(key, "[" + String.join(",", part) + "]", "page", page, "per_page", per, "total_count", all.size());
    }

    static int num(String s, int dflt) {
        try { return Integer.parseInt(s); } catch (Exception e) { return dflt; }
    }

    static String[] find(String[][] t, String id) {
        for (String[] r : t) if (r[0].equals(id)) return r;
        return null;
    }

    String album(String[] a) {
        String[] h = find(HOSTS, a[4]);
        return obj("id", Long.parseLong(a[0]), "title", a[1], "category_id", a[2], "category_title", find(CATEGORIES, a[2])[1], "tags", a[3],
                "uid", a[4], "nickname", h[1], "avatar_url", "", "cover_url_large", "", "cover_url_middle", "", "cover_url_small", "", "intro", a[1],
                "is_official", false, "plays_count", Long.parseLong(a[5]), "tracks_count", TRACKS_PER_ALBUM, "updated_at", a[6],
                "last_uptrack_at", a[6]);
    }

    List<String> tracks(String[] a) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i <= TRACKS_PER_ALBUM; i++)
            l.add(track(a, i));
        return l;
    }

    String track(String[] a, int i) {
        String id = a[0] + "0" + i;
        return obj("id", Long.parseLong(id), "title", a[1] + " " + i, "uid", a[4], "nickname", find(HOSTS, a[4])[1], "album_id", a[0], "album_title", a[1],
                "cover_url_large", "", "cover_url_small", "", "created_at", "2020-01-0" + i, "duration", 600, "plays_count", 100 * i, "favorites_count", 1,
                "comments_count", 0, "play_size_32", 1000, "play_size_64", 2000, "play_url_32", base + "/audio/32/" + id + ".mp3",
                "play_url_64", base + "/audio/64/" + id + ".mp3");
    }

    String host(String[] h) {
        int albums = 0;
        for (String[] a : ALBUMS) if (a[4].equals(h[0])) albums++;
        return obj("uid", Long.parseLong(h[0]), "nickname", h[1], "avatar_url_small", "", "avatar_url_middle", "", "avatar_url_large", "",
                "person_describe", h[1], "albums_count", albums, "tracks_count", albums * TRACKS_PER_ALBUM, "ptitle", "", "zhubo_category_id", h[2],
                "zhubo_category_title", find(CATEGORIES, h[2])[1]);
    }

    static boolean has(String text, String q) {
        return !q.isEmpty() && text.toLowerCase().contains(q.toLowerCase());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> in = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String p : raw.split("&"))
                if (p.indexOf('=') > 0) in.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), StandardCharsets.UTF_8));
        String out = answer(path, in);
        byte[] body = (out == null ? obj("error_no", 404, "error_desc", "not found") : out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    String answer(String path, Map<String, String> in) {
        List<String> l = new ArrayList<>();
        Matcher m;
        if (path.equals("/categories")) {
            for (String[] c : CATEGORIES) l.add(obj("id", Long.parseLong(c[0]), "title", c[1], "cover_url", ""));
            return obj("categories", "[" + String.join(",", l) + "]");
        }
        if ((m = Pattern.compile("/categories/(\\d+)/tags").matcher(path)).matches()) {
            for (String[] t : TAGS) if (t[0].equals(m.group(1))) l.add(obj("name", t[1], "cover_url_large", ""));
            return obj("tags", "[" + String.join(",", l) + "]");
        }
        if ((m = Pattern.compile("/categories/(\\d+)/hot_albums").matcher(path)).matches()) {
            for (String[] a : ALBUMS)
                if ((a[2].equals(m.group(1)) || m.group(1).equals("0")) && (!in.containsKey("tag") || a[3].equals(in.get("tag")))) l.add(album(a));
            return page("albums", l, in);
        }
        if ((m = Pattern.compile("/zhubo_categories/(\\d+)/hot_zhubos").matcher(path)).matches()) {
            for (String[] h : HOSTS) if (h[2].equals(m.group(1)) || m.group(1).equals("0")) l.add(host(h));
            return page("zhubos", l, in);
        }
        if ((m = Pattern.compile("/zhubo/(\\d+)/(albums|tracks)").matcher(path)).matches()) {
            for (String[] a : ALBUMS)
                if (a[4].equals(m.group(1))) {
                    if (m.group(2).equals("albums")) l.add(album(a));
                    else l.addAll(tracks(a));
                }
            return page(m.group(2), l, in);
        }
        if ((m = Pattern.compile("/albums/(\\d+)/tracks").matcher(path)).matches()) {
            String[] a = find(ALBUMS, m.group(1));
            if (a == null) return null;
            String p = page("tracks", tracks(a), in);
            String albumJson = album(a);
            String tracksJson = p.substring(p.indexOf('['), p.lastIndexOf(']') + 1);
            return obj("album", albumJson.substring(0, albumJson.length() - 1) + ",\"tracks\":" + tracksJson + "}", "page", num(in.get("page"), 1),
                    "per_page", num(in.get("per_page"), 20), "total_count", TRACKS_PER_ALBUM);
        }
        if ((m = Pattern.compile("/search/(albums|tracks|zhubos)").matcher(path)).matches()) {
            String term = in.getOrDefault("q", "").trim(), cat = in.get("category_id");
            for (String[] a : ALBUMS) {
                if (cat != null && !cat.equals(a[2])) continue;
                if (m.group(1).equals("albums") && has(a[1], term)) l.add(album(a));
                if (m.group(1).equals("tracks"))
                    for (int i = 1; i <= TRACKS_PER_ALBUM; i++) if (has(a[1] + " " + i, term)) l.add(track(a, i));
            }
            if (m.group(1).equals("zhubos"))
                for (String[] h : HOSTS) if (has(h[1], term)) l.add(host(h));
            return page(m.group(1), l, in);
        }
        return null;
    }
}
