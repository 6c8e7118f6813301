// Stand-in for the speaker's player: play queues, transport, volume/channel, presets (key mapping), alarms and service accounts.
package speaker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** All methods run with the owning Speaker locked. */
class Player {
    static final class Queue {
        String name, info = "";
        List<String> tracks = new ArrayList<>();
    }

    private static final Pattern TRACK = Pattern.compile("<Track(\\d+)>(.*?)</Track\\1>", Pattern.DOTALL);
    private static final String EMPTY_KEYS = "<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>10</MaxNumber></KeyList>";
    private final Speaker sp;
    private final Random random = new Random();

    String state, uri, meta, source, medium, queueName;
    int volume, channel, loop, index, stamp;
    boolean mute;
    long durationMs, posMs, startedAt;
    final Map<String, Queue> queues = new LinkedHashMap<>();
    final Map<String, String> alarms = new LinkedHashMap<>();
    final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    String keyList, lastService = "Tidal";

    Player(Speaker sp) { this.sp = sp; }

    void reset() {
        state = "NO_MEDIA_PRESENT";
        uri = meta = source = queueName = "";
        medium = "NONE";
        volume = 30;
        channel = loop = index = 0;
        mute = false;
        durationMs = posMs = 0;
        for (Map<?, ?> m : List.of(queues, alarms, accounts)) m.clear();
        keyList = EMPTY_KEYS;
    }

    // ---- queues ----

    static String tag(String xml, String t) {
        Matcher m = Pattern.compile("<" + t + ">(.*?)</" + t + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    static Queue parse(String xml) {
        Queue q = new Queue();
        q.name = Main.unesc(tag(xml, "ListName")).trim();
        q.info = tag(xml, "ListInfo");
        Matcher m = TRACK.matcher(tag(xml, "Tracks"));
        while (m.find()) q.tracks.add(m.group(2));
        return q;
    }

    /** CreateQueue / BackUpQueue / ReplaceQueue / AppendQueue. */
    void store(String xml, boolean append, boolean keepPlayback) throws Upnp.Fault {
        Queue q = parse(xml);
        if (q.name.isEmpty()) throw new Upnp.Fault(402, "No ListName");
        Queue old = queues.get(q.name);
        // a page the speaker fetches itself (no tracks, a SearchUrl) appended to the queue already made from it: nothing new
        if (append && old != null && q.tracks.isEmpty() && !tag(q.info, "SearchUrl").isEmpty() && tag(q.info, "SearchUrl").equals(tag(old.info, "SearchUrl"))) return;
        if (q.tracks.isEmpty() && tag(q.info, "SourceName").matches("Deezer|Prime|Rhapsody")) loadPage(q);
        if (append && old != null) { old.tracks.addAll(q.tracks); q = old; } else queues.put(q.name, q);
        // a station (or any iHeartRadio list, which the speaker always resolves itself): the speaker plays its SearchUrl
        if (q.tracks.isEmpty() && ("1".equals(tag(q.info, "Radio")) || tag(q.info, "SourceName").equals("iHeartRadio")) && !tag(q.info, "SearchUrl").isEmpty())
            q.tracks.add("<URL>" + tag(q.info, "SearchUrl") + "</URL><Source>" + tag(q.info, "SourceName") + "</Source>");
        if (q.name.equals("Pandora")) {
            // the speaker signs in to the station service itself: MarkSearch 1 = signed in (its stations become queues), 3 = wrong password
            String ok = (Main.unesc(tag(q.info, "Login_username")) + ":" + Main.unesc(tag(q.info, "Login_password")))
                    .equals(System.getProperty("speaker.pandora", "listener@example.com:pandora1")) ? "1" : "3";
            if (ok.equals("1"))
                for (String st : new String[]{"Today's Hits Radio", "Jazz Classics Radio", "Classic Rock Radio"})
                    queues.put(st, parse("<ListName>" + Main.esc(st) + "</ListName><ListInfo><SourceName>Pandora</SourceName><Radio>1</Radio><PicUrl>"
                            + "http://127.0.0.1/pandora/" + st.hashCode() + ".jpg</PicUrl></ListInfo><Tracks><Track1><URL>http://127.0.0.1/pandora/"
                            + st.hashCode() + ".mp3</URL><Source>Pandora</Source></Track1></Tracks>"));
            q.info = q.info.replaceAll("<MarkSearch>.*?</MarkSearch>", "") + "<MarkSearch>" + ok + "</MarkSearch>";
            if (!q.name.equals(queueName)) { queueName = q.name; index = 0; queueEvent(true); }
        }
        if (q.name.equals(queueName) && !keepPlayback && index > q.tracks.size()) stop();
        sp.log("queue " + q.name + " now has " + q.tracks.size() + " tracks");
    }

    /**
     * A Deezer or Amazon Music queue comes as the address of one page of the service: the speaker loads that page's
     * tracks itself (Amazon Music with the account's token, which the app handed over AES-encrypted with the speaker's key).
     */
    private void loadPage(Queue q) {
        String src = tag(q.info, "SourceName");
        boolean prime = src.equals("Prime");
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Main.unesc(tag(q.info, "SearchUrl"))).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(3000);
            if (prime && accounts.containsKey("Prime")) c.setRequestProperty("Authorization", "Bearer " + decrypt(accounts.get("Prime").get("token")));
            String page = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // Napster (Rhapsody) pages are JSON arrays of tracks, ids "Tra.<n>"
            Matcher m = Pattern.compile(prime ? "\"audio\":\\{\"uri\":\"([^\"]*)\"" : src.equals("Rhapsody") ? "\"id\":\"(Tra\\.[^\"]*)\""
                    : "\"playUrl\":\"([^\"]*)\"").matcher(page);
            while (m.find()) q.tracks.add("<URL>" + Main.esc(src.equals("Rhapsody") ? "napster://track/" + m.group(1) : m.group(1)) + "</URL><Source>" + src + "</Source>");
        } catch (Exception e) {
            sp.log("service page not loaded: " + e);
        }
    }

