// Stand-in for the speaker's UPnP side: MediaRenderer description, SCPDs, SOAP control and GENA eventing (LastChange).
package speaker;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Upnp {
    static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /** short name, service type, service id */
    static final String[][] SERVICES = {
            {"AVTransport", "urn:schemas-upnp-org:service:AVTransport:1", "urn:upnp-org:serviceId:AVTransport"},
            {"RenderingControl", "urn:schemas-upnp-org:service:RenderingControl:1", "urn:upnp-org:serviceId:RenderingControl"},
            {"PlayQueue", "urn:schemas-ixbenix-com:service:PlayQueue:1", "urn:ixbenix-com:serviceId:PlayQueue"}};
    static final Map<String, String> EVENT_NS = Map.of("AVTransport", "urn:schemas-upnp-org:metadata-1-0/AVT/",
            "RenderingControl", "urn:schemas-upnp-org:metadata-1-0/RCS/", "PlayQueue", "urn:schemas-ixbenix-com:metadata-1-0/PlayQueue/");

    /** A SOAP action: service, name, in args, out args, what it does. */
    static final class Action {
        final String service, name;
        final String[] in, out;
        final Handler handler;
        Action(String service, String name, String in, String out, Handler handler) {
            this.service = service; this.name = name; this.handler = handler;
            this.in = in.isEmpty() ? new String[0] : in.split(" "); this.out = out.isEmpty() ? new String[0] : out.split(" ");
        }
    }

    interface Handler { Map<String, String> run(Speaker s, Map<String, String> in) throws Fault; }

    static final class Fault extends Exception {
        final int code;
        Fault(int code, String msg) { super(msg); this.code = code; }
    }

    /** Argument name -> "StateVariable:datatype" where it differs from A_ARG_TYPE_<name>:string. */
    static final Map<String, String> VARS = new LinkedHashMap<>();
    static {
        String[] v = {"InstanceID=A_ARG_TYPE_InstanceID:i4", "Channel=A_ARG_TYPE_Channel:string",
                "CurrentVolume=Volume:ui2", "DesiredVolume=Volume:ui2", "CurrentMute=Mute:boolean", "DesiredMute=Mute:boolean",
                "Speed=TransportPlaySpeed:string", "CurrentSpeed=TransportPlaySpeed:string", "Unit=A_ARG_TYPE_SeekMode:string",
                "Target=A_ARG_TYPE_SeekTarget:string", "CurrentURI=AVTransportURI:string", "CurrentURIMetaData=AVTransportURIMetaData:string",
                "NextURI=NextAVTransportURI:string", "NextURIMetaData=NextAVTransportURIMetaData:string", "NrTracks=NumberOfTracks:ui4",
                "MediaDuration=CurrentMediaDuration:string", "PlayMedium=PlaybackStorageMedium:string", "RecordMedium=RecordStorageMedium:string",
                "WriteStatus=RecordMediumWriteStatus:string", "CurrentTransportState=TransportState:string",
                "CurrentTransportStatus=TransportStatus:string", "Track=CurrentTrack:ui4", "TrackDuration=CurrentTrackDuration:string",
                "TrackMetaData=CurrentTrackMetaData:string", "TrackURI=CurrentTrackURI:string", "RelTime=RelativeTimePosition:string",
                "AbsTime=AbsoluteTimePosition:string", "RelCount=RelativeCounterPosition:i4", "AbsCount=AbsoluteCounterPosition:i4",
                "NewPlayMode=CurrentPlayMode:string", "PlayMode=CurrentPlayMode:string", "Actions=CurrentTransportActions:string"};
        for (String s : v) VARS.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    }

    /** "Name", "Name:type" (A_ARG_TYPE_Name) or "Name=Variable:type" -> "Variable:type". */
    static String var(String arg) {
        int eq = arg.indexOf('=');
        if (eq > 0) return arg.substring(eq + 1);
        return arg.contains(":") ? "A_ARG_TYPE_" + arg : VARS.getOrDefault(arg, "A_ARG_TYPE_" + arg + ":string");
    }

    static String argName(String arg) { return arg.split("[=:]")[0]; }

    /** key under which control() hands handlers the caller's address */
    static final String FROM = "_from";
    final Speaker sp;
    /** sid -> subscription */
    final Map<String, Sub> subs = new ConcurrentHashMap<>();
    /** one thread per speaker keeps each subscriber's events in SEQ order */
    final java.util.concurrent.ExecutorService gena = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "gena"); t.setDaemon(true); return t; });

    static final class Sub {
        final String service;
        final List<URL> callbacks;
        long expires;
        int seq;
        Sub(String service, List<URL> callbacks) { this.service = service; this.callbacks = callbacks; }
    }

    Upnp(Speaker sp) { this.sp = sp; }

    // ---- description and SCPD ----

    String description() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n")
                .append("<deviceType>").append(DEVICE_TYPE).append("</deviceType>\n")
                .append("<friendlyName>").append(Main.esc(sp.name)).append("</friendlyName>\n")
                .append("<manufacturer>Stand-in</manufacturer>\n<modelName>").append(Main.esc(sp.project)).append("</modelName>\n")
                .append("<modelNumber>").append(sp.hardware).append("</modelNumber>\n<serialNumber>").append(sp.mac).append("</serialNumber>\n")
                .append("<UDN>uuid:").append(sp.uuid).append("</UDN>\n<serviceList>\n");
        for (String[] s : SERVICES) {
            b.append("<service><serviceType>").append(s[1]).append("</serviceType><serviceId>").append(s[2]).append("</serviceId>")
                    .append("<SCPDURL>/upnp/").append(s[0]).append(".xml</SCPDURL><controlURL>/upnp/control/").append(s[0])
                    .append("</controlURL><eventSubURL>/upnp/event/").append(s[0]).append("</eventSubURL></service>\n");
        }
        return b.append("</serviceList>\n</device>\n</root>\n").toString();
    }

    static String scpd(String service) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion>\n<actionList>\n");
        Set<String> vars = new LinkedHashSet<>();
        for (Action a : Actions.ALL) {
            if (!a.service.equals(service)) continue;
            b.append("<action><name>").append(a.name).append("</name><argumentList>\n");
            for (int d = 0; d < 2; d++) {
                for (String arg : d == 0 ? a.in : a.out) {
                    String v = var(arg);
                    vars.add(v);
                    b.append("<argument><name>").append(argName(arg)).append("</name><direction>").append(d == 0 ? "in" : "out")
                            .append("</direction><relatedStateVariable>").append(v, 0, v.indexOf(':')).append("</relatedStateVariable></argument>\n");
                }
            }
            b.append("</argumentList></action>\n");
        }
        b.append("</actionList>\n<serviceStateTable>\n");
        if (EVENT_NS.containsKey(service)) b.append("<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>\n");
        for (String v : vars) {
            b.append("<stateVariable sendEvents=\"no\"><name>").append(v, 0, v.indexOf(':')).append("</name><dataType>")
                    .append(v.substring(v.indexOf(':') + 1)).append("</dataType></stateVariable>\n");
        }
        return b.append("</serviceStateTable>\n</scpd>\n").toString();
    }

    // ---- SOAP ----

    void control(HttpExchange ex, String service) throws Exception {
        Element action;
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes())).getDocumentElement();
            Element body = elem(env.getFirstChild());
            action = body == null ? null : elem(body.getFirstChild());
        }
        if (action == null) { fault(ex, 401, "Invalid Action"); return; }
        String name = action.getLocalName();
        Action def = null;
        for (Action a : Actions.ALL) if (a.service.equals(service) && a.name.equals(name)) def = a;
        if (def == null) { fault(ex, 401, "Invalid Action"); return; }
        if (sp.failing.contains(name)) { sp.log("SOAP " + name + " failed"); fault(ex, 501, "Action Failed"); return; }
        Map<String, String> args = new LinkedHashMap<>();
        for (Element c = elem(action.getFirstChild()); c != null; c = elem(c.getNextSibling())) args.put(c.getLocalName(), c.getTextContent());
        args.put(FROM, ex.getRemoteAddress().getAddress().getHostAddress());
        Map<String, String> out;
        try {
            synchronized (sp) { out = def.handler.run(sp, args); }
        } catch (Fault f) {
            fault(ex, f.code, f.getMessage());
            return;
        }
        String type = null;
        for (String[] s : SERVICES) if (s[0].equals(service)) type = s[1];
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + name + "Response xmlns:u=\"" + type + "\">");
        for (String arg : def.out) {
            String n = argName(arg), v = out == null ? null : out.get(n);
            b.append('<').append(n).append('>').append(Main.esc(v == null ? "" : v)).append("</").append(n).append('>');
        }
        b.append("</u:").append(name).append("Response></s:Body></s:Envelope>");
        Main.log(sp.ip + " SOAP " + service + "#" + name);
        Main.send(ex, 200, "text/xml; charset=\"utf-8\"", b.toString());
    }

    /** The first element from c on among its siblings. */
    private static Element elem(Node c) {
        while (c != null && !(c instanceof Element)) c = c.getNextSibling();
        return (Element) c;
    }

    private static void fault(HttpExchange ex, int code, String msg) throws Exception {
        Main.send(ex, 500, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
                + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>" + Main.esc(msg) + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
    }

    // ---- GENA ----

    void event(HttpExchange ex, String service) throws Exception {
        String method = ex.getRequestMethod(), sid = ex.getRequestHeaders().getFirst("SID");
        int timeout = 1800;
        Matcher tm = Pattern.compile("Second-(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("TIMEOUT")));
        if (tm.find()) timeout = (int) Math.min(86400, Long.parseLong(tm.group(1)));
        // Neither UNSUBSCRIBE nor a renewal checks whether CALLBACK or NT comes alongside a SID.
        // UPnP answers that mix with 400 Bad Request, but here a renewal that carries them is
        // simply renewed.
        if (method.equals("UNSUBSCRIBE")) {
            Main.send(ex, sid != null && subs.remove(sid) != null ? 200 : 412, null, "");
            return;
        }
        if (!method.equals("SUBSCRIBE")) { Main.send(ex, 405, null, ""); return; }
        Sub sub;
        boolean fresh = sid == null;
        if (fresh) {
            String cb = ex.getRequestHeaders().getFirst("CALLBACK");
            List<URL> urls = new ArrayList<>();
            Matcher m = Pattern.compile("<([^>]+)>").matcher(cb == null ? "" : cb);
            while (m.find()) try { urls.add(new URL(m.group(1))); } catch (Exception ignored) { }
            if (urls.isEmpty() || !"upnp:event".equals(ex.getRequestHeaders().getFirst("NT"))) { Main.send(ex, 412, null, ""); return; }
            sid = "uuid:" + UUID.randomUUID();
            sub = new Sub(service, urls);
            sub.seq = 1; // SEQ 0 is the initial event, queued before any later one
            String id = sid, initial;
            synchronized (sp) { initial = sp.player.fullState(service); }
            gena.execute(() -> { sleep(150); deliver(id, sub, initial, 0); });
            subs.put(sid, sub);
        } else {
            sub = subs.get(sid);
            if (sub == null || !sub.service.equals(service)) { Main.send(ex, 412, null, ""); return; }
        }
        sub.expires = System.currentTimeMillis() + timeout * 1000L;
        ex.getResponseHeaders().add("SID", sid);
        ex.getResponseHeaders().add("TIMEOUT", "Second-" + timeout);
        ex.getResponseHeaders().add("SERVER", Ssdp.SERVER);
        Main.send(ex, 200, null, "");
        Main.log(sp.ip + " " + (fresh ? "SUBSCRIBE " : "renew ") + service + " " + sid);
    }

    /** Live subscriptions whose callback goes to host (SubNum of GetPlayStatus). */
    int subscriptionsFrom(String host) {
        long now = System.currentTimeMillis();
        int n = 0;
        for (Sub s : subs.values()) if (s.expires >= now && s.callbacks.get(0).getHost().equals(host)) n++;
        return n;
    }

    /** Sends one LastChange (the InstanceID body) to every live subscriber of the service. */
    synchronized void emit(String service, String body) {
        long now = System.currentTimeMillis();
        subs.entrySet().removeIf(e -> e.getValue().expires < now);
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            Sub sub = e.getValue();
            if (!sub.service.equals(service)) continue;
            int seq = sub.seq;
            sub.seq = seq == Integer.MAX_VALUE ? 1 : seq + 1;
            gena.execute(() -> deliver(e.getKey(), sub, body, seq));
        }
    }

    private void deliver(String sid, Sub sub, String body, int seq) {
        String last = "<Event xmlns=\"" + EVENT_NS.get(sub.service) + "\"><InstanceID val=\"0\">" + body + "</InstanceID></Event>";
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
                + Main.esc(last) + "</LastChange></e:property></e:propertyset>";
        for (URL u : sub.callbacks) {
            int port = u.getPort() < 0 ? 80 : u.getPort();
            try (Socket s = new Socket(u.getHost(), port)) {
                s.setSoTimeout(5000);
                byte[] b = xml.getBytes(StandardCharsets.UTF_8);
                String head = "NOTIFY " + (u.getFile().isEmpty() ? "/" : u.getFile()) + " HTTP/1.1\r\nHOST: " + u.getHost() + ":" + port
                        + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + sid
                        + "\r\nSEQ: " + seq + "\r\nCONTENT-LENGTH: " + b.length + "\r\nConnection: close\r\n\r\n";
                OutputStream o = s.getOutputStream();
                o.write(head.getBytes(StandardCharsets.UTF_8));
                o.write(b);
                o.flush();
                s.getInputStream().read(new byte[256]);
                return;
            } catch (Exception e) {
                Main.log(sp.ip + " NOTIFY " + u + " failed: " + e);
            }
        }
    }

    static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException ignored) { } }
}
