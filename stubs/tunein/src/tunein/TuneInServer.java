// Stand-in for the TuneIn OPML directory (Browse.ashx, Search.ashx, Tune.ashx) over a small catalogue of stations.
package tunein;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers from a fixed three-station list held in memory and reads only the c, query and id
 * parameters, so TuneIn OPML options such as render=json for JSON output have no effect here and
 * each answer is OPML XML or a plain list of stream addresses.
 */
public class TuneInServer {
    private final HttpServer server;
    private String base = "";
    /** Categories of the directory root: id, title. */
    static final String[][] CATEGORIES = {{"music", "Music"}, {"news", "News"}};
    /** Stations: guide id, name, category, subtext. */
    static final String[][] STATIONS = {{"s1001", "Jazz Radio", "music", "Smooth jazz all day"}, {"s1002", "Rock Antenne", "music", "Rock music"},
            {"s2001", "World News", "news", "News every hour"}};
    /** Tune requests answered, by guide id (what was played). */
    public final Map<String, Integer> tuned = new LinkedHashMap<>();

    public TuneInServer(int port) throws IOException {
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
        TuneInServer s = new TuneInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("TuneIn stand-in: browse http://127.0.0.1:" + s.start() + "/Browse.ashx");
    }

    static String attr(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    String audio(String[] s) {
        return "<outline type=\"audio\" text=\"" + attr(s[1]) + "\" URL=\"" + attr(base + "/Tune.ashx?id=" + s[0]) + "\" guide_id=\"" + s[0]
                + "\" subtext=\"" + attr(s[3]) + "\" image=\"" + attr(base + "/logo/" + s[0] + ".png") + "\" key=\"station\"/>\n";
    }

    static String opml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1\">\n<head><title>" + attr(title) + "</title><status>200</status></head>\n<body>\n"
                + body + "</body>\n</opml>\n";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> in = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String p : raw.split("&"))
                if (p.indexOf('=') > 0) in.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), StandardCharsets.UTF_8));
        String out = null, type = "text/xml";
        StringBuilder b = new StringBuilder();
        synchronized (this) {
            if (path.equals("/Browse.ashx")) {
                String c = in.get("c");
                if (c == null) {
                    for (String[] cat : CATEGORIES)
                        b.append("<outline type=\"link\" text=\"").append(attr(cat[1])).append("\" URL=\"").append(attr(base + "/Browse.ashx?c=" + cat[0]))
                                .append("\" key=\"").append(cat[0]).append("\"/>\n");
                    out = opml("Browse", b.toString());
                } else {
                    for (String[] s : STATIONS) if (s[2].equals(c)) b.append(audio(s));
                    out = opml(c, b.toString());
                }
            } else if (path.equals("/Search.ashx")) {
                // Only station names are matched here, whereas TuneIn's search also returns shows.
                String q = in.getOrDefault("query", "").trim().toLowerCase();
                if (!q.isEmpty())
                    for (String[] s : STATIONS) if (s[1].toLowerCase().contains(q)) b.append(audio(s));
                if (b.length() == 0) b.append("<outline type=\"text\" text=\"No stations or shows found\"/>\n");
                out = opml("Search", b.toString());
            } else if (path.equals("/Tune.ashx")) { // the stream addresses of a station, one a line
                String id = in.getOrDefault("id", "");
                for (String[] s : STATIONS)
                    if (s[0].equals(id)) {
                        tuned.merge(id, 1, Integer::sum);
                        out = base + "/stream/" + id + ".mp3\n" + base + "/stream/" + id + ".aac\n";
                        type = "audio/x-mpegurl";
                    }
            }
        }
        byte[] body = (out == null ? "not found" : out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