    /** The app's token encryption: AES/CBC, no padding (zero-filled), zero IV, key = the first 16 characters of the uuid. */
    private String decrypt(String base64) throws Exception {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
        c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(sp.uuid.substring(0, 16).getBytes(), "AES"),
                new javax.crypto.spec.IvParameterSpec(new byte[16]));
        return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(base64)), java.nio.charset.StandardCharsets.UTF_8).replace("\0", "");
    }

    Queue queue(String name) throws Upnp.Fault {
        Queue q = queues.get(name.equals("CurrentQueue") ? queueName : name);
        if (q == null && name.equals("USBDiskQueue")) { q = new Queue(); q.name = name; }
        if (q == null) throw new Upnp.Fault(714, "No such queue: " + name);
        return q;
    }

    static String xml(Queue q) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<PlayList>\n<ListName>").append(Main.esc(q.name)).append("</ListName>\n<ListInfo>")
                .append(q.info.replaceAll("<TrackNumber>\\d*</TrackNumber>", "<TrackNumber>" + q.tracks.size() + "</TrackNumber>"))
                .append("</ListInfo>\n<Tracks>\n");
        for (int i = 0; i < q.tracks.size(); i++) b.append("<Track").append(i + 1).append('>').append(q.tracks.get(i)).append("</Track").append(i + 1).append(">\n");
        return b.append("</Tracks>\n</PlayList>").toString();
    }

    String totalQueue() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<PlayQueue>\n<TotalQueue>").append(queues.size()).append("</TotalQueue>\n<CurrentPlayList>\n<Name>")
                .append(Main.esc(queueName)).append("</Name>\n</CurrentPlayList>\n<PlayListInfo>\n");
        int n = 0;
        for (Queue q : queues.values()) {
            n++;
            b.append("<List").append(n).append("><Name>").append(Main.esc(q.name)).append("</Name><Source>").append(tag(q.info, "SourceName"))
                    .append("</Source><TrackNumber>").append(q.tracks.size()).append("</TrackNumber>");
            for (String t : new String[]{"SearchUrl", "PicUrl", "MarkSearch", "Quality", "Http_proxy", "Login_username", "Login_password"}) {
                String v = tag(q.info, t);
                if (!v.isEmpty() || t.equals("MarkSearch")) b.append('<').append(t).append('>').append(v.isEmpty() ? "0" : v).append("</").append(t).append('>');
            }
            b.append("</List").append(n).append(">\n");
        }
        return b.append("</PlayListInfo>\n</PlayQueue>").toString();
    }

    void delete(String name) throws Upnp.Fault {
        if (!name.equals("CurrentQueue") && !queues.containsKey(name)) return; // nothing to delete: the app deletes before every save
        Queue q = queue(name);
        queues.remove(q.name);
        if (q.name.equals(queueName)) { stop(); queueName = ""; index = 0; load(null); queueEvent(true); }
    }

    void insert(String xml, int at, int position) throws Upnp.Fault {
        Queue cur = queue("CurrentQueue");
        List<String> add = parse(xml).tracks;
        int pos = Math.max(0, Math.min(cur.tracks.size(), at + position - 1));
        cur.tracks.addAll(pos, add);
        if (index > pos) { index += add.size(); queueEvent(false); }
    }

    void remove(String name, int from, int to) throws Upnp.Fault {
        Queue q = queue(name);
        from = Math.max(1, from);
        to = Math.min(q.tracks.size(), to);
        if (from > to) return;
        q.tracks.subList(from - 1, to).clear();
        if (!q.name.equals(queueName)) return;
        if (index > to) { index -= to - from + 1; queueEvent(false); }
        else if (index >= from) { if (q.tracks.isEmpty()) { stop(); index = 0; load(null); } else playIndex(q.name, Math.min(from, q.tracks.size())); }
    }

    // ---- transport ----

    void playIndex(String name, int i) throws Upnp.Fault {
        Queue q = queue(name);
        if (q.tracks.isEmpty()) throw new Upnp.Fault(714, "Queue is empty");
        boolean newQueue = !q.name.equals(queueName);
        queueName = q.name;
        index = Math.max(1, Math.min(q.tracks.size(), i));
        medium = "SONGLIST-NETWORK";
        load(q);
        start();
        queueEvent(newQueue);
    }

    private void load(Queue q) {
        String t = q == null || index < 1 ? "" : q.tracks.get(index - 1), src = tag(t, "Source");
        uri = Main.unesc(tag(t, "URL"));
        meta = Main.unesc(tag(t, "Metadata"));
        source = q == null ? "" : !src.isEmpty() ? src : tag(q.info, "SourceName");
        Matcher d = Pattern.compile("duration=\"([\\d:]+)").matcher(meta); // from DIDL-Lite res; radio streams have no end
        durationMs = d.find() ? ms(d.group(1)) : q == null || "1".equals(tag(q.info, "Radio")) ? 0 : 180_000;
        posMs = 0;
        if (q == null) state = "NO_MEDIA_PRESENT";
    }

    /** "H:MM:SS" -> milliseconds, -1 if it is not a time. */
    static long ms(String hms) {
        Matcher m = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})").matcher(hms);
        return m.find() ? (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000 : -1;
    }

    private void start() {
        state = "PLAYING";
        startedAt = System.currentTimeMillis();
        sp.log("playing " + queueName + " #" + index + " " + uri);
        trackEvent();
    }

    long pos() {
        long p = posMs + (state.equals("PLAYING") ? System.currentTimeMillis() - startedAt : 0);
        return durationMs > 0 ? Math.min(p, durationMs) : p;
    }

    void play() throws Upnp.Fault {
        if (uri.isEmpty() && !medium.matches("LINE-IN|BLUETOOTH|OPTICAL")) throw new Upnp.Fault(701, "Transition not available");
        if (!state.equals("PLAYING")) transition("PLAYING", posMs);
    }

    void pause() { if (state.equals("PLAYING")) transition("PAUSED_PLAYBACK", pos()); }

    void stop() { if (!state.matches("NO_MEDIA_PRESENT|STOPPED")) transition("STOPPED", 0); }

    private void transition(String to, long at) {
        posMs = at;
        startedAt = System.currentTimeMillis();
        state = to;
        stateEvent();
    }

    void seek(String target) throws Upnp.Fault {
        long p = ms(target);
        if (p < 0 || uri.isEmpty()) throw new Upnp.Fault(711, "Illegal seek target");
        posMs = durationMs > 0 ? Math.min(p, durationMs) : p;
        startedAt = System.currentTimeMillis();
        emit("AVTransport", el("TransportState", state) + el("A_ARG_TYPE_SeekTarget", time(posMs)));
    }

    void next() throws Upnp.Fault { step(1, true); }

    void previous() throws Upnp.Fault { step(-1, true); }

    /** Loop modes: 0 loop list, 1 loop single, 2 shuffle, 3 shuffle once, 4 normal (stops after the last track). */
    private void step(int dir, boolean manual) throws Upnp.Fault {
        Queue q = queues.get(queueName);
        if (q == null || q.tracks.isEmpty()) throw new Upnp.Fault(701, "Transition not available");
        int n = q.tracks.size();
        if (!manual && loop == 4 && index == n) { stop(); return; }
        playIndex(queueName, !manual && loop == 1 ? index : loop == 2 || loop == 3 ? 1 + random.nextInt(n) : ((index - 1 + dir) % n + n) % n + 1);
    }

    void tick() throws Upnp.Fault {
        if (state.equals("PLAYING") && durationMs > 0 && pos() >= durationMs && !queueName.isEmpty()) step(1, false);
    }

    /** setPlayerCmd:switchmode: line-in, bluetooth and optical play their input; other modes go back to the network player. */
    void switchMode(String mode) {
        String m = mode.toLowerCase();
        medium = m.contains("line") ? "LINE-IN" : m.contains("blue") ? "BLUETOOTH" : m.contains("optical") ? "OPTICAL" : m.contains("udisk") ? "UDISK" : "SONGLIST-NETWORK";
        if (!medium.matches("LINE-IN|BLUETOOTH|OPTICAL")) return;
        queueName = uri = meta = "";
        index = 0;
        durationMs = posMs = 0;
        source = medium;
        state = "PLAYING";
        startedAt = System.currentTimeMillis();
        trackEvent();
    }

    void setLoopMode(int m) throws Upnp.Fault {
        if (m < 0 || m > 5) throw new Upnp.Fault(402, "Invalid LoopMode");
        loop = m;
        emit("PlayQueue", el("LoopMode", "" + loop));
    }

    // ---- rendering ----

    void setVolume(int v) throws Upnp.Fault {
        if (v < 0 || v > 100) throw new Upnp.Fault(402, "Volume out of range");
        volume = v;
        setMute(mute);
    }

    void setMute(boolean m) {
        mute = m;
        stamp++;
        emit("RenderingControl", volumeBody());
        sp.reportToMaster();
    }

    void setChannel(int c) throws Upnp.Fault {
        if (c < 0 || c > 2) throw new Upnp.Fault(402, "Invalid Channel");
        channel = c;
        stamp++;
        emit("RenderingControl", el("Channel", "" + c));
        sp.reportToMaster();
    }

    private String volumeBody() {
        return "<Volume channel=\"Master\" val=\"" + volume + "\"/><Mute channel=\"Master\" val=\"" + (mute ? 1 : 0) + "\"/>" + el("TimeStamp", "" + stamp);
    }

    // ---- presets, alarms, accounts ----

    boolean playPreset(int key) {
        String k = tag(keyList, "Key" + key), name = Main.unesc(tag(k, "Name")).trim();
        if (k.isEmpty()) return false;
        if (!queues.containsKey(name)) { // a preset without its queue plays its own Url as a station
            Queue q = parse("<ListName>" + (name = name.isEmpty() ? "Preset" + key : Main.esc(name)) + "</ListName><ListInfo><Radio>1</Radio><SourceName>"
                    + tag(k, "Source") + "</SourceName></ListInfo><Tracks><Track1><URL>" + tag(k, "Url") + "</URL><Source>" + tag(k, "Source")
                    + "</Source><Metadata>" + tag(k, "Metadata") + "</Metadata></Track1></Tracks>");
            queues.put(name = q.name, q);
        }
        try { playIndex(name, 1); return true; } catch (Upnp.Fault f) { return false; }
    }

    /**
     * SetKeyMapping. A key mapped to what is playing (the playing Source, no Url, a Name that holds no queue): the speaker
     * keeps the playing queue under that Name, so the key plays it.
     */
    void mapKeys(String xml) {
        Queue cur = queues.get(queueName);
        Matcher m = Pattern.compile("<Key(\\d+)>(.*?)</Key\\1>", Pattern.DOTALL).matcher(xml);
        while (cur != null && m.find()) {
            String k = m.group(2), name = Main.unesc(tag(k, "Name")).trim();
            if (name.isEmpty() || !tag(k, "Url").isEmpty() || queues.containsKey(name) || !tag(k, "Source").equals(source)) continue;
            Queue q = new Queue();
            q.name = name;
            q.info = cur.info;
            q.tracks.addAll(cur.tracks);
            queues.put(name, q);
        }
        keyList = xml;
    }

    void setAlarm(String xml) throws Upnp.Fault {
        String name = Main.unesc(tag(xml, "Name"));
        if (name.isEmpty()) throw new Upnp.Fault(402, "Alarm without Name");
        alarms.put(name, xml.trim());
    }

    String alarmList() {
        StringBuilder b = new StringBuilder("<AlarmList>");
        int n = 0;
        for (String a : alarms.values()) b.append("<Item").append(++n).append('>').append(a).append("</Item").append(n).append('>');
        return b.append("</AlarmList>").toString();
    }

    void login(String service, Map<String, String> info) {
        accounts.put(service, info);
        sp.log(service + " account signed in: " + info.getOrDefault("username", ""));
        emit("PlayQueue", el("online", service.toLowerCase()) + el("userinfo", Main.json(info)));
    }

    String logout(String service) {
        if (accounts.remove(service) == null) return "not login";
        emit("PlayQueue", el("online", service.toLowerCase()) + el("userinfo", "logout"));
        return "ok"; // lower case, as the app's Deezer page reads it
    }

    String userInfo(String service) {
        lastService = service;
        Map<String, String> a = accounts.get(service);
        if (a == null) return Main.json("msg", "not login", "clientId", "standin-client", "redirectURI", sp.baseUrl() + "/auth");
        Map<String, Object> m = new LinkedHashMap<>(a);
        m.put("msg", "Auto_Define");
        return Main.json(m);
    }

    // ---- status and events ----

    Map<String, String> playStatus(int subNum) {
        return Actions.out("CurrentTransportState", state, "TrackDuration", time(durationMs), "TrackMetaData", meta, "TrackURI", uri,
                "RelTime", time(pos()), "LoopMode", "" + loop, "CurrentVolume", "" + volume, "CurrentChannel", "" + channel,
                "SlaveList", sp.slaveList(), "TrackSource", source, "TimeStamp", "" + stamp, "SubNum", "" + subNum, "PlayMedium", medium,
                "InternetAccess", sp.netstat == 2 ? "1" : "0", "BatteryFlag", "0", "BatteryPercent", "0",
                "VerUpdateFlag", sp.newFirmware.isEmpty() ? "0" : "1");
    }

    /** httpapi getPlayerStatus (uri hex, as the firmware gives it; queue = name of the playing queue). */
    String playerStatus() {
        int n = queues.containsKey(queueName) ? queues.get(queueName).tracks.size() : 0;
        String st = state.equals("PLAYING") ? "play" : state.equals("PAUSED_PLAYBACK") ? "pause" : state.equals("STOPPED") ? "stop" : "none";
        return Main.json("type", "0", "ch", "" + channel, "loop", "" + loop, "status", st, "curpos", "" + pos(), "totlen", "" + durationMs,
                "plicount", "" + n, "plicurr", "" + index, "vol", "" + volume, "mute", mute ? "1" : "0", "uri", Main.hex(uri), "queue", queueName);
    }

    /** GetKeyMapping: every slot Key0 (the firmware's own, before the user's keys 1..) to MaxNumber, empty ones as empty Keys. */
    String keyMapping() {
        int max = Integer.parseInt(tag(keyList, "MaxNumber").trim());
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>" + max + "</MaxNumber>");
        for (int i = 0; i <= max; i++) b.append("<Key").append(i).append('>').append(i == 0 ? "" : tag(keyList, "Key" + i)).append("</Key").append(i).append('>');
        return b.append("</KeyList>").toString();
    }

    /** httpapi getPresetInfo: the key mapping's slots. */
    String presetInfo() {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("<Key(\\d+)>(.*?)</Key\\1>", Pattern.DOTALL).matcher(keyList);
        while (m.find()) l.add(Main.json("number", Integer.parseInt(m.group(1)), "name", Main.unesc(tag(m.group(2), "Name")),
                "url", Main.unesc(tag(m.group(2), "Url")), "source", tag(m.group(2), "Source"), "picurl", Main.unesc(tag(m.group(2), "PicUrl"))));
        return "{\"preset_num\":" + l.size() + ",\"preset_list\":[" + String.join(",", l) + "]}";
    }

    static String time(long ms) {
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static String el(String name, String val) { return "<" + name + " val=\"" + Main.esc(val) + "\"/>"; }

    private void emit(String service, String body) { sp.upnp.emit(service, body); }

    private String trackBody() {
        int n = queues.containsKey(queueName) ? queues.get(queueName).tracks.size() : 0;
        return el("TransportState", state) + el("CurrentTrackDuration", time(durationMs)) + el("CurrentTrackMetaData", meta)
                + el("CurrentTrackURI", uri) + el("NumberOfTracks", String.valueOf(n)) + el("PlaybackStorageMedium", medium)
                + el("PlayMedium", medium) + el("TrackSource", source);
    }

    private void trackEvent() { emit("AVTransport", trackBody()); }

    private void stateEvent() { emit("AVTransport", el("TransportState", state)); }

    private void queueEvent(boolean name) {
        if (name) emit("PlayQueue", el("CurretPlayListName", queueName));
        emit("PlayQueue", el("CurrentIndex", String.valueOf(index)));
    }

    void nameEvent() { emit("RenderingControl", el("DeviceName", sp.name) + el("GroupName", sp.groupName)); }

    void maskEvent() { emit("RenderingControl", el("SlaveMask", sp.masked ? "1" : "0")); }

    void slaveAddRemove(String action, String uuid) { emit("RenderingControl", "<Slave action=\"" + action + "\" val=\"" + Main.esc(uuid) + "\"/>"); }

    /** The firmware writes these values with bare quotes, and the app's parser relies on it. */
    void slaveEvent(Map<String, Object> rec, String action) {
        stamp++;
        String what = action.equals("volumechange") ? "SlaveVolume=\"" + rec.get("volume") : "SlaveChannel=\"" + rec.get("channel");
        emit("RenderingControl", "<Slave action=\"" + action + "\" val=\"\"" + rec.get("uuid") + "\", " + what + "\", TimeStamp=\"" + stamp + "\"\"/>");
    }

    String fullState(String service) {
        switch (service) {
            case "AVTransport": return trackBody();
            case "RenderingControl": return volumeBody();
            case "PlayQueue": return el("CurretPlayListName", queueName) + el("LoopMode", String.valueOf(loop)) + el("CurrentIndex", String.valueOf(index));
            default: return "";
        }
    }
}
