// Stand-in for the speaker's EasyLink receiver: reads the router's name and password from the lengths of the phone's UDP packets.
package speaker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The format the app's EasyLinkController sends: sync lengths 0x5AA 0x5AB 0x5AC, then for payload byte i the lengths
 * 0x500 + i and 0x100 + byte; payload = ssid length, key length, ssid, key, phone IPv4, checksum (sum mod 256).
 */
class EasyLink implements Runnable {
    static final int PORT = Integer.getInteger("speaker.easylinkPort", 65123);
    private final Speaker speaker;
    private final DatagramSocket socket;
    private final int[] payload = new int[2 + 32 + 64 + 4 + 1];
    private int index = -1;

    EasyLink(Speaker speaker) throws Exception {
        this.speaker = speaker;
        Arrays.fill(payload, -1);
        socket = new DatagramSocket(new InetSocketAddress(speaker.ip, PORT));
        Thread t = new Thread(this, "easylink " + speaker.ip);
        t.setDaemon(true);
        t.start();
    }

    void close() { socket.close(); }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                packet(p.getLength());
            } catch (Exception e) {
                if (!socket.isClosed()) Main.log(speaker.ip + " easylink: " + e);
            }
        }
    }

    /** An index length names the slot the next data length fills; when all slots are known and the sum holds, the speaker is told. */
    private void packet(int len) throws Exception {
        if (len >= 0x500 && len < 0x500 + payload.length) { index = len - 0x500; return; }
        if (len < 0x100 || len > 0x1FF || index < 0) { index = -1; return; }
        payload[index] = len - 0x100;
        index = -1;
        if (payload[0] < 0 || payload[1] < 0) return;
        int n = 2 + payload[0] + payload[1] + 4, sum = 0;
        byte[] b = new byte[n];
        for (int i = 0; i <= n; i++) if (payload[i] < 0) return;
        for (int i = 0; i < n; i++) { b[i] = (byte) payload[i]; sum += payload[i]; }
        int check = payload[n];
        Arrays.fill(payload, -1);
        if ((sum & 0xFF) != check) return;
        String ssid = new String(b, 2, b[0] & 0xFF, StandardCharsets.UTF_8), key = new String(b, 2 + (b[0] & 0xFF), b[1] & 0xFF, StandardCharsets.UTF_8);
        speaker.easyLink(ssid, key, InetAddress.getByAddress(Arrays.copyOfRange(b, n - 4, n)).getHostAddress());
    }

    /** Announces the speaker on the phone's EasyLink port (18983) until the app answers EasyLinkResponseStop. */
    static void announce(Speaker s, String phoneIp) {
        String msg = "EASYLINK: 1\r\nLOCATION: " + s.baseUrl() + "/description.xml\r\nUSN: uuid:" + s.uuid
                + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n";
        byte[] b = msg.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket out = new DatagramSocket(new InetSocketAddress(s.ip, 0))) {
            for (int i = 0; i < 30 && !s.easyLinkStopped; i++) {
                out.send(new DatagramPacket(b, b.length, new InetSocketAddress(phoneIp, 18983)));
                Upnp.sleep(1000);
            }
        } catch (Exception e) {
            Main.log(s.ip + " easylink announce: " + e);
        }
    }
}
