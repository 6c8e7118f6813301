// Stand-in for networked speakers (the app's host device): starts one speaker per loopback address given.
package speaker;

import com.sun.net.httpserver.HttpExchange;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: java -cp target/speaker speaker.Main [--port N] IP[=Name] [IP[=Name] ...]
 * Settings (system properties): speaker.port (80), speaker.project, speaker.wifi (router joined at start, "" = none),
 * speaker.newFirmware (offered firmware version, none by default), speaker.quiet (no log),
 * speaker.emptyScan (true: the Wi-Fi scan finds no router),
 * speaker.alexa (alexa_ver reported, "" = no Alexa), speaker.easylinkPort (UDP port heard for EasyLink, 65123),
 * speaker.pandora (the Pandora account the speaker signs in with, "email:password", listener@example.com:pandora1),
 * speaker.deezer (the Deezer service a signed-in Deezer account browses, http://127.0.0.1:8092/deezer).
 */
public class Main {
    static final List<Speaker> speakers = new CopyOnWriteArrayList<>();
    static final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
    static int port = Integer.getInteger("speaker.port", 80);
    private static final boolean quiet = Boolean.getBoolean("speaker.quiet");

    public static void main(String[] args) throws Exception {
        int i = 0;
        if (args.length > 1 && args[0].equals("--port")) { port = Integer.parseInt(args[1]); i = 2; }
        if (i >= args.length) { System.err.println("usage: speaker.Main [--port N] IP[=Name] ..."); System.exit(2); }
        Ssdp ssdp = new Ssdp();
        for (; i < args.length; i++) {
            String[] a = args[i].split("=", 2);
            Speaker s = new Speaker(a[0], a.length > 1 ? a[1] : null);
            speakers.add(s);
            s.start();
            System.out.println("speaker " + s.name + " uuid:" + s.uuid + " at " + s.baseUrl());
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (Speaker s : speakers) s.stop();
            ssdp.close();
        }));
        Thread.currentThread().join();
    }

    static void log(String s) { if (!quiet) System.out.println(java.time.LocalTime.now().withNano(0) + " " + s); }

    /** Sends an httpapi command to another speaker (directly when it runs in this process); null on failure. */
    static String call(String ip, String command) {
        for (Speaker s : speakers) if (s.ip.equals(ip)) return s.command(command);
        try {
            URL u = new URL("http://" + ip + ":" + port + "/httpapi.asp?command=" + URLEncoder.encode(command, "UTF-8").replace("%3A", ":"));
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(4000);
            try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        } catch (Exception e) {
            log("call " + ip + " " + command + ": " + e);
            return null;
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        ex.close();
    }

    static String httpDate() { return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)); }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Flat JSON object from key, value, key, value ...; Numbers go in bare. */
    static String json(Object... kv) { return json(map(kv)); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A string field of a flat JSON object (null when absent). */
    static String field(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(quote(key) + ":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json == null ? "" : json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    static String json(Map<String, ?> m) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, ?> e : m.entrySet()) {
            if (b.length() > 1) b.append(',');
            Object v = e.getValue();
            b.append(quote(e.getKey())).append(':');
            b.append(v instanceof Number ? String.valueOf(v) : quote(String.valueOf(v)));
        }
        return b.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02X", x));
        return b.toString();
    }

    static String unhex(String h) {
        try {
            byte[] b = new byte[h.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
            return new String(b, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return h;
        }
    }
}
