// Stand-in for one networked speaker: its settings, Wi-Fi, grouping, firmware and the httpapi.asp command API.
package speaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Speaker {
    /** Routers every speaker can see: ssid, channel, auth, encry, password, rssi. */
    static final String[][] ROUTERS = {{"HomeNet", "6", "WPA2PSK", "AES", "homenet123", "-48"},
            {"Office-2G", "1", "WPA2PSK", "AES", "office2024", "-67"}, {"FreeCafe", "11", "OPEN", "NONE", "", "-75"}};

    final String ip, uuid, mac, hardware = "A31";
    final String project = System.getProperty("speaker.project", "GALSAZA_SPEAKER");
    final Player player;
    final Upnp upnp;
    private HttpServer http;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "tick"); t.setDaemon(true); return t; });
    private final String defaultName;
    private final List<String> syslog = new ArrayList<>();
    private String syslogFile = "";

    // settings (restoreToDefault puts them back)
    String name, groupName, ssid, psk, language, updateServer, firmware, newFirmware, mode;
    int netstat, channel, rssi;
    String router; // joined router ssid, "" when none
    long shutdownAt; // 0 = no timer
    // firmware update: start time of the simulated download/burn, 0 = none
    long updateStart;
    // grouping: masterIp when this is a slave; slaves (ip -> record) when it is a master
    String masterIp;
    boolean masked;
    final Map<String, Map<String, Object>> slaves = new LinkedHashMap<>();

    Speaker(String ip, String name) {
        this.ip = ip;
        this.uuid = UUID.nameUUIDFromBytes(("stand-in speaker " + ip).getBytes(StandardCharsets.UTF_8)).toString();
        String h = uuid.replace("-", "").toUpperCase();
        this.mac = "02:" + h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4, 6) + ":" + h.substring(6, 8) + ":" + h.substring(8, 10);
        this.defaultName = name != null ? name : "Speaker " + ip.substring(ip.lastIndexOf('.') + 1);
        this.player = new Player(this);
        this.upnp = new Upnp(this);
        reset();
    }

    /** Factory settings: the name given at start, joined to speaker.wifi (HomeNet unless set). */
    void reset() {
        name = defaultName;
        groupName = "";
        ssid = "SPK_" + uuid.substring(0, 4).toUpperCase();
        psk = "";
        language = "en_us";
        updateServer = "http://update-legacy.example:8020/wifi_audio_image_v2/";
        firmware = "4.2.8020";
        newFirmware = System.getProperty("speaker.newFirmware", "");
        mode = "wifi";
        shutdownAt = 0;
        updateStart = 0;
        String w = System.getProperty("speaker.wifi", "HomeNet");
        String[] r = routerBySsid(w);
        router = r == null ? "" : r[0];
        netstat = r == null ? 0 : 2;
        channel = r == null ? 6 : Integer.parseInt(r[1]);
        rssi = r == null ? 0 : Integer.parseInt(r[5]);
        player.reset();
    }

    String baseUrl() { return "http://" + ip + ":" + Main.port; }

    void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(ip, Main.port), 50);
        http.setExecutor(Main.pool);
        http.createContext("/", this::handle);
        http.start();
        timer.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
        Main.pool.execute(() -> { for (int i = 0; i < 2; i++) { Ssdp.notify(this, true); Upnp.sleep(300); } });
        timer.scheduleAtFixedRate(() -> Ssdp.notify(this, true), 30, 30, TimeUnit.SECONDS);
    }

    void stop() {
        Ssdp.notify(this, false);
        timer.shutdownNow();
        if (http != null) http.stop(0);
    }

    private void tick() {
        synchronized (this) {
            try {
                player.tick();
                if (shutdownAt > 0 && System.currentTimeMillis() >= shutdownAt) {
                    shutdownAt = 0;
                    log("sleep timer ended: stopping playback");
                    player.stop();
                }
                if (updateStart > 0 && burnPercent() >= 100) {
                    log("firmware " + newFirmware + " installed");
                    firmware = newFirmware;
                    newFirmware = "";
                    updateStart = 0;
                }
            } catch (Exception e) {
                Main.log(ip + " tick: " + e);
            }
        }
    }

    synchronized void log(String s) {
        Main.log(ip + " " + s);
        syslog.add(java.time.LocalDateTime.now().withNano(0) + " " + s);
        if (syslog.size() > 500) syslog.remove(0);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/httpapi.asp")) {
                String q = ex.getRequestURI().getRawQuery();
                String cmd = q == null ? "" : URLDecoder.decode(q.replaceFirst("^command=", ""), StandardCharsets.UTF_8);
                String host = ex.getRemoteAddress().getAddress().getHostAddress();
                Main.send(ex, 200, "text/plain; charset=utf-8", command(cmd, host));
            } else if (path.equals("/data/sys.log")) {
                String f;
                synchronized (this) { f = syslogFile; }
                Main.send(ex, 200, "text/plain; charset=utf-8", f);
            } else if (path.equals("/description.xml")) {
                String d;
                synchronized (this) { d = upnp.description(); }
                Main.send(ex, 200, "text/xml; charset=\"utf-8\"", d);
            } else if (path.matches("/upnp/\\w+\\.xml") && service(path.substring(6, path.length() - 4))) {
                Main.send(ex, 200, "text/xml; charset=\"utf-8\"", Upnp.scpd(path.substring(6, path.length() - 4)));
            } else if (path.startsWith("/upnp/control/") && method.equals("POST") && service(path.substring(14))) {
                upnp.control(ex, path.substring(14));
            } else if (path.startsWith("/upnp/event/") && service(path.substring(12))) {
                upnp.event(ex, path.substring(12));
            } else {
                Main.send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            Main.log(ip + " " + ex.getRequestURI() + ": " + e);
            try { Main.send(ex, 500, "text/plain", String.valueOf(e)); } catch (Exception ignored) { }
        }
    }

    private static boolean service(String s) {
        for (String[] x : Upnp.SERVICES) if (x[0].equals(s)) return true;
        return false;
    }

    // ---- httpapi.asp ----

    /** Runs one httpapi command and returns the body the speaker answers. */
    String command(String cmd, String from) {
        String[] a = cmd.split(":", -1);
        String head = a[0], arg = a.length > 1 ? cmd.substring(head.length() + 1) : "";
        if (!head.equals("getStatusEx") && !head.startsWith("getMv") && !head.equals("getPlayerStatus")) log("httpapi " + cmd);
        try {
            return run(head, a, arg, cmd, from);
        } catch (Upnp.Fault | RuntimeException e) {
            log("httpapi " + cmd + " failed: " + e.getMessage());
            return "Failed";
        }
    }

    private synchronized String run(String head, String[] a, String arg, String cmd, String from) throws Upnp.Fault {
        {
            switch (head) {
                case "getStatusEx": return status();
                case "getPlayerStatus": return player.playerStatus();
                case "setDeviceName": setName(arg); return "OK";
                case "setGroupName": groupName = arg; player.nameEvent(); return "OK";
                case "setSSID": if (arg.isEmpty()) return "Failed"; ssid = arg; return "OK";
                case "setLanguage": language = arg; return "OK";
                case "setNetwork": // setNetwork:1:<password> secures the speaker's own access point, setNetwork:0: opens it
                    psk = a.length > 2 && a[1].equals("1") ? cmd.substring("setNetwork:1:".length()) : "";
                    return "OK";
                case "getNetwork": return Main.json(Map.of("securemode", psk.isEmpty() ? "0" : "1", "psk", psk));
                case "restoreToDefault": leaveGroup(); reset(); log("restored to factory settings"); return "OK";
                case "StartCheck": return "OK";
                case "EasyLinkResponseStop": return "OK";
                case "getDebugInfo": return Main.json(Map.of("uuid", uuid, "netstat", netstat, "uptime", System.nanoTime() / 1000000000L));
                case "setShutdown": {
                    int sec = Integer.parseInt(arg.trim());
                    shutdownAt = sec <= 0 ? 0 : System.currentTimeMillis() + sec * 1000L;
                    return "OK";
                }
                case "getShutdown": return String.valueOf(shutdownAt == 0 ? 0 : Math.max(0, (shutdownAt - System.currentTimeMillis() + 999) / 1000));
                case "GetUpdateServer": return updateServer;
                case "SetUpdateServer": updateServer = arg; return "OK";
                case "setPlayerCmd": return playerCmd(a, arg);
                case "MCUKeyShortClick": return player.playPreset(Integer.parseInt(a[1])) ? "OK" : "Failed";
                case "wlanGetApListEx": return apList();
                case "wlanConnectApEx": return connectAp(params(arg), false);
                case "wlanConnectHideApEx": {
                    Map<String, String> p = new LinkedHashMap<>();
                    p.put("ssid", a[1]);
                    p.put("pwd", a.length > 2 ? a[2] : "");
                    return connectAp(p, true);
                }
                case "ConnectMasterAp": {
                    Map<String, String> p = params(arg);
                    Main.pool.execute(() -> joinMaster(Main.unhex(p.getOrDefault("ssid", "")), Main.unhex(p.getOrDefault("pwd", ""))));
                    return "OK";
                }
                case "multiroom": return multiroom(a, from);
                case "getsyslog": {
                    if (a.length > 2 && a[1].equals("ip")) {
                        String slaveIp = a[2];
                        Main.pool.execute(() -> { String t = Main.call(slaveIp, "standin:log"); synchronized (this) { syslogFile = t == null ? "" : t; } });
                    } else {
                        syslogFile = String.join("\n", syslog) + "\n";
                    }
                    return "OK";
                }
                case "getMvRemoteUpdateStart":
                    if (!newFirmware.isEmpty() && updateStart == 0) { updateStart = System.currentTimeMillis(); log("firmware download started"); }
                    return "OK";
                case "getMvRomDownloadStatus": return downloadStatus();
                case "getMvRemoteUpdateStatus": return updateStatus();
                case "getMvRomBurnPrecent": return Main.json(Map.of("progress", updateStart == 0 ? 0 : Math.max(0, burnPercent())));
                case "setPrimeToken": {
                    Map<String, String> p = params(arg);
                    Map<String, String> acc = new LinkedHashMap<>();
                    acc.put("username", p.getOrDefault("username", ""));
                    acc.put("token", p.getOrDefault("token", ""));
                    acc.put("refresh_token", p.getOrDefault("refreshToken", ""));
                    acc.put("expires_in", p.getOrDefault("expires_in", ""));
                    player.login("Prime", acc);
                    return "OK";
                }
                // between stand-ins only: a slave reports itself to its master, a master releases a slave
                case "standin": return standin(a, cmd);
                default: return "unknown command";
            }
        }
    }

    /** key=value pairs separated by ':' (wlanConnectApEx, ConnectMasterAp, setPrimeToken). */
    private static Map<String, String> params(String arg) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : arg.split(":")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return p;
    }

    void setName(String n) {
        name = n;
        player.nameEvent();
        reportToMaster();
    }

    String status() {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean joined = netstat == 2;
        m.put("language", language);
        m.put("ssid", ssid);
        m.put("hideSSID", "0");
        m.put("firmware", firmware);
        m.put("build", "release");
        m.put("project", project);
        m.put("priv_prj", project);
        m.put("Release", "20210315");
        m.put("group", masterIp != null ? "1" : "0");
        m.put("expired", "0");
        m.put("internet", joined ? "1" : "0");
        m.put("uuid", uuid);
        m.put("MAC", mac);
        m.put("netstat", String.valueOf(netstat));
        m.put("essid", Main.hex(router));
        m.put("apcli0", joined ? ip : "0.0.0.0");
        m.put("eth2", "0.0.0.0");
        m.put("ra0", "10.10.10.254");
        m.put("hardware", hardware);
        m.put("VersionUpdate", newFirmware.isEmpty() ? "0" : "1");
        m.put("NewVer", newFirmware.isEmpty() ? "0" : newFirmware);
        m.put("mcu_ver", "002");
        m.put("mcu_ver_new", "0");
        m.put("capability", "0x400000");
        m.put("languages", "0x1FE");
        m.put("streams", "0x10CA0200");
        m.put("external", "0x0");
        m.put("plm_support", "0x6");
        m.put("preset_key", "6");
        m.put("WifiChannel", String.valueOf(channel));
        m.put("RSSI", String.valueOf(rssi));
        m.put("securemode", psk.isEmpty() ? "0" : "1");
        m.put("psk", psk);
        m.put("upnp_version", "1000");
        m.put("upnp_uuid", "uuid:" + uuid);
        m.put("DeviceName", name);
        m.put("GroupName", groupName);
        m.put("iheartradio_new", "1");
        m.put("tidal_version", "1.0");
        m.put("new_tunein_preset_and_alarm", "1");
        return Main.json(m);
    }

    private String playerCmd(String[] a, String arg) throws Upnp.Fault {
        String k = a.length > 1 ? a[1] : "", v = a.length > 2 ? a[2] : "";
        switch (k) {
            case "switchmode": mode = v; player.switchMode(v); return "OK";
            case "vol": player.setVolume(Integer.parseInt(v)); return "OK";
            case "mute": player.setMute(v.equals("1")); return "OK";
            case "slave_channel": player.setChannel(Integer.parseInt(v)); return "OK";
            case "play": player.play(); return "OK";
            case "pause": player.pause(); return "OK";
            case "stop": player.stop(); return "OK";
            case "next": player.next(); return "OK";
            case "prev": player.previous(); return "OK";
            case "loopmode": player.setLoopMode(Integer.parseInt(v)); return "OK";
            default: return "unknown command";
        }
    }

    // ---- Wi-Fi ----

    static String[] routerBySsid(String s) {
        for (String[] r : ROUTERS) if (r[0].equals(s)) return r;
        return null;
    }

    private String apList() {
        StringBuilder b = new StringBuilder("{\"res\":\"" + ROUTERS.length + "\",\"aplist\":[");
        int n = 0;
        for (String[] r : ROUTERS) {
            if (n++ > 0) b.append(',');
            b.append(Main.json(Map.of("ssid", Main.hex(r[0]), "bssid", "02:00:00:00:00:0" + n, "rssi", r[5], "channel", r[1],
                    "auth", r[2], "encry", r[3], "extch", "0")));
        }
        return b.append("]}").toString();
    }

    /** Joins a router: right password (hex) -> netstat 2 after a moment, wrong one -> back to 0. */
    private String connectAp(Map<String, String> p, boolean hidden) {
        String target = Main.unhex(p.getOrDefault("ssid", ""));
        String pwd = Main.unhex(p.getOrDefault("pwd", ""));
        String[] r = routerBySsid(target);
        boolean ok = r != null && (r[2].equals("OPEN") || r[4].equals(pwd));
        log("joining " + target + (hidden ? " (hidden)" : "") + (ok ? "" : ": refused"));
        netstat = 1;
        router = "";
        Main.pool.execute(() -> {
            Upnp.sleep(1500);
            synchronized (this) {
                netstat = ok ? 2 : 0;
                if (ok) { router = r[0]; channel = Integer.parseInt(r[1]); rssi = Integer.parseInt(r[5]); }
            }
        });
        return "OK";
    }

    // ---- grouping ----

    private String multiroom(String[] a, String from) {
        String sub = a.length > 1 ? a[1] : "", slave = a.length > 2 ? a[2] : "";
        switch (sub) {
            case "getSlaveList": return slaveList();
            case "Ungroup":
                if (masterIp != null) leaveGroup();
                for (String s : new ArrayList<>(slaves.keySet())) kick(s);
                return "OK";
            case "SlaveKickout": return slaves.containsKey(slave) ? kick(slave) : "Failed";
            case "SlaveMask":
            case "SlaveUnMask": {
                Map<String, Object> rec = slaves.get(slave);
                if (rec == null) return "Failed";
                String m = sub.equals("SlaveMask") ? "1" : "0";
                rec.put("mask", m);
                Main.pool.execute(() -> Main.call(slave, "standin:mask:" + m));
                return "OK";
            }
            case "SlaveVolume":
            case "SlaveChannel":
            case "SlaveDeviceName": {
                Map<String, Object> rec = slaves.get(slave);
                if (rec == null || a.length < 4) return "Failed";
                String v = String.join(":", java.util.Arrays.copyOfRange(a, 3, a.length));
                String fwd = sub.equals("SlaveVolume") ? "setPlayerCmd:vol:" + v
                        : sub.equals("SlaveChannel") ? "setPlayerCmd:slave_channel:" + v : "setDeviceName:" + v;
                rec.put(sub.equals("SlaveVolume") ? "volume" : sub.equals("SlaveChannel") ? "channel" : "name",
                        sub.equals("SlaveDeviceName") ? v : (Object) Integer.parseInt(v.trim()));
                if (!sub.equals("SlaveDeviceName")) player.slaveEvent(rec, sub.equals("SlaveVolume") ? "volumechange" : "channelchange");
                Main.pool.execute(() -> Main.call(slave, fwd));
                return "OK";
            }
            case "ConnnectAP": { // multiroom:ConnnectAP:<slaveIp>:ConnectMasterAp:... is passed on to the slave
                String rest = String.join(":", java.util.Arrays.copyOfRange(a, 3, a.length));
                Main.pool.execute(() -> Main.call(slave, rest));
                return "OK";
            }
            default: return "unknown command";
        }
    }

    String slaveList() {
        StringBuilder b = new StringBuilder("{\"slaves\":" + slaves.size() + ",\"slave_list\":[");
        int n = 0;
        for (Map<String, Object> rec : slaves.values()) b.append(n++ > 0 ? "," : "").append(Main.json(rec));
        return b.append("]}").toString();
    }

    private String kick(String slaveIp) {
        Map<String, Object> rec = slaves.remove(slaveIp);
        if (rec != null) {
            player.slaveAddRemove("rm", (String) rec.get("uuid"));
            log("slave " + slaveIp + " left the group");
            Main.pool.execute(() -> Main.call(slaveIp, "standin:leave:" + ip));
        }
        return "OK";
    }

    /** Slave side: find the speaker whose access point is ssid and join it as a slave. */
    private void joinMaster(String apSsid, String pwd) {
        String found = null, foundPsk = "";
        List<String> hosts = new ArrayList<>();
        for (Speaker s : Main.speakers) hosts.add(s.ip);
        for (String h : Ssdp.search(800)) if (!hosts.contains(h)) hosts.add(h);
        for (String h : hosts) {
            if (h.equals(ip)) continue;
            String st = Main.call(h, "getStatusEx");
            if (st != null && st.contains("\"ssid\":" + Main.quote(apSsid))) {
                found = h;
                Matcher m = Pattern.compile("\"psk\":(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(st);
                foundPsk = m.find() ? m.group(1).substring(1, m.group(1).length() - 1) : "";
                break;
            }
        }
        if (found == null || !foundPsk.equals(pwd)) { log("no master with access point " + apSsid + (found == null ? "" : " (wrong password)")); return; }
        String old;
        synchronized (this) {
            old = masterIp;
            for (String s : new ArrayList<>(slaves.keySet())) kick(s);
            masterIp = found;
            masked = false;
            log("joined master " + found);
        }
        if (old != null && !old.equals(found)) Main.call(old, "standin:gone:" + ip);
        reportToMaster();
    }

    /** Slave side: tell the master (again) who this slave is and its volume, mute and channel. */
    void reportToMaster() {
        String m = masterIp;
        if (m == null) return;
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("name", name);
        rec.put("uuid", "uuid:" + uuid);
        rec.put("ip", ip);
        rec.put("version", firmware);
        rec.put("ssid", ssid);
        rec.put("mask", masked ? "1" : "0");
        rec.put("volume", player.volume);
        rec.put("mute", player.mute ? "1" : "0");
        rec.put("channel", player.channel);
        String j = Main.json(rec);
        Main.pool.execute(() -> Main.call(m, "standin:slave:" + Main.hex(j)));
    }

    private void leaveGroup() {
        String m = masterIp;
        masterIp = null;
        masked = false;
        if (m != null) Main.pool.execute(() -> Main.call(m, "standin:gone:" + ip));
    }

    private String standin(String[] a, String cmd) {
        switch (a.length > 1 ? a[1] : "") {
            case "slave": { // master: a slave joined or changed
                String j = Main.unhex(a[2]);
                Map<String, Object> rec = new LinkedHashMap<>();
                Matcher m = Pattern.compile("\"(\\w+)\":(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(j);
                while (m.find()) rec.put(m.group(1), m.group(4) != null ? (Object) Integer.parseInt(m.group(4)) : m.group(3).replace("\\\"", "\"").replace("\\\\", "\\"));
                String sip = (String) rec.get("ip");
                Map<String, Object> old = slaves.put(sip, rec);
                if (masterIp != null) leaveGroup(); // a speaker that gets slaves is a master
                if (old == null) { player.slaveAddRemove("add", (String) rec.get("uuid")); log("slave " + sip + " joined the group"); }
                else if (!old.get("volume").equals(rec.get("volume"))) player.slaveEvent(rec, "volumechange");
                else if (!old.get("channel").equals(rec.get("channel"))) player.slaveEvent(rec, "channelchange");
                return "OK";
            }
            case "gone": { // master: a slave left on its own
                Map<String, Object> rec = slaves.remove(a[2]);
                if (rec != null) player.slaveAddRemove("rm", (String) rec.get("uuid"));
                return "OK";
            }
            case "leave": // slave: the master released it
                if (a[2].equals(masterIp)) { masterIp = null; masked = false; log("released by master " + a[2]); }
                return "OK";
            case "mask": masked = a[2].equals("1"); player.maskEvent(); return "OK";
            case "log": return String.join("\n", syslog) + "\n";
            default: return "unknown command";
        }
    }

    // ---- firmware ----

    private long elapsed() { return updateStart == 0 ? 0 : System.currentTimeMillis() - updateStart; }

    /** Download 0-6 s, then checks, then burning 8-18 s. */
    private int burnPercent() { return (int) Math.min(100, (elapsed() - 8000) / 100); }

    private String downloadStatus() {
        if (updateStart == 0) return Main.json(Map.of("status", "0", "count", "0", "dcount", "0", "progress", "0"));
        int progress = (int) Math.min(100, elapsed() / 60);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", progress < 100 ? "1" : "6");
        m.put("count", "1");
        m.put("dcount", progress < 100 ? "0" : "1");
        m.put("tsize", "8388608");
        m.put("dsize", String.valueOf(8388608L * progress / 100));
        m.put("csize", String.valueOf(8388608L * progress / 100));
        m.put("progress", String.valueOf(progress));
        m.put("name", "firmware.bin");
        m.put("ver", firmware);
        m.put("new_ver", newFirmware);
        m.put("wsize", "0");
        return Main.json(m);
    }

    private String updateStatus() {
        long t = elapsed();
        if (updateStart == 0) return newFirmware.isEmpty() ? "22" : "10";
        return t < 2000 ? "10" : t < 5000 ? "25" : t < 7000 ? "40" : "32";
    }
}
