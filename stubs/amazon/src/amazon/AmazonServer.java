// Stand-in for Login with Amazon (authorize page, token endpoint, profile) and the Amazon Music node API the app browses; any user signs in, no account is subscribed unless set.
package amazon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths (point the app's ApiConfig at them): AUTH_URL = /ap/oa, TOKEN_URL = /auth/o2/token/, PROFILE_URL = /user/,
 * BASE_URL = /music/.
 * - GET /ap/oa?client_id&scope&response_type=code&redirect_uri[&user=NAME]: without user a sign-in form; with it a
 *   302 to redirect_uri?code=... (any user name signs in).
 * - POST /auth/o2/token/ (form): grant_type=authorization_code (code) or refresh_token (refresh_token) gives
 *   {access_token, refresh_token, token_type, expires_in}; an unknown code or refresh token gives 400 invalid_grant.
 *   Also the token endpoint of the Alexa set-up.
 * - GET /user/profile?access_token=: {user_id, name, email}; 401 for an unknown or expired token.
 * - GET /music/[node]/ with "Authorization: Bearer": the node document (root, playlists/, playlists/N/, search/?keywords=);
 *   401 without a valid token, 409 with an upsell_banner report while the account is not subscribed.
 * A person sets an account subscribed with GET /standin/subscribe?user=NAME (tests call subscribe()).
 */
public class AmazonServer {
    /** Tracks: id, title, artist. */
    static final String[][] TRACKS = {{"1", "Blue Meridian", "Sola"}, {"2", "Open Water", "Sola"}, {"3", "Tin Roof", "Mae Rowan"},
            {"4", "Harvest Moonlight", "Mae Rowan"}, {"5", "Signal Fire", "The Lanterns"}};
    /** Playlists: id, title, track ids. */
    static final String[][] PLAYLISTS = {{"1", "Easy Evening", "1 3 4"}, {"2", "Bright Morning", "2 5"}};

    private final HttpServer server;
    private int serial;
    /** Issued codes, access tokens and refresh tokens: value = user. */
    final Map<String, String> codes = new LinkedHashMap<>(), tokens = new LinkedHashMap<>(), refreshTokens = new LinkedHashMap<>();
    final Set<String> subscribed = new LinkedHashSet<>();
    /** Token requests seen, by grant type, in order. */
    public final List<String> grants = new ArrayList<>();

    public AmazonServer(int port) throws IOException {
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
        AmazonServer s = new AmazonServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("Amazon stand-in on http://127.0.0.1:" + s.start() + " (/ap/oa, /auth/o2/token/, /user/, /music/)");
    }

    /** The stand-in's own account setting: this user's Amazon Music subscription is paid. */
    public synchronized void subscribe(String user) {
        subscribed.add(user);
    }

    /** Every access token issued so far stops working (as after its expires_in). */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Values that start with { [ or are digits go in as they are. */
    static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2)
            b.append(b.length() == 1 ? "" : ",").append(q(kv[i])).append(':')
                    .append(kv[i + 1].startsWith("{") || kv[i + 1].startsWith("[") || kv[i + 1].matches("\\d+") ? kv[i + 1] : q(kv[i + 1]));
        return b.append('}').toString();
    }

    static String[] row(String[][] table, String id) {
        for (String[] r : table) if (r[0].equals(id)) return r;
        return null;
    }

    private synchronized String issue(String user) {
        String n = Integer.toString(++serial);
        tokens.put("Atza|token-" + n, user);
        refreshTokens.put("Atzr|refresh-" + n, user);
        return obj("access_token", "Atza|token-" + n, "refresh_token", "Atzr|refresh-" + n, "token_type", "bearer", "expires_in", "3600");
    }

    /** A node document: its items (ids with their tables' entries), next to the tables the app reads. */
    static final class Node {
        final List<String> items = new ArrayList<>();
        final Map<String, String> descriptions = new LinkedHashMap<>(), summaries = new LinkedHashMap<>(), playables = new LinkedHashMap<>(),
                definitions = new LinkedHashMap<>();

        void child(String id, String label, String url) {
            items.add(q("#" + id));
            descriptions.put(id, obj("itemLabel", label, "navigationNodeSummary", "#s_" + id));
            summaries.put("s_" + id, obj("description", url + "#" + id));
        }

        void track(String id, String[] t, String base) {
            items.add(q("#" + id));
            descriptions.put(id, obj("itemLabel", t[1], "artist", obj("name", t[2]), "playable", "#p_" + id));
            playables.put("p_" + id, obj("self", "tracks/" + t[0] + "/#p_" + id, "trackDefinition", "#d_" + id));
            definitions.put("d_" + id, obj("title", t[1], "artist", obj("name", t[2]), "audio", obj("uri", base + "stream/" + t[0] + ".mp3")));
        }

        static String table(Map<String, String> m) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<String, String> e : m.entrySet()) b.append(b.length() == 1 ? "" : ",").append(q(e.getKey())).append(':').append(e.getValue());
            return b.append('}').toString();
        }

        String json(String name) {
            return "{\"result\":" + q("#" + name) + ",\"navigationNodeDescriptions\":{" + q(name) + ":{\"items\":[" + String.join(",", items) + "]}}"
                    + ",\"itemDescriptions\":" + table(descriptions) + ",\"navigationNodeSummaries\":" + table(summaries)
                    + (playables.isEmpty() ? "" : ",\"playables\":" + table(playables) + ",\"trackDefinitions\":" + table(definitions)) + "}";
        }
    }

    /** The music node at path (below /music/), or null. */
    private String node(String path, Map<String, String> qs, String base) {
        Node n = new Node();
        if (path.isEmpty()) {
            n.child("playlists", "Playlists", "playlists/");
            return n.json("root");
        }
        if (path.equals("playlists/")) {
            for (String[] p : PLAYLISTS) n.child("playlist_" + p[0], p[1], "playlists/" + p[0] + "/");
            return n.json("playlists");
        }
        if (path.startsWith("playlists/") && row(PLAYLISTS, path.substring(10).replace("/", "")) != null) {
            for (String t : row(PLAYLISTS, path.substring(10).replace("/", ""))[2].split(" ")) n.track("track_" + t, row(TRACKS, t), base);
            return n.json("playlist");
        }
        if (path.equals("search/")) {
            String key = qs.getOrDefault("keywords", "").toLowerCase();
            for (String[] t : TRACKS)
                if (!key.isEmpty() && (t[1] + " " + t[2]).toLowerCase().contains(key)) n.track("catalog_track_" + t[0], t, base);
            return n.json("search");
        }
        return null;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json";
        Map<String, String> qs = form(ex.getRequestURI().getRawQuery());
        int code = 200;
        String body, location = null;
        synchronized (this) {
            if (path.equals("/ap/oa")) {
                String user = qs.get("user"), redirect = qs.getOrDefault("redirect_uri", "");
                if (user == null || user.isEmpty()) {
                    type = "text/html";
                    body = "<html><body><form method=\"get\">Sign in with any name: <input name=\"user\">"
                            + hidden(qs) + "<input type=\"submit\"></form></body></html>";
                } else {
                    String c = "code-" + (++serial);
                    codes.put(c, user);
                    code = 302;
                    location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + c + "&scope=" + URLEncoder.encode(qs.getOrDefault("scope", ""), StandardCharsets.UTF_8);
                    body = "";
                }
            } else if (path.startsWith("/auth/o2/token")) {
                Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String grant = f.getOrDefault("grant_type", "");
                grants.add(grant);
                String user = grant.equals("authorization_code") ? codes.remove(f.getOrDefault("code", ""))
                        : grant.equals("refresh_token") ? refreshTokens.get(f.getOrDefault("refresh_token", "")) : null;
                if (user == null) {
                    code = 400;
                    body = obj("error", "invalid_grant", "error_description", "The request has an invalid grant parameter");
                } else {
                    body = issue(user);
                }
            } else if (path.equals("/user/profile")) {
                String user = tokens.get(qs.getOrDefault("access_token", ""));
                code = user == null ? 401 : 200;
                body = user == null ? obj("error", "invalid_token") : obj("user_id", "amzn1.account." + user, "name", user, "email", user + "@example.com");
            } else if (path.equals("/standin/subscribe")) {
                subscribed.add(qs.getOrDefault("user", ""));
                body = "OK";
            } else if (path.startsWith("/music/")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization"), user = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/music/";
                if (path.startsWith("/music/stream/")) {
                    type = "audio/mpeg";
                    body = "";
                } else if (user == null) {
                    code = 401;
                    body = obj("error", "invalid_token");
                } else if (!subscribed.contains(user)) {
                    code = 409;
                    body = "{\"result\":\"#upsell_banner\",\"generalErrorReports\":{\"upsell_banner\":" + obj("brief", "Amazon Music Unlimited",
                            "explanation", "Subscribe to play this music.", "options", "[" + obj("label", "Not now", "uri", base + "subscribe?later=1") + ","
                                    + obj("label", "Try it free", "uri", base + "subscribe") + "]") + "}}";
                } else {
                    body = node(path.substring(7), qs, base);
                    if (body == null) {
                        code = 404;
                        body = obj("error", "no such node");
                    }
                }
            } else {
                code = 404;
                body = obj("error", "not found");
            }
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        if (location != null) ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static String hidden(Map<String, String> qs) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : qs.entrySet())
            b.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue().replace("\"", "&quot;")).append("\">");
        return b.toString();
    }
}
