// Stand-in for the speaker's SSDP responder (UPnP discovery on 239.255.255.250:1900), kept on the loopback interface.
package speaker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers M-SEARCH for every speaker of this process; several processes share port 1900 (SO_REUSEADDR). */
class Ssdp implements Runnable {
    static final String GROUP = "239.255.255.250", SERVER = "Linux/4.4 UPnP/1.0 StandInSpeaker/1.0";
    static final int PORT = 1900;
    private final MulticastSocket socket = new MulticastSocket(null);

    Ssdp() throws Exception {
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(PORT));
        socket.joinGroup(new InetSocketAddress(GROUP, PORT), lo());
        Thread t = new Thread(this, "ssdp");
        t.setDaemon(true);
        t.start();
    }

    static NetworkInterface lo() throws Exception { return NetworkInterface.getByName(System.getProperty("speaker.iface", "lo")); }

    public void run() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), st = header(msg, "ST");
                if (!msg.startsWith("M-SEARCH") || st == null || !String.valueOf(header(msg, "MAN")).contains("ssdp:discover")) continue;
                // Replies go out at once and MX is never read, whereas UPnP devices are meant to
                // delay each reply by a random time of up to MX seconds.
                for (Speaker s : Main.speakers) {
                    if (s.masterIp != null) continue; // a grouped slave is on its master's network, out of the phone's sight
                    for (String[] hit : targets(s, st)) {
                        send(s, new DatagramSocket(new InetSocketAddress(s.ip, 0)), p.getAddress(), p.getPort(), "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nDATE: "
                                + Main.httpDate() + "\r\nEXT:\r\nLOCATION: " + s.baseUrl() + "/description.xml\r\nSERVER: " + SERVER + "\r\nST: " + hit[0]
                                + "\r\nUSN: " + hit[1] + "\r\nContent-Length: 0\r\n\r\n");
                    }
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

    /** The (ST, USN) pairs a speaker answers for a search target (a device/service type also answers lower versions). */
    static List<String[]> targets(Speaker s, String st) {
        String udn = "uuid:" + s.uuid;
        List<String> all = new ArrayList<>(List.of("upnp:rootdevice", udn, Upnp.DEVICE_TYPE));
        for (String[] svc : Upnp.SERVICES) all.add(svc[1]);
        List<String[]> out = new ArrayList<>();
        for (String t : all) {
            int i = t.lastIndexOf(':'), j = st.lastIndexOf(':');
            boolean hit = st.equals("ssdp:all") || st.equals(t) || (t.startsWith("urn:") && j > 0 && t.substring(0, i).equals(st.substring(0, j))
                    && st.substring(j + 1).matches("\\d+") && Integer.parseInt(st.substring(j + 1)) <= Integer.parseInt(t.substring(i + 1)));
            String nt = st.equals("ssdp:all") ? t : st;
            if (hit) out.add(new String[]{nt, t.equals(udn) ? udn : udn + "::" + nt});
        }
        return out;
    }

    private static void send(Speaker s, DatagramSocket out, InetAddress to, int port, String... msgs) {
        try (out) {
            for (String m : msgs) {
                byte[] b = m.getBytes(StandardCharsets.UTF_8);
                out.send(new DatagramPacket(b, b.length, to, port));
            }
        } catch (Exception e) {
            Main.log(s.ip + " ssdp: " + e);
        }
    }

    /** ssdp:alive / ssdp:byebye for one speaker, sent to the group on lo. */
    static void notify(Speaker s, boolean alive) {
        List<String> msgs = new ArrayList<>();
        for (String[] t : targets(s, "ssdp:all")) {
            msgs.add("NOTIFY * HTTP/1.1\r\nHOST: " + GROUP + ":" + PORT + "\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: " + s.baseUrl()
                    + "/description.xml\r\nNT: " + t[0] + "\r\nNTS: ssdp:" + (alive ? "alive" : "byebye") + "\r\nSERVER: " + SERVER + "\r\nUSN: " + t[1] + "\r\n\r\n");
        }
        try {
            MulticastSocket out = new MulticastSocket(new InetSocketAddress(s.ip, 0));
            out.setNetworkInterface(lo());
            // Each NOTIFY is sent only once, whereas UPnP advises devices to send every
            // advertisement more than once because UDP may lose it.
            send(s, out, InetAddress.getByName(GROUP), PORT, msgs.toArray(new String[0]));
        } catch (Exception e) {
            Main.log(s.ip + " ssdp notify: " + e);
        }
    }

    /** Searches lo for renderers (a slave looks for its master this way); returns their hosts. */
    static Set<String> search(int waitMs) {
        Set<String> hosts = new LinkedHashSet<>();
        try (MulticastSocket out = new MulticastSocket(0)) {
            out.setNetworkInterface(lo());
            out.setSoTimeout(100);
            byte[] b = ("M-SEARCH * HTTP/1.1\r\nHOST: " + GROUP + ":" + PORT + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + Upnp.DEVICE_TYPE + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8);
            out.send(new DatagramPacket(b, b.length, InetAddress.getByName(GROUP), PORT));
            byte[] buf = new byte[2048];
            for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end; ) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    out.receive(p);
                    String loc = header(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), "LOCATION");
                    if (loc != null) hosts.add(new URL(loc).getHost());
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
