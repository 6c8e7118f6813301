// Stand-in for the speaker's SOAP actions (standard UPnP AV ones and the vendor ones listed in com.galsaza.service.dlna).
package speaker;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import speaker.Upnp.Action;
import speaker.Upnp.Fault;

class Actions {
    private static final String AVT = "AVTransport", RC = "RenderingControl", PQ = "PlayQueue";

    static Map<String, String> out(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static int num(Map<String, String> in, String k) throws Fault {
        try { return Integer.parseInt(in.getOrDefault(k, "").trim()); } catch (NumberFormatException e) { throw new Fault(402, "Invalid " + k); }
    }

    static String req(Map<String, String> in, String k) throws Fault {
        String v = in.get(k);
        if (v == null) throw new Fault(402, "Missing " + k);
        return v;
    }

    /**
     * SetMute below treats only "1" or "true" (in any case) as muting, so "yes", which the UPnP
     * boolean type also reads as true, unmutes here.
     */
    static final List<Action> ALL = List.of(
            // AVTransport
            new Action(AVT, "Play", "InstanceID Speed", "", (s, in) -> { s.player.play(); return null; }),
            new Action(AVT, "Pause", "InstanceID", "", (s, in) -> { s.player.pause(); return null; }),
            new Action(AVT, "Stop", "InstanceID", "", (s, in) -> { s.player.stop(); return null; }),
            new Action(AVT, "Next", "InstanceID", "", (s, in) -> { s.player.next(); return null; }),
            new Action(AVT, "Previous", "InstanceID", "", (s, in) -> { s.player.previous(); return null; }),
            new Action(AVT, "Seek", "InstanceID Unit Target", "", (s, in) -> { s.player.seek(req(in, "Target")); return null; }),
            new Action(AVT, "SetAVTransportURI", "InstanceID CurrentURI CurrentURIMetaData", "", (s, in) -> {
                String q = "<ListName>SingleTrack</ListName><ListInfo><SourceName>" + Main.esc(s.player.medium) + "</SourceName><TrackNumber>1</TrackNumber></ListInfo>"
                        + "<Tracks><Track1><URL>" + Main.esc(req(in, "CurrentURI")) + "</URL><Metadata>" + Main.esc(in.getOrDefault("CurrentURIMetaData", ""))
                        + "</Metadata></Track1></Tracks>";
                s.player.store(q, false, false);
                s.player.playIndex("SingleTrack", 1);
                s.player.stop();
                return null;
            }),
            new Action(AVT, "GetMediaInfo", "InstanceID", "NrTracks MediaDuration CurrentURI CurrentURIMetaData NextURI NextURIMetaData PlayMedium RecordMedium WriteStatus TrackSource",
                    (s, in) -> {
                        Player p = s.player;
                        int n = p.queues.containsKey(p.queueName) ? p.queues.get(p.queueName).tracks.size() : 0;
                        return out("NrTracks", String.valueOf(n), "MediaDuration", Player.time(p.durationMs), "CurrentURI", p.uri, "CurrentURIMetaData", p.meta,
                                "PlayMedium", p.medium, "RecordMedium", "NOT_IMPLEMENTED", "WriteStatus", "NOT_IMPLEMENTED", "TrackSource", p.source);
                    }),
            new Action(AVT, "GetTransportInfo", "InstanceID", "CurrentTransportState CurrentTransportStatus CurrentSpeed",
                    (s, in) -> out("CurrentTransportState", s.player.state, "CurrentTransportStatus", "OK", "CurrentSpeed", "1")),
            new Action(AVT, "GetPositionInfo", "InstanceID", "Track TrackDuration TrackMetaData TrackURI RelTime AbsTime RelCount AbsCount", (s, in) -> {
                Player p = s.player;
                String t = Player.time(p.pos());
                return out("Track", String.valueOf(p.index), "TrackDuration", Player.time(p.durationMs), "TrackMetaData", p.meta, "TrackURI", p.uri,
                        "RelTime", t, "AbsTime", t, "RelCount", "2147483647", "AbsCount", "2147483647");
            }),
            new Action(AVT, "GetTransportSettings", "InstanceID", "PlayMode RecQualityMode",
                    (s, in) -> out("PlayMode", new String[]{"REPEAT_ALL", "REPEAT_ONE", "SHUFFLE", "SHUFFLE_NOREPEAT", "NORMAL", "NORMAL"}[s.player.loop],
                            "RecQualityMode", "NOT_IMPLEMENTED")),
            new Action(AVT, "GetPlayStatus", "InstanceID", "CurrentTransportState TrackDuration TrackMetaData TrackURI RelTime LoopMode CurrentVolume "
                    + "CurrentChannel SlaveList TrackSource TimeStamp SubNum PlayMedium InternetAccess BatteryFlag BatteryPercent VerUpdateFlag",
                    (s, in) -> s.player.playStatus(s.upnp.subscriptionsFrom(in.get(Upnp.FROM)))),
            // RenderingControl
            new Action(RC, "GetVolume", "InstanceID Channel", "CurrentVolume", (s, in) -> out("CurrentVolume", String.valueOf(s.player.volume))),
            new Action(RC, "SetVolume", "InstanceID Channel DesiredVolume", "", (s, in) -> { s.player.setVolume(num(in, "DesiredVolume")); return null; }),
            new Action(RC, "GetMute", "InstanceID Channel", "CurrentMute", (s, in) -> out("CurrentMute", s.player.mute ? "1" : "0")),
            new Action(RC, "SetMute", "InstanceID Channel DesiredMute", "", (s, in) -> { s.player.setMute(req(in, "DesiredMute").trim().matches("1|(?i)true")); return null; }),
            new Action(RC, "SetChannel", "InstanceID Channel=A_ARG_TYPE_ChannelMode:i4", "", (s, in) -> { s.player.setChannel(num(in, "Channel")); return null; }),
            new Action(RC, "GetControlDeviceInfo", "InstanceID", "MultiType SlaveMask Status SlaveList",
                    (s, in) -> out("MultiType", s.masterIp == null ? "1" : "0", "SlaveMask", s.masked ? "1" : "0", "Status", s.status(), "SlaveList", s.slaveList())),
            new Action(RC, "GetAlarmList", "InstanceID", "AlarmContext", (s, in) -> out("AlarmContext", s.player.alarmList())),
            new Action(RC, "SetAlarm", "InstanceID AlarmContext", "", (s, in) -> { s.player.setAlarm(req(in, "AlarmContext")); return null; }),
            new Action(RC, "DeleteAlarm", "InstanceID AlarmName", "", (s, in) -> {
                if (s.player.alarms.remove(req(in, "AlarmName")) == null) throw new Fault(800, "No such alarm"); return null; }),
            // PlayQueue
            new Action(PQ, "BrowseQueue", "QueueName", "QueueContext", (s, in) -> {
                String n = req(in, "QueueName");
                return out("QueueContext", n.equals("TotalQueue") ? s.player.totalQueue() : Player.xml(s.player.queue(n)));
            }),
            new Action(PQ, "CreateQueue", "QueueContext", "", (s, in) -> { s.player.store(req(in, "QueueContext"), false, false); return null; }),
            new Action(PQ, "AppendQueue", "QueueContext", "", (s, in) -> { s.player.store(req(in, "QueueContext"), true, true); return null; }),
            new Action(PQ, "BackUpQueue", "QueueContext", "", (s, in) -> { s.player.store(req(in, "QueueContext"), false, false); return null; }),
            new Action(PQ, "ReplaceQueue", "QueueContext", "", (s, in) -> { s.player.store(req(in, "QueueContext"), false, true); return null; }),
            new Action(PQ, "DeleteQueue", "QueueName", "", (s, in) -> { s.player.delete(req(in, "QueueName")); return null; }),
            new Action(PQ, "PlayQueueWithIndex", "QueueName Index:i4", "", (s, in) -> { s.player.playIndex(req(in, "QueueName"), num(in, "Index")); return null; }),
            new Action(PQ, "GetQueueIndex", "QueueName", "CurrentIndex",
                    (s, in) -> out("CurrentIndex", "" + (req(in, "QueueName").matches("CurrentQueue|" + java.util.regex.Pattern.quote(s.player.queueName)) ? s.player.index : 0))),
            new Action(PQ, "InsertQueueTracks", "QueueContext CurrentIndex:i4 Position:i4", "",
                    (s, in) -> { s.player.insert(req(in, "QueueContext"), num(in, "CurrentIndex"), num(in, "Position")); return null; }),
            new Action(PQ, "RemoveQueueTracks", "QueueName RangeStart:i4 RangeEnd:i4", "",
                    (s, in) -> { s.player.remove(req(in, "QueueName"), num(in, "RangeStart"), num(in, "RangeEnd")); return null; }),
            new Action(PQ, "SetQueueLoopMode", "LoopMode:i4", "", (s, in) -> { s.player.setLoopMode(num(in, "LoopMode")); return null; }),
            new Action(PQ, "GetKeyMapping", "", "QueueContext", (s, in) -> out("QueueContext", s.player.keyMapping())),
            new Action(PQ, "SetKeyMapping", "QueueContext", "", (s, in) -> {
                String x = req(in, "QueueContext");
                if (!x.contains("<KeyList")) throw new Fault(402, "Not a KeyList");
                s.player.mapKeys(x);
                return null;
            }),
            new Action(PQ, "SetSpotifyPreset", "KeyIndex:i4", "Result", (s, in) -> out("Result", s.player.playPreset(num(in, "KeyIndex")) ? "OK" : "")),
            new Action(PQ, "Login", "UserName Password SessionId Region", "Result", (s, in) -> {
                // the app sends the service's name ("Tidal", "Rhapsody", "Deezer", ...) as SessionId; any account signs in but
                // user "nobody" or an empty password (refused as a wrong password, in each service's error fields)
                String user = req(in, "UserName"), id = Integer.toString(user.hashCode() & 0x7fffffff), svc = in.getOrDefault("SessionId", "");
                if (svc.isEmpty()) svc = s.player.lastService;
                if (req(in, "Password").isEmpty() || user.equals("nobody")) return out("Result", Main.json("errorCode", "401", "errorMessage",
                        "wrong user name or password", "error", "401", "message", "wrong user name or password", "subStatus", "3001",
                        "userMessage", "wrong user name or password"));
                s.player.login(svc, out("username", user, "name", user, "userId", id, "profileId", id,
                        "sessionId", "session-" + id, "customRadio", "1", "access_token", "token-" + id, "token", "token-" + id,
                        "refresh_token", "refresh-" + id, "expires_in", "3600", "state", "ACTIVE", "countryCode", "US"));
                if (svc.equals("Deezer")) // the speaker's Deezer session: the browse entries start at list_url (setting speaker.deezer)
                    s.player.accounts.get(svc).putAll(out("user_name", user, "list_url", System.getProperty("speaker.deezer", "http://127.0.0.1:8092/deezer") + "/" + id));
                return out("Result", s.player.userInfo(svc));
            }),
            new Action(PQ, "Logout", "ServiceName", "Result", (s, in) -> out("Result", s.player.logout(req(in, "ServiceName")))),
            new Action(PQ, "GetUserInfo", "ServiceName Version", "Result", (s, in) -> out("Result", s.player.userInfo(req(in, "ServiceName")))),
            new Action(PQ, "SetDeviceName", "DeviceName", "", (s, in) -> { s.setName(req(in, "DeviceName")); return null; }));
}
