// Stand-in for one networked speaker: its settings, Wi-Fi, grouping, firmware and the httpapi.asp command API.
package speaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class Speaker {
    /** Routers every speaker can see: ssid, channel, auth, encry, password, rssi. */
    static final String[][] ROUTERS = {{"HomeNet", "6", "WPA2PSK", "AES", "homenet123", "-48"},
            {"Office-2G", "1", "WPA2PSK", "AES", "office2024", "-67"}, {"FreeCafe", "11", "OPEN", "NONE", "", "-75"}};

    final String ip, uuid, mac, hardware = "SIM-1";
    final String project = System.getProperty("speaker.project", "HX_W200");
    final Player player;
    final Upnp upnp;
    private HttpServer http;
    private EasyLink easyLink;
    private Intercom intercom;
    private Uart uart;
    volatile boolean easyLinkStopped;
    private String easyLinkHeard = "";
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "tick"); t.setDaemon(true); return t; });
    private final String defaultName;
    private final List<String> syslog = new ArrayList<>();
    private String syslogFile = "";

    // settings (restoreToDefault puts them back); router = joined router's ssid ("" = none)
    String name, groupName, ssid, psk, language, updateServer, firmware, newFirmware, router, alexaLanguage;
    int netstat, channel, rssi, alexaPrompt;
    long shutdownAt; // 0 = no sleep timer
    long updateStart; // firmware download/burn started (0 = none); updated = burnt since
    boolean updated;
    volatile String masterIp; // set while this speaker is a slave; slaves (ip -> record) while it is a master
    boolean masked;
    final Map<String, Map<String, Object>> slaves = new LinkedHashMap<>();
    /** SOAP actions answered with a fault from now on (tests: standin:fail:GetUserInfo), each failure logged. */
    final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();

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
        groupName = psk = "";
        ssid = "SPK_" + uuid.substring(0, 4).toUpperCase();
        language = "en_us";
        updateServer = "http://update-legacy.example:8020/wifi_audio_image_v2/";
        firmware = "1.2.300";
        newFirmware = System.getProperty("speaker.newFirmware", "");
        shutdownAt = updateStart = 0;
        updated = false;
        alexaLanguage = "en-US";
        easyLinkHeard = "";
        alexaPrompt = 1;
        join(routerBySsid(System.getProperty("speaker.wifi", "HomeNet")));
        player.reset();
    }

    String baseUrl() { return "http://" + ip + ":" + Main.port; }

    void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(ip, Main.port), 50);
        http.setExecutor(Main.pool);
        http.createContext("/", this::handle);
        http.start();
        timer.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
        try { easyLink = new EasyLink(this); } catch (Exception e) { Main.log(ip + " no EasyLink: " + e); }
        try { intercom = new Intercom(this); } catch (Exception e) { Main.log(ip + " no intercom: " + e); }
        try { uart = new Uart(this); } catch (Exception e) { Main.log(ip + " no uart: " + e); }
        Main.pool.execute(() -> { for (int i = 0; i < 2; i++) { Ssdp.notify(this, true); Upnp.sleep(300); } });
        timer.scheduleAtFixedRate(() -> { if (masterIp == null) Ssdp.notify(this, true); }, 30, 30, TimeUnit.SECONDS);
    }

    /** Leaves the network: its description is no longer served once its byebye can be heard. */
    void stop() {
        timer.shutdownNow();
        if (easyLink != null) easyLink.close();
        if (intercom != null) intercom.close();
        if (uart != null) uart.close();
        if (http != null) http.stop(0);
        Ssdp.notify(this, false);
    }

    private synchronized void tick() {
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
                updated = true;
                // it reboots into the new firmware: gone from the network for a moment, then announced anew
                Ssdp.notify(this, false);
                Main.pool.execute(() -> { Upnp.sleep(3000); for (int i = 0; i < 2; i++) { Ssdp.notify(this, true); Upnp.sleep(300); } });
            }
        } catch (Exception e) {
            Main.log(ip + " tick: " + e);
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
            String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery(), xml = "text/xml; charset=\"utf-8\"";
            java.util.regex.Matcher u = java.util.regex.Pattern.compile("/upnp/(control/|event/)?(\\w+?)(\\.xml)?").matcher(path);
            boolean svc = u.matches() && java.util.Arrays.stream(Upnp.SERVICES).anyMatch(x -> x[0].equals(u.group(2)));
            if (path.equals("/httpapi.asp")) {
                Main.send(ex, 200, "text/plain; charset=utf-8", command(q == null ? "" : URLDecoder.decode(q.replaceFirst("^command=", ""), StandardCharsets.UTF_8)));
            } else if (path.equals("/data/sys.log") || path.equals("/description.xml")) {
                String body;
                synchronized (this) { body = path.equals("/data/sys.log") ? syslogFile : upnp.description(); }
                Main.send(ex, 200, path.endsWith(".log") ? "text/plain; charset=utf-8" : xml, body);
            } else if (svc && u.group(1) == null && u.group(3) != null) {
                Main.send(ex, 200, xml, Upnp.scpd(u.group(2)));
            } else if (svc && "control/".equals(u.group(1)) && u.group(3) == null && ex.getRequestMethod().equals("POST")) {
                upnp.control(ex, u.group(2));
            } else if (svc && "event/".equals(u.group(1)) && u.group(3) == null) {
                upnp.event(ex, u.group(2));
            } else {
                Main.send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            Main.log(ip + " " + ex.getRequestURI() + ": " + e);
            try { Main.send(ex, 500, "text/plain", String.valueOf(e)); } catch (Exception ignored) { }
        }
    }

    // ---- httpapi.asp ----

    /** Runs one httpapi command and returns the body the speaker answers. */
    String command(String cmd) {
        String[] a = cmd.split(":", -1);
        String head = a[0], arg = a.length > 1 ? cmd.substring(head.length() + 1) : "";
        if (!head.matches("getStatusEx|getMv.*|standin")) log("httpapi " + cmd);
        try {
            return run(head, a, arg, cmd);
        } catch (Upnp.Fault | RuntimeException e) {
            log("httpapi " + cmd + " failed: " + e.getMessage());
            return "Failed";
        }
    }

    private synchronized String run(String head, String[] a, String arg, String cmd) throws Upnp.Fault {
        switch (head) {
            case "getStatusEx": return status();
            case "setDeviceName": setName(arg); return "OK";
            case "setGroupName": groupName = arg; player.nameEvent(); return "OK";
            case "setSSID": if (arg.isEmpty()) return "Failed"; ssid = arg; return "OK";
            case "setLanguage": language = arg; return "OK";
            case "setNetwork": // setNetwork:1:<password> secures the speaker's own access point, setNetwork:0: opens it
                psk = a.length > 2 && a[1].equals("1") ? cmd.substring("setNetwork:1:".length()) : "";
                return "OK";
            case "getNetwork": return Main.json("securemode", psk.isEmpty() ? "0" : "1", "psk", psk);
            case "restoreToDefault": leaveGroup(); reset(); log("restored to factory settings"); return "OK";
            case "StartCheck": return "OK";
            case "EasyLinkResponseStop": easyLinkStopped = true; return "OK";
            case "getDebugInfo": return Main.json("uuid", uuid, "netstat", netstat, "uptime", System.nanoTime() / 1000000000L);
            case "setShutdown": shutdownAt = Math.max(0, Integer.parseInt(arg.trim())) * 1000L; if (shutdownAt > 0) shutdownAt += System.currentTimeMillis(); return "OK";
            case "getShutdown": return String.valueOf(shutdownAt == 0 ? 0 : Math.max(0, (shutdownAt - System.currentTimeMillis() + 999) / 1000));
            case "GetUpdateServer": return updateServer;
            case "SetUpdateServer": updateServer = arg; return "OK";
            case "setPlayerCmd": return playerCmd(a);
            case "getPlayerStatus": return player.playerStatus();
            case "getPresetInfo": return player.presetInfo();
            case "MCUKeyShortClick": return player.playPreset(Integer.parseInt(a[1])) ? "OK" : "Failed";
            case "wlanGetApListEx": return apList();
            case "wlanConnectApEx": return connectAp(params(arg).get("ssid"), params(arg).get("pwd"), false);
            case "wlanConnectHideApEx": return connectAp(a[1], a.length > 2 ? a[2] : "", true);
            case "ConnectMasterAp": // sent to the speaker that joins: it looks for the master with that access point
                Main.pool.execute(() -> joinMaster(Main.unhex(params(arg).get("ssid")), Main.unhex(params(arg).get("pwd"))));
                return "OK";
            case "multiroom": return multiroom(a);
            case "getsyslog": // prepares /data/sys.log: this speaker's log, or with :ip:<slave> that slave's
                if (a.length > 2) Main.pool.execute(() -> { String t = Main.call(a[2], "standin:log"); synchronized (this) { syslogFile = t == null ? "" : t; } });
                else syslogFile = String.join("\n", syslog) + "\n";
                return "OK";
            case "getMvRemoteUpdateStart":
                if (!newFirmware.isEmpty() && updateStart == 0) { updateStart = System.currentTimeMillis(); updated = false; log("firmware download started"); }
                return "OK";
            case "getMvRomDownloadStatus": return downloadStatus();
            case "getMvRemoteUpdateStatus": return updateStatus();
            case "getMvRomBurnPrecent": return Main.json("progress", updated ? 100 : updateStart == 0 ? 0 : Math.max(0, burnPercent()));
            case "setPrimeToken": {
                Map<String, String> p = params(arg);
                player.login("Prime", Actions.out("username", p.get("username"), "token", p.get("token"), "refresh_token", p.get("refreshToken"),
                        "expires_in", p.get("expires_in")));
                return "OK";
            }
            case "setTidalAuth": { // the speaker trades the sign-in code for an account (stand-in: any code signs in)
                String code = params(arg).get("code"), id = Integer.toString(code.hashCode() & 0x7fffffff);
                if (code.isEmpty()) return "Failed";
                player.login("Tidal", Actions.out("username", "tidal-" + id, "userId", id, "sessionId", "session-" + id,
                        "access_token", "token-" + id, "refresh_token", "refresh-" + id, "expires_in", "3600"));
                return player.userInfo("Tidal");
            }
            case "setMusicExplicit":
            case "noSendMoreDeviceEvent": return "OK";
            // Alexa: the profile the app signs in with, the tokens it hands back (signed in until alexaLogout), language, request sound
            case "getAlexaProfile":
                return Main.json("name", "standin_alexa_speaker", "dsn", mac.replace(":", ""), "url", URLEncoder.encode(baseUrl() + "/alexa", StandardCharsets.UTF_8),
                        "client_id", "amzn1.application-oa2-client.standin", "client_secret", "standin-secret");
            case "setAlexaToken":
                if (a.length < 3 || a[1].isEmpty()) return "Failed";
                player.login("ALEXA", Actions.out("access_token", a[1], "refresh_token", a[2]));
                return "OK";
            case "alexaLogout": return player.logout("ALEXA").equals("not login") ? "Failed" : "OK";
            case "getAlexaLanguage": return alexaLanguage;
            case "setAlexaLanguage": if (!arg.matches("en-US|en-GB|de-DE")) return "Failed"; alexaLanguage = arg; return "OK";
            case "setAlexaPrompt": if (!arg.matches("[01]")) return "Failed"; alexaPrompt = Integer.parseInt(arg); return "OK";
            case "getAlexaAsrStatus": return Main.json("hands_free", 1, "have_prompt", alexaPrompt);
            // between stand-ins only: a slave reports itself to its master, a master releases a slave
            case "standin": return standin(a);
            default: return "unknown command";
        }
    }

    /** key=value pairs separated by ':' (wlanConnectApEx, ConnectMasterAp, setPrimeToken); absent keys read "". */
    private static Map<String, String> params(String arg) {
        Map<String, String> p = new java.util.HashMap<>() { public String get(Object k) { return getOrDefault(k, ""); } };
        for (String kv : arg.split(":")) if (kv.indexOf('=') > 0) p.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        return p;
    }

    void setName(String n) {
        name = n;
        player.nameEvent();
        reportToMaster();
    }

    String status() {
        boolean joined = netstat == 2;
        return Main.json("language", language, "ssid", ssid, "hideSSID", "0", "firmware", firmware, "build", "release", "project", project,
                "priv_prj", project, "Release", "20210315", "group", masterIp != null ? "1" : "0", "expired", "0", "internet", joined ? "1" : "0",
                "uuid", uuid, "MAC", mac, "netstat", "" + netstat, "essid", Main.hex(router), "apcli0", joined ? ip : "0.0.0.0", "eth2", "0.0.0.0",
                "ra0", "10.10.10.254", "hardware", hardware, "VersionUpdate", newFirmware.isEmpty() ? "0" : "1",
                "NewVer", newFirmware.isEmpty() ? "0" : newFirmware, "mcu_ver", "002", "mcu_ver_new", "0", "capability", "0x400000",
                "languages", "0x1FE", "streams", "0x10CA0200", "external", "0x0", "plm_support", "0x6", "preset_key", "6",
                "WifiChannel", "" + channel, "RSSI", "" + rssi, "securemode", psk.isEmpty() ? "0" : "1", "psk", psk, "upnp_version", "1000",
                "upnp_uuid", "uuid:" + uuid, "DeviceName", name, "GroupName", groupName, "iheartradio_new", "1", "tidal_version", System.getProperty("speaker.tidalVersion", "1.0"),
                "new_tunein_preset_and_alarm", "1", "alexa_ver", System.getProperty("speaker.alexa", "20200101"),
                "uart_pass_port", uart == null ? "0" : "" + Uart.PORT);
    }

    /** switchmode from the app; vol, mute and slave_channel also come from the master of a group. */
    private String playerCmd(String[] a) throws Upnp.Fault {
        switch (a[1]) {
            case "switchmode": player.switchMode(a[2]); return "OK";
            case "pause": player.pause(); return "OK"; // the speaker's own buttons
            case "resume": player.play(); return "OK";
            case "stop": player.stop(); return "OK";
            case "next": player.next(); return "OK";
            case "prev": player.previous(); return "OK";
            case "loopmode": player.setLoopMode(Integer.parseInt(a[2])); return "OK";
            case "vol": player.setVolume(Integer.parseInt(a[2])); return "OK";
            case "mute": player.setMute(a[2].equals("1")); return "OK";
            case "slave_channel": player.setChannel(Integer.parseInt(a[2])); return "OK";
            default: return "unknown command";
        }
    }

    // ---- Wi-Fi ----

    static String[] routerBySsid(String s) {
        for (String[] r : ROUTERS) if (r[0].equals(s)) return r;
        return null;
    }

    private String apList() {
        List<String> l = new ArrayList<>();
        // The scan list comes from the fixed ROUTERS table, with made-up BSSIDs numbered by
        // position, not from a radio scan as on a real speaker. Setting speaker.emptyScan makes
        // the list empty.
        if (!Boolean.getBoolean("speaker.emptyScan")) for (String[] r : ROUTERS) l.add(Main.json("ssid", Main.hex(r[0]), "bssid", "02:00:00:00:00:0" + (l.size() + 1), "rssi", r[5],
                "channel", r[1], "auth", r[2], "encry", r[3], "extch", "0"));
        return "{\"res\":\"" + l.size() + "\",\"aplist\":[" + String.join(",", l) + "]}";
    }

    /** Joins a router: right password (hex) -> netstat 2 after a moment, wrong one -> back to 0. */
    private String connectAp(String hexSsid, String hexPwd, boolean hidden) {
        String target = Main.unhex(hexSsid), pwd = Main.unhex(hexPwd);
        String[] r = routerBySsid(target);
        // The password is compared with the ROUTERS table entry instead of being tried against a
        // real router. Any SSID missing from that table is refused, whatever password is given.
        boolean ok = r != null && (r[2].equals("OPEN") || r[4].equals(pwd));
        log("joining " + target + (hidden ? " (hidden)" : "") + (ok ? "" : ": refused"));
        netstat = 1;
        router = "";
        Main.pool.execute(() -> { Upnp.sleep(1500); synchronized (this) { join(ok ? r : null); } });
        return "OK";
    }

    /** EasyLink heard (once per message): joins the router, then announces itself to the phone until it answers. */
    synchronized void easyLink(String target, String key, String phoneIp) {
        String heard = target + "\n" + key + "\n" + phoneIp;
        if (heard.equals(easyLinkHeard)) return;
        easyLinkHeard = heard;
        String[] r = routerBySsid(target);
        boolean ok = r != null && (r[2].equals("OPEN") || r[4].equals(key));
        log("easylink from " + phoneIp + ": joining " + target + (ok ? "" : ": refused"));
        netstat = 1;
        router = "";
        easyLinkStopped = false;
        Main.pool.execute(() -> { Upnp.sleep(1500); synchronized (this) { join(ok ? r : null); } if (ok) EasyLink.announce(this, phoneIp); });
    }

    /** On router r (netstat 2), or on none when r is null. */
    private void join(String[] r) {
        router = r == null ? "" : r[0];
        netstat = r == null ? 0 : 2;
        channel = r == null ? 6 : Integer.parseInt(r[1]);
        rssi = r == null ? 0 : Integer.parseInt(r[5]);
    }

    // ---- grouping ----

    private String multiroom(String[] a) {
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
        List<String> l = new ArrayList<>();
        for (Map<String, Object> rec : slaves.values()) l.add(Main.json(rec));
        return "{\"slaves\":" + l.size() + ",\"slave_list\":[" + String.join(",", l) + "]}";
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

    /** Slave side: find the speaker whose access point is apSsid (this process, then SSDP on lo) and join it. */
    private void joinMaster(String apSsid, String pwd) {
        List<String> hosts = new ArrayList<>();
        for (Speaker s : Main.speakers) hosts.add(s.ip);
        for (String h : Ssdp.search(800)) if (!hosts.contains(h)) hosts.add(h);
        String found = null, st = null;
        for (String h : hosts) if (!h.equals(ip) && apSsid.equals(Main.field(st = Main.call(h, "getStatusEx"), "ssid"))) { found = h; break; }
        if (found == null || !pwd.equals(Main.field(st, "psk"))) { log("no master with access point " + apSsid + (found == null ? "" : " (wrong password)")); return; }
        String old;
        synchronized (this) {
            old = masterIp;
            for (String s : new ArrayList<>(slaves.keySet())) kick(s);
            masterIp = found;
            masked = false;
            log("joined master " + found);
        }
        Ssdp.notify(this, false); // off the router, onto the master's network
        if (old != null && !old.equals(found)) Main.call(old, "standin:gone:" + ip);
        reportToMaster();
    }

    /** Slave side: tell the master (again) who this slave is and its volume, mute and channel. */
    void reportToMaster() {
        String m = masterIp, c = String.join(":", "standin:slave", ip, uuid, Main.hex(name), Main.hex(ssid), firmware, masked ? "1" : "0",
                "" + player.volume, player.mute ? "1" : "0", "" + player.channel);
        if (m != null) Main.pool.execute(() -> Main.call(m, c));
    }

    private void leaveGroup() {
        String m = masterIp;
        masterIp = null;
        masked = false;
        if (m != null) Main.pool.execute(() -> Main.call(m, "standin:gone:" + ip));
        if (m != null) backOnRouter();
    }

    /** A slave out of its group is back on the router: it announces itself again. */
    private void backOnRouter() {
        Main.pool.execute(() -> { Upnp.sleep(1000); for (int i = 0; i < 2; i++) { Ssdp.notify(this, true); Upnp.sleep(300); } });
    }

    private String standin(String[] a) {
        switch (a[1]) {
            case "slave": { // master: a slave joined or changed
                Map<String, Object> rec = Main.map("name", Main.unhex(a[4]), "uuid", "uuid:" + a[3], "ip", a[2], "version", a[6],
                        "ssid", Main.unhex(a[5]), "mask", a[7], "volume", Integer.parseInt(a[8]), "mute", a[9], "channel", Integer.parseInt(a[10]));
                Map<String, Object> old = slaves.put(a[2], rec);
                if (masterIp != null) leaveGroup(); // a speaker that gets slaves is a master
                if (old == null) { player.slaveAddRemove("add", (String) rec.get("uuid")); log("slave " + a[2] + " joined the group"); }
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
                if (a[2].equals(masterIp)) { masterIp = null; masked = false; log("released by master " + a[2]); backOnRouter(); }
                return "OK";
            case "mask": masked = a[2].equals("1"); player.maskEvent(); return "OK";
            case "log": return String.join("\n", syslog) + "\n";
            case "intercom": return intercom == null ? "Failed" : intercom.status();
            case "mcu": return uart == null ? "Failed" : a.length > 3 ? uart.knob(a[2], Integer.parseInt(a[3])) : uart.status();
            case "expire": return player.logout(a[2]); // tests: the service's session on the speaker expires (standin:expire:Tidal)
            case "fail": failing.add(a[2]); return "OK";
            default: return "unknown command";
        }
    }

    // ---- firmware ----

    private long elapsed() { return updateStart == 0 ? 0 : System.currentTimeMillis() - updateStart; }

    /** Download 0-6 s, then checks, then burning 8-18 s. */
    private int burnPercent() { return (int) Math.min(100, (elapsed() - 8000) / 100); }

    private String downloadStatus() {
        if (updateStart == 0 && !updated) return Main.json("status", "0", "count", "0", "dcount", "0", "progress", "0");
        int p = updated ? 100 : (int) Math.min(100, elapsed() / 60);
        String size = "" + 8388608L * p / 100;
        return Main.json("status", p < 100 ? "1" : "6", "count", "1", "dcount", p < 100 ? "0" : "1", "tsize", "8388608", "dsize", size,
                "csize", size, "progress", "" + p, "name", "firmware.bin", "ver", firmware, "new_ver", newFirmware, "wsize", "0");
    }

    private String updateStatus() {
        long t = elapsed();
        if (updateStart == 0) return updated ? "32" : newFirmware.isEmpty() ? "22" : "10";
        return t < 2000 ? "10" : t < 5000 ? "25" : t < 7000 ? "40" : "32";
    }
}
