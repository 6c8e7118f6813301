// Stand-in for the speaker's SSDP responder (UPnP discovery on 239.255.255.250:1900), kept on the loopback interface.
package speaker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers M-SEARCH for every speaker of this process; several processes share port 1900 (SO_REUSEADDR). */
class Ssdp implements Runnable {
    static final String GROUP = "239.255.255.250";
    static final int PORT = 1900;
    private final MulticastSocket socket;
    private final NetworkInterface lo;

    Ssdp() throws Exception {
        lo = NetworkInterface.getByName(System.getProperty("speaker.iface", "lo"));
        socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(PORT));
        socket.joinGroup(new InetSocketAddress(GROUP, PORT), lo);
        Thread t = new Thread(this, "ssdp");
        t.setDaemon(true);
        t.start();
    }

    public void run() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH")) continue;
                String st = header(msg, "ST");
                if (st == null || !"\"ssdp:discover\"".equals(header(msg, "MAN"))) continue;
                for (Speaker s : Main.speakers) {
                    for (String[] hit : targets(s, st)) reply(s, hit[0], hit[1], p.getAddress(), p.getPort());
                }
            } catch (Exception e) {
                if (!socket.isClosed()) Main.log("ssdp: " + e);
            }
        }
    }

    static String header(String msg, String name) {
        Matcher m = Pattern.compile("(?im)^" + name + ":[ \t]*(.*?)\\s*$").matcher(msg);
        return m.find() ? m.group(1) : null;
    }

    /** The (ST, USN) pairs a speaker answers for a search target. */
    static List<String[]> targets(Speaker s, String st) {
        String udn = "uuid:" + s.uuid;
        List<String> all = new ArrayList<>();
        all.add("upnp:rootdevice");
        all.add(udn);
        all.add(Upnp.DEVICE_TYPE);
        for (String[] svc : Upnp.SERVICES) all.add(svc[1]);
        List<String[]> out = new ArrayList<>();
        for (String t : all) {
            boolean hit = st.equals("ssdp:all") || st.equals(t)
                    || (t.startsWith("urn:") && versionPrefix(t).equals(versionPrefix(st)) && version(st) <= version(t));
            if (hit) out.add(new String[]{st.equals("ssdp:all") ? t : st, t.equals(udn) ? udn : udn + "::" + (st.equals("ssdp:all") ? t : st)});
        }
        return out;
    }

    private static String versionPrefix(String t) { int i = t.lastIndexOf(':'); return i < 0 ? t : t.substring(0, i); }

    private static int version(String t) {
        try { return Integer.parseInt(t.substring(t.lastIndexOf(':') + 1)); } catch (Exception e) { return Integer.MAX_VALUE; }
    }

    private void reply(Speaker s, String st, String usn, InetAddress to, int port) {
        String msg = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nDATE: " + Main.httpDate() + "\r\nEXT:\r\n"
                + "LOCATION: " + s.baseUrl() + "/description.xml\r\nSERVER: Linux/4.4 UPnP/1.0 StandInSpeaker/1.0\r\n"
                + "ST: " + st + "\r\nUSN: " + usn + "\r\nContent-Length: 0\r\n\r\n";
        try (DatagramSocket out = new DatagramSocket(new InetSocketAddress(s.ip, 0))) {
            byte[] b = msg.getBytes(StandardCharsets.UTF_8);
            out.send(new DatagramPacket(b, b.length, to, port));
        } catch (Exception e) {
            Main.log(s.ip + " ssdp reply: " + e);
        }
    }

    /** ssdp:alive / ssdp:byebye for one speaker, sent to the group on lo. */
    static void notify(Speaker s, boolean alive) {
        try (MulticastSocket out = new MulticastSocket(new InetSocketAddress(s.ip, 0))) {
            out.setNetworkInterface(NetworkInterface.getByName(System.getProperty("speaker.iface", "lo")));
            for (String[] t : targets(s, "ssdp:all")) {
                String msg = "NOTIFY * HTTP/1.1\r\nHOST: " + GROUP + ":" + PORT + "\r\nCACHE-CONTROL: max-age=1800\r\n"
                        + "LOCATION: " + s.baseUrl() + "/description.xml\r\nNT: " + t[0] + "\r\nNTS: ssdp:" + (alive ? "alive" : "byebye")
                        + "\r\nSERVER: Linux/4.4 UPnP/1.0 StandInSpeaker/1.0\r\nUSN: " + t[1] + "\r\n\r\n";
                byte[] b = msg.getBytes(StandardCharsets.UTF_8);
                out.send(new DatagramPacket(b, b.length, InetAddress.getByName(GROUP), PORT));
            }
        } catch (Exception e) {
            Main.log(s.ip + " ssdp notify: " + e);
        }
    }

    /** Searches lo for other renderers (used to find a master by its Wi-Fi name); returns their hosts. */
    static Set<String> search(int waitMs) {
        Set<String> hosts = new LinkedHashSet<>();
        try (MulticastSocket out = new MulticastSocket(0)) {
            out.setNetworkInterface(NetworkInterface.getByName(System.getProperty("speaker.iface", "lo")));
            out.setSoTimeout(100);
            String msg = "M-SEARCH * HTTP/1.1\r\nHOST: " + GROUP + ":" + PORT + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                    + Upnp.DEVICE_TYPE + "\r\n\r\n";
            byte[] b = msg.getBytes(StandardCharsets.UTF_8);
            out.send(new DatagramPacket(b, b.length, InetAddress.getByName(GROUP), PORT));
            long end = System.currentTimeMillis() + waitMs;
            byte[] buf = new byte[2048];
            while (System.currentTimeMillis() < end) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    out.receive(p);
                    String loc = header(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), "LOCATION");
                    if (loc != null) hosts.add(new java.net.URL(loc).getHost().toLowerCase(Locale.ROOT));
                } catch (SocketTimeoutException ignored) {
                }
            }
        } catch (Exception e) {
            Main.log("ssdp search: " + e);
        }
        return hosts;
    }

    void close() { socket.close(); }
}
